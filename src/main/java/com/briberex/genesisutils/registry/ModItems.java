/*
 * Registers the item form of each block plus the three crate keys under the genesisutils
 * namespace. Each block item uses the same id as its block in ModBlocks and reads that block's
 * holder inside its supplier, which works because the block registry is filled before items.
 * ModCreativeTabs reads the holders here to fill the mod's tab.
 */
package com.briberex.genesisutils.registry;

import com.briberex.genesisutils.crate.CrateBlockItem;
import com.briberex.genesisutils.crate.CrateKeyItem;
import com.briberex.genesisutils.crate.CrateTier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("genesisutils");

    /**
     * A plain BlockItem places the block it wraps; sharing the name zone_block with the block
     * gives both the id genesisutils:zone_block.
     */
    public static final DeferredItem<BlockItem> ZONE_BLOCK_ITEM = ITEMS.register(
            "zone_block",
            () -> new BlockItem(ModBlocks.ZONE_BLOCK.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> DELIVERY_MARKER_ITEM = ITEMS.register(
            "delivery_marker",
            () -> new BlockItem(ModBlocks.DELIVERY_MARKER.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> AUTO_DELIVERY_ZONE_AIR_ITEM = ITEMS.register(
            "auto_delivery_zone_air",
            () -> new BlockItem(ModBlocks.AUTO_DELIVERY_ZONE_AIR.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> AUTO_DELIVERY_ZONE_SEA_ITEM = ITEMS.register(
            "auto_delivery_zone_sea",
            () -> new BlockItem(ModBlocks.AUTO_DELIVERY_ZONE_SEA.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> AUTO_DELIVERY_ZONE_LAND_ITEM = ITEMS.register(
            "auto_delivery_zone_land",
            () -> new BlockItem(ModBlocks.AUTO_DELIVERY_ZONE_LAND.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> PYROLYSIS_BRICK_ITEM = ITEMS.register(
            "pyrolysis_brick",
            () -> new BlockItem(ModBlocks.PYROLYSIS_BRICK.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> CHARCOAL_PIT_CONTROLLER_ITEM = ITEMS.register(
            "charcoal_pit_controller",
            () -> new BlockItem(ModBlocks.CHARCOAL_PIT_CONTROLLER.get(), new Item.Properties())
    );

    /**
     * Crates use CrateBlockItem rather than BlockItem and also receive their tier; their stacks
     * are capped at 16 instead of the usual 64.
     */
    public static final DeferredItem<CrateBlockItem> CRATE_COMMON = ITEMS.register(
            "crate_common",
            () -> new CrateBlockItem(ModBlocks.CRATE_COMMON.get(), CrateTier.COMMON,
                    new Item.Properties().stacksTo(16))
    );

    public static final DeferredItem<CrateBlockItem> CRATE_RARE = ITEMS.register(
            "crate_rare",
            () -> new CrateBlockItem(ModBlocks.CRATE_RARE.get(), CrateTier.RARE,
                    new Item.Properties().stacksTo(16))
    );

    public static final DeferredItem<CrateBlockItem> CRATE_LEGENDARY = ITEMS.register(
            "crate_legendary",
            () -> new CrateBlockItem(ModBlocks.CRATE_LEGENDARY.get(), CrateTier.LEGENDARY,
                    new Item.Properties().stacksTo(16))
    );

    /**
     * Keys carry only a tier and wrap no block, so they are plain items; stacksTo(64) restates the
     * usual maximum stack size.
     */
    public static final DeferredItem<CrateKeyItem> CRATE_KEY_COMMON = ITEMS.register(
            "crate_key_common",
            () -> new CrateKeyItem(CrateTier.COMMON, new Item.Properties().stacksTo(64))
    );

    public static final DeferredItem<CrateKeyItem> CRATE_KEY_RARE = ITEMS.register(
            "crate_key_rare",
            () -> new CrateKeyItem(CrateTier.RARE, new Item.Properties().stacksTo(64))
    );

    public static final DeferredItem<CrateKeyItem> CRATE_KEY_LEGENDARY = ITEMS.register(
            "crate_key_legendary",
            () -> new CrateKeyItem(CrateTier.LEGENDARY, new Item.Properties().stacksTo(64))
    );

    private ModItems() {}

    /**
     * Called once with the mod bus during mod construction; the holders above stay empty until the
     * item registry event fires after that.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
