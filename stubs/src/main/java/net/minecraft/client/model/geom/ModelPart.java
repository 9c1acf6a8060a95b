/* Stand-in for Minecraft's baked model part: a pose, its cubes and named children, written for this project's build. */
package net.minecraft.client.model.geom;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final String name;
    private final int cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(String name, int cubes, Map<String, ModelPart> children, PartPose pose) {
        this.name = name;
        this.cubes = cubes;
        this.children = children;
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public String name() {
        return name;
    }

    public ModelPart getChild(String childName) {
        ModelPart child = children.get(childName);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + childName);
        }
        return child;
    }

    /**
     * Only translation and rotation are applied here; Minecraft's ModelPart also applies its
     * per-part scale when that scale is not one.
     */
    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            stack.mulPose(Axis.ZP.rotationDegrees((float) Math.toDegrees(zRot)));
            stack.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(yRot)));
            stack.mulPose(Axis.XP.rotationDegrees((float) Math.toDegrees(xRot)));
        }
    }

    /** Cubes drawn for this part and its visible children; a hidden part draws none. */
    public int visibleCubes() {
        if (!visible) {
            return 0;
        }
        return cubes + children.values().stream().mapToInt(ModelPart::visibleCubes).sum();
    }
}
