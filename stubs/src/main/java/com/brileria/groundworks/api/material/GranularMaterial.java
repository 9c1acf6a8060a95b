/* Stand-in for the Groundworks base mod's granular material: id, name and the block a pile of it is made of, written for this project's build. */
package com.brileria.groundworks.api.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record GranularMaterial(int id, String name, Block sourceBlock) {
    public static final GranularMaterial EMPTY = new GranularMaterial(0, "empty", Blocks.AIR);
}
