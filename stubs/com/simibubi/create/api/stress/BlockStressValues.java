/** Stand-in for Create's BlockStressValues: stress impact, capacity and generated RPM registered per block. */
package com.simibubi.create.api.stress;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.function.DoubleSupplier;

import net.minecraft.world.level.block.Block;

public final class BlockStressValues {
    public static final SimpleRegistry<Block, DoubleSupplier> IMPACTS = SimpleRegistry.create();
    public static final SimpleRegistry<Block, DoubleSupplier> CAPACITIES = SimpleRegistry.create();
    public static final SimpleRegistry<Block, GeneratedRpm> RPM = SimpleRegistry.create();

    static {
        // Create's blocks, with their values, exist whenever its stress API is in use.
        AllBlocks.register();
    }

    public static double getImpact(Block block) {
        DoubleSupplier value = IMPACTS.get(block);
        return value == null ? 0 : value.getAsDouble();
    }

    public static double getCapacity(Block block) {
        DoubleSupplier value = CAPACITIES.get(block);
        return value == null ? 0 : value.getAsDouble();
    }

    public record GeneratedRpm(int value, boolean mayGenerateLess) {
    }
}
