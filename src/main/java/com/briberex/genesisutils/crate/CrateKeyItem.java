package com.briberex.genesisutils.crate;

import net.minecraft.world.item.Item;

/**
 * Opens crates of one tier. CrateService tells keys apart by item, so the tier is not kept.
 */
public class CrateKeyItem extends Item {

    public CrateKeyItem(CrateTier tier, Item.Properties properties) {
        super(properties);
    }
}
