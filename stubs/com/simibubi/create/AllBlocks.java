/** Stand-in for Create's AllBlocks: registers the seeded Create blocks (and their items) with their stress values. */
package com.simibubi.create;

import com.google.gson.JsonObject;
import com.simibubi.create.api.stress.BlockStressValues;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import standin.mods.Seed;

public final class AllBlocks {
    private static boolean registered;

    /** Runs once; the host may call it while registering content, and Create's stress API calls it on first use. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        Seed.of("create").getAsJsonObject("blocks").entrySet().forEach(e -> {
            ResourceLocation id = ResourceLocation.parse(e.getKey());
            JsonObject values = e.getValue().getAsJsonObject();
            // Each block is a plain Block with default properties, while Create's own blocks are
            // kinetic block classes registered through its Registrate setup.
            Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            if (values.has("impact")) {
                double impact = values.get("impact").getAsDouble();
                BlockStressValues.IMPACTS.register(block, () -> impact);
            }
            if (values.has("capacity")) {
                double capacity = values.get("capacity").getAsDouble();
                BlockStressValues.CAPACITIES.register(block, () -> capacity);
            }
            if (values.has("rpm")) {
                BlockStressValues.RPM.register(block, new BlockStressValues.GeneratedRpm(values.get("rpm").getAsInt(),
                        values.has("mayGenerateLess") && values.get("mayGenerateLess").getAsBoolean()));
            }
        });
    }
}
