/*
 * Decides each tick whether a truck must stop to avoid another truck. Each truck's motion is
 * predicted as constant speed with a constant turn rate derived from its steering angle. The code
 * looks for nearby trucks within 2.5 blocks of height, tests whether their predicted footprints
 * (oriented rectangles, checked with a separating-axis test) touch soon, and applies priority
 * rules. Those rules check an imminent touch first, then any meeting within 50 ticks, then a
 * standing truck, same-direction travel, head-on travel, a crossing from the right, and finally
 * entity id.
 */
package com.brileria.groundworksdumptruck.vehicle;

import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Cooperative traffic rules for trucks. Each truck projects its own
 * short-horizon motion and that of nearby trucks, and stops when their
 * footprints would meet and it is the one that has to give way.
 */
public final class TruckTrafficGuard {
    /** How far ahead the meeting of two trajectories is considered, in
     * ticks. */
    private static final int CONFLICT_TICKS = 50;

    private TruckTrafficGuard() {
    }

    /**
     * speed is signed, and yawRate is in radians per tick of advance.
     */
    public record Motion(Vec3 center, Vec3 forward, double speed, double yawRate, int id) {
        Vec3 travel() {
            // A negative speed flips the direction, so a reversing truck's travel points backward.
            return forward.scale(speed < 0.0D ? -1.0D : 1.0D);
        }

        /**
         * Predicts the pose after a given number of ticks on a constant-radius arc: it rotates
         * forward by yawRate×ticks and integrates speed along the arc. When the turn rate is near
         * zero, it uses a straight line to avoid dividing by zero.
         */
        Motion advance(double ticks) {
            double angle = yawRate * ticks;
            double c = Math.cos(angle);
            double s = Math.sin(angle);
            Vec3 nextForward = new Vec3(forward.x * c - forward.z * s, 0.0D, forward.x * s + forward.z * c);
            Vec3 displacement = Math.abs(yawRate) < 1.0E-6D
                    ? forward.scale(speed * ticks)
                    : new Vec3(
                    speed * (forward.x * s + forward.z * (c - 1.0D)) / yawRate,
                    0.0D,
                    speed * (forward.x * (1.0D - c) + forward.z * s) / yawRate);
            return new Motion(center.add(displacement), nextForward, speed, yawRate, id);
        }
    }

    /** Whether this truck has to stop now to give way to a nearby truck at
     * about the same height. */
    public static boolean mustStop(ServerLevel level, GroundworksDumpTruckEntity truck) {
        Motion own = motion(truck);
        // A truck that is not trying to move never has to stop.
        if (Math.abs(own.speed()) < 0.001D) {
            return false;
        }
        // The search box is the truck's box grown by 25 blocks, which covers footprints that could
        // meet within the look-ahead window at typical speeds.
        for (GroundworksDumpTruckEntity other : level.getEntitiesOfClass(
                GroundworksDumpTruckEntity.class,
                truck.getBoundingBox().inflate(25.0D),
                entity -> entity != truck && !entity.isRemoved())) {
            if (Math.abs(truck.getY() - other.getY()) > 2.5D) {
                continue;
            }
            if (mustYield(own, motion(other))) {
                return true;
            }
        }
        return false;
    }

    private static Motion motion(GroundworksDumpTruckEntity truck) {
        double speed = truck.getTrafficDesiredSpeed();
        // Bicycle model with a 3.65-block wheelbase: speed 0.3 and steer 20° give 0.3/3.65×tan 20°
        // ≈ 0.030 rad per tick.
        double yawRate = speed / 3.65D * Math.tan(Math.toRadians(truck.getMovementController().steerAngle()));
        return new Motion(truck.position(), truck.forwardVector(), speed, yawRate, truck.getId());
    }

    /** Whether the truck moving as {@code own} has to give way to the one
     * moving as {@code other}. */
    public static boolean mustYield(Motion own, Motion other) {
        // Footprints about to overlap within three ticks.
        if (overlap(own.advance(3.0D), other.advance(3.0D), 0.25D)) {
            return true;
        }
        // No meeting within the look-ahead window.
        if (!conflict(own, other)) {
            return false;
        }
        // A standing truck in the way is always given way to.
        if (Math.abs(other.speed()) < 0.001D) {
            return true;
        }
        Vec3 delta = other.center().subtract(own.center());
        // Dot product of unit travel directions: above 0.8 (within about 37°) counts as the same
        // way, below -0.8 as head-on.
        double aligned = own.travel().dot(other.travel());
        // Travelling the same way: the one behind gives way.
        if (aligned > 0.8D) {
            // A positive projection means the other truck is ahead of this one, so this one is
            // behind and yields.
            return delta.dot(own.travel()) > 0.0D;
        }
        // Head-on: the truck with the higher entity id gives way.
        if (aligned < -0.8D) {
            // Each truck in a head-on pair reaches this rule for the other, so only one yields.
            return own.id() > other.id();
        }
        // Crossing: give way to the truck on the right.
        Vec3 right = new Vec3(-own.travel().z, 0.0D, own.travel().x);
        double fromRight = delta.dot(right);
        // A lateral offset of 0.25 or less is too close to call, which falls through to the id
        // tie-break.
        if (Math.abs(fromRight) > 0.25D) {
            return fromRight > 0.0D;
        }
        // Otherwise the truck with the higher entity id gives way.
        return own.id() > other.id();
    }

    /** Whether the two footprints meet at any sampled tick of the
     * look-ahead window. */
    private static boolean conflict(Motion own, Motion other) {
        // Checks every second tick from 0 to 50, which is 26 samples, with a looser 0.4 margin
        // than the imminent check.
        for (int tick = 0; tick <= CONFLICT_TICKS; tick += 2) {
            if (overlap(own.advance(tick), other.advance(tick), 0.4D)) {
                return true;
            }
        }
        return false;
    }

    /** Separating-axis test for two oriented footprints with half-extents of
     * 3.2 by 1.4 blocks, each enlarged by the margin. */
    public static boolean overlap(Motion a, Motion b, double margin) {
        // The extents are exact only when the forward vectors are horizontal unit vectors.
        Vec3 ar = new Vec3(-a.forward().z, 0.0D, a.forward().x);
        Vec3 br = new Vec3(-b.forward().z, 0.0D, b.forward().x);
        Vec3 delta = b.center().subtract(a.center());
        // For two rectangles, their four edge normals are enough axes: if no axis separates them,
        // they overlap.
        for (Vec3 axis : List.of(a.forward(), ar, b.forward(), br)) {
            double ra = (3.2D + margin) * Math.abs(axis.dot(a.forward()))
                    + (1.4D + margin) * Math.abs(axis.dot(ar));
            double rb = (3.2D + margin) * Math.abs(axis.dot(b.forward()))
                    + (1.4D + margin) * Math.abs(axis.dot(br));
            // Projected centre distance equal to the summed half-widths counts as separated, so
            // footprints that just touch do not overlap.
            if (Math.abs(delta.dot(axis)) >= ra + rb) {
                return false;
            }
        }
        return true;
    }
}
