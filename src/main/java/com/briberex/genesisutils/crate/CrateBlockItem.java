package com.briberex.genesisutils.crate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A crate in the hand: used in the air it shows the odds, used on a block it places the crate.
 */
public class CrateBlockItem extends BlockItem {

    private final CrateTier tier;

    public CrateBlockItem(Block block, CrateTier tier, Item.Properties properties) {
        super(block, properties);
        this.tier = tier;
    }

    public CrateTier tier() {
        return tier;
    }

    /**
     * Nothing is consumed here; the crate and key are only taken once the preview is confirmed.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            CrateService.openOddsPreview(serverPlayer, tier);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
