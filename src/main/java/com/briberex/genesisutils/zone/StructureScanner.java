package com.briberex.genesisutils.zone;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Counts what a zone is built from, so war damage can be measured against the original block count.
 */
public final class StructureScanner {
    private StructureScanner() {}

    /**
     * Block id to count over the box of 2r+1 blocks per axis around the origin; air is skipped.
     */
    public static Map<String, Integer> scan(ServerLevel level, BlockPos origin, int rx, int ry, int rz) {
        Map<String, Integer> counts = new HashMap<>();
        for (int x = -rx; x <= rx; x++) {
            for (int y = -ry; y <= ry; y++) {
                for (int z = -rz; z <= rz; z++) {
                    BlockState state = level.getBlockState(origin.offset(x, y, z));
                    if (!state.isAir()) {
                        counts.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1, Integer::sum);
                    }
                }
            }
        }
        return counts;
    }
}
