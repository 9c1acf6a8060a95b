/* Stand-in for Minecraft's ServerLevel: ticks its entities and sends effects, written for this project's build. */
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, int groundHeight) {
        super(groundHeight);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** One game tick: every entity that rides nothing ticks, then its riders are carried along. */
    public void tick() {
        // Riders are placed but not ticked here, while Minecraft ticks passengers through their
        // vehicle.
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && entity.getVehicle() == null) {
                entity.tick();
                for (Entity passenger : entity.getPassengers()) {
                    entity.positionRider(passenger);
                }
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /**
     * This tallies counts by name, while Minecraft sends packets and returns how many players
     * received them.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        effects.merge(particle.toString(), count, Integer::sum);
        return count;
    }
}
