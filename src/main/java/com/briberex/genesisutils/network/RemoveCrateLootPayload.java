/*
 * Carries an admin's request to delete one loot entry from a crate tier. The tier id travels as a
 * UTF-8 string and the entry index as a VarInt. The handler moves onto the game thread and drops
 * the packet unless the sender is a ServerPlayer at permission level 4. Otherwise it hands the
 * tier from CrateTier.fromId and the raw index to CrateAdminUiService.removeEntry.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.CrateAdminUiService;
import com.briberex.genesisutils.crate.CrateTier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C->S: remove entry at index. */
public record RemoveCrateLootPayload(String tierId, int index) implements CustomPacketPayload {
    public static final Type<RemoveCrateLootPayload> TYPE =
            new Type<>(ModNetworking.id("remove_crate_loot"));

    /**
     * Pairs are encoded in the listed order, tierId then index, so reordering them changes the
     * wire format; an index of 3 takes one VarInt byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveCrateLootPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,           RemoveCrateLootPayload::tierId,
                    ByteBufCodecs.VAR_INT,               RemoveCrateLootPayload::index,
                    RemoveCrateLootPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RemoveCrateLootPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                // The index is passed through unchecked, so any bounds handling is left to
                // removeEntry.
                CrateAdminUiService.removeEntry(sp, CrateTier.fromId(payload.tierId()), payload.index());
            }
        });
    }
}
