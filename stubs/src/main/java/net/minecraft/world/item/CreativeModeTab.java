/* Stand-in for Minecraft's CreativeModeTab (only its key is used here), written for this project's build. */
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
