/*
 * Drives whole truck lifecycles through typed host lines: tipping the bed, filling, saving and
 * loading, breaking, and engine lights. The last test checks the movement controller directly.
 * Each test starts a new world in its own temporary folder, so no state carries between tests.
 */
package com.brileria.groundworksdumptruck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.groundworks.api.material.GranularMaterialRegistry;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;
import com.brileria.groundworksdumptruck.vehicle.DumpTruckMovementController;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BedAndLifecycleTest {
    @TempDir
    Path world;

    @Test
    void tippedBedPoursTheLoadIntoAPileBehindTheTruck() {
        HostFixture f = new HostFixture(world);
        // The third input value raises the bed. Ten ticks of it must leave the load untouched, and
        // the 150 further ticks must pour everything out.
        f.run("use dump_truck 0 63 0", "ride", "/dumptruck fill dirt", "input 0 0 1", "tick 10");
        assertEquals(f.truck().capacity(), f.truck().storedUnits(), "nothing pours below 18 degrees");
        f.run("tick 150");
        assertTrue(f.truck().isEmpty());
        // Dirt is counted among changed blocks only, and must match the bed's capacity within one
        // block.
        assertEquals(GroundworksDumpTruckEntity.BED_CAPACITY_BLOCKS, f.count(Blocks.DIRT), 1.0D, "the whole load lands as blocks");
        // The truck faces +z at yaw 0, so z = -3 lies behind it.
        assertTrue(f.host.level.getBlockState(f.at(0, 64, -3)).is(Blocks.DIRT), "the pile sits behind the truck");
        assertEquals(50.0F, f.truck().getBedAngle(), "the standard bed stops at its own max angle");
    }

    @Test
    void bedTakesNoMoreThanItsCapacity() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0");
        GroundworksDumpTruckEntity truck = f.truck();
        // Sand fills all but 100 units. The 5000 gravel offered next is cut to those 100, and the
        // carried material still reads as sand.
        assertEquals(truck.capacity() - 100, truck.acceptMaterial(GranularMaterialRegistry.SAND, truck.capacity() - 100));
        assertEquals(100, truck.acceptMaterial(GranularMaterialRegistry.GRAVEL, 5000));
        assertTrue(truck.isBedFull());
        assertEquals(GranularMaterialRegistry.SAND.id(), truck.getCarriedMaterialId());
        assertEquals(1.0F, truck.getFillRatio());
    }

    @Test
    void savedTruckLoadsWithItsLoadAndBed() throws Exception {
        HostFixture f = new HostFixture(world);
        f.run("use cat_797 0 63 0", "ride", "/dumptruck fill sand", "input 0 0 1", "tick 5", "save");
        // The saved file must hold the sand amount before any load happens, so this checks the
        // writer on its own.
        assertTrue(Files.readString(world.resolve("entities.json")).contains("\"Load2\": 122880"));
        String out = f.run("load");
        assertTrue(out.contains("loaded 1 trucks"), out);
        assertEquals(122880, f.truck().getSandUnits());
        // Five ticks of bed input leave six degrees, which must come back exactly after the load.
        // X must return to the block centre, 0.5.
        assertEquals(6.0F, f.truck().getBedAngle(), 1.0E-4F);
        assertEquals(0.0D, f.truck().getX() - 0.5D, 1.0E-9D);
    }

    @Test
    void playerBreaksTruckAndGetsTheItemUnlessCreative() {
        HostFixture f = new HostFixture(world);
        f.run("use articulated_dump_truck 0 63 0", "attack");
        assertTrue(f.host.trucks().isEmpty());
        ItemEntity drop = (ItemEntity) f.host.level.getAllEntities().stream().filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
        assertEquals(GroundworksDumpTruckMod.ARTICULATED_DUMP_TRUCK_ITEM.get(), drop.getItem().getItem());
        // With instabuild set, breaking the second truck adds no drop, so the single item entity
        // is still the first truck's.
        f.host.player.getAbilities().instabuild = true;
        f.run("use dump_truck 10 63 10", "attack");
        assertEquals(1, f.host.level.getAllEntities().stream().filter(ItemEntity.class::isInstance).count());
    }

    @Test
    void runningEngineLightsTheRoadAndClearsItWhenStopped() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride", "tick 1");
        assertTrue(f.count(Blocks.LIGHT) > 0);
        // Dismounting must remove every placed light within one tick.
        f.run("dismount", "tick 1");
        assertEquals(0, f.count(Blocks.LIGHT));
    }

    @Test
    void brakingStopsAtZeroAndArticulatedTrucksTurnLessForTheSameAngle() {
        DumpTruckMovementController rigid = new DumpTruckMovementController();
        // At 0.018 per tick the standard truck would pass 0.40 on tick 23, so after 30 ticks it is
        // clamped at exactly 0.40.
        for (int i = 0; i < 30; i++) {
            rigid.update(1.0F, 0.0F);
        }
        assertEquals(0.40F, rigid.forwardSpeed(), 1.0E-6F);
        rigid.update(-1.0F, 0.0F);
        assertTrue(rigid.isBraking());
        // Braking at 0.035 takes the remaining 0.365 to zero in 11 more ticks. The other 9 ticks
        // reverse at 0.018 each to -0.162, which is short of the -0.18 limit.
        for (int i = 0; i < 20; i++) {
            rigid.update(-1.0F, 0.0F);
        }
        assertTrue(rigid.forwardSpeed() < 0.0F, "held brake turns into reverse once stopped");
        assertTrue(rigid.forwardSpeed() >= -0.18F);

        // Both controllers reach 40 degrees of steer and 0.4 speed in one tick. Rigid yaw is 0.4 ×
        // tan 40° / 4 ≈ 4.81 degrees; articulated yaw is 0.4 × 2 tan 20° / 4 ≈ 4.17 degrees.
        DumpTruckMovementController a = new DumpTruckMovementController(0.4F, -0.2F, 1F, 1F, 0F, 40F, 40F, 1F, 1F, 1D, 0D, -1D, 2D, 4D, false);
        DumpTruckMovementController b = new DumpTruckMovementController(0.4F, -0.2F, 1F, 1F, 0F, 40F, 40F, 1F, 1F, 1D, 0D, -1D, 2D, 4D, true);
        float rigidYaw = a.update(1.0F, 1.0F);
        float hingedYaw = b.update(1.0F, 1.0F);
        assertEquals(Math.toDegrees(0.4D * Math.tan(Math.toRadians(40)) / 4D), rigidYaw, 1.0E-4D);
        assertEquals(Math.toDegrees(0.4D * 2 * Math.tan(Math.toRadians(20)) / 4D), hingedYaw, 1.0E-4D);
    }
}
