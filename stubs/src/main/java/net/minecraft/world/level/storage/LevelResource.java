/* Stand-in for Minecraft's world-folder locations, written for this project's build. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
