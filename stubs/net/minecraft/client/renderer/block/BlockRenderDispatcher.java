/** Stand-in for Minecraft's BlockRenderDispatcher: draws block models, here handed whole to the buffer with the pose. */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        bufferSource.getBuffer(RenderType.solid()).standinBlock(state, poseStack.standinTransform(0, 0, 0), poseStack.standinScale());
    }
}
