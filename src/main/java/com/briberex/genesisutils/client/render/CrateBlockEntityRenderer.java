package com.briberex.genesisutils.client.render;

import com.briberex.genesisutils.crate.CrateBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the lid of a crate that is being opened: a thin copy of the crate's own model that lifts
 * off the top as the open progress climbs and settles back as it falls.
 */
public class CrateBlockEntityRenderer implements BlockEntityRenderer<CrateBlockEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public CrateBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(CrateBlockEntity crate, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        float open = crate.getOpenProgress(partialTick);
        // A closed crate is drawn by its block model alone.
        if (open <= 0f) return;
        poseStack.pushPose();
        // The lid is the top eighth of the block, raised by up to half a block when fully open.
        poseStack.translate(0.0F, 0.875F + 0.5F * open, 0.0F);
        poseStack.scale(1.0F, 0.125F, 1.0F);
        blockRenderer.renderSingleBlock(crate.getBlockState(), poseStack, buffers, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
