/** Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's position and update tag. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    /**
     * The position and tag are discarded here, unlike the game's packet, which keeps both.
     */
    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {}

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        RegistryAccess access = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getUpdateTag(access));
    }
}
