/*
 * Sets a second, larger truck size on the base dump-truck entity through the same hooks. Capacity,
 * length, dump flow, pile radius, the movement controller, the dropped item and the light and
 * exhaust offsets are constants. The seat and dismount points come from the truck's heading. The
 * loading zone and dump lip also depend on the current bed angle, so both move as the truck turns
 * and the bed rises.
 */
package com.brileria.groundworksdumptruck.entity;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.vehicle.Cat797MovementController;
import com.brileria.groundworksdumptruck.vehicle.DumpTruckMovementController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Cat797DumpTruckEntity extends GroundworksDumpTruckEntity {
    public static final int CAT_BED_CAPACITY_BLOCKS = 240;
    /**
     * 240 × 512 = 122880 units, over five times the articulated variant's 23040.
     */
    public static final int CAT_BED_CAPACITY = CAT_BED_CAPACITY_BLOCKS * UNITS_PER_BLOCK;
    public static final double CAT_TRUCK_LENGTH = 15.0D;
    public static final float CAT_BED_PIVOT_Y_PX = -50.0F;
    public static final float CAT_BED_PIVOT_Z_PX = -104.0F;
    public static final float CAT_MAX_BED_ANGLE = 52.0F;
    private static final int CAT_MAX_DUMP_FLOW_PER_TICK = 768;
    public static final int CAT_DUMP_PILE_RADIUS = 3;

    public Cat797DumpTruckEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected DumpTruckMovementController createMovementController() {
        return new Cat797MovementController();
    }

    @Override
    public int getBedCapacity() {
        return CAT_BED_CAPACITY;
    }

    @Override
    public int getBedCapacityBlocks() {
        return CAT_BED_CAPACITY_BLOCKS;
    }

    @Override
    public double getTruckLength() {
        return CAT_TRUCK_LENGTH;
    }

    @Override
    protected int getMaxDumpFlowPerTick() {
        return CAT_MAX_DUMP_FLOW_PER_TICK;
    }

    @Override
    protected int getDumpPileRadius() {
        return CAT_DUMP_PILE_RADIUS;
    }

    @Override
    protected float getMaxBedAngle() {
        return CAT_MAX_BED_ANGLE;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        final Vec3 forward = forwardVector();
        final Vec3 left = leftVector();
        // This is a seat offset relative to the entity, with position() not added: 3.94 forward,
        // 2.56 along leftVector and 4.82 up.
        return forward.scale(3.94D).add(left.scale(2.56D)).add(0.0D, 4.82D, 0.0D);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        final Vec3 forward = forwardVector();
        final Vec3 left = leftVector();
        // This is a world-space dismount point: 2.8 forward, 3.4 along leftVector, at the same
        // 4.82 height as the seat.
        return position().add(forward.scale(2.8D)).add(left.scale(3.4D)).add(0.0D, 4.82D, 0.0D);
    }

    @Override
    public boolean canReceiveAt(Vec3 worldPoint) {
        // Past 12 degrees of bed tilt the truck accepts no load.
        if (getBedAngle() > 12.0F) {
            return false;
        }
        final Vec3 delta = worldPoint.subtract(position());
        final double yawRad = Math.toRadians(getYRot());
        final Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        // Forward and left are derived from yaw directly: at yaw 90, forward is (-1,0,0) and
        // left is (0,0,1).
        final Vec3 left = new Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
        final double forwardDistance = delta.dot(forward);
        final double sideDistance = delta.dot(left);
        // Accepts points up to 4.75 to either side, from 9.8 behind to 1.2 ahead, and 4.5 to 26
        // above position. For example, at yaw 90 a delta of (3, 10, 2) gives forward -3, side 2
        // and height 10, so it is accepted.
        return Math.abs(sideDistance) <= 4.75D 
                && forwardDistance >= -9.8D 
                && forwardDistance <= 1.2D 
                && delta.y >= 4.5D 
                && delta.y <= 26.0D;
    }

    @Override
    public Vec3 getDumpLipWorldPosition() {
        final Vec3 forward = forwardVector();
        final double angleRad = Math.toRadians(getBedAngle());
        // Bed angle 0 puts the lip 9.75 behind and 4.4 up. At 52 degrees, cos ≈ 0.616 and sin ≈
        // 0.788, which gives about 8.91 behind and 8.18 up.
        final double forwardLipOffset = 9.75D - (1.0D - Math.cos(angleRad)) * 2.2D;
        final double liftY = 4.4D + Math.sin(angleRad) * 4.8D;
        return position().add(forward.scale(-forwardLipOffset)).add(0.0D, liftY, 0.0D);
    }

    /**
     * These overrides give fixed offsets for the exhaust tips, headlights and taillights, and each
     * left X value mirrors its right X across zero.
     */
    @Override
    protected float getExhaustLeftXPx() {
        return -32.0F;
    }

    @Override
    protected float getExhaustRightXPx() {
        return 32.0F;
    }

    @Override
    protected float getExhaustTipYPx() {
        return -92.0F;
    }

    @Override
    protected float getExhaustTipZPx() {
        return 22.0F;
    }

    @Override
    protected float getHeadlightLeftXPx() {
        return -28.0F;
    }

    @Override
    protected float getHeadlightRightXPx() {
        return 28.0F;
    }

    @Override
    protected float getHeadlightYPx() {
        return -22.0F;
    }

    @Override
    protected float getHeadlightZPx() {
        return 106.0F;
    }

    @Override
    protected float getTaillightLeftXPx() {
        return -38.0F;
    }

    @Override
    protected float getTaillightRightXPx() {
        return 38.0F;
    }

    @Override
    protected float getTaillightYPx() {
        return -16.0F;
    }

    @Override
    protected float getTaillightZPx() {
        return -114.0F;
    }

    @Override
    public Item getDropItem() {
        return GroundworksDumpTruckMod.CAT_797_ITEM.get();
    }
}
