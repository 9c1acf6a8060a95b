/* Stand-in for Minecraft's VoxelShape: the boxes of one block, in block-local coordinates, written for this project's build. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(List.of());
    public static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));
    private final List<AABB> boxes;

    private VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
