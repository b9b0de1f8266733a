/*
 * Prices and collects OPAC chunk claims using a nation's tier allowance and a player's Numismatics
 * spurs. The claim count is the larger of the nation-wide count and the player's own OPAC count.
 * NationClaimAllowance turns a claim number and a tier snapshot into 0 (free), a positive price or
 * -1 (over the cap). canAffordNextClaim checks claim count + 1 before OPAC claims,
 * tryChargeAfterSuccessfulClaim bills the claim numbered by the count afterwards, and charge does
 * the spend and notifications. The UUID forms switch to the ServerPlayer forms whenever the player
 * is online.
 */
package com.briberex.genesisutils.economy;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.numismatics.NumismaticsBridge;
import com.briberex.genesisutils.compat.opac.OpacClaimBridge;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;
import com.briberex.genesisutils.nation.NationBridge;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimCostService {

    /** OPAC admin/server claims (null and all zeros UUID). */
    private static final UUID SERVER_CLAIM_OWNER = new UUID(0L, 0L);

    private ClaimCostService() {
    }

    public static boolean isExemptClaimOwner(UUID playerId) {
        // Null counts as exempt as well, so the event gates allow and skip charging for claims
        // that carry no owner id.
        return playerId == null || SERVER_CLAIM_OWNER.equals(playerId);
    }

    /**
     * Larger of the nation-wide claim count and the player's own OPAC claim count.
     */
    public static int currentClaimCount(ServerPlayer player) {
        NationBridge bridge = NationBridges.get();
        NationInfo nation = bridge.resolveNation(player);
        // Taking the maximum prices a player by whichever tally is higher. For example, a nation
        // count of 3 and a player count of 5 gives 5, so the next claim is priced as claim #6.
        int nationCount = bridge.claimedChunkCount(nation.id());
        int playerCount = OpacClaimBridge.claimCountForPlayer(player.server, player.getUUID());
        return Math.max(nationCount, playerCount);
    }

    /**
     * Offline form: resolves the nation from the UUID, but defers to the player form when the
     * player is online so both paths count the same way.
     */
    public static int currentClaimCount(MinecraftServer server, UUID playerId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return currentClaimCount(online);
        }
        NationBridge bridge = NationBridges.get();
        NationInfo nation = bridge.resolveNation(server, playerId);
        int nationCount = bridge.claimedChunkCount(nation.id());
        int playerCount = OpacClaimBridge.claimCountForPlayer(server, playerId);
        return Math.max(nationCount, playerCount);
    }

    public static NationClaimAllowance.Snapshot allowance(ServerPlayer player) {
        return NationClaimAllowance.forPlayer(player);
    }

    public static NationClaimAllowance.Snapshot allowance(MinecraftServer server, UUID playerId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return NationClaimAllowance.forPlayer(online);
        }
        NationInfo nation = NationBridges.get().resolveNation(server, playerId);
        return NationClaimAllowance.forNation(server, nation);
    }

    public static long nextClaimCost(ServerPlayer player) {
        NationClaimAllowance.Snapshot snap = allowance(player);
        // The next claim is numbered one past the current count because it has not been made yet.
        return NationClaimAllowance.costForClaimNumber(snap, currentClaimCount(player) + 1);
    }

    public static long nextClaimCost(MinecraftServer server, UUID playerId) {
        NationClaimAllowance.Snapshot snap = allowance(server, playerId);
        return NationClaimAllowance.costForClaimNumber(snap, currentClaimCount(server, playerId) + 1);
    }

    public static Affordance canAffordNextClaim(ServerPlayer player) {
        NationClaimAllowance.Snapshot snap = allowance(player);
        int nextNumber = currentClaimCount(player) + 1;
        long cost = NationClaimAllowance.costForClaimNumber(snap, nextNumber);

        // -1 from costForClaimNumber means the claim number is past totalMax.
        if (cost < 0) {
            return Affordance.deny(Component.literal(
                    snap.nationName() + " (" + snap.tier().displayName() + ") is at max claims: "
                            + snap.totalMax() + " (free " + snap.freeAllowance()
                            + " + purchaseable " + snap.purchaseableMax() + "). "
                            + snap.members() + " member(s)."));
        }
        // With negatives already handled, this only catches a cost of exactly 0, a claim inside
        // the free allowance, which needs no Numismatics.
        if (cost <= 0) {
            return Affordance.ok(0L);
        }
        if (!NumismaticsBridge.isAvailable()) {
            return Affordance.deny(Component.literal(
                    "Claim costs require Create: Numismatics. Install it or raise this nation's NMS tier."));
        }
        // This is only a balance check; nothing is spent until the claim succeeds and charge runs.
        long available = NumismaticsBridge.totalAvailable(player);
        if (available < cost) {
            return Affordance.deny(Component.literal(
                    "Need " + cost + " spurs for claim #" + nextNumber
                            + " (" + snap.tier().displayName() + ": free " + snap.freeAllowance()
                            + ", max " + snap.totalMax() + "). You have " + available + "."));
        }
        return Affordance.ok(cost);
    }

    public static Affordance canAffordNextClaim(MinecraftServer server, UUID playerId) {
        if (isExemptClaimOwner(playerId)) {
            return Affordance.ok(0L);
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // Numismatics balances are read from a ServerPlayer, so an offline claimant is let through
        // only when the claim is free; any priced claim is denied.
        if (player == null) {
            NationClaimAllowance.Snapshot snap = allowance(server, playerId);
            long cost = NationClaimAllowance.costForClaimNumber(snap, currentClaimCount(server, playerId) + 1);
            if (cost < 0) {
                return Affordance.deny(Component.literal(
                        "Nation is at max claims (" + snap.totalMax() + ") for " + snap.tier().displayName() + "."));
            }
            if (cost <= 0) {
                return Affordance.ok(0L);
            }
            return Affordance.deny(Component.literal(
                    "Paid claims require the claiming player to be online with Numismatics coins."));
        }
        return canAffordNextClaim(player);
    }

    public static boolean tryChargeForExistingClaimCount(ServerPlayer player) {
        NationClaimAllowance.Snapshot snap = allowance(player);
        int current = currentClaimCount(player);
        // Runs after the claim exists, so the current count is already the number of the claim
        // being billed, not count + 1. Math.max(1, …) stops a count of 0 from pricing claim #0,
        // which costForClaimNumber always treats as free.
        long cost = NationClaimAllowance.costForClaimNumber(snap, Math.max(1, current));
        if (cost < 0) {
            player.displayClientMessage(Component.literal(
                    "Claim exceeds " + snap.tier().displayName() + " max of " + snap.totalMax() + "."), false);
            return false;
        }
        return charge(player, cost, current, snap);
    }

    public static boolean tryChargeAfterSuccessfulClaim(MinecraftServer server, UUID playerId) {
        if (isExemptClaimOwner(playerId)) {
            return true;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // For an offline claimant nothing can be spent, so only a free claim (cost 0) counts as
        // paid. A priced or over-cap claim returns false, and the event callback then unclaims the
        // chunk.
        if (player == null) {
            NationClaimAllowance.Snapshot snap = allowance(server, playerId);
            long cost = NationClaimAllowance.costForClaimNumber(snap, Math.max(1, currentClaimCount(server, playerId)));
            return cost == 0L;
        }
        return tryChargeForExistingClaimCount(player);
    }

    private static boolean charge(ServerPlayer player, long cost, int chunkNumber,
            NationClaimAllowance.Snapshot snap) {
        // Free claims succeed without touching Numismatics or sending a charge message.
        if (cost <= 0) {
            return true;
        }
        if (!NumismaticsBridge.isAvailable()) {
            player.displayClientMessage(Component.literal("Claim costs require Create: Numismatics."), false);
            return false;
        }
        // The balance is checked first so a player who is short gets the shortfall message. If
        // spend itself returns false, no chat message, log line or Discord notice is sent here.
        long available = NumismaticsBridge.totalAvailable(player);
        if (available < cost) {
            player.displayClientMessage(Component.literal(
                    "Need " + cost + " spurs to claim this chunk (you have " + available + ")."), false);
            return false;
        }
        boolean spent = NumismaticsBridge.spend(player, cost);
        if (spent) {
            player.displayClientMessage(Component.literal(
                    "Charged " + cost + " spurs for claim #" + chunkNumber + " (" + snap.tier().displayName() + ")"),
                    false);
            GenesisUtilities.LOGGER.info(
                    "Charged {} spurs to {} for OPAC claim #{} (tier={}, nation={})",
                    cost, player.getGameProfile().getName(), chunkNumber, snap.tier().name(), snap.nationName());
            DiscordAdminNotifier.claimCharged(player, cost, chunkNumber, snap.nationName());
        }
        return spent;
    }

    public static Component describeNextCost(ServerPlayer player) {
        NationClaimAllowance.Snapshot snap = allowance(player);
        int current = currentClaimCount(player);
        long cost = NationClaimAllowance.costForClaimNumber(snap, current + 1);
        int opacLimit = OpacClaimBridge.playerFullClaimLimit(player.server, player.getUUID());
        // A negative OPAC limit is left out of the message.
        String limitNote = opacLimit >= 0 ? " OPAC claim limit: " + opacLimit + "." : "";
        String tierLine = snap.tier().displayName() + " · " + snap.members() + " member(s) · "
                + "free " + snap.freeAllowance() + " · purchaseable " + snap.purchaseableMax()
                + " · max " + snap.totalMax();
        if (cost < 0) {
            return Component.literal(snap.nationName() + " is at max claims (" + current + "/" + snap.totalMax()
                    + "). " + tierLine + "." + limitNote);
        }
        // The cost is exactly 0 here, since the negative case returned above.
        if (cost <= 0) {
            return Component.literal("Next claim is free (" + current + "/" + snap.freeAllowance()
                    + " free used for " + snap.nationName() + "). " + tierLine + "." + limitNote);
        }
        return Component.literal("Next claim for " + snap.nationName() + " costs "
                + cost + " spurs (claim #" + (current + 1) + "). " + tierLine + "." + limitNote);
    }

    /**
     * Result of a pre-claim check: ok carries the price (0 for free), while deny carries a
     * player-facing reason and a cost of -1.
     */
    public record Affordance(boolean allowed, long cost, Component reason) {

        public static Affordance ok(long cost) {
            return new Affordance(true, cost, null);
        }

        public static Affordance deny(Component reason) {
            return new Affordance(false, -1L, reason);
        }
    }
}
