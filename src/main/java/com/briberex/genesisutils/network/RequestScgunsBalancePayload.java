/*
 * Asks the server to open the ScGuns balance UI for a chosen gun and tab, sent as two UTF-8
 * strings in the order gunId, tab. The handler queues work on the game thread and ignores senders
 * that are not a ServerPlayer at permission level 4. It passes both strings to
 * ScgunsBalanceUiService.open, the same call the action payload uses to reopen the screen.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.ScgunsBalanceUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C->S: открыть UI баланса ScGuns для выбранного оружия и вкладки.
 */
public record RequestScgunsBalancePayload(String gunId, String tab) implements CustomPacketPayload {
    public static final Type<RequestScgunsBalancePayload> TYPE =
            new Type<>(ModNetworking.id("request_scguns_balance"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestScgunsBalancePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, RequestScgunsBalancePayload::gunId,
                    ByteBufCodecs.STRING_UTF8, RequestScgunsBalancePayload::tab,
                    RequestScgunsBalancePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestScgunsBalancePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                ScgunsBalanceUiService.open(sp, payload.gunId(), payload.tab());
            }
        });
    }
}
