/* Stand-in for the Groundworks base mod's material registry with its four base materials, written for this project's build. */
package com.brileria.groundworks.api.material;

import java.util.List;

import net.minecraft.world.level.block.Blocks;

public final class GranularMaterialRegistry {
    public static final GranularMaterial GRAVEL = new GranularMaterial(1, "gravel", Blocks.GRAVEL);
    public static final GranularMaterial SAND = new GranularMaterial(2, "sand", Blocks.SAND);
    public static final GranularMaterial DIRT = new GranularMaterial(3, "dirt", Blocks.DIRT);
    public static final GranularMaterial COBBLESTONE = new GranularMaterial(4, "cobblestone", Blocks.COBBLESTONE);
    private static final List<GranularMaterial> ALL = List.of(GRAVEL, SAND, DIRT, COBBLESTONE);

    private GranularMaterialRegistry() {
    }

    public static List<GranularMaterial> all() {
        return ALL;
    }

    public static GranularMaterial byId(int id) {
        return ALL.stream().filter(material -> material.id() == id).findFirst().orElse(GranularMaterial.EMPTY);
    }

    public static GranularMaterial byName(String name) {
        return ALL.stream().filter(material -> material.name().equals(name)).findFirst().orElse(null);
    }
}
