/*
 * Server-to-client snapshot for the Create stress screen. It holds the current tab and selected
 * category, a headline base/effective value pair with a modified flag, and then a list of category
 * rows and a list of member rows. The encoder writes the scalar header, then a VarInt count with
 * each category's seven fields, then a VarInt count with each member's four fields. The decoder
 * reads them back in that exact sequence. handle queues the ClientScreens hook on the client main
 * thread rather than running it on the network thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCreateStressPayload(
        String tab,
        String selectedCategory,
        double baseValue,
        double effectiveValue,
        boolean modified,
        List<CategoryRow> categories,
        List<MemberRow> members
) implements CustomPacketPayload {

    public static final Type<OpenCreateStressPayload> TYPE = new Type<>(ModNetworking.id("open_create_stress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCreateStressPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // STRING_UTF8 prefixes each string with its encoded length and caps it at 32767
                // characters, so every text field here, including the names inside rows, must stay
                // under that limit.
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.tab);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.selectedCategory);
                buf.writeDouble(payload.baseValue);
                buf.writeDouble(payload.effectiveValue);
                buf.writeBoolean(payload.modified);
                // Categories and members each get their own count prefix, so either list can be
                // empty (a count of 0) without affecting how the other is read.
                buf.writeVarInt(payload.categories.size());
                for (CategoryRow row : payload.categories) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.categoryId);
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.displayName);
                    buf.writeDouble(row.baseValue);
                    buf.writeDouble(row.effectiveValue);
                    buf.writeBoolean(row.modified);
                    buf.writeVarInt(row.memberCount);
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.iconBlockId);
                }
                buf.writeVarInt(payload.members.size());
                for (MemberRow row : payload.members) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.blockId);
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.displayName);
                    ByteBufCodecs.STRING_UTF8.encode(buf, row.modId);
                    buf.writeDouble(row.value);
                }
            },
            buf -> {
                String tab = ByteBufCodecs.STRING_UTF8.decode(buf);
                String selected = ByteBufCodecs.STRING_UTF8.decode(buf);
                double base = buf.readDouble();
                double effective = buf.readDouble();
                boolean modified = buf.readBoolean();
                int countCategories = buf.readVarInt();
                List<CategoryRow> categories = new ArrayList<>(countCategories);
                for (int i = 0; i < countCategories; i++) {
                    // Java evaluates constructor arguments left to right, so these inline decodes
                    // read id, display name, base, effective, modified, member count and icon
                    // block id in wire order. Reordering the record components without reordering
                    // the encoder would misread every field after the change.
                    categories.add(new CategoryRow(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readBoolean(),
                            buf.readVarInt(),
                            ByteBufCodecs.STRING_UTF8.decode(buf)
                    ));
                }
                int countMembers = buf.readVarInt();
                List<MemberRow> members = new ArrayList<>(countMembers);
                for (int i = 0; i < countMembers; i++) {
                    // The same left-to-right rule applies here: block id, display name and mod id,
                    // then value, matching the encoder loop.
                    members.add(new MemberRow(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readDouble()
                    ));
                }
                // The header fields come back under shorter local names but keep the encoder's
                // order, which the positional constructor depends on.
                return new OpenCreateStressPayload(tab, selected, base, effective, modified, categories, members);
            }
    );

    public record CategoryRow(String categoryId, String displayName, double baseValue, double effectiveValue, boolean modified, int memberCount, String iconBlockId) {}
    public record MemberRow(String blockId, String displayName, String modId, double value) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenCreateStressPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openCreateStress.accept(payload));
    }
}
