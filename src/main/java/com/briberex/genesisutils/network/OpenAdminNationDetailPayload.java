/*
 * Sends one nation's admin detail view to the client: its id and name, two totals, a per-type
 * structure count, member names and two structure lists. STREAM_CODEC writes the scalar fields
 * first. It then writes the per-type map and the player list, each as a count followed by its
 * entries, and finally the pending and approved structures through the shared
 * writeStructures/readStructures pair. handle queues ClientScreens.openNationDetail with the
 * decoded record on the main thread.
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

public record OpenAdminNationDetailPayload(
        UUID nationId,
        String nationName,
        int totalStructures,
        int claimedChunks,
        Map<String, Integer> structuresPerType,
        List<String> players,
        List<ClientScreens.StructureEntry> pendingStructures,
        List<ClientScreens.StructureEntry> approvedStructures) implements CustomPacketPayload {
    public static final Type<OpenAdminNationDetailPayload> TYPE = new Type<>(ModNetworking.id("open_admin_nation_detail"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminNationDetailPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // writeUUID writes the UUID as two raw longs, a fixed 16 bytes, ahead of the name.
                buf.writeUUID(payload.nationId);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.nationName);
                buf.writeVarInt(payload.totalStructures);
                buf.writeVarInt(payload.claimedChunks);
                // The map size goes first so the decoder knows how many type/count pairs follow;
                // the pairs are written in the map's own iteration order.
                buf.writeVarInt(payload.structuresPerType.size());
                payload.structuresPerType.forEach((type, count) -> {
                    ByteBufCodecs.STRING_UTF8.encode(buf, type);
                    buf.writeVarInt(count);
                });
                buf.writeVarInt(payload.players.size());
                for (String player : payload.players) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, player);
                }
                // Pending is written before approved, and the decoder reads them in that same
                // order; changing the order on only one side would put each list in the other's
                // slot.
                writeStructures(buf, payload.pendingStructures);
                writeStructures(buf, payload.approvedStructures);
            },
            buf -> {
                UUID nationId = buf.readUUID();
                String nationName = ByteBufCodecs.STRING_UTF8.decode(buf);
                int totalStructures = buf.readVarInt();
                int claimedChunks = buf.readVarInt();
                int typeCount = buf.readVarInt();
                // LinkedHashMap keeps entries in arrival order, so the client sees types in the
                // order the server iterated them; a key repeated on the wire would overwrite the
                // earlier count.
                Map<String, Integer> perType = new LinkedHashMap<>();
                for (int i = 0; i < typeCount; i++) {
                    perType.put(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readVarInt());
                }
                int playerCount = buf.readVarInt();
                List<String> players = new ArrayList<>(playerCount);
                for (int i = 0; i < playerCount; i++) {
                    players.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                }
                List<ClientScreens.StructureEntry> pending = readStructures(buf);
                List<ClientScreens.StructureEntry> approved = readStructures(buf);
                return new OpenAdminNationDetailPayload(nationId, nationName, totalStructures, claimedChunks,
                        perType, players, pending, approved);
            });

    /**
     * Each structure is nine fields after the list size: id, type label, status, block count, x,
     * y, z, dimension and damage count.
     */
    private static void writeStructures(RegistryFriendlyByteBuf buf, List<ClientScreens.StructureEntry> structures) {
        buf.writeVarInt(structures.size());
        for (ClientScreens.StructureEntry entry : structures) {
            buf.writeUUID(entry.structureId());
            ByteBufCodecs.STRING_UTF8.encode(buf, entry.typeLabel());
            ByteBufCodecs.STRING_UTF8.encode(buf, entry.status());
            buf.writeVarInt(entry.blockCount());
            // Coordinates use VarInt, which encodes negatives but spends five bytes on each; a
            // structure at y = -40 therefore costs more than one at y = 64, which fits in one
            // byte.
            buf.writeVarInt(entry.x());
            buf.writeVarInt(entry.y());
            buf.writeVarInt(entry.z());
            ByteBufCodecs.STRING_UTF8.encode(buf, entry.dimension());
            buf.writeVarInt(entry.damageCount());
        }
    }

    private static List<ClientScreens.StructureEntry> readStructures(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<ClientScreens.StructureEntry> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so this constructor call decodes the fields
            // in exactly the order writeStructures emitted them.
            list.add(new ClientScreens.StructureEntry(
                    buf.readUUID(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarInt()));
        }
        return list;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenAdminNationDetailPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openNationDetail.accept(payload));
    }
}
