/** Stand-in for Minecraft's MultiBufferSource: where renderers put what they draw. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * The client's buffers. Nothing is drawn: each shape is kept as one line, positions in the world
     * (the frame's camera added back), a block relative to the block entity being drawn.
     */
    class BufferSource implements MultiBufferSource, VertexConsumer {
        private final List<String> drawn = new ArrayList<>();
        private Vec3 camera;
        private BlockPos origin;

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this;
        }

        public void endBatch(RenderType renderType) {
        }

        public void endBatch() {
        }

        /** Stand-in only: what follows is drawn from this camera, for the block entity at origin (null: none). */
        public void standinBegin(Vec3 camera, BlockPos origin) {
            this.camera = camera;
            this.origin = origin;
        }

        /** Stand-in only: what was drawn since the last call. */
        public List<String> standinTake() {
            List<String> out = List.copyOf(drawn);
            drawn.clear();
            return out;
        }

        @Override
        public void standinLineBox(Vec3 min, Vec3 max, float red, float green, float blue, float alpha) {
            drawn.add("line box " + corner(min) + " .. " + corner(max) + " rgba " + red + "," + green + "," + blue + "," + alpha);
        }

        @Override
        public void standinBlock(BlockState state, Vec3 translation, Vec3 scale) {
            Vec3 local = translation.add(camera.x - origin.getX(), camera.y - origin.getY(), camera.z - origin.getZ());
            drawn.add("block " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + origin.getX() + "," + origin.getY() + ","
                    + origin.getZ() + " translate " + vector(local) + " scale " + vector(scale));
        }

        /** A world corner, whole numbers without decimals. */
        private String corner(Vec3 relative) {
            return vector(relative.add(camera.x, camera.y, camera.z)).replaceAll("\\.0(?=,|$)", "");
        }

        private static String vector(Vec3 v) {
            return round(v.x) + "," + round(v.y) + "," + round(v.z);
        }

        private static String round(double d) {
            return String.valueOf(Math.round(d * 1000) / 1000.0);
        }
    }
}
