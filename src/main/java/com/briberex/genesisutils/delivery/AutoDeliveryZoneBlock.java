/*
 * Each placed block creates an AutoDeliveryZoneBlockEntity and keeps a transport mode fixed at
 * construction. Placement calls scheduleEnsure on that entity, and the server-only ticker
 * repeatedly runs its serverTick. When a different block replaces this one on the server, onBroken
 * is called so the entity can drop its zone.
 */
package com.briberex.genesisutils.delivery;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a permanent delivery zone of one transport mode registered around itself for as long as
 * it stands.
 */
public class AutoDeliveryZoneBlock extends Block implements EntityBlock {

    /**
     * The block entity is built without this value; here it is exposed through transportMode().
     */
    private final DeliveryTransportMode transportMode;

    public AutoDeliveryZoneBlock(Properties properties, DeliveryTransportMode transportMode) {
        super(properties);
        this.transportMode = transportMode;
    }

    public DeliveryTransportMode transportMode() {
        return transportMode;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutoDeliveryZoneBlockEntity(pos, state);
    }

    /**
     * Registration retries run on the server only; clients get the result through the update
     * packet.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means the block entity is never ticked there. The
        // instanceof check skips any other block entity type.
        return level.isClientSide ? null : (lvl, pos, st, be) -> {
            if (be instanceof AutoDeliveryZoneBlockEntity zone) AutoDeliveryZoneBlockEntity.serverTick(lvl, pos, st, zone);
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Super runs first. By this point the block entity exists, so the lookup below normally
        // finds it; the instanceof check skips the call if it does not.
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.getBlockEntity(pos) instanceof AutoDeliveryZoneBlockEntity zone) {
            // Placement only schedules the zone. The retries described on getTicker run in
            // serverTick.
            zone.scheduleEnsure();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change of the same block leaves the zone registered. Removal in a client level
        // is ignored.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof AutoDeliveryZoneBlockEntity zone) {
            // This runs before super.onRemove, which discards the block entity on a real block
            // change, so the entity is still there to clean up its zone.
            zone.onBroken(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
