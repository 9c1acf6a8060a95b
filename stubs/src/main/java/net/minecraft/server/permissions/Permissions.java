/* Stand-in for Minecraft's permission constants, written for this project's build. */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission(2);

    private Permissions() {
    }
}
