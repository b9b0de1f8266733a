/*
 * Turns a nation's tier and member count into claim caps and prices single claims against them.
 * forPlayer and forNation look up the tier in NationTierData and the member count through the
 * nation bridge. They then fix the tier's free, purchaseable and total limits for that count in a
 * Snapshot. A null nation gets a fallback snapshot from the default tier for one member.
 * costForClaimNumber reads only the snapshot and two spur settings.
 */
package com.briberex.genesisutils.economy;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.nation.NationBridge;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.nation.NationTier;
import com.briberex.genesisutils.nation.NationTierData;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * NMS tier claim caps: free allowance, purchaseable range, and total maximum.
 */
public final class NationClaimAllowance {

    private NationClaimAllowance() {
    }

    public static Snapshot forPlayer(ServerPlayer player) {
        NationBridge bridge = NationBridges.get();
        NationInfo nation = bridge.resolveNation(player);
        return forNation(player.server, nation);
    }

    public static Snapshot forNation(MinecraftServer server, NationInfo nation) {
        if (nation == null) {
            return Snapshot.fallback();
        }
        NationTier tier = NationTierData.get(server).getTier(nation.id());
        int members = memberCount(server, nation.id());
        return Snapshot.of(nation, tier, members);
    }

    public static Snapshot forNationId(MinecraftServer server, UUID nationId, String nationName) {
        // A null name is replaced with "Unknown" so the snapshot always carries a name.
        NationInfo info = new NationInfo(nationId, nationName == null ? "Unknown" : nationName);
        return forNation(server, info);
    }

    /** Number of members in the nation, never less than 1. */
    public static int memberCount(MinecraftServer server, UUID nationId) {
        List<String> names = NationBridges.get().memberNames(nationId);
        return Math.max(1, names.size());
    }

    /**
     * @return spur cost for the Nth claim (1-based), {@code 0} if free, {@code -1} if beyond nation max.
     */
    public static long costForClaimNumber(Snapshot snapshot, int claimNumber) {
        // Claim numbers of zero or below are treated as free.
        if (claimNumber <= 0) {
            return 0L;
        }
        if (claimNumber <= snapshot.freeAllowance()) {
            return 0L;
        }
        if (claimNumber > snapshot.totalMax()) {
            return -1L;
        }
        // Paid claims are indexed from 0, so the first claim past the free allowance costs just
        // the base. With free 4 and max 10, claim #6 gives paidIndex 6 - 4 - 1 = 1 and costs base
        // plus one per-chunk step, while claim #11 returns -1.
        int paidIndex = claimNumber - snapshot.freeAllowance() - 1;
        // Both terms are widened to long before the multiply, so the product is computed in long
        // arithmetic.
        return (long) GenesisServerConfig.BASE_SPUR_COST.get()
                + (long) paidIndex * GenesisServerConfig.SPUR_PER_EXTRA_CHUNK.get();
    }

    public record Snapshot(
            UUID nationId,
            String nationName,
            NationTier tier,
            int members,
            int freeAllowance,
            int purchaseableMax,
            int totalMax) {

        public static Snapshot of(NationInfo nation, NationTier tier, int members) {
            // Members are clamped again so a direct caller passing 0 still gets limits for one
            // member.
            int m = Math.max(1, members);
            return new Snapshot(
                    nation.id(),
                    nation.name(),
                    tier,
                    m,
                    tier.freeAllowance(m),
                    tier.purchaseableMax(m),
                    tier.totalMax(m));
        }

        /**
         * Used when no nation resolves: an all-zero nation id, the name "Unknown", and
         * default-tier limits for a single member.
         */
        public static Snapshot fallback() {
            NationTier tier = NationTier.defaultTier();
            return new Snapshot(
                    new UUID(0L, 0L),
                    "Unknown",
                    tier,
                    1,
                    tier.freeAllowance(1),
                    tier.purchaseableMax(1),
                    tier.totalMax(1));
        }
    }
}
