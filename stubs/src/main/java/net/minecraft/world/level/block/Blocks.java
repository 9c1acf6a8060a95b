/* Stand-in for Minecraft's block list (the few blocks this world uses), written for this project's build. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    /**
     * Plain solid blocks here; Minecraft's gravel and sand fall when unsupported.
     */
    public static final Block GRAVEL = register("gravel", new Block(true));
    public static final Block SAND = register("sand", new Block(true));
    public static final Block DIRT = register("dirt", new Block(true));
    public static final Block COBBLESTONE = register("cobblestone", new Block(true));
    public static final Block LIGHT = register("light", new LightBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
