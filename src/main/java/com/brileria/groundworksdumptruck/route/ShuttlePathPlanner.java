/*
 * Plans Dubins-style curve-straight-curve paths between two positions with headings, for a vehicle
 * with a fixed turning radius of 9 blocks. candidates solves the four turn combinations in closed
 * form, in units of the radius and relative to the bearing from start to goal. It then samples
 * each solution into points with append, drops any that are too long or miss the goal, and sorts
 * the rest by length. Yaw is converted to a math heading by adding 90 degrees, so yaw 0 heads
 * along +z. The computation works only in the horizontal plane, and every sampled point keeps the
 * start's y.
 */
package com.brileria.groundworksdumptruck.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Candidate smooth connections between two headed points for a forward-only
 * vehicle with a minimum turning radius, built from arc, straight and arc
 * segments and sorted shortest first.
 */
final class ShuttlePathPlanner {
    /**
     * Turning radius in blocks. It is also the unit that distances are divided by inside
     * candidates.
     */
    static final double RADIUS = 9.0D;

    record Point(Vec3 position, float yaw) {
    }

    record Path(List<Point> points, double length) {
    }

    private record Segments(int first, int last, double a, double straight, double b) {
    }

    private ShuttlePathPlanner() {
    }

    /**
     * In each Segments value, first and last are curvature signs (+1 turns the heading angle up,
     * -1 down), and a, straight and b are lengths in radius units.
     */
    static List<Path> candidates(Vec3 start, float startYaw, Vec3 goal, float goalYaw) {
        double dx = goal.x - start.x;
        double dz = goal.z - start.z;
        // Distance measured in turning radii: a goal 18 blocks away gives d = 2.
        double d = Math.hypot(dx, dz) / RADIUS;
        double bearing = Math.atan2(dz, dx);
        // alpha and beta are the start and goal headings measured from the start-to-goal bearing,
        // wrapped into [0, 2π).
        double alpha = wrap(Math.toRadians(startYaw) + Math.PI / 2.0D - bearing);
        double beta = wrap(Math.toRadians(goalYaw) + Math.PI / 2.0D - bearing);
        double sa = Math.sin(alpha);
        double sb = Math.sin(beta);
        double ca = Math.cos(alpha);
        double cb = Math.cos(beta);
        double cab = Math.cos(alpha - beta);
        List<Segments> options = new ArrayList<>();

        // Each block below is one arc-straight-arc combination, solved in
        // units of the turning radius; a negative p2 means it does not exist.
        double p2 = 2.0D + d * d - 2.0D * cab + 2.0D * d * (sa - sb);
        if (p2 >= 0.0D) {
            double t = Math.atan2(cb - ca, d + sa - sb);
            options.add(new Segments(1, 1, wrap(-alpha + t), Math.sqrt(p2), wrap(beta - t)));
        }
        p2 = 2.0D + d * d - 2.0D * cab + 2.0D * d * (sb - sa);
        if (p2 >= 0.0D) {
            double t = Math.atan2(ca - cb, d - sa + sb);
            options.add(new Segments(-1, -1, wrap(alpha - t), Math.sqrt(p2), wrap(-beta + t)));
        }
        p2 = -2.0D + d * d + 2.0D * cab + 2.0D * d * (sa + sb);
        if (p2 >= 0.0D) {
            double p = Math.sqrt(p2);
            double t = Math.atan2(-ca - cb, d + sa + sb) - Math.atan2(-2.0D, p);
            options.add(new Segments(1, -1, wrap(-alpha + t), p, wrap(-beta + t)));
        }
        p2 = d * d - 2.0D + 2.0D * cab - 2.0D * d * (sa + sb);
        if (p2 >= 0.0D) {
            double p = Math.sqrt(p2);
            double t = Math.atan2(ca + cb, d - sa - sb) - Math.atan2(2.0D, p);
            options.add(new Segments(-1, 1, wrap(alpha - t), p, wrap(beta - t)));
        }

        List<Path> paths = new ArrayList<>();
        for (Segments option : options) {
            // Converts radius units back to blocks. A solution with a + straight + b = 10 is 90
            // blocks long; anything over 250 blocks is skipped.
            double length = (option.a + option.straight + option.b) * RADIUS;
            if (length > 250.0D) {
                continue;
            }
            List<Point> points = new ArrayList<>();
            points.add(new Point(start, startYaw));
            append(points, option.a * RADIUS, option.first / RADIUS);
            append(points, option.straight * RADIUS, 0.0D);
            append(points, option.b * RADIUS, option.last / RADIUS);
            Point end = points.getLast();
            // Keep only candidates whose sampled end actually reaches the goal.
            if (end.position.subtract(goal).horizontalDistanceSqr() < 0.001D) {
                paths.add(new Path(List.copyOf(points), length));
            }
        }
        paths.sort(Comparator.comparingDouble(Path::length));
        return paths;
    }

    /**
     * Extends the path by length blocks in steps of at most 0.6 blocks. Each step integrates the
     * arc exactly from the last point's heading, with curvature ±1/RADIUS or 0 for straight. A
     * quarter turn (about 14.14 blocks) gives 24 steps of about 0.589. A zero length still adds
     * one step of size 0, which repeats the last point.
     */
    private static void append(List<Point> points, double length, double curvature) {
        int count = Math.max(1, (int) Math.ceil(length / 0.6D));
        double step = length / count;
        for (int i = 0; i < count; i++) {
            Point previous = points.getLast();
            double heading = Math.toRadians(previous.yaw) + Math.PI / 2.0D;
            double next = heading + curvature * step;
            double x = curvature == 0.0D ? Math.cos(heading) * step
                    : (Math.sin(next) - Math.sin(heading)) / curvature;
            double z = curvature == 0.0D ? Math.sin(heading) * step
                    : (Math.cos(heading) - Math.cos(next)) / curvature;
            points.add(new Point(previous.position.add(x, 0.0D, z),
                    (float) Math.toDegrees(next - Math.PI / 2.0D)));
        }
    }

    /**
     * Wraps into [0, 2π): -π/2 becomes 3π/2, and 2π becomes 0.
     */
    private static double wrap(double angle) {
        return angle - Math.floor(angle / (Math.PI * 2.0D)) * Math.PI * 2.0D;
    }
}
