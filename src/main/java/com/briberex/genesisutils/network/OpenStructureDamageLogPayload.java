/*
 * Server-to-client damage log for one structure. It carries the structure id, the owning nation
 * id, four text fields, the damaged and original block counts, and a list of log entry strings.
 * The codec writes the two UUIDs, then the strings, then the two counts as VarInts, then a VarInt
 * entry count and each entry. The decoder reads them back in that order, and handle queues the
 * ClientScreens hook on the client main thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenStructureDamageLogPayload(
		UUID structureId,
		UUID nationId,
		String typeLabel,
		String nationName,
		String destroyedPercentLabel,
		String damageCategory,
		int blocksDamaged,
		int originalBlocks,
		List<String> entries
) implements CustomPacketPayload {

	public static final Type<OpenStructureDamageLogPayload> TYPE = new Type<>(ModNetworking.id("open_structure_damage_log"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenStructureDamageLogPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				buf.writeUUID(payload.structureId);
				buf.writeUUID(payload.nationId);
				// These strings, like the entries below, are written without any null
				// substitution, so every string field and every entry must be non-null when the
				// packet is built.
				ByteBufCodecs.STRING_UTF8.encode(buf, payload.typeLabel);
				ByteBufCodecs.STRING_UTF8.encode(buf, payload.nationName);
				ByteBufCodecs.STRING_UTF8.encode(buf, payload.destroyedPercentLabel);
				ByteBufCodecs.STRING_UTF8.encode(buf, payload.damageCategory);
				// VarInt keeps small counts short: a value below 128 takes one byte, and values up
				// to 16383 take two.
				buf.writeVarInt(payload.blocksDamaged);
				buf.writeVarInt(payload.originalBlocks);
				buf.writeVarInt(payload.entries.size());
				for (String entry : payload.entries) {
					ByteBufCodecs.STRING_UTF8.encode(buf, entry);
				}
			},
			buf -> {
				UUID structureId = buf.readUUID();
				UUID nationId = buf.readUUID();
				String typeLabel = ByteBufCodecs.STRING_UTF8.decode(buf);
				String nationName = ByteBufCodecs.STRING_UTF8.decode(buf);
				String destroyedPercentLabel = ByteBufCodecs.STRING_UTF8.decode(buf);
				String damageCategory = ByteBufCodecs.STRING_UTF8.decode(buf);
				int blocksDamaged = buf.readVarInt();
				int originalBlocks = buf.readVarInt();
				int count = buf.readVarInt();
				// The count read just before this sizes the list up front, and the loop then reads
				// exactly that many strings. An empty log arrives as count 0 and yields an empty
				// list.
				List<String> entries = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					entries.add(ByteBufCodecs.STRING_UTF8.decode(buf));
				}
				return new OpenStructureDamageLogPayload(structureId, nationId, typeLabel, nationName, destroyedPercentLabel, damageCategory, blocksDamaged, originalBlocks, entries);
			}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(OpenStructureDamageLogPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> ClientScreens.openStructureDamageLog.accept(payload));
	}
}
