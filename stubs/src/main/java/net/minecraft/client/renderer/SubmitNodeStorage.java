/* Stand-in for Minecraft's submission storage: records one line per submission (what, how many cubes or vertices, where) instead of drawing, written for this project's build. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<String> lines = new ArrayList<>();

    @Override
    public <S> void submitModel(Model<S> model, S state, PoseStack stack, RenderType renderType, int light, int overlay, int outlineColor, Object crumbling) {
        lines.add("model " + renderType + " cubes=" + model.root().visibleCubes() + " at " + origin(stack));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack stack, RenderType renderType, int light, int overlay, Object sprite) {
        lines.add("part " + part.name() + " " + renderType + " cubes=" + part.visibleCubes() + " at " + origin(stack));
    }

    @Override
    public void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer) {
        int[] vertices = new int[1];
        VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                vertices[0]++;
                return this;
            }

            public VertexConsumer setColor(int argb) {
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            public VertexConsumer setLight(int light) {
                return this;
            }

            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }
        };
        // The renderer runs at once, against a counter that drops every attribute except the
        // vertex count; Minecraft's storage keeps the renderer and calls it later, when it draws.
        renderer.render(stack.last(), counter);
        lines.add("geometry " + renderType + " vertices=" + vertices[0]);
    }

    private static String origin(PoseStack stack) {
        Vector3f o = stack.last().pose().transformPosition(new Vector3f());
        return String.format("(%.2f, %.2f, %.2f)", o.x, o.y, o.z);
    }
}
