/*
 * Checks what the client draws and sends. It compares renderer output for the three truck kinds
 * before and after driving, and checks that key states reach the server only when they change.
 */
package com.brileria.groundworksdumptruck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.groundworksdumptruck.client.input.GamepadController;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    @TempDir
    Path world;

    @Test
    void eachTruckRendersItsModelLightsAndLoadAndTheHudShowsTheRiddenTruck() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "use articulated_dump_truck 20 63 0", "use cat_797 0 63 30");
        String idle = f.run("render");
        assertTrue(idle.contains("DumpTruckRenderer") && idle.contains("ArticulatedDumpTruckRenderer") && idle.contains("Cat797Renderer"), idle);
        // Before anyone rides, no load geometry, lamp part or HUD line may appear.
        assertFalse(idle.contains("geometry") || idle.contains("part ") || idle.contains("hud "), "empty beds, engines off, nobody aboard");

        f.run("ride", "/dumptruck fill cobblestone", "tick 1");
        String driven = f.run("render");
        assertTrue(driven.contains("geometry entity_cutout[minecraft:textures/block/cobblestone.png]"), driven);
        assertTrue(driven.contains("model eyes"), "the standard truck's lamps glow while the engine runs");
        // A full bed of 20 blocks must show both the "Bed full" line and the 20.0/20 count.
        assertTrue(driven.contains("hud text 8,21 \"Bed full\""), driven);
        assertTrue(driven.contains("(20.0/20 blocks)"), driven);
    }

    @Test
    void heldKeysAreSentToTheServerOnlyWhenTheyChange() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride");
        var keys = Minecraft.getInstance().options;
        keys.keyUp.setDown(true);
        keys.keyLeft.setDown(true);
        f.run("tick 1");
        assertEquals(1.0F, f.truck().getInputThrottle());
        // Zeroing the truck's inputs directly shows whether the next tick resends them. With the
        // keys unchanged, throttle must stay at zero.
        f.truck().setControlInputs(0.0F, 0.0F, 0.0F);
        f.run("tick 1");
        assertEquals(0.0F, f.truck().getInputThrottle(), "unchanged keys are not sent again");
        keys.keyUp.setDown(false);
        keys.keyLeft.setDown(false);
        f.run("tick 1");
        // The assertion expects no gamepad to be connected, so only keyboard input is exercised
        // here.
        assertFalse(GamepadController.isConnected());
    }
}
