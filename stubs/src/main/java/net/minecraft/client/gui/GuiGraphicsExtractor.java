/* Stand-in for Minecraft's GUI draw list: records each fill, outline and text as a readable line, written for this project's build. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        lines.add(String.format("outline %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        lines.add(String.format("text %d,%d \"%s\"", x, y, text.getString()));
    }
}
