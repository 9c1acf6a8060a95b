/* Stand-in for Minecraft's invisible light block, written for this project's build. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LightBlock() {
        super(false, null);
    }

    @Override
    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of(LEVEL, 15));
    }
}
