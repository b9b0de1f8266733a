/*
 * Handles a client request to preview a new size for a zone block. Position and three radii travel
 * as six var-ints in record order. The handler runs on the server thread and requires a server
 * player within 4 blocks of the position. The radii are passed to applySizePreview only when a
 * zone block entity stands there; otherwise the packet is dropped without a reply.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.zone.ZoneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateZoneSizePayload(int x, int y, int z, int radiusX, int radiusY, int radiusZ) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<UpdateZoneSizePayload> TYPE =
			new CustomPacketPayload.Type<>(ModNetworking.id("update_zone_size"));

	/**
	 * composite pairs each var-int codec with its accessor in order, and the constructor at the
	 * end receives the six decoded values in that same order. Reordering any pair would swap
	 * fields on the wire.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateZoneSizePayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::x,
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::y,
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::z,
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::radiusX,
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::radiusY,
					ByteBufCodecs.VAR_INT,
					UpdateZoneSizePayload::radiusZ,
					UpdateZoneSizePayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(UpdateZoneSizePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			BlockPos pos = new BlockPos(payload.x, payload.y, payload.z);
			// Only a zone block within reach is resized, as for the type choice and the confirm.
			if (!player.canInteractWithBlock(pos, 4.0)) return;
			BlockEntity be = player.level().getBlockEntity(pos);
			if (be instanceof ZoneBlockEntity zoneBlockEntity) {
				// The radii go through exactly as received; this handler does no range check of
				// its own.
				zoneBlockEntity.applySizePreview(payload.radiusX, payload.radiusY, payload.radiusZ);
			}
		});
	}
}
