/* Stand-in for Minecraft's PoseStack: a stack of JOML transforms, written for this project's build. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public record Pose(Matrix4f pose, Matrix3f normal) {
        Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public int depth() {
        return stack.size();
    }

    public void translate(float x, float y, float z) {
        stack.peek().pose().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().pose().scale(x, y, z);
        // Only the signs of the factors reach the normal matrix here, even for a non-uniform
        // scale, where Minecraft instead scales the normal matrix by the inverse factors.
        stack.peek().normal().scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    public void mulPose(Quaternionf rotation) {
        stack.peek().pose().rotate(rotation);
        stack.peek().normal().rotate(rotation);
    }
}
