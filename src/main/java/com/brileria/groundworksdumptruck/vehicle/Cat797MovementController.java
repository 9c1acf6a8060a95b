/*
 * Configures the shared movement controller for a large rigid dump truck with fixed speed,
 * steering and axle-geometry constants. It passes 0.0 for the middle axle offset and false as the
 * final flag, where the articulated controller passes a real offset and true.
 */
package com.brileria.groundworksdumptruck.vehicle;

public class Cat797MovementController extends DumpTruckMovementController {
    public static final float CAT_MAX_FORWARD_SPEED = 0.38F;
    public static final float CAT_MAX_REVERSE_SPEED = -0.16F;
    public static final float CAT_ACCELERATION = 0.012F;
    public static final float CAT_BRAKING = 0.030F;
    public static final float CAT_FRICTION = 0.008F;
    public static final float CAT_MAX_STEER_ANGLE = 35.0F;
    public static final float CAT_STEER_SPEED = 2.2F;
    public static final float CAT_STEER_RECENTER = 1.8F;

    /**
     * The front and rear offsets are symmetric about the centre, and their span of 7.2 equals the
     * effective wheelbase.
     */
    public static final float CAT_WHEEL_RADIUS_METERS = 2.01F;
    public static final double CAT_FRONT_AXLE_OFFSET = 3.6D;
    public static final double CAT_REAR_AXLE_OFFSET = -3.6D;
    public static final double CAT_TRACK_GAUGE = 6.6D;
    public static final double CAT_EFFECTIVE_WHEELBASE = 7.2D;

    /**
     * The eleventh argument, 0.0, takes the slot that the articulated controller fills with its
     * middle axle offset.
     */
    public Cat797MovementController() {
        super(CAT_MAX_FORWARD_SPEED,
                CAT_MAX_REVERSE_SPEED,
                CAT_ACCELERATION,
                CAT_BRAKING,
                CAT_FRICTION,
                CAT_MAX_STEER_ANGLE,
                CAT_STEER_SPEED,
                CAT_STEER_RECENTER,
                CAT_WHEEL_RADIUS_METERS,
                CAT_FRONT_AXLE_OFFSET,
                0.0D,
                CAT_REAR_AXLE_OFFSET,
                CAT_TRACK_GAUGE,
                CAT_EFFECTIVE_WHEELBASE,
                false);
    }
}
