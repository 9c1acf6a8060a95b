/*
 * Wraps a GameHost on a world folder so tests can play typed lines, then read the first truck and
 * the changed blocks.
 */
package com.brileria.groundworksdumptruck;

import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import standin.GameHost;

/** A fresh flat world started through the stand-in host, with helpers to play typed lines. */
class HostFixture {
    final GameHost host;

    HostFixture(Path world) {
        host = new GameHost(world);
    }

    String run(String... lines) {
        // Clearing first means the returned text holds only the output of these lines.
        host.output.clear();
        for (String line : lines) {
            host.handle(line);
        }
        return String.join("\n", host.output);
    }

    GroundworksDumpTruckEntity truck() {
        return host.trucks().getFirst();
    }

    long count(Block block) {
        // Only changed blocks are counted, so the world's starting terrain never adds to the
        // total.
        return host.level.changedBlocks().entrySet().stream().filter(entry -> entry.getValue().is(block)).count();
    }

    BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
