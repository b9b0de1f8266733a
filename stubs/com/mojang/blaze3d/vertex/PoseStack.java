/** Stand-in for Minecraft's PoseStack: the transform stack renderers push and pop; nothing is drawn. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
