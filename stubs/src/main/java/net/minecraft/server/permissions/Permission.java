/* Stand-in for Minecraft's permission: a required operator level, written for this project's build. */
package net.minecraft.server.permissions;

public record Permission(int level) {
}
