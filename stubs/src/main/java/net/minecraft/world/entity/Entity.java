/* Stand-in for Minecraft's Entity: position, rotation, box, collision with blocks, riding, synced data and saving, written for this project's build. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * This is far smaller than Minecraft's Entity: it has no fire, air, fluid or sound handling, and
 * tick only records the old yaw and counts ticks.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public int tickCount;
    public boolean horizontalCollision;
    private boolean onGround;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public enum RemovalReason { KILLED, DISCARDED }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0D, 0.0D, 0.0D);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public void tick() {
        yRotO = yRot;
        tickCount++;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = type.getDimensions().makeBoundingBox(position);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.rotLerp(partialTick, yRotO, yRot);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Every entity steps 0.6 here, while in Minecraft the base Entity returns 0 and living
     * entities read a step-height attribute.
     */
    public float maxUpStep() {
        return 0.6F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, type.getDimensions().height() * 0.85D, 0.0D);
    }

    /**
     * This ignores partialTick and uses the current pitch and yaw, while Minecraft interpolates
     * them.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    /** Moves by delta, stopped by block boxes axis by axis; a blocked move on the ground may step up maxUpStep. */
    public void move(MoverType moverType, Vec3 delta) {
        // Only block boxes stop movement here, and moverType is ignored, while Minecraft also
        // collides with entity shapes and the world border.
        AABB start = getBoundingBox();
        Vec3 moved = collide(start, delta);
        boolean blocked = moved.x != delta.x || moved.z != delta.z;
        if (blocked && (onGround || delta.y < 0.0D && moved.y != delta.y)) {
            Vec3 stepped = collide(start, new Vec3(delta.x, maxUpStep(), delta.z));
            AABB raised = start.move(stepped.x, stepped.y, stepped.z);
            stepped = stepped.add(0.0D, collide(raised, new Vec3(0.0D, -maxUpStep() + Math.min(0.0D, delta.y), 0.0D)).y, 0.0D);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) {
                moved = stepped;
            }
        }
        horizontalCollision = !Mth.equal(moved.x, delta.x) || !Mth.equal(moved.z, delta.z);
        onGround = delta.y < 0.0D && moved.y != delta.y || onGround && delta.y == 0.0D && moved.y == 0.0D && !level.noCollision(start.move(0.0D, -0.01D, 0.0D));
        setPos(position.x + moved.x, position.y + moved.y, position.z + moved.z);
    }

    private Vec3 collide(AABB box, Vec3 delta) {
        List<AABB> obstacles = level.getBlockCollisions(box.expandTowards(delta).inflate(1.0E-7D));
        double dy = delta.y;
        for (AABB o : obstacles) {
            dy = clip(dy, box.minY, box.maxY, o.minY, o.maxY, overlaps(box.minX, box.maxX, o.minX, o.maxX) && overlaps(box.minZ, box.maxZ, o.minZ, o.maxZ));
        }
        box = box.move(0.0D, dy, 0.0D);
        double dx = delta.x;
        for (AABB o : obstacles) {
            dx = clip(dx, box.minX, box.maxX, o.minX, o.maxX, overlaps(box.minY, box.maxY, o.minY, o.maxY) && overlaps(box.minZ, box.maxZ, o.minZ, o.maxZ));
        }
        box = box.move(dx, 0.0D, 0.0D);
        double dz = delta.z;
        for (AABB o : obstacles) {
            dz = clip(dz, box.minZ, box.maxZ, o.minZ, o.maxZ, overlaps(box.minX, box.maxX, o.minX, o.maxX) && overlaps(box.minY, box.maxY, o.minY, o.maxY));
        }
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return min < otherMax - 1.0E-7D && max > otherMin + 1.0E-7D;
    }

    private static double clip(double d, double min, double max, double otherMin, double otherMax, boolean facing) {
        if (!facing) {
            return d;
        }
        if (d > 0.0D && max <= otherMin + 1.0E-7D) {
            return Math.min(d, otherMin - max);
        }
        if (d < 0.0D && min >= otherMax - 1.0E-7D) {
            return Math.max(d, otherMax - min);
        }
        return d;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // This spawns half a block up with no empty-stack check or pickup delay, while Minecraft
        // uses no offset, returns null for empty stacks and sets a pickup delay.
        ItemEntity item = new ItemEntity(level, getX(), getY() + 0.5D, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- riding ----

    public boolean startRiding(Entity newVehicle) {
        // Riding already makes this fail here, while Minecraft dismounts the old vehicle first and
        // refuses loops through indirect passengers.
        if (newVehicle == this || vehicle != null || !newVehicle.canAddPassenger(this)) {
            return false;
        }
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) {
            return;
        }
        vehicle = null;
        old.passengers.remove(this);
        if (this instanceof LivingEntity living) {
            Vec3 exit = old.getDismountLocationForPassenger(living);
            setPos(exit.x, exit.y, exit.z);
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void positionRider(Entity passenger) {
        Vec3 seat = position.add(getPassengerAttachmentPoint(passenger, passenger.getType().getDimensions(), 1.0F));
        passenger.setPos(seat.x, seat.y, seat.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0D, type.getDimensions().height(), 0.0D);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
    }

    // ---- removal and saving ----

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void remove(RemovalReason reason) {
        // Each call overwrites the reason here, while Minecraft keeps the first one set.
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void saveWithoutId(ValueOutput output) {
        // Here UUID is a string and the position and angles are flat keys, while Minecraft writes
        // Pos, Motion and Rotation lists and more.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
        snapTo(input.getDoubleOr("X", 0.0D), input.getDoubleOr("Y", 0.0D), input.getDoubleOr("Z", 0.0D),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        readAdditionalSaveData(input);
    }
}
