/*
 * Hooks paid chunk claiming into OPAC at server start by registering a gate that runs before each
 * claim and a callback that runs after a claim succeeds. The gate asks ClaimCostService whether
 * the claimant can cover the next claim. If not, it tells the player, logs the tier figures,
 * notifies Discord admins and forbids the claim. The success callback charges for the claim just
 * made and tries to unclaim the chunk when payment fails. A static flag keeps these listeners from
 * being registered twice.
 */
package com.briberex.genesisutils.economy;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.opac.OpacClaimBridge;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimCostEvents {

    /**
     * Set on the first onServerStarting call and never cleared, so a later server start in the
     * same JVM returns early and registers no second set of listeners.
     */
    private static boolean registered;

    private ClaimCostEvents() {
    }

    public static void onServerStarting(MinecraftServer server) {
        if (registered) {
            return;
        }
        registered = true;

        OpacClaimBridge.registerClaimActionListener(server, new OpacClaimBridge.ClaimActionHandler() {
            @Override
            public OpacClaimBridge.ClaimGateResult canClaim(UUID playerId, ResourceLocation dimension, int chunkX,
                    int chunkZ, MinecraftServer srv) {
                // Null and all-zero owner ids pass unpriced, matching the skip in onClaimSuccess.
                if (ClaimCostService.isExemptClaimOwner(playerId)) {
                    return OpacClaimBridge.ClaimGateResult.allow();
                }
                ClaimCostService.Affordance affordance = ClaimCostService.canAffordNextClaim(srv, playerId);
                if (affordance.allowed()) {
                    return OpacClaimBridge.ClaimGateResult.allow();
                }
                // A denial normally carries its own message; this literal only covers a deny built
                // with a null reason.
                Component reason = affordance.reason() != null
                        ? affordance.reason()
                        : Component.literal("Cannot afford this claim.");
                // The claimant may be offline, so the message is sent only when the player list
                // finds them; the Discord notice below still runs, with a null player.
                ServerPlayer player = srv.getPlayerList().getPlayer(playerId);
                if (player != null) {
                    player.displayClientMessage(reason, false);
                }
                // The snapshot is fetched again here only for the log line and the fallback nation
                // name.
                NationClaimAllowance.Snapshot snap = ClaimCostService.allowance(srv, playerId);
                GenesisUtilities.LOGGER.info(
                        "Blocked OPAC claim for {} at {} {},{} (tier={}, free={}, max={}, opac_limit={})",
                        playerId, dimension, chunkX, chunkZ,
                        snap.tier().name(), snap.freeAllowance(), snap.totalMax(),
                        OpacClaimBridge.playerFullClaimLimit(srv, playerId));
                // Nation name precedence: the live lookup for an online player wins, then the
                // snapshot's name, then "Unknown".
                String nationName = snap.nationName() != null ? snap.nationName() : "Unknown";
                if (player != null) {
                    NationInfo nation = NationBridges.get().resolveNation(player);
                    if (nation != null && nation.name() != null) {
                        nationName = nation.name();
                    }
                }
                DiscordAdminNotifier.claimBlocked(player, nationName, reason.getString(),
                        dimension == null ? "?" : dimension.toString(), chunkX, chunkZ);
                return OpacClaimBridge.ClaimGateResult.forbid(reason);
            }

            @Override
            public void onClaimSuccess(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ,
                    MinecraftServer srv) {
                if (ClaimCostService.isExemptClaimOwner(playerId)) {
                    GenesisUtilities.LOGGER.debug("Skipped claim charge for exempt/server owner {} at {} {},{}",
                            playerId, dimension, chunkX, chunkZ);
                    return;
                }
                // Charging happens only after OPAC has recorded the claim; true covers both a free
                // claim and a completed spend.
                boolean paid = ClaimCostService.tryChargeAfterSuccessfulClaim(srv, playerId);
                if (paid) {
                    return;
                }
                // On failed payment the chunk is unclaimed again; if that also fails the claim
                // stays and the player is told to have an operator remove it.
                boolean revoked = OpacClaimBridge.unclaim(srv, dimension, chunkX, chunkZ);
                ServerPlayer player = srv.getPlayerList().getPlayer(playerId);
                if (player != null) {
                    player.displayClientMessage(Component.literal(
                            revoked
                                    ? "Claim cancelled — payment failed, chunk unclaimed."
                                    : "Claim payment failed; ask an OP to unclaim this chunk."),
                            false);
                }
                GenesisUtilities.LOGGER.warn("Claim payment failed for {} at {} {},{} (revoked={})",
                        playerId, dimension, chunkX, chunkZ, revoked);
            }
        });

        // This second listener only logs successful claims at debug level; unclaim events (claimed
        // == false) are ignored.
        OpacClaimBridge.registerClaimListener(server, (event, claimed) -> {
            if (!claimed) {
                return;
            }
            GenesisUtilities.LOGGER.debug("OPAC chunk claimed by {} at {} in {}",
                    event.playerId(), event.chunkPos(), event.level().dimension().location());
        });

        GenesisUtilities.LOGGER.info(
                "Paid claiming active: NMS tier free + purchaseable caps, then Numismatics cost. "
                        + "Note: OPAC claim limit is a separate ceiling (often 500) — lower it in OPAC config if desired.");
    }
}
