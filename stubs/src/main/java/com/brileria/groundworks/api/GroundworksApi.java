/* Stand-in for the Groundworks base mod's API: the surface height of a granular pile at a point, written for this project's build. */
package com.brileria.groundworks.api;

import com.brileria.groundworks.api.material.GranularMaterial;
import com.brileria.groundworks.api.material.GranularMaterialRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class GroundworksApi {
    private GroundworksApi() {
    }

    /** Top of the block at pos when it is a granular material's block (piles here are whole blocks), else NaN. */
    public static double getSurfaceWorldY(Level level, BlockPos pos, double x, double z) {
        for (GranularMaterial material : GranularMaterialRegistry.all()) {
            if (level.getBlockState(pos).is(material.sourceBlock())) {
                return pos.getY() + 1.0D;
            }
        }
        return Double.NaN;
    }
}
