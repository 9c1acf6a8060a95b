/* Stand-in for Minecraft's render submission interface, written for this project's build. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Keeps three of Minecraft's submit methods; the real one also submits text and shadows.
 */
public interface SubmitNodeCollector {
    <S> void submitModel(Model<S> model, S state, PoseStack stack, RenderType renderType, int light, int overlay, int outlineColor, Object crumbling);

    void submitModelPart(ModelPart part, PoseStack stack, RenderType renderType, int light, int overlay, Object sprite);

    void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
