/** Stand-in for Minecraft's Heightmap: the heightmap kinds the mod reads, each with the blocks it counts. */
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /** Any non-air block. */
        WORLD_SURFACE(state -> !state.isAir()),
        /** Blocks with collision or fluid (there are no leaves here to leave out). */
        MOTION_BLOCKING_NO_LEAVES(state -> !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
