package com.briberex.genesisutils.pit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Floor and wall block of a charcoal pit. Adding or taking one away can make or break a nearby
 * pit, so the controllers around it are rechecked.
 */
public class PyrolysisBrickBlock extends Block {

    public PyrolysisBrickBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        CharcoalPitFormer.notifyNeighbors(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        CharcoalPitFormer.notifyNeighbors(level, pos);
    }
}
