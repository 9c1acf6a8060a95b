/* Stand-in for Minecraft's command source: who runs a command, with what permissions, and where its feedback goes, written for this project's build. */
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final Consumer<String> output;

    public CommandSourceStack(Entity entity, MinecraftServer server, PermissionSet permissions, Consumer<String> output) {
        this.entity = entity;
        this.server = server;
        this.permissions = permissions;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * The broadcast flag is ignored here, while Minecraft may also relay success feedback to
     * operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept("Error: " + message.getString());
    }
}
