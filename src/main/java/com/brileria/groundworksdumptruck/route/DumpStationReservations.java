/*
 * Keeps a map from truck UUID to claimed dump position for each server level, so that autopiloted
 * trucks do not claim spots within 8 blocks of each other. acquire prunes stale claims before
 * checking for a clash, and release drops the calling truck's claim.
 */
package com.brileria.groundworksdumptruck.route;

import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DumpStationReservations {
    /**
     * Weak keys let the map for an unloaded level be garbage-collected.
     */
    private static final Map<ServerLevel, Map<UUID, Vec3>> OWNERS = new WeakHashMap<>();

    static boolean acquire(ServerLevel level, GroundworksDumpTruckEntity truck, Vec3 position) {
        Map<UUID, Vec3> owners = OWNERS.computeIfAbsent(level, ignored -> new HashMap<>());
        // A claim is dropped when its entity is missing, not a dump truck, removed or off
        // autopilot, or when it is more than 4 blocks above or below its claimed spot.
        owners.entrySet().removeIf(entry -> {
            Entity found = level.getEntity(entry.getKey());
            return !(found instanceof GroundworksDumpTruckEntity owner)
                    || owner.isRemoved()
                    || !owner.getAutopilot().isActive()
                    || Math.abs(owner.getY() - entry.getValue().y) > 4.0D;
        });
        // The caller is also refused when its own height is more than 4 away from the requested
        // spot.
        if (Math.abs(truck.getY() - position.y) > 4.0D) {
            return false;
        }
        for (Map.Entry<UUID, Vec3> entry : owners.entrySet()) {
            // Comparing squared distance with 8.0² = 64 avoids a square root. The caller's own
            // earlier claim is skipped, so acquiring again simply moves the claim.
            if (!entry.getKey().equals(truck.getUUID()) && entry.getValue().distanceToSqr(position) < 8.0D * 8.0D) {
                return false;
            }
        }
        owners.put(truck.getUUID(), position);
        return true;
    }

    static void release(ServerLevel level, GroundworksDumpTruckEntity truck) {
        Map<UUID, Vec3> owners = OWNERS.get(level);
        if (owners != null) {
            owners.remove(truck.getUUID());
        }
    }
}
