/*
 * Serves the operator-only balance menu for the Scorched Guns mod. `open` builds either the
 * per-gun view or the per-fire-mode "types" view and sends it as one payload. Each mutating method
 * checks permission level 4 and mod availability, then writes to ScgunsBalanceData. Most then call
 * applyLiveOverrides before reopening the menu with the same tab and selection, so the client
 * always redraws from fresh server state.
 */
package com.briberex.genesisutils.command;

import com.briberex.genesisutils.compat.scguns.ScgunsBalanceData;
import com.briberex.genesisutils.compat.scguns.ScgunsStat;
import com.briberex.genesisutils.compat.scguns.ScorchedGunsBridge;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenScgunsBalancePayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Opens and applies the admin Scorched Guns balance menu. Each public method
 * re-validates permission + mod availability itself.
 */
public final class ScgunsBalanceUiService {
    private ScgunsBalanceUiService() {}

    /**
     * Players below permission level 4 are turned away silently. Only a missing mod, an empty gun
     * list or an unreadable gun produce a message.
     */
    public static void open(ServerPlayer player, String selectedGunId, String tab) {
        if (!player.hasPermissions(4)) return;
        if (!ScorchedGunsBridge.isAvailable()) {
            player.sendSystemMessage(Component.literal("Scorched Guns (scguns) is not loaded — balance tool unavailable."));
            return;
        }
        // This runs before listGuns and viewGun on every open, so the list and the stat view read
        // data prepared in this call.
        ScorchedGunsBridge.ensureBaselines(player.getServer());
        List<ScorchedGunsBridge.GunSummary> guns = ScorchedGunsBridge.listGuns(player.getServer());
        if (guns.isEmpty()) {
            player.sendSystemMessage(Component.literal("No Scorched Guns firearms were found in the item registry."));
            return;
        }
        // A null or blank tab becomes "guns". Any value other than "types" falls through to the
        // gun view but is echoed back lowercased, so "Stats" is sent as "stats".
        String tabId = tab != null && !tab.isBlank() ? tab.toLowerCase(Locale.ROOT) : "guns";
        if ("types".equals(tabId)) {
            openTypes(player, guns, selectedGunId);
            return;
        }

        // `requested` is kept separate from the reassigned `selected` because the lambda below
        // needs an effectively final variable. A null, blank or unknown id falls back to the first
        // listed gun.
        String requested = selectedGunId == null ? "" : selectedGunId;
        String selected = requested;
        if (requested.isBlank() || guns.stream().noneMatch(g -> g.id().equals(requested))) {
            selected = guns.getFirst().id();
        }
        ScorchedGunsBridge.GunStatView view = ScorchedGunsBridge.viewGun(player.getServer(), selected);
        // If the stats cannot be read, the player gets an error message and no payload is sent.
        if (view == null) {
            player.sendSystemMessage(Component.literal("Failed to read gun stats for " + selected));
            return;
        }

        ScgunsBalanceData data = ScgunsBalanceData.get(player.getServer());
        List<ClientScreens.ScgunsGunListEntry> list = new ArrayList<>();
        for (ScorchedGunsBridge.GunSummary g : guns) {
            list.add(new ClientScreens.ScgunsGunListEntry(g.id(), g.displayName(), g.ammoId(), g.fireMode(), g.modified()));
        }
        List<ClientScreens.ScgunsStatEntry> stats = new ArrayList<>();
        // One entry is built per ScgunsStat in enum order, and a stat missing from the view reads
        // as 0.0 for both base and effective.
        for (ScgunsStat s : ScgunsStat.values()) {
            stats.add(new ClientScreens.ScgunsStatEntry(
                    s.id(), s.label(), s.group(),
                    view.base().getOrDefault(s, 0.0), view.effective().getOrDefault(s, 0.0),
                    data.globalPercent(s), data.globalFlat(s),
                    s.min(), s.max(), s.step(), s.isIntegerStat()));
        }
        PacketDistributor.sendToPlayer(player, new OpenScgunsBalancePayload(
                tabId,
                selected, view.displayName(), view.ammoId(), view.fireMode(), view.modified(),
                data.applyToAttachments(), data.hasAnyGlobals(), list, stats));
    }

    /**
     * Guns are grouped by normalized fire mode in first-seen order. Modes auto, semi, auto give
     * {auto: 2, semi: 1}, and auto becomes the default selection when the requested type is blank
     * or unknown.
     */
    private static void openTypes(ServerPlayer player, List<ScorchedGunsBridge.GunSummary> guns, String selectedTypeId) {
        ScgunsBalanceData data = ScgunsBalanceData.get(player.getServer());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ScorchedGunsBridge.GunSummary gun : guns) {
            String id = ScgunsBalanceData.normalizeTypeId(gun.fireMode());
            counts.merge(id, 1, Integer::sum);
        }
        if (counts.isEmpty()) {
            player.sendSystemMessage(Component.literal("No fire modes found on registered guns."));
            return;
        }
        String selected = ScgunsBalanceData.normalizeTypeId(selectedTypeId);
        if (selected.isBlank() || !counts.containsKey(selected)) {
            selected = counts.keySet().iterator().next();
        }
        List<ClientScreens.ScgunsGunListEntry> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            list.add(new ClientScreens.ScgunsGunListEntry(
                    entry.getKey(), ScgunsBalanceData.typeLabel(entry.getKey()),
                    entry.getValue() + " guns", entry.getKey(), data.hasTypeOverrides(entry.getKey())));
        }
        List<ClientScreens.ScgunsStatEntry> stats = new ArrayList<>();
        for (ScgunsStat s : ScgunsStat.values()) {
            // Base and effective are fixed at 0.0 because this view edits only the per-type
            // percent and flat offsets for the selected mode.
            stats.add(new ClientScreens.ScgunsStatEntry(
                    s.id(), s.label(), s.group(), 0.0, 0.0,
                    data.typePercent(selected, s), data.typeFlat(selected, s),
                    s.min(), s.max(), s.step(), s.isIntegerStat()));
        }
        // The gun-view payload shape is reused. The type label fills the name slot, the "N guns"
        // text fills the ammo slot, the type id fills the fire-mode slot, and the type-override
        // flag fills the modified slot.
        PacketDistributor.sendToPlayer(player, new OpenScgunsBalancePayload(
                "types",
                selected, ScgunsBalanceData.typeLabel(selected), counts.getOrDefault(selected, 0) + " guns",
                selected, data.hasTypeOverrides(selected),
                data.applyToAttachments(), data.hasAnyTypeOverrides(), list, stats));
    }

    /**
     * The stat is stored, live overrides are reapplied, and the menu reopens on the same gun and
     * tab.
     */
    public static void setGunStat(ServerPlayer player, String gunId, String statId, double value, String tab) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsStat stat = ScgunsStat.fromId(statId);
        ScgunsBalanceData.get(player.getServer()).setGunStat(gunId, stat, value);
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, gunId, tab);
    }

    public static void setGlobal(ServerPlayer player, String statId, double percent, double flat, String tab, String selectedId) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsStat stat = ScgunsStat.fromId(statId);
        ScgunsBalanceData data = ScgunsBalanceData.get(player.getServer());
        // The tab name is matched case-insensitively, so "Types" also targets the per-type values
        // keyed by selectedId. Any other tab writes the global percent and flat.
        if ("types".equalsIgnoreCase(tab)) {
            data.setTypePercent(selectedId, stat, percent);
            data.setTypeFlat(selectedId, stat, flat);
        } else {
            data.setGlobalPercent(stat, percent);
            data.setGlobalFlat(stat, flat);
        }
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, selectedId, tab);
    }

    public static void resetGun(ServerPlayer player, String gunId, String tab) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData.get(player.getServer()).clearGunOverrides(gunId);
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, gunId, tab);
    }

    public static void clearGlobals(ServerPlayer player, String tab, String selectedGunId) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData.get(player.getServer()).clearGlobals();
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, selectedGunId, tab);
    }

    /**
     * The menu reopens with typeId as the selection. On the gun tab that id usually names no gun,
     * so open falls back to the first gun.
     */
    public static void clearType(ServerPlayer player, String typeId, String tab) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData.get(player.getServer()).clearType(typeId);
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, typeId, tab);
    }

    public static void clearAllTypes(ServerPlayer player, String tab, String selectedTypeId) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData.get(player.getServer()).clearAllTypes();
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, selectedTypeId, tab);
    }

    /**
     * Only the flag is stored before the re-render. This method does not call applyLiveOverrides.
     */
    public static void setApplyToAttachments(ServerPlayer player, boolean value, String tab, String selectedGunId) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData.get(player.getServer()).setApplyToAttachments(value);
        open(player, selectedGunId, tab);
    }

    public static void exportDatapack(ServerPlayer player) {
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        // Any exception from the export is caught and its message is shown to the player. No
        // re-render follows, whether the export succeeds or fails.
        try {
            Path out = ScorchedGunsBridge.exportDatapack(player.getServer());
            player.sendSystemMessage(Component.literal(
                    "Exported Scorched Guns balance datapack to: " + out
                            + " — enable it in the world datapacks list /reload when ready."));
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("Datapack export failed: " + e.getMessage()));
        }
    }

    /**
     * A fixed global preset: damage trimmed by 20%, recoil angle and kick
     * raised by 10% and spread by 5%, then a re-render.
     */
    public static void applySoftDamagePreset(ServerPlayer player, String tab, String selectedGunId) {
        // Only these four global percents are overwritten. Existing values for them are replaced,
        // and every other global percent, every flat offset and every per-gun or per-type override
        // stay as they were.
        if (!player.hasPermissions(4) || !ScorchedGunsBridge.isAvailable()) return;
        ScgunsBalanceData data = ScgunsBalanceData.get(player.getServer());
        data.setGlobalPercent(ScgunsStat.DAMAGE, -20.0);
        data.setGlobalPercent(ScgunsStat.RECOIL_ANGLE, 10.0);
        data.setGlobalPercent(ScgunsStat.RECOIL_KICK, 10.0);
        data.setGlobalPercent(ScgunsStat.SPREAD, 5.0);
        ScorchedGunsBridge.applyLiveOverrides(player.getServer());
        open(player, selectedGunId, tab);
    }
}
