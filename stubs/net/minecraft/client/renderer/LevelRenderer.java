/** Stand-in for Minecraft's LevelRenderer: its line box helper, which hands the box through the pose to the consumer. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        consumer.standinLineBox(poseStack.standinTransform(box.minX, box.minY, box.minZ),
                poseStack.standinTransform(box.maxX, box.maxY, box.maxZ), red, green, blue, alpha);
    }
}
