/*
 * Server-to-client packet that carries one crate tier id and its loot rows, each an item stack
 * with a weight and a percent. The codec writes the tier id, then a VarInt row count, then each
 * row's stack, weight and percent. The decoder reads the same fields in the same order, so the two
 * lambdas must always change together. On receipt, handle queues the payload onto the client main
 * thread, where the ClientScreens hook takes it.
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

/** Server to client. Opens the admin crate browser for one tier. */
public record OpenAdminCratesPayload(String tierId, List<LootRow> rows) implements CustomPacketPayload {

	public static final Type<OpenAdminCratesPayload> TYPE = new Type<>(ModNetworking.id("open_admin_crates"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminCratesPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				ByteBufCodecs.STRING_UTF8.encode(buf, payload.tierId);
				// The count prefix tells the decoder how many rows follow: for example, three rows
				// give a VarInt 3 followed by three stack/weight/percent groups.
				buf.writeVarInt(payload.rows.size());
				for (LootRow row : payload.rows) {
					ItemStack.STREAM_CODEC.encode(buf, row.stack);
					buf.writeVarInt(row.weight);
					buf.writeDouble(row.percent);
				}
			},
			buf -> {
				String tierId = ByteBufCodecs.STRING_UTF8.decode(buf);
				int count = buf.readVarInt();
				List<LootRow> rows = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
					int weight = buf.readVarInt();
					double percent = buf.readDouble();
					rows.add(new LootRow(stack, weight, percent));
				}
				return new OpenAdminCratesPayload(tierId, rows);
			}
	);

	public record LootRow(ItemStack stack, int weight, double percent) {}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(OpenAdminCratesPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> ClientScreens.openAdminCrates.accept(payload));
	}
}
