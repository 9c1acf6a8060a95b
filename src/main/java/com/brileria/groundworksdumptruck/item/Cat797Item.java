/*
 * Spawns a large rigid truck on the block face the player clicked, lifting it 1.0 once if the
 * first spot is blocked. It aims the truck with the player's yaw and takes one item unless the
 * getAbilities().instabuild flag is set.
 */
package com.brileria.groundworksdumptruck.item;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.entity.Cat797DumpTruckEntity;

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

public class Cat797Item extends Item {
    public Cat797Item(Properties properties) {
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
        // x and z are centred on the spawn block with +0.5, and y stays at the block's own value.
        Vec3 spawnVec = new Vec3(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);

        AABB bounds = GroundworksDumpTruckMod.CAT_797.get().getDimensions().makeBoundingBox(spawnVec);
        if (!level.noCollision(bounds)) {
            // This truck retries a full 1.0 higher, not 0.5, and gives up with FAIL if that box is
            // blocked too.
            bounds = bounds.move(0.0, 1.0, 0.0);
            if (!level.noCollision(bounds)) {
                return InteractionResult.FAIL;
            }
            // Raising spawnVec by the same 1.0 keeps the placed truck inside the box that passed
            // the check.
            spawnVec = spawnVec.add(0.0, 1.0, 0.0);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        Cat797DumpTruckEntity entity = GroundworksDumpTruckMod.CAT_797.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
        if (entity == null) {
            return InteractionResult.FAIL;
        }

        // With no player, yaw is 0; the one value is handed to snapTo, setYHeadRot and setYBodyRot alike.
        float yaw = context.getPlayer() != null ? context.getPlayer().getYRot() : 0.0F;
        entity.snapTo(spawnVec.x, spawnVec.y, spawnVec.z, yaw, 0.0F);
        entity.setYHeadRot(yaw);
        entity.setYBodyRot(yaw);

        serverLevel.addFreshEntity(entity);

        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // The item is taken only when a player exists and its instabuild flag is false.
        if (player != null && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        return InteractionResult.CONSUME;
    }
}
