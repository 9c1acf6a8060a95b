/* Stand-in for Minecraft's shared components, written for this project's build. */
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component EMPTY = Component.literal("");

    private CommonComponents() {
    }
}
