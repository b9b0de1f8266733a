/** Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, logs for the charcoal pit and a few to build with, registered under minecraft: ids when this class initialises. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().replaceable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
    /**
     * A plain Block here with no facing or lit properties and no block entity, unlike the game's
     * furnace block.
     */
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    /**
     * A plain Block here, whereas the game's water is a liquid block backed by a water fluid.
     */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollission().replaceable().liquid().strength(100.0F)));
    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block MANGROVE_LOG = log("mangrove_log");
    public static final Block CHERRY_LOG = log("cherry_log");

    static {
        BuiltInRegistries.BLOCK.addToTag(BlockTags.REPLACEABLE, AIR);
        BuiltInRegistries.BLOCK.addToTag(BlockTags.REPLACEABLE, WATER);
    }

    /**
     * Logs are plain Blocks here with no axis property, unlike the game, where logs are pillar
     * blocks that keep the axis they were placed along.
     */
    private static Block log(String name) {
        return register(name, new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
