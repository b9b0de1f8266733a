/*
 * Carries one named utility action from the ScGuns balance tab, together with the current gun, tab
 * and a boolean. On the game thread the handler drops senders that are not a ServerPlayer at
 * permission level 4. It then switches on the action string to choose a ScgunsBalanceUiService
 * call. Only toggle_attachments reads flag; every other branch ignores it.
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
 * C->S: util-действие вкладки БАЛАНС ScGuns.
 */
public record ScgunsBalanceActionPayload(String action, String gunId, String tab, boolean flag) implements CustomPacketPayload {
    public static final Type<ScgunsBalanceActionPayload> TYPE =
            new Type<>(ModNetworking.id("scguns_balance_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScgunsBalanceActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ScgunsBalanceActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, ScgunsBalanceActionPayload::gunId,
                    ByteBufCodecs.STRING_UTF8, ScgunsBalanceActionPayload::tab,
                    ByteBufCodecs.BOOL, ScgunsBalanceActionPayload::flag,
                    ScgunsBalanceActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ScgunsBalanceActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Returning early keeps the switch free of permission checks: every branch, including
            // the default, runs only for a level 4 operator.
            if (!(ctx.player() instanceof ServerPlayer sp) || !sp.hasPermissions(4)) {
                return;
            }
            // The service methods take gun and tab in differing orders, so each branch passes them
            // to match its own signature rather than in payload order.
            switch (payload.action()) {
                case "reset_gun" -> ScgunsBalanceUiService.resetGun(sp, payload.gunId(), payload.tab());
                case "clear_globals" -> ScgunsBalanceUiService.clearGlobals(sp, payload.tab(), payload.gunId());
                case "clear_type" -> ScgunsBalanceUiService.clearType(sp, payload.gunId(), payload.tab());
                case "clear_types" -> ScgunsBalanceUiService.clearAllTypes(sp, payload.tab(), payload.gunId());
                // Export is followed by open with the same gun and tab, so this action ends with
                // the screen reopened.
                case "export" -> {
                    ScgunsBalanceUiService.exportDatapack(sp);
                    ScgunsBalanceUiService.open(sp, payload.gunId(), payload.tab());
                }
                case "toggle_attachments" -> ScgunsBalanceUiService.setApplyToAttachments(sp, payload.flag(), payload.tab(), payload.gunId());
                case "apply_preset_soft" -> ScgunsBalanceUiService.applySoftDamagePreset(sp, payload.tab(), payload.gunId());
                // An unrecognised action string, such as a misspelt one, just reopens the UI with
                // the current gun and tab and changes nothing in this handler.
                default -> ScgunsBalanceUiService.open(sp, payload.gunId(), payload.tab());
            }
        });
    }
}
