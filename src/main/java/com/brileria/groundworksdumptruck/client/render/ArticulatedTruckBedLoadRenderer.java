/*
 * Builds the heap of loose material shown in a truck bed as a grid of textured triangles. submit
 * turns the per-material unit counts from DumpTruckRenderState into a GranularComposition and
 * tilts the pose by the bed angle. It then makes one pass over the 8 by 14 grid for each material
 * present. Each pass draws only the cells whose hash-picked dominant material matches, using that
 * material's block texture. vertex shapes the heap: it rises with fill and toward the middle of
 * the bed, carries a small wave lump, and is held just above the floor at the rim.
 */
package com.brileria.groundworksdumptruck.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brileria.groundworks.api.material.GranularComposition;
import com.brileria.groundworks.api.material.GranularMaterial;
import com.brileria.groundworks.api.material.GranularMaterialRegistry;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class ArticulatedTruckBedLoadRenderer {
    private static final int X_SEGMENTS = 8;
    private static final int Z_SEGMENTS = 14;
    private static final long VISUAL_SEED = 4702976494006714709L;
    /**
     * Inner bed extents in model pixels. vertex maps u across -20..20 and v from the tail at -20
     * to the bulkhead at 88, and px divides by 16.
     */
    private static final float INNER_HALF_WIDTH_PX = 20.0F;
    private static final float INNER_TAIL_Z_PX = -20.0F;
    private static final float INNER_BULKHEAD_Z_PX = 88.0F;
    private static final float FULL_RIM_SEAL_PX = 0.4F;
    private static final float BASE_Y_PX = -8.0F + 6.0F;
    /**
     * Floor height and maximum heap rise in pixels. A full bed peaks at BASE_Y_PX + 26 at the grid
     * centre, plus the lump term.
     */
    private static final float FULL_PILE_RISE_PX = 26.0F;

    private ArticulatedTruckBedLoadRenderer() {
    }

    public static void submit(DumpTruckRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        // An empty bed draws nothing. Checking both values also skips the case where units exist
        // but the ratio is zero or negative.
        if (state.carriedUnits <= 0 || state.fillRatio <= 0.0F) {
            return;
        }

        GranularComposition composition = compositionFrom(state);
        if (composition.isEmpty()) {
            return;
        }

        float fill = Mth.clamp(state.fillRatio, 0.0F, 1.0F);

        poseStack.pushPose();
        // Moves to the bed pivot and rotates by bedAngle there, so the heap tips with the bed. The
        // pose is restored before returning.
        poseStack.translate(0.0F, -1.125F, -4.5F);
        poseStack.mulPose(Axis.XP.rotationDegrees(state.bedAngle));

        int[] counts = composition.toArray();
        // Id 0 is never drawn. Each material with units gets its own submission with its block texture
        // and its own pass over the grid.
        for (int materialId = 1; materialId < counts.length; materialId++) {
            if (counts[materialId] <= 0) {
                continue;
            }
            GranularMaterial material = GranularMaterialRegistry.byId(materialId);
            Identifier texture = textureFor(material);
            // A material with no resolvable texture is skipped, so the cells it won stay empty,
            // because no other pass draws them.
            if (texture == null) {
                continue;
            }

            int selectedMaterialId = materialId;
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(texture),
                    (pose, vertexConsumer) -> emitLoadForMaterial(vertexConsumer, pose, fill, state.lightCoords, composition, selectedMaterialId));
        }

        poseStack.popPose();
    }

    private static GranularComposition compositionFrom(DumpTruckRenderState state) {
        GranularComposition composition = new GranularComposition();
        addIfPresent(composition, GranularMaterialRegistry.DIRT, state.dirtUnits);
        addIfPresent(composition, GranularMaterialRegistry.SAND, state.sandUnits);
        addIfPresent(composition, GranularMaterialRegistry.GRAVEL, state.gravelUnits);
        addIfPresent(composition, GranularMaterialRegistry.COBBLESTONE, state.cobblestoneUnits);
        // Fallback for when all four tracked counts are zero: the whole load is treated as the
        // single carried material, provided that id maps to a real material.
        if (composition.isEmpty() && state.carriedMaterialId > 0 && state.carriedUnits > 0) {
            GranularMaterial fallback = GranularMaterialRegistry.byId(state.carriedMaterialId);
            if (fallback != GranularMaterial.EMPTY) {
                composition.add(fallback, state.carriedUnits);
            }
        }
        return composition;
    }

    private static void addIfPresent(GranularComposition composition, GranularMaterial material, int units) {
        if (units > 0 && material != null && material != GranularMaterial.EMPTY) {
            composition.add(material, units);
        }
    }

    private static void emitLoadForMaterial(VertexConsumer vertexConsumer, PoseStack.Pose entry, float fill, int light, GranularComposition composition, int selectedMaterialId) {
        for (int ix = 0; ix < X_SEGMENTS; ix++) {
            float u0 = ix / (float) X_SEGMENTS;
            float u1 = (ix + 1) / (float) X_SEGMENTS;
            for (int iz = 0; iz < Z_SEGMENTS; iz++) {
                float v0 = iz / (float) Z_SEGMENTS;
                float v1 = (iz + 1) / (float) Z_SEGMENTS;
                // The pick is deterministic per cell and repeated identically in every pass, so
                // each cell is drawn in at most one pass.
                int dominant = sampleDominantMaterial(u0, v0, composition);
                if (dominant != selectedMaterialId) {
                    continue;
                }

                // Corners are computed from shared u and v values, so neighbouring cells meet edge
                // to edge even when they are drawn in different passes.
                Vector3f p00 = vertex(u0, v0, fill);
                Vector3f p10 = vertex(u1, v0, fill);
                Vector3f p11 = vertex(u1, v1, fill);
                Vector3f p01 = vertex(u0, v1, fill);

                // Each cell is two triangles, p00-p10-p01 and p10-p11-p01, and each is flat-shaded
                // with its own face normal.
                Vector3f n0 = normal(p00, p10, p01);
                Vector3f n1 = normal(p10, p11, p01);

                // Texture coordinates span 0..3 across the width and 0..6 along the length of the
                // grid.
                float texU0 = u0 * 3.0F;
                float texU1 = u1 * 3.0F;
                float texV0 = v0 * 6.0F;
                float texV1 = v1 * 6.0F;

                emit(vertexConsumer, entry, p00, n0, texU0, texV0, light);
                emit(vertexConsumer, entry, p10, n0, texU1, texV0, light);
                emit(vertexConsumer, entry, p01, n0, texU0, texV1, light);

                emit(vertexConsumer, entry, p10, n1, texU1, texV0, light);
                emit(vertexConsumer, entry, p11, n1, texU1, texV1, light);
                emit(vertexConsumer, entry, p01, n1, texU0, texV1, light);
            }
        }
    }

    private static int sampleDominantMaterial(float u, float v, GranularComposition composition) {
        int[] counts = composition.toArray();
        int total = 0;
        for (int c : counts) {
            total += c;
        }
        if (total <= 0) {
            return 0;
        }

        // The hash depends only on the cell's corner coordinate, so a cell keeps the same material
        // from frame to frame.
        long hash = Float.floatToIntBits(u * 131.0F + v * 977.0F) ^ 0x4144_5434_3048_4155L;
        hash = (hash ^ (hash >>> 16)) * 0x45D9F3BL;
        hash = (hash ^ (hash >>> 16)) * 0x45D9F3BL;
        hash ^= hash >>> 16;

        // Weighted pick. If id 1 holds 3 units and id 2 holds 1 (total 4), a pick of 0..2 lands on
        // id 1 and a pick of 3 lands on id 2, so each material takes about its share of cells.
        int pick = (int)(Math.abs(hash) % total);
        int accum = 0;
        for (int materialId = 1; materialId < counts.length; materialId++) {
            accum += counts[materialId];
            if (pick < accum) {
                return materialId;
            }
        }
        return 0;
    }

    private static Vector3f vertex(float u, float v, float fill) {
        float xPx = lerp(-INNER_HALF_WIDTH_PX, INNER_HALF_WIDTH_PX, u);
        float zPx = lerp(INNER_TAIL_Z_PX, INNER_BULKHEAD_Z_PX, v);
        // edgeDistX is 0 at the side walls and 1 on the centre line, and edgeDistZ works the same
        // way along the length. For u=0.5 and v=0.25, edgeFactor is sqrt(1 × 0.5) ≈ 0.707, so a
        // full bed rises about 18.4 px there.
        float edgeDistX = 1.0F - Math.abs(u * 2.0F - 1.0F);
        float edgeDistZ = Math.min(v * 2.0F, (1.0F - v) * 2.0F);
        edgeDistZ = Mth.clamp(edgeDistZ, 0.0F, 1.0F);
        float edgeFactor = (float) Math.sqrt(edgeDistX * edgeDistZ);
        float heapRise = FULL_PILE_RISE_PX * fill * edgeFactor;
        float bump = lump(u, v) * 1.5F * fill;
        float yPx = BASE_Y_PX + heapRise + bump;
        // Near the walls a negative lump can push the surface below the floor. This lifts such
        // points to 0.4 px above it.
        if (edgeFactor < 0.08F) {
            yPx = Math.max(yPx, BASE_Y_PX + FULL_RIM_SEAL_PX);
        }
        return px(xPx, yPx, zPx);
    }

    private static void emit(VertexConsumer vertexConsumer, PoseStack.Pose entry, Vector3f pos, Vector3f normal, float u, float v, int light) {
        vertexConsumer.addVertex(entry.pose(), pos.x(), pos.y(), pos.z())
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, normal.x(), normal.y(), normal.z());
    }

    private static Vector3f normal(Vector3f a, Vector3f b, Vector3f c) {
        Vector3f ab = new Vector3f(b).sub(a);
        Vector3f ac = new Vector3f(c).sub(a);
        Vector3f n = new Vector3f(ab).cross(ac);
        // A degenerate triangle gets an upward normal instead of a normalized zero vector.
        if (n.lengthSquared() > 1.0E-6F) {
            n.normalize();
        } else {
            n.set(0.0F, 1.0F, 0.0F);
        }
        return n;
    }

    private static float lump(float fx, float fz) {
        // Two crossing waves give a value in -1..1. vertex scales it by 1.5 px and by fill.
        double angle1 = (fx * 3.4D + fz * 2.6D) * Math.PI * 2.0D;
        double angle2 = (fx * 1.8D - fz * 3.1D) * Math.PI * 2.0D;
        return (float)(Math.sin(angle1) * 0.5D + Math.cos(angle2) * 0.5D);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static Vector3f px(float xPx, float yPx, float zPx) {
        return new Vector3f(xPx / 16.0F, yPx / 16.0F, zPx / 16.0F);
    }

    private static Identifier textureFor(GranularMaterial material) {
        if (material == null || material.id() <= 0 || material.sourceBlock() == null) {
            return null;
        }
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(material.sourceBlock());
        if (blockId == null) {
            return null;
        }
        // Builds the path from the block's registry id: a block with id minecraft:sand gives
        // minecraft:textures/block/sand.png.
        return Identifier.fromNamespaceAndPath(blockId.getNamespace(), "textures/block/" + blockId.getPath() + ".png");
    }
}
