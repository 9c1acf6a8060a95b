/*
 * Spawns the standard dump truck on the block face the player clicked, lifting it 0.5 once if the
 * first spot is blocked. It aims the truck with the player's yaw and takes one item unless the
 * m_150110_().f_35937_ flag is set.
 */
package com.brileria.groundworksdumptruck.item;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DumpTruckItem extends Item {
    public DumpTruckItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // When m_5776_ holds, this returns SUCCESS at once, so the spawn below and its cast to
        // ServerLevel run only when it is false.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos spawnPos = context.m_8083_().m_121945_(context.m_43719_());
        // The +0.5 on x and z centres the truck on the spawn block, and y is the block's own
        // value.
        Vec3 spawnVec = new Vec3(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        AABB bounds = GroundworksDumpTruckMod.DUMP_TRUCK.get().m_20680_().m_20393_(spawnVec);
        // One retry is made 0.5 higher; if m_45772_ fails again, the use ends with FAIL and no
        // item is taken.
        if (!level.m_45772_(bounds)) {
            bounds = bounds.m_82386_(0.0, 0.5, 0.0);
            if (!level.m_45772_(bounds)) {
                return InteractionResult.FAIL;
            }
            // spawnVec moves up by the same 0.5 so the truck stands in the box that was checked.
            spawnVec = spawnVec.m_82520_(0.0, 0.5, 0.0);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        GroundworksDumpTruckEntity entity = GroundworksDumpTruckMod.DUMP_TRUCK.get().m_20615_(serverLevel);
        if (entity == null) {
            return InteractionResult.FAIL;
        }

        // Yaw defaults to 0 without a player, and the same value is applied through all three
        // setters.
        float yaw = context.m_43723_() != null ? context.m_43723_().m_146908_() : 0.0F;
        entity.m_7678_(spawnVec.f_82479_, spawnVec.f_82480_, spawnVec.f_82481_, yaw, 0.0F);
        entity.m_5616_(yaw);
        entity.m_5618_(yaw);

        serverLevel.m_7967_(entity);

        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();
        // The stack shrinks by one only for a present player whose f_35937_ flag is false.
        if (player != null && !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        return InteractionResult.CONSUME;
    }
}
