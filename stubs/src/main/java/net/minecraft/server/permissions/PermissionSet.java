/* Stand-in for Minecraft's permission set: the operator level a source holds, written for this project's build. */
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
