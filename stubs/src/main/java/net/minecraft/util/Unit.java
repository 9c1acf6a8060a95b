/* Stand-in for Minecraft's Unit, written for this project's build. */
package net.minecraft.util;

public enum Unit { INSTANCE }
