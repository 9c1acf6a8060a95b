/*
 * Computes the block positions lit by a pair of truck lamps, for placing light levels in the
 * world. beams flattens the facing to a horizontal unit vector and builds a sideways axis. Each
 * lamp then casts a ray forward, or backward for tail lamps, that also drifts outward. Sample
 * points at fixed ranges are taken one and two blocks above the feet, and duplicates are dropped.
 */
package com.brileria.groundworksdumptruck.vehicle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class TruckLights {
    /**
     * Block light levels, 0 to 15, for head, tail and brake lamps.
     */
    public static final int HEAD_LEVEL = 15;
    public static final int TAIL_LEVEL = 11;
    public static final int BRAKE_LEVEL = 15;

    public static final float HEAD_LEFT_X = -9.5F;
    public static final float HEAD_RIGHT_X = 9.5F;
    public static final float HEAD_Y = -2.5F;
    public static final float HEAD_Z = 48.75F;
    public static final float TAIL_LEFT_X = -14.0F;
    public static final float TAIL_RIGHT_X = 14.0F;
    public static final float TAIL_Y = 0.0F;
    public static final float TAIL_Z = -61.0F;

    private static final int[] HEAD_RANGES = {2, 5, 9};
    private static final int[] TAIL_RANGES = {2, 5};

    private TruckLights() {
    }

    /** Block positions lit by one lamp pair. The beam runs horizontally
     * along the heading (backwards for the rear lamps) and is sampled at
     * one and two blocks above the feet. */
    public static List<BlockPos> beams(Vec3 leftLamp, Vec3 rightLamp, Vec3 feet, Vec3 facing, boolean rear) {
        Vec3 forward = horizontal(facing);
        // Perpendicular in the horizontal plane: facing (0,0,1) gives side (1,0,0), the truck's
        // left, so the left lamp drifts toward +x.
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x);
        Vec3 beam = rear ? forward.scale(-1.0D) : forward;
        int[] ranges = rear ? TAIL_RANGES : HEAD_RANGES;
        // The sideways drift grows with range: the head ray at range 9 drifts 0.55×9 ≈ 4.95 blocks
        // outward.
        double spread = rear ? 0.4D : 0.55D;
        // Capacity covers two lamps × two heights per range; duplicates only make the list
        // shorter.
        List<BlockPos> positions = new ArrayList<>(ranges.length * 4);
        addBeam(positions, leftLamp, feet, beam, side.scale(spread), ranges);
        addBeam(positions, rightLamp, feet, beam, side.scale(-spread), ranges);
        return positions;
    }

    private static void addBeam(List<BlockPos> positions, Vec3 lamp, Vec3 feet, Vec3 beam, Vec3 side, int[] ranges) {
        for (int range : ranges) {
            // Only the lamp's horizontal coordinates are used; height comes from the feet position
            // instead.
            double x = lamp.x + beam.x * range + side.x * range;
            double z = lamp.z + beam.z * range + side.z * range;
            add(positions, BlockPos.containing(x, feet.y + 1.0D, z));
            add(positions, BlockPos.containing(x, feet.y + 2.0D, z));
        }
    }

    private static Vec3 horizontal(Vec3 facing) {
        Vec3 flat = new Vec3(facing.x, 0.0D, facing.z);
        // A facing that is vertical or near zero has no usable horizontal part, so the beam
        // defaults to +z.
        if (flat.lengthSqr() < 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return flat.normalize();
    }

    /**
     * Linear contains check; the list holds at most 12 positions.
     */
    private static void add(List<BlockPos> positions, BlockPos pos) {
        if (!positions.contains(pos)) {
            positions.add(pos);
        }
    }
}
