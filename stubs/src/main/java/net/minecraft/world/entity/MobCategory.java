/* Stand-in for Minecraft's MobCategory, written for this project's build. */
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
