/*
 * Handles a client request to change the transport mode of a confirmed delivery marker's permanent
 * zone. The payload carries block coordinates and a mode id as text. On receipt, work is queued
 * onto the server thread. There the sender must be a player with permission level 2, and the
 * position must hold a confirmed marker whose zone is stored for that dimension. The mode is
 * written to the zone record, which is stored back, and is mirrored on the marker; the sender then
 * gets a status line and a fresh summary payload built from the marker and zone.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.delivery.DeliveryMarkerBlockEntity;
import com.briberex.genesisutils.delivery.DeliveryTransportMode;
import com.briberex.genesisutils.delivery.PermanentDeliveryData;
import com.briberex.genesisutils.delivery.PermanentDeliveryZone;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets the transport mode of a confirmed delivery marker's permanent zone and reopens the summary screen. */
public record UpdateDeliveryZoneTransportPayload(int x, int y, int z, String transport) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<UpdateDeliveryZoneTransportPayload> TYPE =
			new CustomPacketPayload.Type<>(ModNetworking.id("update_delivery_zone_transport"));

	/**
	 * The writer and reader must keep the same field order: x, y, z, then the transport string.
	 * Reordering either side would shift every later field when the payload is read.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateDeliveryZoneTransportPayload> STREAM_CODEC =
			StreamCodec.of(
					(buf, payload) -> {
						buf.writeVarInt(payload.x);
						buf.writeVarInt(payload.y);
						buf.writeVarInt(payload.z);
						ByteBufCodecs.STRING_UTF8.encode(buf, payload.transport);
					},
					buf -> new UpdateDeliveryZoneTransportPayload(
							buf.readVarInt(),
							buf.readVarInt(),
							buf.readVarInt(),
							ByteBufCodecs.STRING_UTF8.decode(buf)));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(UpdateDeliveryZoneTransportPayload payload, IPayloadContext context) {
		// enqueueWork runs the body on the main server thread, so the block entity and saved-data
		// access below happen in step with the game loop.
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			if (!player.hasPermissions(2)) return;
			if (!(player.level() instanceof ServerLevel level)) return;
			BlockPos pos = new BlockPos(payload.x, payload.y, payload.z);
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof DeliveryMarkerBlockEntity marker) || !marker.isConfirmed()) return;
			DeliveryTransportMode mode = DeliveryTransportMode.fromId(payload.transport);
			PermanentDeliveryData data = PermanentDeliveryData.get(level);
			// Zones are looked up by dimension id plus origin position, so the same coordinates in
			// another dimension find a different zone or none.
			String dim = level.dimension().location().toString();
			PermanentDeliveryZone zone = data.findByOrigin(dim, pos).orElse(null);
			if (zone == null) {
				player.displayClientMessage(Component.literal("Delivery zone data not found for this marker."), true);
				return;
			}
			zone.setTransportMode(mode);
			// The changed zone is put back into the data store after the mode is set, so the
			// stored data carries the new mode.
			data.put(zone);
			marker.applyConfirmedTransport(mode);
			player.displayClientMessage(Component.literal("Zone \"" + zone.name() + "\" transport set to " + mode.label() + "."), true);
			// The summary is rebuilt from the marker's current radii, offsets, kind and name
			// together with the new mode, so the reopened screen shows the updated choice.
			PacketDistributor.sendToPlayer(
					player,
					new OpenDeliverySummaryPayload(
							pos.getX(),
							pos.getY(),
							pos.getZ(),
							marker.getRadiusX(),
							marker.getRadiusY(),
							marker.getRadiusZ(),
							marker.getOffsetX(),
							marker.getOffsetY(),
							marker.getOffsetZ(),
							marker.getKind().name(),
							mode.name(),
							marker.getZoneName(),
							zone.cdrZoneId()));
		});
	}
}
