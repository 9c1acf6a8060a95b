/* Stand-in for Minecraft's MoverType, written for this project's build. */
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
