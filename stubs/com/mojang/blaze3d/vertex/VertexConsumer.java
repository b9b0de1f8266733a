/**
 * Stand-in for Minecraft's VertexConsumer: instead of vertices it takes whole shapes, already through
 * the pose, from the stand-in draw calls (LevelRenderer.renderLineBox, BlockRenderDispatcher.renderSingleBlock).
 */
package com.mojang.blaze3d.vertex;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface VertexConsumer {
    void standinLineBox(Vec3 min, Vec3 max, float red, float green, float blue, float alpha);

    void standinBlock(BlockState state, Vec3 translation, Vec3 scale);
}
