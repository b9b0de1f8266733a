/*
 * Applies a numeric Create stress value to one tab and category. tab and categoryId travel as
 * UTF-8 strings and value as an eight-byte double. On the game thread, and only for a ServerPlayer
 * at permission level 4, the handler passes all three to CreateStressUiService.setValue. It
 * addresses the same tab and category pair as the request and reset payloads.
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
 * C->S: применить значение Create Stress для таба и категории.
 */
public record SetCreateStressPayload(String tab, String categoryId, double value) implements CustomPacketPayload {
    public static final Type<SetCreateStressPayload> TYPE =
            new Type<>(ModNetworking.id("set_create_stress"));

    /**
     * DOUBLE carries the value bit for bit, so NaN and infinities arrive as sent; any limits are
     * left to setValue.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCreateStressPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetCreateStressPayload::tab,
                    ByteBufCodecs.STRING_UTF8, SetCreateStressPayload::categoryId,
                    ByteBufCodecs.DOUBLE, SetCreateStressPayload::value,
                    SetCreateStressPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetCreateStressPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CreateStressUiService.setValue(sp, payload.tab(), payload.categoryId(), payload.value());
            }
        });
    }
}
