package com.briberex.genesisutils.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Holds the one zone box being previewed by the size and delivery marker screens, drawn as an
 * outline in the world until cleared.
 */
public final class ZoneBorderRenderer {
    /** Null when nothing is previewed. */
    private static Preview preview;

    private ZoneBorderRenderer() {
    }

    /** Zone-block preview in the default white. */
    public static void setPreview(BlockPos center, int radiusX, int radiusY, int radiusZ) {
        setPreview(center, radiusX, radiusY, radiusZ, 1f, 1f, 1f, 1f);
    }

    public static void setPreview(BlockPos center, int radiusX, int radiusY, int radiusZ,
                                  float r, float g, float b, float a) {
        preview = new Preview(center.immutable(), radiusX, radiusY, radiusZ, r, g, b, a);
    }

    public static void clear() {
        preview = null;
    }

    /**
     * The outline is drawn by the game's line renderer after translucent blocks; without a preview
     * there is nothing to draw.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Preview box = preview;
        if (box == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        // The zone is the centre block and each radius beyond it, so the outline runs along the
        // outer faces of its outermost blocks.
        BlockPos c = box.center();
        AABB outline = new AABB(c.getX() - box.radiusX(), c.getY() - box.radiusY(), c.getZ() - box.radiusZ(),
                c.getX() + box.radiusX() + 1, c.getY() + box.radiusY() + 1, c.getZ() + box.radiusZ() + 1);
        // The pose stack is camera-relative, so world positions are moved by the camera first.
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        poseStack.pushPose();
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        LevelRenderer.renderLineBox(poseStack, buffers.getBuffer(RenderType.lines()), outline, box.r(), box.g(), box.b(), box.a());
        poseStack.popPose();
        buffers.endBatch(RenderType.lines());
    }

    private record Preview(BlockPos center, int radiusX, int radiusY, int radiusZ,
                           float r, float g, float b, float a) {
    }
}
