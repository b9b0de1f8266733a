/*
 * Server-to-client dossier for one nation. It carries the nation's identity, tier text, chunk
 * counts and limits, activity state with idle days, player names, and approved structure counts
 * per type plus their total. Every string, including list elements and map keys, passes through
 * nullToEmpty before writing, so the client decodes an empty string wherever the server had null.
 * Lists and the map are sent as a VarInt count followed by their elements. The decoder reads every
 * field back in encoder order before handle queues the screen hook on the client main thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenNationDossierPayload(
		UUID nationId,
		String nationName,
		String tierId,
		String tierLabel,
		String tierFormula,
		int members,
		int claimedChunks,
		int freeAllowance,
		int purchaseableMax,
		int totalMax,
		String activityStatus,
		long idleDays,
		List<String> players,
		Map<String, Integer> approvedStructuresPerType,
		int approvedTotal
) implements CustomPacketPayload {

	public static final Type<OpenNationDossierPayload> TYPE = new Type<>(ModNetworking.id("open_nation_dossier"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenNationDossierPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				// writeUUID sends the id as two raw longs (16 bytes). It has no null substitution,
				// so nationId must be non-null when the payload is built.
				buf.writeUUID(payload.nationId);
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(payload.nationName));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(payload.tierId));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(payload.tierLabel));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(payload.tierFormula));
				buf.writeVarInt(payload.members);
				buf.writeVarInt(payload.claimedChunks);
				buf.writeVarInt(payload.freeAllowance);
				buf.writeVarInt(payload.purchaseableMax);
				buf.writeVarInt(payload.totalMax);
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(payload.activityStatus));
				// idleDays is a long, so it uses a fixed 8-byte write instead of a VarInt.
				buf.writeLong(payload.idleDays);
				buf.writeVarInt(payload.players.size());
				for (String p : payload.players) {
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p));
				}
			buf.writeVarInt(payload.approvedStructuresPerType.size());
			// Entries are written in the map's own iteration order, and a null key goes out as an
			// empty string.
			payload.approvedStructuresPerType.forEach((k, v) -> {
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(k));
				buf.writeVarInt(v);
			});
			buf.writeVarInt(payload.approvedTotal);
		},
			buf -> {
				UUID id = buf.readUUID();
				String name = ByteBufCodecs.STRING_UTF8.decode(buf);
				String tierId = ByteBufCodecs.STRING_UTF8.decode(buf);
				String tierLabel = ByteBufCodecs.STRING_UTF8.decode(buf);
				String formula = ByteBufCodecs.STRING_UTF8.decode(buf);
				int members = buf.readVarInt();
				int claimed = buf.readVarInt();
				int free = buf.readVarInt();
				int purchaseable = buf.readVarInt();
				int total = buf.readVarInt();
				String activity = ByteBufCodecs.STRING_UTF8.decode(buf);
				long idle = buf.readLong();
				int playerCount = buf.readVarInt();
				List<String> players = new ArrayList<>(playerCount);
				for (int i = 0; i < playerCount; i++) {
					players.add(ByteBufCodecs.STRING_UTF8.decode(buf));
				}
			int typeCount = buf.readVarInt();
			// LinkedHashMap keeps keys in the order they were read, which preserves the server
			// map's iteration order on the client. If two keys arrive equal, for example a null
			// and an empty key both sent as "", the later put overwrites the earlier one and the
			// map ends up smaller than typeCount.
			Map<String, Integer> types = new LinkedHashMap<>();
			for (int i = 0; i < typeCount; i++) {
				types.put(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readVarInt());
			}
			int approvedTotal = buf.readVarInt();
			return new OpenNationDossierPayload(id, name, tierId, tierLabel, formula, members, claimed, free, purchaseable, total, activity, idle, players, types, approvedTotal);
		}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(OpenNationDossierPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> ClientScreens.openNationDossier.accept(payload));
	}

	/**
	 * Returns "" for null and the value unchanged otherwise, so STRING_UTF8 always receives a
	 * string it can write.
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
