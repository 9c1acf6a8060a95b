/* Stand-in for Minecraft's MinecraftServer: a world folder and one flat level, written for this project's build. */
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final ServerLevel overworld;

    public MinecraftServer(Path worldFolder, int groundHeight) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this, groundHeight);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
