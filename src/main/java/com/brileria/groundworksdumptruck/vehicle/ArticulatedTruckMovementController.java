/*
 * Configures the shared movement controller for an articulated hauler by handing the parent
 * constructor a fixed set of speed, steering and axle-geometry constants. Unlike the rigid truck,
 * it supplies a real middle axle offset and passes true as the final flag.
 */
package com.brileria.groundworksdumptruck.vehicle;

public class ArticulatedTruckMovementController extends DumpTruckMovementController {
    /**
     * The reverse limit is negative and smaller in magnitude than the forward limit.
     */
    public static final float ADT_MAX_FORWARD_SPEED = 0.36F;
    public static final float ADT_MAX_REVERSE_SPEED = -0.17F;
    public static final float ADT_ACCELERATION = 0.015F;
    public static final float ADT_BRAKING = 0.032F;
    public static final float ADT_FRICTION = 0.009F;
    public static final float ADT_MAX_STEER_ANGLE = 36.0F;
    public static final float ADT_STEER_SPEED = 2.8F;
    public static final float ADT_STEER_RECENTER = 2.2F;

    /**
     * Axle offsets are signed positions along the truck's length: front positive, middle and rear
     * negative.
     */
    public static final float ADT_WHEEL_RADIUS_METERS = 0.93F;
    public static final double ADT_FRONT_AXLE_OFFSET = 4.8D;
    public static final double ADT_MID_AXLE_OFFSET = -1.5D;
    public static final double ADT_REAR_AXLE_OFFSET = -3.5D;
    public static final double ADT_TRACK_GAUGE = 2.65D;
    public static final double ADT_EFFECTIVE_WHEELBASE = 6.3D;

    /**
     * Arguments are passed in the parent's parameter order, so reordering the constants here would
     * silently swap their meaning.
     */
    public ArticulatedTruckMovementController() {
        super(ADT_MAX_FORWARD_SPEED,
                ADT_MAX_REVERSE_SPEED,
                ADT_ACCELERATION,
                ADT_BRAKING,
                ADT_FRICTION,
                ADT_MAX_STEER_ANGLE,
                ADT_STEER_SPEED,
                ADT_STEER_RECENTER,
                ADT_WHEEL_RADIUS_METERS,
                ADT_FRONT_AXLE_OFFSET,
                ADT_MID_AXLE_OFFSET,
                ADT_REAR_AXLE_OFFSET,
                ADT_TRACK_GAUGE,
                ADT_EFFECTIVE_WHEELBASE,
                true);
    }
}
