/* Stand-in for NeoForge's HUD layer: one drawing callback per frame, written for this project's build. */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface GuiLayer {
    void render(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker);
}
