/*
 * Carries nation management rows to the client: for each nation, an id, four strings and five
 * integer figures, all preceded by the row count. The encoder replaces a null string with a
 * fallback value before writing it. The decoder reads the fields back positionally into
 * NmsNationEntry records, and handle hands the list to ClientScreens.openNms on the main thread.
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

public record OpenAdminNmsPayload(List<ClientScreens.NmsNationEntry> nations) implements CustomPacketPayload {
    public static final Type<OpenAdminNmsPayload> TYPE = new Type<>(ModNetworking.id("open_admin_nms"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminNmsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.nations.size());
                for (ClientScreens.NmsNationEntry entry : payload.nations) {
                    buf.writeUUID(entry.nationId());
                    // Missing strings are sent as defaults so the client never decodes null
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.name() == null ? "" : entry.name());
                    // A null tier id is sent as "FLEDGLING" rather than as an empty string, while
                    // the other three strings fall back to an empty string.
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.tierId() == null ? "FLEDGLING" : entry.tierId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.tierLabel() == null ? "" : entry.tierLabel());
                    ByteBufCodecs.STRING_UTF8.encode(buf, entry.formula() == null ? "" : entry.formula());
                    // The five integers are written unchecked and are read back positionally:
                    // members, claimed chunks, free allowance, purchaseable max, total max.
                    buf.writeVarInt(entry.members());
                    buf.writeVarInt(entry.claimedChunks());
                    buf.writeVarInt(entry.freeAllowance());
                    buf.writeVarInt(entry.purchaseableMax());
                    buf.writeVarInt(entry.totalMax());
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<ClientScreens.NmsNationEntry> list = new ArrayList<>(size);
                // Each iteration must read exactly the 15 fields the encoder wrote per entry, or
                // every later entry would be decoded from the wrong offset.
                for (int i = 0; i < size; i++) {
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
                    list.add(new ClientScreens.NmsNationEntry(id, name, tierId, tierLabel, formula,
                            members, claimed, free, purchaseable, total));
                }
                return new OpenAdminNmsPayload(list);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenAdminNmsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openNms.accept(payload));
    }
}
