/*
 * Covers placing trucks from items, driver input, driving, stopping at walls, and which of two
 * head-on trucks gives way.
 */
package com.brileria.groundworksdumptruck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.groundworksdumptruck.vehicle.TruckTrafficGuard;

import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnAndControlTest {
    @TempDir
    Path world;

    @Test
    void itemSpawnsTruckOnFreeFaceAndTakesTheItem() {
        HostFixture f = new HostFixture(world);
        String out = f.run("use articulated_dump_truck 4 63 4");
        assertTrue(out.contains("CONSUME, left in hand: 0"), out);
        assertEquals("pw_groundworks_dump_truck:articulated_dump_truck", net.minecraft.world.entity.EntityType.getKey(f.truck().getType()).toString());
        // The truck stands on top of the clicked block at its centre: x 4.5, y 64.
        assertEquals(4.5D, f.truck().getX());
        assertEquals(64.0D, f.truck().getY());
    }

    @Test
    void blockedFaceFailsAndCreativeKeepsTheItem() {
        HostFixture f = new HostFixture(world);
        // Stone in the column at z = 1, next to the clicked block's top, is enough to block
        // placement. A creative player still keeps the item.
        for (int y = 64; y <= 66; y++) {
            f.host.level.setBlockAndUpdate(f.at(0, y, 1), Blocks.STONE.defaultBlockState());
        }
        assertTrue(f.run("use dump_truck 0 63 0").contains("FAIL, left in hand: 1"));
        assertTrue(f.host.trucks().isEmpty());
        f.host.player.getAbilities().instabuild = true;
        assertTrue(f.run("use cat_797 20 63 20").contains("CONSUME, left in hand: 1"));
    }

    @Test
    void payloadFromTheDriverReachesTheTruckThroughItsCodec() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "input 1 0 0");
        // Input from a player who is not riding is ignored. Once aboard, the three values are
        // throttle, steer and bed.
        assertEquals(0.0F, f.truck().getInputThrottle(), "a player who is not aboard does not steer");
        f.run("ride", "input 0.75 -0.5 1");
        assertEquals(0.75F, f.truck().getInputThrottle());
        f.run("tick 10");
        assertTrue(f.truck().getBedAngle() > 0.0F);
        assertTrue(f.truck().getSteerAngle() < 0.0F);
    }

    @Test
    void drivingMovesAlongTheHeadingAndSteeringTurnsTheTruck() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride", "input 1 0 0", "tick 20");
        // With one controller update per tick at 0.018 acceleration, the speeds over 20 ticks add
        // up to 0.018 × 210 = 3.78 blocks, all along +z, so x stays at 0.5.
        assertEquals(0.5D, f.truck().getX(), 1.0E-6D);
        assertTrue(f.truck().getZ() > 3.0D, "drove toward +z at yaw 0");
        f.run("input 1 1 0", "tick 10");
        assertTrue(f.truck().getYRot() > 5.0F, "steering right raises yaw");
        // After 30 throttle ticks the speed sits at the 0.40 cap. Friction of 0.010 per tick needs
        // 40 ticks to stop it, which fits within the 60 given.
        f.run("input 0 0 0", "tick 60");
        assertEquals(0.0F, f.truck().getForwardSpeed(), "friction stops a truck with no throttle");
    }

    @Test
    void wallStopsTheTruck() {
        HostFixture f = new HostFixture(world);
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y <= 66; y++) {
                f.host.level.setBlockAndUpdate(f.at(x, y, 6), Blocks.STONE.defaultBlockState());
            }
        }
        f.run("use dump_truck 0 63 0", "ride", "input 1 0 0", "tick 40");
        // The truck must halt more than 1.6 blocks short of the wall at z = 6, with its controller
        // speed at zero.
        assertTrue(f.truck().getZ() < 6.0D - 1.6D, "stopped in front of the wall");
        assertEquals(0.0F, f.truck().getMovementController().forwardSpeed());
    }

    @Test
    void headOnTrucksLetOnlyTheHigherIdGiveWay() {
        // Id 1 heads +z from z 0 and id 2 heads -z from z 14, both at 0.2. Only the higher id must
        // yield.
        TruckTrafficGuard.Motion low = new TruckTrafficGuard.Motion(new Vec3(0, 64, 0), new Vec3(0, 0, 1), 0.2D, 0.0D, 1);
        TruckTrafficGuard.Motion high = new TruckTrafficGuard.Motion(new Vec3(0.5D, 64, 14), new Vec3(0, 0, -1), 0.2D, 0.0D, 2);
        assertFalse(TruckTrafficGuard.mustYield(low, high));
        assertTrue(TruckTrafficGuard.mustYield(high, low));
    }
}
