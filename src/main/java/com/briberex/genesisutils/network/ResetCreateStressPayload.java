/*
 * Asks the server to reset the Create stress settings for one tab and category. It has the same
 * two-string layout as the open request, tab then categoryId, but its own type id. Its handler
 * calls CreateStressUiService.reset on the game thread, and only for a ServerPlayer at permission
 * level 4.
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
 * C->S: сбросить настройки Create Stress для таба и категории.
 */
public record ResetCreateStressPayload(String tab, String categoryId) implements CustomPacketPayload {
    /**
     * This id must stay distinct from request_create_stress: the two layouts are identical, so
     * only the id tells a reset apart from an open.
     */
    public static final Type<ResetCreateStressPayload> TYPE =
            new Type<>(ModNetworking.id("reset_create_stress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ResetCreateStressPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ResetCreateStressPayload::tab,
                    ByteBufCodecs.STRING_UTF8, ResetCreateStressPayload::categoryId,
                    ResetCreateStressPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ResetCreateStressPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CreateStressUiService.reset(sp, payload.tab(), payload.categoryId());
            }
        });
    }
}
