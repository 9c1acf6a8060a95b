/* Stand-in for Minecraft's render type: a named pipeline over one texture, written for this project's build. */
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
