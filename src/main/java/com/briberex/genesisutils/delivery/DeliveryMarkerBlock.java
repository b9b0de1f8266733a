package com.briberex.genesisutils.delivery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Operator-placed marker; its block entity keeps the zone setup until it is confirmed.
 */
public class DeliveryMarkerBlock extends Block implements EntityBlock {

    public DeliveryMarkerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DeliveryMarkerBlockEntity(pos, state);
    }

    /**
     * Every payload the two screens send back needs permission level 2, so other players are
     * turned away here instead of getting a screen that cannot change anything.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof DeliveryMarkerBlockEntity marker) {
            if (!serverPlayer.hasPermissions(2)) {
                serverPlayer.displayClientMessage(Component.literal("Only operators can edit delivery zones."), true);
            } else if (marker.isConfirmed()) {
                marker.openSummaryScreen(serverPlayer);
            } else {
                marker.openSetupScreen(serverPlayer);
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Only a real block change removes the zone; a state change of the same block keeps it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof DeliveryMarkerBlockEntity marker) {
            marker.onBroken(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
