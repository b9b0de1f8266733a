/*
 * Carries an admin's request to open the crate administration view for one tier, sent as a single
 * UTF-8 tier id. The handler runs on the game thread and checks that the sender is a ServerPlayer
 * with permission level 4. Only then does it call CrateAdminUiService.open with the tier from
 * CrateTier.fromId; packets from other senders are silently ignored.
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

/** C->S: open admin crates for given tier. */
public record RequestAdminCratesPayload(String tierId) implements CustomPacketPayload {
    public static final Type<RequestAdminCratesPayload> TYPE =
            new Type<>(ModNetworking.id("request_admin_crates"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAdminCratesPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RequestAdminCratesPayload::tierId,
                    RequestAdminCratesPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestAdminCratesPayload payload, IPayloadContext ctx) {
        // enqueueWork schedules the body on the main game thread instead of running it inside the
        // packet callback.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CrateAdminUiService.open(sp, CrateTier.fromId(payload.tierId()));
            }
        });
    }
}
