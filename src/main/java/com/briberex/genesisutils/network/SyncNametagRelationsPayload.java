/*
 * Carries the nametag settings (an enabled flag, a line-of-sight flag and a maximum distance) plus
 * a list of player-id and stance pairs in one custom payload. STREAM_CODEC writes these fields in
 * a fixed order, and the decoder reads them back in exactly that order, so a change on one side
 * must be mirrored on the other. On arrival, handle queues the decoded payload for the client's
 * main thread, where it is passed to the consumer held in ClientScreens.applyNametagSync.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sends the nametag settings and the per-player stance entries to the client. */
public record SyncNametagRelationsPayload(boolean enabled,
                                          boolean requireLos,
                                          float maxDistance,
                                          List<Entry> entries) implements CustomPacketPayload {

    /**
     * Stance travels as one raw byte and the record does no range check on it, so turning the
     * ordinal back into a stance is up to whoever reads the entries.
     */
    public record Entry(UUID playerId, byte stanceOrdinal) {}

    public static final Type<SyncNametagRelationsPayload> TYPE =
        new Type<>(ModNetworking.id("sync_nametag_relations"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncNametagRelationsPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.enabled);
                buf.writeBoolean(p.requireLos);
                buf.writeFloat(p.maxDistance);
                // The VarInt count tells the decoder how many entries follow; each entry takes 17
                // bytes, 16 for the UUID and 1 for the stance.
                buf.writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    buf.writeUUID(e.playerId);
                    buf.writeByte(e.stanceOrdinal);
                }
            },
            buf -> {
                boolean enabled = buf.readBoolean();
                boolean los = buf.readBoolean();
                float maxDist = buf.readFloat();
                int n = buf.readVarInt();
                // The list is pre-sized from the received count, and a count of 0 decodes to an
                // empty list.
                List<Entry> entries = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    entries.add(new Entry(buf.readUUID(), buf.readByte()));
                }
                return new SyncNametagRelationsPayload(enabled, los, maxDist, entries);
            }
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncNametagRelationsPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the consumer off the network thread onto the main thread, so it can
        // touch client game state.
        ctx.enqueueWork(() -> ClientScreens.applyNametagSync.accept(payload));
    }
}
