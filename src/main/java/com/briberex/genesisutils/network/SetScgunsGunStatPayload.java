/*
 * Sets one stat of a single ScGuns gun to an exact value and carries the active tab. Fields go
 * over the wire in the order gunId, statId, value, tab. On the game thread, for a ServerPlayer at
 * permission level 4 only, the handler calls ScgunsBalanceUiService.setGunStat with them in that
 * order. Unlike the global payload, it carries one absolute value rather than a percent and flat
 * pair.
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
 * C->S: применить точечное значение статы для выбранного оружия.
 */
public record SetScgunsGunStatPayload(String gunId, String statId, double value, String tab) implements CustomPacketPayload {
    public static final Type<SetScgunsGunStatPayload> TYPE =
            new Type<>(ModNetworking.id("set_scguns_gun_stat"));

    /**
     * gunId and statId are both UTF-8 strings, so exchanging their lines here would compile but
     * swap them on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetScgunsGunStatPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetScgunsGunStatPayload::gunId,
                    ByteBufCodecs.STRING_UTF8, SetScgunsGunStatPayload::statId,
                    ByteBufCodecs.DOUBLE, SetScgunsGunStatPayload::value,
                    ByteBufCodecs.STRING_UTF8, SetScgunsGunStatPayload::tab,
                    SetScgunsGunStatPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetScgunsGunStatPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                ScgunsBalanceUiService.setGunStat(sp, payload.gunId(), payload.statId(), payload.value(), payload.tab());
            }
        });
    }
}
