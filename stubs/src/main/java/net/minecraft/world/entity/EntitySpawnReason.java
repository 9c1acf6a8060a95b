/* Stand-in for Minecraft's EntitySpawnReason, written for this project's build. */
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    SPAWN_ITEM_USE, COMMAND, LOAD
}
