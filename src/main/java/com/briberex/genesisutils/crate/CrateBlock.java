/*
 * Each placed crate gets a CrateBlockEntity carrying this block's tier. One ticker lambda drives
 * that entity on both sides, choosing clientTick or serverTick by the level's side. On the server,
 * using the block passes the player, tier and position to CrateService, which shows the odds.
 */
package com.briberex.genesisutils.crate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A placed crate. Using it only shows the odds; the key and the block are taken when the player
 * confirms the open.
 */
public class CrateBlock extends Block implements EntityBlock {

    /**
     * Fixed at construction; every new block entity and every odds preview from this block uses
     * the same tier.
     */
    private final CrateTier tier;

    public CrateBlock(CrateTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public CrateTier tier() {
        return tier;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrateBlockEntity(pos, state, tier);
    }

    /**
     * Both sides tick the lid so its animation needs no sync every tick.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The lambda is returned for any block entity type, so the instanceof check keeps
        // non-crate entities out. The side is read from the ticking level each tick.
        return (lvl, pos, st, be) -> {
            if (be instanceof CrateBlockEntity crate) {
                if (lvl.isClientSide) CrateBlockEntity.clientTick(lvl, pos, st, crate);
                else CrateBlockEntity.serverTick(lvl, pos, st, crate);
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // On the client the player is never a ServerPlayer, so only the server calls CrateService.
        if (player instanceof ServerPlayer serverPlayer) {
            CrateService.openOddsPreviewFromBlock(serverPlayer, tier(), pos);
        }
        // The client reports SUCCESS and the server CONSUME, so the use is claimed on both sides
        // even though nothing happens client-side.
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
