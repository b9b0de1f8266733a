/*
 * Holds a crate's tier and the state of its lid animation, ticked the same way on client and
 * server. A call to beginOpenAnimation starts the opening: progress rises by 0.08 per tick to 1,
 * stays there for 80 ticks, then falls by 0.05 per tick. When the server sees progress reach 0, it
 * removes the block. Progress, the opening flag and the hold counter are saved to NBT and sent to
 * clients in the update tag and packet, so the client's animation starts from the server's state.
 */
package com.briberex.genesisutils.crate;

import com.briberex.genesisutils.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CrateBlockEntity extends BlockEntity {

    private final CrateTier tier;
    private float openProgress;
    private float oOpenProgress;
    private boolean opening;
    private int holdOpenTicks;

    public CrateBlockEntity(BlockPos pos, BlockState state) {
        // Takes the tier from the CrateBlock that owns this state. A state whose block is not a
        // CrateBlock falls back to COMMON.
        this(pos, state, tierFromState(state));
    }

    public CrateBlockEntity(BlockPos pos, BlockState state, CrateTier tier) {
        super(typeFor(tier), pos, state);
        this.tier = tier;
    }

    /**
     * Returns the one registered crate type for any tier, so every tier shares a single block
     * entity type.
     */
    public static BlockEntityType<CrateBlockEntity> typeFor(CrateTier tier) {
        return ModBlockEntities.CRATE.get();
    }

    private static CrateTier tierFromState(BlockState state) {
        if (state.getBlock() instanceof CrateBlock crate) {
            return crate.tier();
        }
        return CrateTier.COMMON;
    }

    public CrateTier tier() {
        return tier;
    }

    public void beginOpenAnimation() {
        this.opening = true;
        // This is the number of ticks the lid stays fully open before closing starts.
        this.holdOpenTicks = 80;
        setChanged();
        // Only the server pushes the block update, which makes clients receive getUpdatePacket
        // with the new opening flag.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** An opened crate stays until its lid has closed; it cannot be opened a second time. */
    public boolean isOpen() {
        return opening || openProgress > 0f;
    }

    public float getOpenProgress(float partialTick) {
        // Interpolates between the previous and current tick's progress so rendering stays smooth
        // between ticks.
        return Mth.lerp(partialTick, oOpenProgress, openProgress);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, CrateBlockEntity be) {
        be.tickProgress();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CrateBlockEntity be) {
        be.tickProgress();
    }

    private void tickProgress() {
        // The previous value must be stored before progress changes, or getOpenProgress would have
        // nothing to interpolate from.
        oOpenProgress = openProgress;
        if (opening) {
            // 0.08 per tick reaches 1 after 13 ticks (12 × 0.08 = 0.96, then min clamps 1.04 to
            // 1). The 80 hold ticks count down after that, and one more tick clears opening.
            openProgress = Math.min(1f, openProgress + 0.08f);
            if (openProgress >= 1f) {
                if (holdOpenTicks > 0) {
                    holdOpenTicks--;
                } else {
                    opening = false;
                }
            }
        } else if (openProgress > 0f) {
            // Closing drops 0.05 per tick, so it takes about 20 ticks. The closed crate is used up.
            openProgress = Math.max(0f, openProgress - 0.05f);
            // Because max clamps to 0, the equality check is reached even with float rounding.
            // Only the server removes the block; the client's progress simply stops at 0.
            if (openProgress == 0f && level != null && !level.isClientSide) level.removeBlock(worldPosition, false);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // loadAdditional does not read Tier back. The tier is fixed at construction from the block
        // state.
        tag.putString("Tier", tier.name());
        tag.putFloat("OpenProgress", openProgress);
        tag.putBoolean("Opening", opening);
        tag.putInt("HoldOpen", holdOpenTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        openProgress = tag.getFloat("OpenProgress");
        opening = tag.getBoolean("Opening");
        holdOpenTicks = tag.getInt("HoldOpen");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the same fields as a save, so a client loading the chunk sees a
        // crate that is mid-animation.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the animation fields too.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
