/*
 * Gives the base dump-truck entity one concrete size by overriding its hooks. Bed capacity,
 * length, dump flow, pile radius, movement controller, dropped item and the light and exhaust
 * offsets are all fixed values. The seat, dismount, loading-zone and dump-lip methods work out
 * positions from the truck's heading, and the last two also use the bed angle, so their results
 * follow the truck as it turns and tips.
 */
package com.brileria.groundworksdumptruck.entity;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.vehicle.ArticulatedTruckMovementController;
import com.brileria.groundworksdumptruck.vehicle.DumpTruckMovementController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ArticulatedDumpTruckEntity extends GroundworksDumpTruckEntity {
    public static final int ADT_BED_CAPACITY_BLOCKS = 45;
    /**
     * 45 × 512 = 23040, the capacity in the units returned by getBedCapacity, while
     * getBedCapacityBlocks reports the 45 for callers that count whole blocks.
     */
    public static final int ADT_BED_CAPACITY = ADT_BED_CAPACITY_BLOCKS * UNITS_PER_BLOCK;
    public static final double ADT_TRUCK_LENGTH = 12.0D;
    public static final float ADT_BED_PIVOT_Y_PX = -14.0F;
    public static final float ADT_BED_PIVOT_Z_PX = -76.0F;
    public static final float ADT_MAX_BED_ANGLE = 55.0F;
    private static final int ADT_MAX_DUMP_FLOW_PER_TICK = 320;
    public static final int ADT_DUMP_PILE_RADIUS = 2;

    public ArticulatedDumpTruckEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected DumpTruckMovementController createMovementController() {
        return new ArticulatedTruckMovementController();
    }

    @Override
    public int getBedCapacity() {
        return ADT_BED_CAPACITY;
    }

    @Override
    public int getBedCapacityBlocks() {
        return ADT_BED_CAPACITY_BLOCKS;
    }

    @Override
    public double getTruckLength() {
        return ADT_TRUCK_LENGTH;
    }

    @Override
    protected int getMaxDumpFlowPerTick() {
        return ADT_MAX_DUMP_FLOW_PER_TICK;
    }

    @Override
    protected int getDumpPileRadius() {
        return ADT_DUMP_PILE_RADIUS;
    }

    @Override
    protected float getMaxBedAngle() {
        return ADT_MAX_BED_ANGLE;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        final Vec3 forward = forwardVector();
        final Vec3 left = leftVector();
        // Returns an offset relative to the entity, not a world position: 2.66 along
        // forwardVector, 0.03 along leftVector and 2.92 up, so the seat turns with the truck.
        return forward.scale(2.66D).add(left.scale(0.03D)).add(0.0D, 2.92D, 0.0D);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        final Vec3 forward = forwardVector();
        final Vec3 left = leftVector();
        // Unlike the seat point, this adds position() and so gives a world coordinate: 2.4 ahead,
        // 2.1 opposite leftVector because of the negative scale, and 0.8 up.
        return position().add(forward.scale(2.4D)).add(left.scale(-2.1D)).add(0.0D, 0.8D, 0.0D);
    }

    @Override
    public boolean canReceiveAt(Vec3 worldPoint) {
        // Loading is refused once the bed tilts past 12 degrees, so nothing is accepted while the
        // truck is tipping.
        if (getBedAngle() > 12.0F) {
            return false;
        }
        final Vec3 delta = worldPoint.subtract(position());
        final double yawRad = Math.toRadians(getYRot());
        // The heading is rebuilt here from yaw rather than taken from forwardVector: at yaw 0,
        // forward is (0,0,1) and left is (1,0,0).
        final Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        final Vec3 left = new Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
        final double forwardDistance = delta.dot(forward);
        final double sideDistance = delta.dot(left);
        // The zone is a box in the truck's own frame. At yaw 0 a delta of (1, 3, -2) gives side 1,
        // forward -2 and height 3, all inside the limits, so the result is true. A point more than
        // 0.6 ahead or less than 1.2 up is rejected.
        return Math.abs(sideDistance) <= 2.25D 
                && forwardDistance >= -5.2D 
                && forwardDistance <= 0.6D 
                && delta.y >= 1.2D 
                && delta.y <= 16.0D;
    }

    @Override
    public Vec3 getDumpLipWorldPosition() {
        final Vec3 forward = forwardVector();
        final double angleRad = Math.toRadians(getBedAngle());
        // At bed angle 0 the lip sits 5.8 behind position and 1.6 up. At 55 degrees, cos ≈ 0.574
        // and sin ≈ 0.819, so it moves to about 5.37 behind and 3.89 up, pulling in and rising as
        // the bed tips.
        final double forwardLipOffset = 5.8D - (1.0D - Math.cos(angleRad)) * 1.0D;
        final double liftY = 1.6D + Math.sin(angleRad) * 2.8D;
        // The negative scale puts the lip behind the truck along forwardVector.
        return position().add(forward.scale(-forwardLipOffset)).add(0.0D, liftY, 0.0D);
    }

    /**
     * The overrides from here to getTaillightZPx return fixed offsets for the exhaust tip,
     * headlight and taillight positions, with one getter per axis and side.
     */
    @Override
    protected float getExhaustLeftXPx() {
        return 18.0F;
    }

    @Override
    protected float getExhaustRightXPx() {
        return 18.0F;
    }

    @Override
    protected float getExhaustTipYPx() {
        return -52.0F;
    }

    @Override
    protected float getExhaustTipZPx() {
        return 38.0F;
    }

    @Override
    protected float getHeadlightLeftXPx() {
        return -18.0F;
    }

    @Override
    protected float getHeadlightRightXPx() {
        return 18.0F;
    }

    @Override
    protected float getHeadlightYPx() {
        return -10.0F;
    }

    @Override
    protected float getHeadlightZPx() {
        return 90.0F;
    }

    @Override
    protected float getTaillightLeftXPx() {
        return -18.0F;
    }

    @Override
    protected float getTaillightRightXPx() {
        return 18.0F;
    }

    @Override
    protected float getTaillightYPx() {
        return -4.0F;
    }

    @Override
    protected float getTaillightZPx() {
        return -88.0F;
    }

    @Override
    public Item getDropItem() {
        return GroundworksDumpTruckMod.ARTICULATED_DUMP_TRUCK_ITEM.get();
    }
}
