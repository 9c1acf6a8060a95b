/* Stand-in for Minecraft's frame time tracker, written for this project's build. */
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignoreFrozen -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
