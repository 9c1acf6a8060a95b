/* Stand-in for Minecraft's Block: a full solid cube, or no collision at all, written for this project's build. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean hasCollision;
    private final BlockState defaultState;

    public Block(boolean hasCollision) {
        this.hasCollision = hasCollision;
        this.defaultState = new BlockState(this, Map.of());
    }

    protected Block(boolean hasCollision, BlockState defaultState) {
        this.hasCollision = hasCollision;
        this.defaultState = defaultState;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
