/* Stand-in for Minecraft's Level: a flat world as a block map over solid ground, and its entities, written for this project's build. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private final int groundHeight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** What nearby players would hear or see since it was last read: sound or particle id, count. */
    public final Map<String, Integer> effects = new HashMap<>();

    /** Every block below groundHeight is stone unless set otherwise. */
    protected Level(int groundHeight) {
        this.groundHeight = groundHeight;
    }

    public abstract boolean isClientSide();

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.getY() < groundHeight ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Always true and no neighbour updates here; Minecraft gives false when the state does not
     * change and updates neighbours.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /** The set blocks that differ from the plain flat world. */
    public Map<BlockPos, BlockState> changedBlocks() {
        Map<BlockPos, BlockState> changed = new HashMap<>();
        blocks.forEach((pos, state) -> {
            if (!state.getBlock().defaultBlockState().equals((pos.getY() < groundHeight ? Blocks.STONE : Blocks.AIR).defaultBlockState()) || !state.equals(state.getBlock().defaultBlockState())) {
                changed.put(pos, state);
            }
        });
        return changed;
    }

    public List<AABB> getBlockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++) {
            for (int y = (int) Math.floor(area.minY); y < Math.ceil(area.maxY); y++) {
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        boxes.add(box.move(x, y, z));
                    }
                }
            }
        }
        return boxes;
    }

    public boolean noCollision(AABB box) {
        return getBlockCollisions(box).stream().noneMatch(box::intersects);
    }

    /**
     * Always accepts in this stub; Minecraft can refuse, for example an entity whose UUID is
     * already present.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && filter.test(entity));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /**
     * Only tallies the sound id in effects, ignoring except, volume and pitch; Minecraft sends the
     * sound to nearby players.
     */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.merge(sound.location().toString(), 1, Integer::sum);
    }
}
