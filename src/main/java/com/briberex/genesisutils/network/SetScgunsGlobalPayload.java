/*
 * Sends a percent value and a flat value for one ScGuns stat, along with the tab and gun currently
 * selected. The five fields are encoded in the order statId, percent, flat, tab, selectedGunId. On
 * the game thread, and only for a ServerPlayer at permission level 4, the handler hands them to
 * ScgunsBalanceUiService.setGlobal in that same order.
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
 * C->S: применить множители/оффсеты ScGuns для выбранной статы.
 */
public record SetScgunsGlobalPayload(String statId, double percent, double flat,
                                     String tab, String selectedGunId) implements CustomPacketPayload {
    public static final Type<SetScgunsGlobalPayload> TYPE =
            new Type<>(ModNetworking.id("set_scguns_global"));

    /**
     * composite matches each codec to a constructor argument by position. Swapping the percent and
     * flat lines would still compile, since both are doubles, but would exchange the two values on
     * decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetScgunsGlobalPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetScgunsGlobalPayload::statId,
                    ByteBufCodecs.DOUBLE, SetScgunsGlobalPayload::percent,
                    ByteBufCodecs.DOUBLE, SetScgunsGlobalPayload::flat,
                    ByteBufCodecs.STRING_UTF8, SetScgunsGlobalPayload::tab,
                    ByteBufCodecs.STRING_UTF8, SetScgunsGlobalPayload::selectedGunId,
                    SetScgunsGlobalPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetScgunsGlobalPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                ScgunsBalanceUiService.setGlobal(sp, payload.statId(), payload.percent(), payload.flat(),
                        payload.tab(), payload.selectedGunId());
            }
        });
    }
}
