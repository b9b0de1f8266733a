/*
 * Sends the admin list of nations to the client and opens the list screen there. Each entry is a
 * UUID, a name and a pending count, and the entries are preceded by their count. The decoder
 * rebuilds NationListEntry records in the same order, and handle passes the result to
 * ClientScreens.openNationList on the main thread.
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

public record OpenAdminNationListPayload(
        List<ClientScreens.NationListEntry> nations) implements CustomPacketPayload {
    public static final Type<OpenAdminNationListPayload> TYPE = new Type<>(ModNetworking.id("open_admin_nation_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminNationListPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The count prefix comes first; an empty list sends only a zero and decodes to an
                // empty list.
                buf.writeVarInt(payload.nations.size());
                for (ClientScreens.NationListEntry entry : payload.nations) {
                    buf.writeUUID(entry.nationId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.name());
                    buf.writeVarInt(entry.pendingCount());
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<ClientScreens.NationListEntry> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // The locals fix the read order explicitly: id, then name, then pending count,
                    // matching the encoder.
                    UUID id = buf.readUUID();
                    String name = ByteBufCodecs.STRING_UTF8.decode(buf);
                    int pending = buf.readVarInt();
                    list.add(new ClientScreens.NationListEntry(id, name, pending));
                }
                return new OpenAdminNationListPayload(list);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenAdminNationListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openNationList.accept(payload));
    }
}
