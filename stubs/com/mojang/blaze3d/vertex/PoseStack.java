/**
 * Stand-in for Minecraft's PoseStack: the transform stack renderers push and pop. Each pose is a
 * translation and a per-axis scale, the transforms the mod's renderers use; the stand-in draw calls
 * read it to record where things are drawn.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    /** The top pose first: translation x, y, z, then scale x, y, z. */
    private final Deque<double[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new double[] {0, 0, 0, 1, 1, 1});
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        double[] p = poses.peek();
        p[0] += p[3] * x;
        p[1] += p[4] * y;
        p[2] += p[5] * z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    public void scale(float x, float y, float z) {
        double[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** Stand-in only: a point through the current pose. */
    public Vec3 standinTransform(double x, double y, double z) {
        double[] p = poses.peek();
        return new Vec3(p[0] + p[3] * x, p[1] + p[4] * y, p[2] + p[5] * z);
    }

    /** Stand-in only: the current pose's scale. */
    public Vec3 standinScale() {
        double[] p = poses.peek();
        return new Vec3(p[3], p[4], p[5]);
    }
}
