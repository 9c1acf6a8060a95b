/*
 * Drives one truck's speed, steering and wheels each tick from its throttle and steer inputs, and
 * follows the ground under its axles for pitch and roll. The standard truck uses the constants of
 * the no-argument constructor; the articulated and rigid variants pass their own in the same
 * order. update returns the yaw change for the tick: a rigid truck turns by speed × tan(steer) /
 * wheelbase, an articulated one by speed × 2·tan(steer / 2) / wheelbase about its hinge.
 */
package com.brileria.groundworksdumptruck.vehicle;

import com.brileria.groundworks.api.GroundworksApi;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DumpTruckMovementController {
    private final float maxForwardSpeed;
    private final float maxReverseSpeed;
    private final float acceleration;
    private final float braking;
    private final float friction;
    private final float maxSteerAngle;
    private final float steerSpeed;
    private final float steerRecenter;
    private final float wheelRadiusMeters;
    private final double frontAxleOffset;
    private final double midAxleOffset;
    private final double rearAxleOffset;
    private final double trackGauge;
    private final double effectiveWheelbase;
    private final boolean articulated;

    private float forwardSpeed;
    private float steerAngle;
    private float wheelRotation;
    private float vehiclePitch;
    private float vehicleRoll;
    private boolean brakingNow;

    /** The standard dump truck: a rigid two-axle chassis with a 3.65-block wheelbase. */
    public DumpTruckMovementController() {
        this(0.40F, -0.18F, 0.018F, 0.035F, 0.010F, 35.0F, 3.0F, 2.5F, 0.62F, 1.9D, 0.0D, -1.75D, 2.3D, 3.65D, false);
    }

    public DumpTruckMovementController(float maxForwardSpeed, float maxReverseSpeed, float acceleration, float braking,
                                       float friction, float maxSteerAngle, float steerSpeed, float steerRecenter,
                                       float wheelRadiusMeters, double frontAxleOffset, double midAxleOffset,
                                       double rearAxleOffset, double trackGauge, double effectiveWheelbase,
                                       boolean articulated) {
        this.maxForwardSpeed = maxForwardSpeed;
        this.maxReverseSpeed = maxReverseSpeed;
        this.acceleration = acceleration;
        this.braking = braking;
        this.friction = friction;
        this.maxSteerAngle = maxSteerAngle;
        this.steerSpeed = steerSpeed;
        this.steerRecenter = steerRecenter;
        this.wheelRadiusMeters = wheelRadiusMeters;
        this.frontAxleOffset = frontAxleOffset;
        this.midAxleOffset = midAxleOffset;
        this.rearAxleOffset = rearAxleOffset;
        this.trackGauge = trackGauge;
        this.effectiveWheelbase = effectiveWheelbase;
        this.articulated = articulated;
    }

    /**
     * Throttle against the motion brakes to a stop and never past it in the same tick; throttle
     * with it accelerates up to the forward or reverse limit; no throttle lets friction slow the
     * truck. Returns the yaw change in degrees.
     */
    public float update(float throttle, float steer) {
        brakingNow = false;
        if (throttle > 0.01F) {
            if (forwardSpeed < 0.0F) {
                forwardSpeed = Math.min(0.0F, forwardSpeed + braking * throttle);
                brakingNow = true;
            } else {
                forwardSpeed = Math.min(maxForwardSpeed, forwardSpeed + acceleration * throttle);
            }
        } else if (throttle < -0.01F) {
            if (forwardSpeed > 0.0F) {
                forwardSpeed = Math.max(0.0F, forwardSpeed + braking * throttle);
                brakingNow = true;
            } else {
                forwardSpeed = Math.max(maxReverseSpeed, forwardSpeed + acceleration * throttle);
            }
        } else {
            forwardSpeed = forwardSpeed > 0.0F ? Math.max(0.0F, forwardSpeed - friction) : Math.min(0.0F, forwardSpeed + friction);
        }
        if (Math.abs(steer) > 0.01F) {
            steerAngle = Mth.clamp(steerAngle + steerSpeed * steer, -maxSteerAngle, maxSteerAngle);
        } else {
            steerAngle = steerAngle > 0.0F ? Math.max(0.0F, steerAngle - steerRecenter) : Math.min(0.0F, steerAngle + steerRecenter);
        }
        wheelRotation += (float) Math.toDegrees(forwardSpeed / wheelRadiusMeters);
        double steerRad = Math.toRadians(steerAngle);
        double curvature = articulated ? 2.0D * Math.tan(steerRad / 2.0D) : Math.tan(steerRad);
        return (float) Math.toDegrees(forwardSpeed * curvature / effectiveWheelbase);
    }

    /**
     * Pitch from the ground under the front and rear axles (the rear bogie of an articulated
     * truck sits between its middle and rear axles), roll from the ground under the left and right
     * wheels. A side with no ground found keeps the truck level on that axis.
     */
    public void followTerrain(Level level, Vec3 position, float yaw) {
        double yawRad = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        Vec3 left = new Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
        double rearOffset = articulated ? (midAxleOffset + rearAxleOffset) / 2.0D : rearAxleOffset;
        double front = groundY(level, position.add(forward.scale(frontAxleOffset)));
        double rear = groundY(level, position.add(forward.scale(rearOffset)));
        double leftY = groundY(level, position.add(left.scale(trackGauge / 2.0D)));
        double rightY = groundY(level, position.add(left.scale(-trackGauge / 2.0D)));
        vehiclePitch = Double.isNaN(front) || Double.isNaN(rear) ? 0.0F
                : (float) -Math.toDegrees(Math.atan2(front - rear, frontAxleOffset - rearOffset));
        vehicleRoll = Double.isNaN(rightY) || Double.isNaN(leftY) ? 0.0F
                : (float) Math.toDegrees(Math.atan2(rightY - leftY, trackGauge));
    }

    /** Height of the ground top in the two blocks around the wheel's contact point, or NaN. */
    private static double groundY(Level level, Vec3 point) {
        BlockPos start = BlockPos.containing(point.x, point.y + 1.0D, point.z);
        for (int dy = 0; dy <= 3; dy++) {
            BlockPos check = start.below(dy);
            double surface = GroundworksApi.getSurfaceWorldY(level, check, point.x, point.z);
            if (Double.isFinite(surface)) {
                return surface;
            }
            if (!level.getBlockState(check).getCollisionShape(level, check).isEmpty()) {
                return check.getY() + 1.0D;
            }
        }
        return Double.NaN;
    }

    public void stopMotion() {
        forwardSpeed = 0.0F;
    }

    public float forwardSpeed() {
        return forwardSpeed;
    }

    public float steerAngle() {
        return steerAngle;
    }

    public float wheelRotation() {
        return wheelRotation;
    }

    public float vehiclePitch() {
        return vehiclePitch;
    }

    public float vehicleRoll() {
        return vehicleRoll;
    }

    public boolean isBraking() {
        return brakingNow;
    }
}
