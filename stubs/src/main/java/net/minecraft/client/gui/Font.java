/* Stand-in for Minecraft's font: 6 pixels per character, written for this project's build. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(Component text) {
        return text.getString().length() * 6;
    }
}
