/*
 * Gates contract and market-order acceptance on the ContractBoard behind configured delivery or
 * pickup zones, and steers the destination picked during acceptance into those zones. Each HEAD
 * hook on acceptContract or acceptMarketOrder either cancels with false after telling the player
 * why, or opens a DeliveryRedirectContext for the zone kind, which the matching RETURN hook
 * closes. While that context is open, randomSurfaceDestination reads its kind and swaps its random
 * point for one from DeliveryRequiredBridge. Successful market buys, both board offers and player
 * listings, are also reported through CdrDiscordHooks.
 */
package com.briberex.genesisutils.mixin;

import com.briberex.genesisutils.delivery.DeliveryRedirectContext;
import com.briberex.genesisutils.delivery.DeliveryRequiredBridge;
import com.briberex.genesisutils.delivery.DeliveryZoneKind;
import com.briberex.genesisutils.delivery.PlayerTransportPreference;
import com.briberex.genesisutils.discord.CdrDiscordHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.ildimas.createdelivery.contract.ContractBoard", remap = false)
public class ContractBoardMixin {

    @Inject(method = "acceptContract(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;II)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void genesisutils$requireDeliveryZones(ServerPlayer player, BlockPos contractorPos, int offerIndex, int amount,
            CallbackInfoReturnable<Boolean> cir) {
        // With the gate off nothing is checked and no context is begun, so
        // randomSurfaceDestination keeps its own random choice.
        if (!DeliveryRequiredBridge.gateEnabled()) {
            return;
        }
        // Structure mode only changes the wording of the refusal messages; the zone checks below
        // are the same in both modes.
        boolean structureMode = DeliveryRequiredBridge.structureDeliveryEnabled(player.server);
        // Two checks run in order: first whether any delivery zone exists on the server, then
        // whether one suits this player's transport preference. The first failure gets the more
        // general message.
        if (!DeliveryRequiredBridge.hasDeliveryZones(player.server)) {
            player.displayClientMessage(Component.literal(structureMode
                    ? "StructureDelivery is on, but no already-generated land/sea structures were found nearby."
                    : "No permanent delivery zones are configured. An OP must place a Delivery Marker first."), false);
            cir.setReturnValue(false);
            return;
        }
        if (!DeliveryRequiredBridge.hasDeliveryZonesFor(player)) {
            // The preference is looked up only to name it in the message, so its label fills the
            // gap in "No <label> delivery zones are available."
            PlayerTransportPreference pref = DeliveryRequiredBridge.preferenceFor(player,
                    DeliveryZoneKind.DELIVERY);
            player.displayClientMessage(Component.literal(structureMode
                    ? "No " + pref.label() + " structures available nearby for StructureDelivery. Change preference with /deliverypref or explore further."
                    : "No " + pref.label() + " delivery zones are available. Change preference with /deliverypref or ask an OP to place one."), false);
            cir.setReturnValue(false);
            return;
        }
        // Opened only after both checks pass, and keyed by the player's UUID, so destination
        // lookups made inside acceptContract are redirected to delivery zones.
        DeliveryRedirectContext.begin(DeliveryZoneKind.DELIVERY, player.getUUID());
    }

    @Inject(method = "acceptContract(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;II)Z",
            at = @At("RETURN"),
            remap = false)
    private static void genesisutils$clearDeliveryContext(ServerPlayer player, BlockPos contractorPos, int offerIndex, int amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Closes the context begun at HEAD so that randomSurfaceDestination calls made outside an
        // acceptance are not redirected.
        DeliveryRedirectContext.end();
    }

    /**
     * Same two-stage gate as the contract hook, but checked against pickup zones and the player's
     * PICKUP preference.
     */
    @Inject(method = "acceptMarketOrder(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;II)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void genesisutils$requirePickupZones(ServerPlayer player, BlockPos marketPos, int offerIndex, int amount,
            CallbackInfoReturnable<Boolean> cir) {
        if (!DeliveryRequiredBridge.gateEnabled()) {
            return;
        }
        boolean structureMode = DeliveryRequiredBridge.structureDeliveryEnabled(player.server);
        if (!DeliveryRequiredBridge.hasPickupZones(player.server)) {
            player.displayClientMessage(Component.literal(structureMode
                    ? "StructureDelivery is on, but no already-generated land/sea structures were found nearby."
                    : "No permanent pickup zones are configured. An OP must place a Delivery Marker (Pickup/Both) first."), false);
            cir.setReturnValue(false);
            return;
        }
        if (!DeliveryRequiredBridge.hasPickupZonesFor(player)) {
            PlayerTransportPreference pref = DeliveryRequiredBridge.preferenceFor(player,
                    DeliveryZoneKind.PICKUP);
            player.displayClientMessage(Component.literal(structureMode
                    ? "No " + pref.label() + " structures available nearby for StructureDelivery. Change preference with /deliverypref or explore further."
                    : "No " + pref.label() + " pickup zones are available. Change preference with /deliverypref or ask an OP to place one."), false);
            cir.setReturnValue(false);
            return;
        }
        DeliveryRedirectContext.begin(DeliveryZoneKind.PICKUP, player.getUUID());
    }

    @Inject(method = "acceptMarketOrder(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;II)Z",
            at = @At("RETURN"),
            remap = false)
    private static void genesisutils$clearPickupContext(ServerPlayer player, BlockPos marketPos, int offerIndex, int amount,
            CallbackInfoReturnable<Boolean> cir) {
        // The finally block closes the redirect context even if the Discord report throws.
        try {
            // Only a true result counts as a purchase; false skips the report. The trailing false
            // marks this as a board offer rather than a player listing.
            if (cir.getReturnValue() == Boolean.TRUE) {
                CdrDiscordHooks.onMarketBuy(player, marketPos, offerIndex, amount, false);
            }
        } finally {
            DeliveryRedirectContext.end();
        }
    }

    /**
     * Player-listing purchases get no zone gate or redirect context; they are only reported, with
     * the listing id in the offer slot and the listing flag set to true.
     */
    @Inject(method = "buyPlayerMarketListing(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;II)Z",
            at = @At("RETURN"),
            remap = false)
    private static void genesisutils$discordPlayerListingBuy(ServerPlayer player, BlockPos marketPos, int listingId, int amount,
            CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue() == Boolean.TRUE) {
            CdrDiscordHooks.onMarketBuy(player, marketPos, listingId, amount, true);
        }
    }

    /**
     * Redirects only while an acceptance context is open; with no context the hook returns and the
     * original random surface point is computed.
     */
    @Inject(method = "randomSurfaceDestination(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;I)Lnet/minecraft/core/BlockPos;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void genesisutils$redirectSurfaceDestination(ServerLevel level, RandomSource random, BlockPos origin, int distance,
            CallbackInfoReturnable<BlockPos> cir) {
        DeliveryZoneKind kind =
                DeliveryRedirectContext.current();
        if (kind == null) {
            return;
        }
        BlockPos redirected = DeliveryRequiredBridge.redirectSurfaceDestination(level, origin, kind);
        // A null from the bridge means no zone could be chosen, so the original random destination
        // is kept instead of failing the acceptance.
        if (redirected != null) {
            cir.setReturnValue(redirected);
        }
    }
}
