/* Stand-in for Minecraft's EntityDimensions, written for this project's build. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    /** The box of this size standing with its bottom centre at pos. */
    public AABB makeBoundingBox(Vec3 pos) {
        double half = width / 2.0D;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }
}
