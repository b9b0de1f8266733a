/** Stand-in for Minecraft's Items: the vanilla items the mod names, plus the items of the Blocks stand-in, registered under minecraft: ids when this class initialises. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Item tag membership is set in code here (logs join LOGS_THAT_BURN in log()), whereas the game
 * fills item tags from data pack files.
 */
public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item OAK_LOG = log(Blocks.OAK_LOG);
    public static final Item SPRUCE_LOG = log(Blocks.SPRUCE_LOG);
    public static final Item BIRCH_LOG = log(Blocks.BIRCH_LOG);
    public static final Item JUNGLE_LOG = log(Blocks.JUNGLE_LOG);
    public static final Item ACACIA_LOG = log(Blocks.ACACIA_LOG);
    public static final Item DARK_OAK_LOG = log(Blocks.DARK_OAK_LOG);
    public static final Item MANGROVE_LOG = log(Blocks.MANGROVE_LOG);
    public static final Item CHERRY_LOG = log(Blocks.CHERRY_LOG);

    private static Item log(Block block) {
        Item item = block(block);
        BuiltInRegistries.ITEM.addToTag(ItemTags.LOGS_THAT_BURN, item);
        return item;
    }

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
