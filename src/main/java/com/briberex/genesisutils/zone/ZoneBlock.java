package com.briberex.genesisutils.zone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Marks a structure for admin review. Use walks the placer through type, size and then the
 * read-only summary; breaking the block marks its structure destroyed.
 */
public class ZoneBlock extends Block implements EntityBlock {
    public ZoneBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ZoneBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && placer != null && level.getBlockEntity(pos) instanceof ZoneBlockEntity zone) {
            zone.setPlacedBy(placer.getUUID());
        }
    }

    /**
     * The screen follows the wizard step the block has reached; the server decides, the client
     * only waits for the payload.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ZoneBlockEntity zone) {
            if (zone.isConfirmed()) {
                zone.openSummaryScreen(serverPlayer);
            } else if (zone.hasTypeSelected()) {
                zone.openSizeScreen(serverPlayer);
            } else {
                zone.openTypeScreen(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs before the block entity is dropped, so onBroken still finds its record id; a state
     * change of the same block is not a removal.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ZoneBlockEntity zone) {
            zone.onBroken();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
