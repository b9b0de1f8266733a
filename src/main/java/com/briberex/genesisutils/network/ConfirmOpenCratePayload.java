/*
 * Carries just a crate tier id from client to server. On receipt the string is decoded, the work
 * moves to the main game thread, and a ServerPlayer sender is passed with the resolved tier to
 * CrateService.confirmOpen.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.crate.CrateService;
import com.briberex.genesisutils.crate.CrateTier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client: confirmed open in GUI, spin loot. */
public record ConfirmOpenCratePayload(String tierId) implements CustomPacketPayload {

    public static final Type<ConfirmOpenCratePayload> TYPE =
            new Type<>(ModNetworking.id("confirm_open_crate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmOpenCratePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ConfirmOpenCratePayload::tierId,
                    ConfirmOpenCratePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfirmOpenCratePayload payload, IPayloadContext context) {
        // Payload handlers do not start on the game thread, so the crate work is deferred with
        // enqueueWork before it touches player or world state.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer sp) {
                // The tier string is resolved by CrateTier.fromId exactly as received. Unlike
                // AddCrateLootPayload, no permission level is checked before this call.
                CrateService.confirmOpen(sp, CrateTier.fromId(payload.tierId()));
            }
        });
    }
}
