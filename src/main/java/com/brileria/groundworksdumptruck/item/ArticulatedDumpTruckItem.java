/*
 * Spawns an articulated truck on the block face the player clicked, lifting it 0.5 once if the
 * first spot is blocked. It aims the truck with the player's yaw and takes one item unless the
 * getAbilities().instabuild flag is set.
 */
package com.brileria.groundworksdumptruck.item;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.entity.ArticulatedDumpTruckEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ArticulatedDumpTruckItem extends Item {
    public ArticulatedDumpTruckItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // When isClientSide holds, this returns SUCCESS at once, so the spawn below and its cast to
        // ServerLevel run only when it is false.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos spawnPos = context.getClickedPos().relative(context.getClickedFace());
        // spawnVec centres the spawn block in x and z with +0.5 and keeps the block's own y.
        Vec3 spawnVec = new Vec3(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);

        AABB bounds = GroundworksDumpTruckMod.ARTICULATED_DUMP_TRUCK.get().getDimensions().makeBoundingBox(spawnVec);
        // Only one retry, 0.5 higher, is made; if that box also fails noCollision, nothing spawns.
        if (!level.noCollision(bounds)) {
            bounds = bounds.move(0.0, 0.5, 0.0);
            if (!level.noCollision(bounds)) {
                return InteractionResult.FAIL;
            }
            // spawnVec is raised by the same 0.5 so the truck is placed exactly where the box was
            // checked.
            spawnVec = spawnVec.add(0.0, 0.5, 0.0);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        ArticulatedDumpTruckEntity entity = GroundworksDumpTruckMod.ARTICULATED_DUMP_TRUCK.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
        if (entity == null) {
            return InteractionResult.FAIL;
        }

        // With no player in the context, yaw falls back to 0, and the same yaw is passed to all
        // three setters.
        float yaw = context.getPlayer() != null ? context.getPlayer().getYRot() : 0.0F;
        entity.snapTo(spawnVec.x, spawnVec.y, spawnVec.z, yaw, 0.0F);
        entity.setYHeadRot(yaw);
        entity.setYBodyRot(yaw);

        serverLevel.addFreshEntity(entity);

        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // A null player or a set instabuild flag leaves the stack untouched.
        if (player != null && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        return InteractionResult.CONSUME;
    }
}
