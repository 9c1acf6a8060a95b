/*
 * Exercises the dumptruck command tree end to end: fill rules, recording, saving, listing, playing
 * and deleting routes, routes kept per world, and the excavator shuttle. Most commands go through
 * HostFixture.run, so each call returns only its own output. The example session instead feeds
 * lines straight to the host and reads everything printed.
 */
package com.brileria.groundworksdumptruck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class CommandTest {
    @TempDir
    Path world;

    @Test
    void fillNeedsAModeratorAndAKnownMaterialAndOneMaterialAtATime() {
        HostFixture f = new HostFixture(world);
        assertTrue(f.run("/dumptruck fill sand").startsWith("Error: Ride a dump truck"));
        f.run("use dump_truck 0 63 0");
        List<String> out = new ArrayList<>();
        // The dumptruck command must fail with a syntax exception for a source with permission
        // level 0.
        CommandSourceStack player = new CommandSourceStack(f.host.player, f.host.server, new PermissionSet(0), out::add);
        assertThrowsSyntax(() -> GameHost.COMMANDS.execute("dumptruck fill sand", player));
        assertTrue(f.run("/dumptruck fill asphalt").contains("Material 'asphalt' is not available"));
        assertTrue(f.run("/dumptruck fill clay").contains("Material 'clay' is not available"));
        assertTrue(f.run("/dumptrack fill rock").contains("Filled with rock: 10240/10240 units (+10240)"));
        // Removing 512 units leaves a partial rock load. Another material is then refused, while
        // cobblestone tops the bed back up by exactly those 512 units.
        f.truck().storedComposition().removeProportional(512);
        assertTrue(f.run("/dumptruck fill gravel").contains("empty it first"));
        assertTrue(f.run("/dumptruck fill cobblestone").contains("10240/10240 units (+512)"));
    }

    @Test
    void routesAreRecordedSavedListedPlayedAndDeleted() throws Exception {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride");
        assertTrue(f.run("/dumptruck route record stop").contains("not recording"));
        // The recording covers 20 ticks forward, 15 reversing, 30 raising the bed and 40 lowering
        // it. The start command is accepted without the route word.
        f.run("/dumptruck record start lane", "input 1 0 0", "tick 20", "input -1 0 0", "tick 15", "input 0 0 1", "tick 30", "input 0 0 -1", "tick 40");
        assertTrue(f.run("/dumptruck route record stop").contains("saved route 'lane'"));
        assertTrue(Files.readString(world.resolve("pw_groundworks_routes/lane.json")).contains("\"name\""));
        assertTrue(f.run("/dumptruck route list").contains("lane"));
        assertTrue(f.run("/dumptruck play nowhere").contains("Route 'nowhere' not found"));
        // Inputs are zeroed before play, and either the started reply or the armed reply is
        // accepted.
        String played = f.run("input 0 0 0", "/dumptruck route play lane");
        assertTrue(played.contains("started route 'lane'") || played.contains("armed with route 'lane'"), played);
        assertTrue(f.run("/dumptruck status").contains("Returning to the loading point"));
        assertFalse(f.truck().getAutopilot().isLoopEnabled());
        assertTrue(f.run("/dumptruck stop", "/dumptruck status").contains("Idle"));
        // After the route runs and the world is saved, the route file is deleted. Loading must
        // still restore the autopilot in WAITING_FOR_LOAD, and filling must still work.
        f.run("/dumptruck route play lane", "tick 300", "save");
        assertTrue(f.run("/dumptruck route delete lane").contains("Route 'lane' deleted"));
        assertFalse(Files.exists(world.resolve("pw_groundworks_routes/lane.json")));
        assertTrue(f.run("/dumptruck route delete lane").startsWith("Error:"));
        f.run("load");
        assertEquals("WAITING_FOR_LOAD", f.truck().getAutopilot().getState().name());
        assertTrue(f.run("/dumptruck fill sand").contains("Filled with sand"), "a full bed with its route gone");
    }

    /**
     * Two worlds sit in separate folders. A route saved in one must be neither listed nor playable
     * in the other.
     */
    @Test
    void eachWorldListsAndPlaysOnlyItsOwnRoutes(@TempDir Path other) {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride", "/dumptruck record start pit", "input 1 0 0", "tick 20", "/dumptruck record stop");
        HostFixture g = new HostFixture(other);
        g.run("use dump_truck 0 63 0", "ride");
        assertFalse(g.run("/dumptruck route list").contains("pit"));
        assertTrue(g.run("/dumptruck play pit").contains("Route 'pit' not found"));
    }

    @Test
    void shuttleNeedsAnExcavatorAndParksBesideIt() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride");
        assertTrue(f.run("/dumptruck shuttle").contains("Error: No excavator"));
        // The excavator sits 12 blocks ahead. With no gradation screen yet, the shuttle still
        // starts, and within 400 ticks it must park beside the excavator.
        f.run("summon pw_groundworks_excavator:excavator 0 64 12 0");
        assertTrue(f.run("/dumptruck shuttle start").contains("no gradation screen found yet"));
        f.run("tick 400");
        assertEquals("PARKED", f.truck().getAutopilotState(), f.run("/dumptruck shuttle status"));
        // Once a screen exists, a full gravel load and a horn at the excavator must send the truck
        // toward the screen.
        f.run("summon pw_groundworks_gradation_screen:gradation_screen 0 64 40 0", "/dumptruck fill gravel", "horn 0 64 12");
        assertEquals("TO_SCREEN", f.truck().getAutopilot().getState().name());
        assertTrue(f.run("/dumptruck shuttle stop").contains("autopilot stopped"));
    }

    @Test
    void shuttleDrivesOnOnceABlockedPassageClears() {
        HostFixture f = new HostFixture(world);
        f.run("use dump_truck 0 63 0", "ride", "summon pw_groundworks_excavator:excavator 4.5 64 12 0", "/dumptruck shuttle");
        // A stone row at z = 4 between the truck and the excavator blocks the way for 400 ticks.
        // Once the row is removed, 300 ticks must be enough to park.
        for (int x = -2; x <= 2; x++) {
            f.host.level.setBlockAndUpdate(f.at(x, 65, 4), Blocks.STONE.defaultBlockState());
        }
        f.run("tick 400");
        for (int x = -2; x <= 2; x++) {
            f.host.level.setBlockAndUpdate(f.at(x, 65, 4), Blocks.AIR.defaultBlockState());
        }
        f.run("tick 300");
        assertEquals("PARKED", f.truck().getAutopilotState(), f.run("/dumptruck shuttle status"));
    }

    @Test
    void exampleSessionHaulsAFullBedToTheRecordedDumpPoint() throws Exception {
        HostFixture f = new HostFixture(world);
        // example.txt is read from the working directory, and blank lines and lines starting with
        // # are skipped.
        for (String line : Files.readAllLines(Path.of("example.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                // handle is called directly, so output builds up over the whole session instead of
                // being cleared per line.
                f.host.handle(line);
            }
        }
        String out = String.join("\n", f.host.output);
        assertTrue(out.contains("armed with route 'haul', waiting for a full bed"), out);
        assertTrue(out.contains(": Idle | load 0/10240"), "play runs the route once");
        assertEquals(0, f.truck().storedUnits());
        // Twenty sand blocks within one, with the bed empty, show that the whole load was tipped
        // out.
        assertEquals(20, f.count(Blocks.SAND), 1.0D);
    }

    private interface Syntax {
        void run() throws Exception;
    }

    /**
     * Passes only on a CommandSyntaxException. Any other exception is rethrown as an
     * AssertionError, and a command that completes fails the test.
     */
    private static void assertThrowsSyntax(Syntax command) {
        try {
            command.run();
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException expected) {
            return;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("command ran without permission");
    }
}
