/*
 * Assembles a nation dossier and sends it to one player's client as a single network payload. The
 * nation is picked either from the player's own membership or by a name search. Claim figures come
 * from a claim-allowance snapshot, and idle time comes from activity data. Approved structure
 * records are tallied per type label, matched first by nation id and then by nation name. The
 * class holds no state, and each call rebuilds everything from the current server data.
 */
package com.briberex.genesisutils.command;

import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.economy.NationClaimAllowance;
import com.briberex.genesisutils.nation.NationActivityData;
import com.briberex.genesisutils.nation.NationBridge;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.network.OpenNationDossierPayload;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Builds and sends an {@link OpenNationDossierPayload} for a nation.
 */
public final class NationDossierService {

    private NationDossierService() {}

    /**
     * Opens the Nation Dossier for {@code query}, or the player's own nation
     * when {@code query} is null/blank. This method has no permission gate
     * of its own.
     */
    public static void open(ServerPlayer player, String query) {
        NationBridge nations = NationBridges.get();
        NationInfo nation;
        if (query == null || query.isBlank()) {
            nation = nations.resolveNation(player);
        } else {
            Optional<NationInfo> hit = findByName(nations, query.trim());
            if (hit.isEmpty()) {
                // The message shows the query as typed, before trimming, and passing true sends it
                // to the action bar rather than chat.
                player.displayClientMessage(Component.literal("No nation named \"" + query + "\"."), true);
                return;
            }
            nation = hit.get();
        }

        NationClaimAllowance.Snapshot snap = NationClaimAllowance.forNation(player.server, nation);
        NationActivityData activity = NationActivityData.get(player.server);
        long last = activity.lastActiveMs(nation.id());
        // A last-active value of zero or below means no activity was recorded, so it shows as 0
        // idle days. Otherwise whole days are counted with the remainder dropped, so 2.5 days ago
        // gives 2. Math.max keeps a future timestamp from going negative.
        long idleDays = last <= 0L ? 0L
                : Math.max(0L, (System.currentTimeMillis() - last) / TimeUnit.DAYS.toMillis(1L));

        Map<String, Integer> perType = new LinkedHashMap<>();
        int approvedTotal = 0;
        GenesisSavedData data = GenesisSavedData.get(player.server);
        // Only APPROVED records count, and merge adds 1 per record under its type label.
        for (StructureRecord rec : data.forNation(nation.id())) {
            if (rec.getStatus() != StructureStatus.APPROVED) continue;
            approvedTotal++;
            perType.merge(rec.typeLabel(), 1, Integer::sum);
        }
        // Name fallback: when nothing matched by id, count approved records
        // that carry the nation's name instead.
        if (approvedTotal == 0 && nation.name() != null) {
            for (StructureRecord rec : data.all()) {
                if (rec.getStatus() != StructureStatus.APPROVED) continue;
                // The nation name sits on the left of the comparison, so a record with a null
                // nation name simply fails to match.
                if (nation.name().equalsIgnoreCase(rec.getNationName())) {
                    approvedTotal++;
                    perType.merge(rec.typeLabel(), 1, Integer::sum);
                }
            }
        }
        // Type labels are re-inserted into a LinkedHashMap in case-insensitive order, so "bunker",
        // "Armory", "camp" reach the client as Armory, bunker, camp.
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(perType.entrySet());
        sorted.sort(Comparator.comparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER));
        Map<String, Integer> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : sorted) ordered.put(e.getKey(), e.getValue());

        PacketDistributor.sendToPlayer(player, new OpenNationDossierPayload(
                nation.id(), nation.name(),
                snap.tier().name(), snap.tier().displayName(), snap.tier().describeFormula(),
                snap.members(),
                nations.claimedChunkCount(nation.id()),
                snap.freeAllowance(), snap.purchaseableMax(), snap.totalMax(),
                activity.statusOf(nation.id()).name(),
                idleDays,
                nations.memberNames(nation.id()),
                ordered, approvedTotal));
    }

    /**
     * Exact (case-insensitive) name match preferred; falls back to the first
     * substring match so "ward of the k" finds "Ward of the King" without
     * needing the full exact name.
     */
    private static Optional<NationInfo> findByName(NationBridge nations, String query) {
        // Both sides are lowercased with Locale.ROOT, so matching does not depend on the server's
        // locale. Nations with a null name are skipped.
        String key = query.toLowerCase(Locale.ROOT);
        NationInfo exact = null;
        NationInfo partial = null;
        for (NationInfo info : nations.listNations()) {
            if (info.name() == null) continue;
            String name = info.name().toLowerCase(Locale.ROOT);
            // An exact match stops the scan at once. A substring hit is kept only if it is the
            // first one seen. So "ward" returns "Ward" even when "Steward" is listed earlier.
            if (name.equals(key)) { exact = info; break; }
            if (partial == null && name.contains(key)) partial = info;
        }
        if (exact != null) return Optional.of(exact);
        // When neither kind of match was found, the result is empty, and open reports the failure
        // to the player.
        return Optional.ofNullable(partial);
    }
}
