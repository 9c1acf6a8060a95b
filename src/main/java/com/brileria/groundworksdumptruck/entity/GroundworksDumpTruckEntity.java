/*
 * The standard dump truck, and the base the articulated and large rigid trucks extend through its
 * hooks (capacity, length, dump flow, pile radius, seat, dismount, loading zone, dump lip, light
 * and exhaust offsets, dropped item, movement controller). One player drives it; each server tick
 * the autopilot (when active) writes the control inputs, the traffic guard may stop it, the
 * movement controller turns the inputs into speed and yaw, and the bed rises or falls. A bed
 * tipped past 18 degrees pours its load out of the dump lip into a pile of blocks. Values the
 * renderers and HUD read are kept in synched data.
 */
package com.brileria.groundworksdumptruck.entity;

import com.brileria.groundworks.api.material.GranularComposition;
import com.brileria.groundworks.api.material.GranularMaterial;
import com.brileria.groundworks.api.material.GranularMaterialRegistry;
import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.route.DumpTruckAutopilot;
import com.brileria.groundworksdumptruck.vehicle.DumpTruckMovementController;
import com.brileria.groundworksdumptruck.vehicle.DumpTruckPileDistribution;
import com.brileria.groundworksdumptruck.vehicle.TruckLights;
import com.brileria.groundworksdumptruck.vehicle.TruckTrafficGuard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class GroundworksDumpTruckEntity extends Entity {
    /**
     * Capacity in units is 20 × 512 = 10240.
     */
    public static final int BED_CAPACITY_BLOCKS = 20;
    /** 512 units make one block of material. */
    public static final int UNITS_PER_BLOCK = 512;
    public static final int BED_CAPACITY = BED_CAPACITY_BLOCKS * UNITS_PER_BLOCK;
    /**
     * Read through getTruckLength by calculateBumperGap, so a subclass that overrides the length
     * changes its gap to other trucks.
     */
    public static final double TRUCK_LENGTH = 6.4D;
    public static final float MAX_BED_ANGLE = 50.0F;
    /** Bed tilt past which the load slides out; the autopilot treats the same tilt as dumping. */
    public static final float DUMP_START_ANGLE = 18.0F;
    /**
     * Degrees per tick at full lift input. Going from flat to 50 degrees takes about 42 ticks (50
     * / 1.2).
     */
    private static final float BED_SPEED = 1.2F;
    /**
     * Units poured per tick at full tilt. A full bed of 10240 units empties in 64 ticks at 50
     * degrees.
     */
    private static final int MAX_DUMP_FLOW_PER_TICK = 160;
    private static final int DUMP_PILE_RADIUS = 1;

    /**
     * These accessors carry the values the server sets each tick to the clients. Every getter in
     * the synched section reads them, so those getters work on both sides.
     */
    private static final EntityDataAccessor<Float> BED_ANGLE = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> STEER_ANGLE = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FORWARD_SPEED = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> WHEEL_ROTATION = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VEHICLE_PITCH = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VEHICLE_ROLL = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ENGINE_LOAD = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> CARRIED_UNITS = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CARRIED_MATERIAL = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GRAVEL_UNITS = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SAND_UNITS = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DIRT_UNITS = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COBBLESTONE_UNITS = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ENGINE_RUNNING = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> BRAKING = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DUMPING = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> AUTOPILOT_STATE = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> ACTIVE_ROUTE = SynchedEntityData.defineId(GroundworksDumpTruckEntity.class, EntityDataSerializers.STRING);

    /**
     * A field initializer calls the overridable createMovementController while the base
     * constructor is still running. An override therefore must not rely on its subclass's own
     * instance fields, which are not yet set.
     */
    private final DumpTruckMovementController movementController = createMovementController();
    private final DumpTruckAutopilot autopilot = new DumpTruckAutopilot(this);
    /**
     * The bed's real contents, kept on the server. The synched unit counts are copies that
     * syncLoad writes from it.
     */
    private final GranularComposition load = new GranularComposition();
    /** Units poured onto each ground column, per material id, that have not yet made a block. */
    private final Map<BlockPos, Map<Integer, Integer>> pileUnits = new HashMap<>();
    /** Light blocks this truck placed, by position, with their level. */
    private final Map<BlockPos, Integer> litBlocks = new HashMap<>();
    /**
     * A counter passed to distributePileUnits and advanced once per material on every pour.
     */
    private int pileCursor;
    /**
     * The three inputs stay within -1 to 1 through setControlInputs. tick may also zero
     * inputThrottle directly.
     */
    private float inputThrottle;
    private float inputSteer;
    private float inputBedLift;

    public GroundworksDumpTruckEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Starts with every number at 0, the engine off, no braking or dumping, the autopilot IDLE
        // and the route name empty.
        builder.define(BED_ANGLE, 0.0F).define(STEER_ANGLE, 0.0F).define(FORWARD_SPEED, 0.0F)
                .define(WHEEL_ROTATION, 0.0F).define(VEHICLE_PITCH, 0.0F).define(VEHICLE_ROLL, 0.0F)
                .define(ENGINE_LOAD, 0.0F).define(CARRIED_UNITS, 0).define(CARRIED_MATERIAL, 0)
                .define(GRAVEL_UNITS, 0).define(SAND_UNITS, 0).define(DIRT_UNITS, 0).define(COBBLESTONE_UNITS, 0)
                .define(ENGINE_RUNNING, false).define(BRAKING, false).define(DUMPING, false)
                .define(AUTOPILOT_STATE, DumpTruckAutopilot.AutopilotState.IDLE.name()).define(ACTIVE_ROUTE, "");
    }

    // --- Hooks, with the standard truck's values ---

    protected DumpTruckMovementController createMovementController() {
        return new DumpTruckMovementController();
    }

    public int getBedCapacity() {
        return BED_CAPACITY;
    }

    public int getBedCapacityBlocks() {
        return BED_CAPACITY_BLOCKS;
    }

    public double getTruckLength() {
        return TRUCK_LENGTH;
    }

    protected float getMaxBedAngle() {
        return MAX_BED_ANGLE;
    }

    protected int getMaxDumpFlowPerTick() {
        return MAX_DUMP_FLOW_PER_TICK;
    }

    protected int getDumpPileRadius() {
        return DUMP_PILE_RADIUS;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // The seat sits 1.6 blocks ahead of the origin and 1.9 up. It turns with yaw through
        // forwardVector.
        return forwardVector().scale(1.6D).add(0.0D, 1.9D, 0.0D);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // The dismount point is 1.6 ahead and 2.2 to the right, the opposite of leftVector. At yaw
        // 0 that is the origin plus (-2.2, 0, 1.6).
        return position().add(forwardVector().scale(1.6D)).add(leftVector().scale(-2.2D));
    }

    /** Whether a load dropped at this world point lands in the bed; never while the bed is raised. */
    public boolean canReceiveAt(Vec3 worldPoint) {
        // The cut-off of 12 degrees is below DUMP_START_ANGLE, so a truck cannot load while it is
        // pouring.
        if (getBedAngle() > 12.0F) {
            return false;
        }
        Vec3 delta = worldPoint.subtract(position());
        double forwardDistance = delta.dot(forwardVector());
        // Accepts points within 1.3 blocks to either side, from 3.3 behind the origin to 0.4
        // ahead, and 1 to 10 blocks above it. For example, a point centred 2 blocks behind and 3
        // up lands in the bed.
        return Math.abs(delta.dot(leftVector())) <= 1.3D && forwardDistance >= -3.3D && forwardDistance <= 0.4D
                && delta.y >= 1.0D && delta.y <= 10.0D;
    }

    public Vec3 getDumpLipWorldPosition() {
        double angleRad = Math.toRadians(getBedAngle());
        // With the bed flat the lip is 3.4 behind the origin and 1.2 up. At 50 degrees, cos is
        // about 0.643, giving 3.4 - 0.357 × 0.6 ≈ 3.19 behind, and sin is about 0.766, giving 1.2
        // + 1.226 ≈ 2.43 up.
        double forwardLipOffset = 3.4D - (1.0D - Math.cos(angleRad)) * 0.6D;
        double liftY = 1.2D + Math.sin(angleRad) * 1.6D;
        return position().add(forwardVector().scale(-forwardLipOffset)).add(0.0D, liftY, 0.0D);
    }

    /**
     * Exhaust tip in model pixels, converted by lampPosition. Equal left and right x values mean a
     * single stack, and engineEffects then emits smoke once.
     */
    protected float getExhaustLeftXPx() {
        return -14.0F;
    }

    protected float getExhaustRightXPx() {
        return -14.0F;
    }

    protected float getExhaustTipYPx() {
        return -34.0F;
    }

    protected float getExhaustTipZPx() {
        return 26.0F;
    }

    protected float getHeadlightLeftXPx() {
        return TruckLights.HEAD_LEFT_X;
    }

    protected float getHeadlightRightXPx() {
        return TruckLights.HEAD_RIGHT_X;
    }

    protected float getHeadlightYPx() {
        return TruckLights.HEAD_Y;
    }

    protected float getHeadlightZPx() {
        return TruckLights.HEAD_Z;
    }

    protected float getTaillightLeftXPx() {
        return TruckLights.TAIL_LEFT_X;
    }

    protected float getTaillightRightXPx() {
        return TruckLights.TAIL_RIGHT_X;
    }

    protected float getTaillightYPx() {
        return TruckLights.TAIL_Y;
    }

    protected float getTaillightZPx() {
        return TruckLights.TAIL_Z;
    }

    public Item getDropItem() {
        return GroundworksDumpTruckMod.DUMP_TRUCK_ITEM.get();
    }

    // --- Riding and controls ---

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client reports success without mounting, and the server decides the ride.
        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // If startRiding refuses, PASS lets the interaction fall through to other handlers.
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    public boolean isDriver(Entity entity) {
        return entity != null && getFirstPassenger() == entity;
    }

    public void setControlInputs(float throttle, float steer, float bedLift) {
        // Inputs may come from the network, so each one is clamped. For example, a throttle of 3
        // becomes 1 and -7 becomes -1.
        inputThrottle = Mth.clamp(throttle, -1.0F, 1.0F);
        inputSteer = Mth.clamp(steer, -1.0F, 1.0F);
        inputBedLift = Mth.clamp(bedLift, -1.0F, 1.0F);
    }

    public float getInputThrottle() {
        return inputThrottle;
    }

    public DumpTruckMovementController getMovementController() {
        return movementController;
    }

    /** Horizontal heading: (0,0,1) at yaw 0 and (-1,0,0) at yaw 90. */
    public Vec3 forwardVector() {
        double yawRad = Math.toRadians(getYRot());
        return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
    }

    /** The truck's left: (1,0,0) at yaw 0 and (0,0,1) at yaw 90. */
    public Vec3 leftVector() {
        double yawRad = Math.toRadians(getYRot());
        return new Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
    }

    /** Free space between the two trucks' ends: centre distance less half of each length. */
    public double calculateBumperGap(GroundworksDumpTruckEntity other) {
        // Example: centres 10 blocks apart with two standard trucks gives 10 - 6.4 = 3.6. A
        // negative result means the two bodies overlap.
        return position().subtract(other.position()).horizontalDistance() - (getTruckLength() + other.getTruckLength()) / 2.0D;
    }

    /** Speed the truck means to travel at: a truck pulling away from a stop counts as moving. */
    public double getTrafficDesiredSpeed() {
        float speed = movementController.forwardSpeed();
        // Example: a stopped truck with throttle -0.5 reports -0.05. This lets the traffic check
        // treat a truck about to reverse as moving backwards before it has any speed.
        return Math.abs(speed) < 0.001F && Math.abs(inputThrottle) > 0.01F ? Math.copySign(0.05F, inputThrottle) : speed;
    }

    // --- Tick ---

    @Override
    public void tick() {
        super.tick();
        // The client stops here; all driving, dumping and lighting runs on the server and reaches
        // clients through synched data.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // The autopilot ticks first, so the traffic guard can override the throttle it has just
        // chosen. stopMotion also clears speed the truck already has.
        if (autopilot.isActive()) {
            autopilot.tick(level);
            if (TruckTrafficGuard.mustStop(level, this)) {
                inputThrottle = 0.0F;
                movementController.stopMotion();
            }
        } else if (!(getFirstPassenger() instanceof Player)) {
            // With no autopilot and no player driver, the inputs are zeroed. Otherwise the last
            // inputs of a driver who got out would keep driving the truck.
            setControlInputs(0.0F, 0.0F, 0.0F);
        }

        // update returns a yaw change in degrees. The heading used for this tick's move is read
        // after the turn is applied.
        setYRot(getYRot() + movementController.update(inputThrottle, inputSteer));
        Vec3 forward = forwardVector();
        double speed = movementController.forwardSpeed();
        // A grounded truck is pressed down 0.04 so it stays in contact with the ground. A truck in
        // the air adds 0.08 of gravity to its previous vertical speed.
        double fall = onGround() ? -0.04D : getDeltaMovement().y - 0.08D;
        move(MoverType.SELF, new Vec3(forward.x * speed, fall, forward.z * speed));
        // Only vertical motion is kept, with a 0.98 drag; horizontal motion is rebuilt from speed
        // each tick.
        setDeltaMovement(new Vec3(0.0D, onGround() ? 0.0D : fall * 0.98D, 0.0D));
        // Hitting a wall zeroes speed, so the truck does not keep pushing into the wall.
        if (horizontalCollision) {
            movementController.stopMotion();
        }
        // Terrain is sampled after the move, so pitch and roll match the truck's new position.
        movementController.followTerrain(level, position(), getYRot());
        setXRot(movementController.vehiclePitch());

        // Example: bed at 10 with full lift gives 11.2. At 49.5 the result is clamped to 50, and
        // lowering below 0 stops at 0.
        float bedAngle = Mth.clamp(getBedAngle() + inputBedLift * BED_SPEED, 0.0F, getMaxBedAngle());
        entityData.set(BED_ANGLE, bedAngle);
        boolean dumping = bedAngle > DUMP_START_ANGLE && !load.isEmpty();
        if (dumping) {
            // Tilt runs from 0 just past 18 degrees to 1 at the maximum. At 34 degrees on the
            // standard truck: (34 - 18) / 32 = 0.5, so 80 units pour per tick. max(1, …) makes a
            // bed barely past 18 degrees still pour 1 unit.
            float tilt = (bedAngle - DUMP_START_ANGLE) / (getMaxBedAngle() - DUMP_START_ANGLE);
            dumpIntoPile(level, Math.max(1, Math.round(getMaxDumpFlowPerTick() * tilt)));
        }

        boolean engineRunning = getFirstPassenger() instanceof Player || autopilot.isActive();
        // Idle is 0.15, plus 0.6 × |throttle|, plus 0.35 while raising a bed not yet at maximum,
        // capped at 1. For example, full throttle while lifting gives 1.1, which becomes 1.
        float engineLoad = engineRunning ? Math.min(1.0F, 0.15F + Math.abs(inputThrottle) * 0.6F
                + (inputBedLift > 0.0F && bedAngle < getMaxBedAngle() ? 0.35F : 0.0F)) : 0.0F;
        // These values are set before updateLights, which reads isEngineRunning and isBraking back
        // from synched data. Moving them after it would light the beams from last tick's state.
        entityData.set(DUMPING, dumping);
        entityData.set(ENGINE_RUNNING, engineRunning);
        entityData.set(ENGINE_LOAD, engineLoad);
        entityData.set(BRAKING, movementController.isBraking());
        entityData.set(STEER_ANGLE, movementController.steerAngle());
        entityData.set(FORWARD_SPEED, movementController.forwardSpeed());
        entityData.set(WHEEL_ROTATION, movementController.wheelRotation());
        entityData.set(VEHICLE_PITCH, movementController.vehiclePitch());
        entityData.set(VEHICLE_ROLL, movementController.vehicleRoll());
        entityData.set(AUTOPILOT_STATE, autopilot.getState().name());
        entityData.set(ACTIVE_ROUTE, autopilot.getRouteName());
        // Runs after dumpIntoPile, so clients see this tick's poured-off counts.
        syncLoad();
        updateLights(level);
        if (engineRunning) {
            engineEffects(level, engineLoad);
        }
    }

    /** Takes up to flow units out of the bed and spreads them over the pile under the dump lip. */
    private void dumpIntoPile(ServerLevel level, int flow) {
        // Never asks for more than the bed holds. poured holds, per material, what left the bed.
        GranularComposition poured = load.removeProportional(Math.min(flow, load.total()));
        Vec3 lip = getDumpLipWorldPosition();
        int radius = getDumpPileRadius();
        DumpTruckPileDistribution.PileOffset[] layout = DumpTruckPileDistribution.getLayoutForRadius(radius);
        int totalWeight = DumpTruckPileDistribution.getTotalWeightForRadius(radius);
        // All columns of the pile are offsets from the block containing the lip.
        BlockPos centre = BlockPos.containing(lip.x, lip.y, lip.z);
        for (GranularMaterial material : GranularMaterialRegistry.all()) {
            int units = poured.unitsOf(material.id());
            // Called for every registered material, including ones with 0 units, so pileCursor
            // advances once per material on every call.
            int[] shares = DumpTruckPileDistribution.distributePileUnits(units, layout, totalWeight, pileCursor++);
            for (int i = 0; i < layout.length; i++) {
                if (shares[i] == 0) {
                    continue;
                }
                // Columns are keyed with y 0, so units build up by x and z alone as the lip height
                // changes.
                BlockPos column = new BlockPos(centre.getX() + layout[i].x(), 0, centre.getZ() + layout[i].z());
                Map<Integer, Integer> columnUnits = pileUnits.computeIfAbsent(column, key -> new HashMap<>());
                int total = columnUnits.merge(material.id(), shares[i], Integer::sum);
                // Each full 512 units place one block, and the remainder stays. For example, a
                // column holding 400 that receives 200 reaches 600: one block is placed and 88
                // units are kept.
                for (; total >= UNITS_PER_BLOCK; total -= UNITS_PER_BLOCK) {
                    placeOnColumn(level, column.getX(), centre.getY(), column.getZ(), material);
                }
                columnUnits.put(material.id(), total);
            }
        }
        // Once the bed is empty, a column holding at least half a block of a material gets one
        // more block of it, so the pile keeps the load's size to within half a block a column.
        if (load.isEmpty()) {
            // Example: 256 units left over make one more block, while 255 are dropped. All columns
            // use this call's lip height, and clearing afterwards stops leftovers from one load
            // mixing into the next.
            pileUnits.forEach((column, columnUnits) -> columnUnits.forEach((id, units) -> {
                if (units >= UNITS_PER_BLOCK / 2) {
                    placeOnColumn(level, column.getX(), centre.getY(), column.getZ(), GranularMaterialRegistry.byId(id));
                }
            }));
            pileUnits.clear();
        }
    }

    /** Sets the material's block on the first free space over the ground, searching down from y. */
    private static void placeOnColumn(ServerLevel level, int x, int y, int z, GranularMaterial material) {
        BlockPos pos = new BlockPos(x, y, z);
        // First descends at most 16 blocks while the block below is free. Then it climbs while the
        // current block is occupied, so blocks stack onto an earlier pile. A lip inside a solid
        // pile skips the descent and climbs to the first free block.
        for (int i = 0; i < 16 && isFree(level.getBlockState(pos.below())); i++) {
            pos = pos.below();
        }
        while (!isFree(level.getBlockState(pos))) {
            pos = pos.above();
        }
        level.setBlockAndUpdate(pos, material.sourceBlock().defaultBlockState());
    }

    private static boolean isFree(BlockState state) {
        // Light blocks count as free, so pile blocks may replace the truck's beam lights.
        return state.isAir() || state.is(Blocks.LIGHT);
    }

    /** Lights the blocks in the head and tail beams while the engine runs and clears the old ones. */
    private void updateLights(ServerLevel level) {
        // Rebuilt each tick. merge with max keeps the brighter level where two beams cover the
        // same block.
        Map<BlockPos, Integer> wanted = new HashMap<>();
        if (isEngineRunning()) {
            Vec3 feet = position();
            Vec3 facing = forwardVector();
            for (BlockPos pos : TruckLights.beams(lampPosition(getHeadlightLeftXPx(), getHeadlightYPx(), getHeadlightZPx()),
                    lampPosition(getHeadlightRightXPx(), getHeadlightYPx(), getHeadlightZPx()), feet, facing, false)) {
                wanted.merge(pos, TruckLights.HEAD_LEVEL, Math::max);
            }
            int rearLevel = isBraking() ? TruckLights.BRAKE_LEVEL : TruckLights.TAIL_LEVEL;
            for (BlockPos pos : TruckLights.beams(lampPosition(getTaillightLeftXPx(), getTaillightYPx(), getTaillightZPx()),
                    lampPosition(getTaillightRightXPx(), getTaillightYPx(), getTaillightZPx()), feet, facing, true)) {
                wanted.merge(pos, rearLevel, Math::max);
            }
        }
        // Iterates over a copy because clearLight removes entries from litBlocks, which would
        // otherwise change the map during iteration.
        for (Map.Entry<BlockPos, Integer> lit : List.copyOf(litBlocks.entrySet())) {
            if (!wanted.containsKey(lit.getKey())) {
                clearLight(level, lit.getKey());
            }
        }
        for (Map.Entry<BlockPos, Integer> beam : wanted.entrySet()) {
            BlockState state = level.getBlockState(beam.getKey());
            // Writes only into air or an existing light block, and only when the level differs
            // from what this truck last recorded. A steady beam therefore causes no block updates.
            // Positions now filled by a solid block are skipped and not recorded.
            if ((state.isAir() || state.is(Blocks.LIGHT)) && !beam.getValue().equals(litBlocks.get(beam.getKey()))) {
                level.setBlockAndUpdate(beam.getKey(), Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, beam.getValue()));
                litBlocks.put(beam.getKey(), beam.getValue());
            }
        }
    }

    private void clearLight(Level level, BlockPos pos) {
        // Removes the block only if it is still a light block, so anything placed there since is
        // left alone. The record is dropped either way.
        if (level.getBlockState(pos).is(Blocks.LIGHT)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        litBlocks.remove(pos);
    }

    /**
     * World position of a model point given in pixels, as the renderer places the model: x is
     * mirrored onto leftVector, z runs along forwardVector and y is measured down from 1.5 blocks.
     */
    private Vec3 lampPosition(float xPx, float yPx, float zPx) {
        // Example with the standard exhaust at yaw 0 (-14, -34, 26): x moves +0.875 along left, z
        // +1.625 forward, and y is 1.5 + 2.125 = 3.625.
        return position().add(leftVector().scale(-xPx / 16.0D)).add(forwardVector().scale(zPx / 16.0D))
                .add(0.0D, 1.5D - yPx / 16.0D, 0.0D);
    }

    private void engineEffects(ServerLevel level, float engineLoad) {
        if (tickCount % 4 == 0) {
            for (float xPx : new float[] {getExhaustLeftXPx(), getExhaustRightXPx()}) {
                Vec3 tip = lampPosition(xPx, getExhaustTipYPx(), getExhaustTipZPx());
                // Example: idle load 0.15 gives 1 + round(0.45) = 1 particle, and full load gives
                // 4.
                level.sendParticles(ParticleTypes.SMOKE, tip.x, tip.y, tip.z, 1 + Math.round(engineLoad * 3.0F), 0.05D, 0.1D, 0.05D, 0.01D);
                // Equal x values mean both stacks are the same point, so smoke is sent only once.
                if (getExhaustLeftXPx() == getExhaustRightXPx()) {
                    break;
                }
            }
        }
        if (tickCount % 40 == 0) {
            // Every 40 ticks, with pitch from 0.8 at no load to 1.2 at full load.
            level.playSound(null, getX(), getY(), getZ(), GroundworksDumpTruckMod.ENGINE_LOOP.get(), SoundSource.NEUTRAL, 1.0F, 0.8F + engineLoad * 0.4F);
        }
        // Above half load a second sound plays every 20 ticks, with its volume equal to the load.
        if (engineLoad > 0.5F && tickCount % 20 == 0) {
            level.playSound(null, getX(), getY(), getZ(), GroundworksDumpTruckMod.ENGINE_LOAD.get(), SoundSource.NEUTRAL, engineLoad, 1.0F);
        }
    }

    // --- Bed load ---

    /** Adds up to units of the material, as far as the bed has room; returns the units taken. */
    public int acceptMaterial(GranularMaterial material, int units) {
        // Example: 10000 units stored and 500 offered gives 240 accepted. A negative offer is
        // taken as 0.
        int accepted = Math.max(0, Math.min(units, capacity() - storedUnits()));
        if (accepted > 0) {
            load.add(material, accepted);
            syncLoad();
            // The autopilot is told only by the call that fills the bed. An offer to a full bed
            // accepts 0 and does not call it again.
            if (isBedFull()) {
                autopilot.onBedFull();
            }
        }
        return accepted;
    }

    private void syncLoad() {
        entityData.set(CARRIED_UNITS, load.total());
        entityData.set(GRAVEL_UNITS, load.unitsOf(GranularMaterialRegistry.GRAVEL.id()));
        entityData.set(SAND_UNITS, load.unitsOf(GranularMaterialRegistry.SAND.id()));
        entityData.set(DIRT_UNITS, load.unitsOf(GranularMaterialRegistry.DIRT.id()));
        entityData.set(COBBLESTONE_UNITS, load.unitsOf(GranularMaterialRegistry.COBBLESTONE.id()));
        // The search starts at id 0 and switches only on strictly more units, so ties keep the
        // earlier material. An empty bed reports 0.
        int dominant = 0;
        for (GranularMaterial material : GranularMaterialRegistry.all()) {
            if (load.unitsOf(material.id()) > load.unitsOf(dominant)) {
                dominant = material.id();
            }
        }
        entityData.set(CARRIED_MATERIAL, dominant);
    }

    public int storedUnits() {
        return load.total();
    }

    public GranularComposition storedComposition() {
        return load;
    }

    public int capacity() {
        return getBedCapacity();
    }

    public boolean isEmpty() {
        return load.isEmpty();
    }

    public boolean isBedFull() {
        return storedUnits() >= capacity();
    }

    public float getFillRatio() {
        // Reads the synched count, so it works on the client. For example, 5120 / 10240 = 0.5.
        return (float) getCarriedUnits() / getBedCapacity();
    }

    // --- Synched values for the renderers and HUD ---

    public float getBedAngle() {
        return entityData.get(BED_ANGLE);
    }

    public float getSteerAngle() {
        return entityData.get(STEER_ANGLE);
    }

    public float getForwardSpeed() {
        return entityData.get(FORWARD_SPEED);
    }

    public float getWheelRotation() {
        return entityData.get(WHEEL_ROTATION);
    }

    public float getVehiclePitch() {
        return entityData.get(VEHICLE_PITCH);
    }

    public float getVehicleRoll() {
        return entityData.get(VEHICLE_ROLL);
    }

    public float getEngineLoad() {
        return entityData.get(ENGINE_LOAD);
    }

    public int getCarriedUnits() {
        return entityData.get(CARRIED_UNITS);
    }

    public int getCarriedMaterialId() {
        return entityData.get(CARRIED_MATERIAL);
    }

    public int getGravelUnits() {
        return entityData.get(GRAVEL_UNITS);
    }

    public int getSandUnits() {
        return entityData.get(SAND_UNITS);
    }

    public int getDirtUnits() {
        return entityData.get(DIRT_UNITS);
    }

    public int getCobblestoneUnits() {
        return entityData.get(COBBLESTONE_UNITS);
    }

    public boolean isEngineRunning() {
        return entityData.get(ENGINE_RUNNING);
    }

    public boolean isBraking() {
        return entityData.get(BRAKING);
    }

    public boolean isDumping() {
        return entityData.get(DUMPING);
    }

    public String getAutopilotState() {
        return entityData.get(AUTOPILOT_STATE);
    }

    public String getActiveRoute() {
        return entityData.get(ACTIVE_ROUTE);
    }

    // --- Autopilot ---

    public DumpTruckAutopilot getAutopilot() {
        return autopilot;
    }

    public void onExcavatorHornSignal(Vec3 origin) {
        autopilot.onExcavatorHorn(origin);
    }

    // --- Breaking, removal and saving ---

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only damage caused by a player breaks the truck. A player in creative mode gets no item.
        if (isRemoved() || !(source.getEntity() instanceof Player player)) {
            return false;
        }
        if (!player.getAbilities().instabuild) {
            spawnAtLocation(level, new ItemStack(getDropItem()));
        }
        // discard leads into remove, which clears every light block this truck placed.
        discard();
        return true;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Iterates over a copy because clearLight removes each entry as it goes.
        for (BlockPos pos : List.copyOf(litBlocks.keySet())) {
            clearLight(level(), pos);
        }
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        for (GranularMaterial material : GranularMaterialRegistry.all()) {
            // Each material is saved under "Load" followed by its id, including materials at 0
            // units.
            output.putInt("Load" + material.id(), load.unitsOf(material.id()));
        }
        output.putFloat("BedAngle", getBedAngle());
        autopilot.save(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Clearing first makes the saved load replace the current one instead of adding to it.
        load.clear();
        for (GranularMaterial material : GranularMaterialRegistry.all()) {
            int units = input.getIntOr("Load" + material.id(), 0);
            if (units > 0) {
                load.add(material, units);
            }
        }
        // Refreshes the synched counts right away, so the renderers and HUD show the restored
        // load.
        syncLoad();
        entityData.set(BED_ANGLE, input.getFloatOr("BedAngle", 0.0F));
        // The server instance is passed only when the level is a ServerLevel, and null otherwise.
        autopilot.load(input, level() instanceof ServerLevel server ? server.getServer() : null);
    }
}
