/*
 * Asks the server to open the Create stress editing UI at a given tab and category, both sent as
 * UTF-8 strings in the order tab, categoryId. On the game thread the handler forwards the pair
 * unchanged to CreateStressUiService.open, but only for a ServerPlayer holding permission level 4.
 * The strings are not validated here, so unknown tab or category values reach the service as sent.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.compat.create.CreateStressUiService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C->S: открыть UI Create Stress для таба и категории.
 */
public record RequestCreateStressPayload(String tab, String categoryId) implements CustomPacketPayload {
    public static final Type<RequestCreateStressPayload> TYPE =
            new Type<>(ModNetworking.id("request_create_stress"));

    /**
     * STRING_UTF8 length-prefixes each string and rejects strings over 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestCreateStressPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, RequestCreateStressPayload::tab,
                    ByteBufCodecs.STRING_UTF8, RequestCreateStressPayload::categoryId,
                    RequestCreateStressPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestCreateStressPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CreateStressUiService.open(sp, payload.tab(), payload.categoryId());
            }
        });
    }
}
