/*
 * Carries a tier id, a hasKey flag and a list of odds entries (stack, weight, percent) from server
 * to client. Encoding writes the tier id, then the flag, then a VarInt entry count, then each
 * entry's fields. Decoding mirrors that exact order. handle defers the ClientScreens hook to the
 * client main thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client. Opens the Crate Odds screen. */
public record OpenCrateOddsPayload(String tierId, boolean hasKey, List<OddsEntry> entries)
		implements CustomPacketPayload {

	public static final Type<OpenCrateOddsPayload> TYPE = new Type<>(ModNetworking.id("open_crate_odds"));

	/**
	 * The buffer type is RegistryFriendlyByteBuf because ItemStack.STREAM_CODEC encodes item data
	 * that needs registry access.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenCrateOddsPayload> STREAM_CODEC = StreamCodec.of(
			(buf, p) -> {
				ByteBufCodecs.STRING_UTF8.encode(buf, p.tierId);
				buf.writeBoolean(p.hasKey);
				buf.writeVarInt(p.entries.size());
				for (OddsEntry e : p.entries) {
					ItemStack.STREAM_CODEC.encode(buf, e.stack);
					buf.writeVarInt(e.weight);
					// The percent travels as a full 8-byte double, so the client receives the
					// value exactly as the server computed it rather than deriving it from the
					// weight.
					buf.writeDouble(e.percent);
				}
			},
			buf -> {
				String tierId = ByteBufCodecs.STRING_UTF8.decode(buf);
				boolean hasKey = buf.readBoolean();
				int n = buf.readVarInt();
				List<OddsEntry> entries = new ArrayList<>(n);
				for (int i = 0; i < n; i++) {
					ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
					int weight = buf.readVarInt();
					double percent = buf.readDouble();
					entries.add(new OddsEntry(stack, weight, percent));
				}
				return new OpenCrateOddsPayload(tierId, hasKey, entries);
			}
	);

	public record OddsEntry(ItemStack stack, int weight, double percent) {}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(OpenCrateOddsPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> ClientScreens.openCrateOdds.accept(payload));
	}
}
