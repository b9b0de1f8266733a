/*
 * Stores server-wide gun balance settings as saved data on the overworld and computes a gun's
 * effective stat from them. A stat's base comes from a per-gun override, else a captured per-gun
 * baseline, else the live value the caller passes; it is then scaled by the sum of a global
 * percentage and a percentage for the gun's fire mode, and the global and fire-mode flat amounts
 * are added. Fire mode names are normalized into map keys on every read and write, and every
 * setter marks the data dirty so the game writes it through save, which load reads back.
 */
package com.briberex.genesisutils.compat.scguns;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ScgunsBalanceData extends SavedData {
    private static final String DATA_NAME = "genesisutils_scguns_balance";

    /**
     * Per-gun stat maps keyed by gun id: baselines hold captured values, gunOverrides hold values
     * set by hand, and overrides win in baseValue.
     */
    private final Map<String, Map<ScgunsStat, Double>> baselines = new LinkedHashMap<>();
    private final Map<String, Map<ScgunsStat, Double>> gunOverrides = new LinkedHashMap<>();
    /**
     * Both global maps hold an entry for every stat, seeded with 0 by the constructor and reset to
     * 0 by clearGlobals.
     */
    private final Map<ScgunsStat, Double> globalPercent = new EnumMap<>(ScgunsStat.class);
    private final Map<ScgunsStat, Double> globalFlat = new EnumMap<>(ScgunsStat.class);
    /** Balance knobs keyed by normalized fire mode id (e.g. {@code "automatic"}, {@code "sniper"}). */
    private final Map<String, Map<ScgunsStat, Double>> typePercent = new LinkedHashMap<>();
    private final Map<String, Map<ScgunsStat, Double>> typeFlat = new LinkedHashMap<>();
    /**
     * Defaults to true, and load keeps true when the saved tag lacks the key.
     */
    private boolean applyToAttachments = true;

    public ScgunsBalanceData() {
        for (ScgunsStat stat : ScgunsStat.values()) {
            globalPercent.put(stat, 0.0);
            globalFlat.put(stat, 0.0);
        }
    }

    /**
     * Returns the overworld's instance stored under DATA_NAME, built by load from saved data or by
     * the constructor when none exists, so callers on one server share one object.
     */
    public static ScgunsBalanceData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ScgunsBalanceData::new, ScgunsBalanceData::load),
                DATA_NAME);
    }

    public static ScgunsBalanceData load(CompoundTag tag, HolderLookup.Provider registries) {
        ScgunsBalanceData data = new ScgunsBalanceData();
        // getBoolean yields false for a missing key, so the contains check below restores the true
        // default for saves written without it.
        data.applyToAttachments = tag.getBoolean("ApplyToAttachments");
        if (!tag.contains("ApplyToAttachments")) {
            data.applyToAttachments = true;
        }

        readGunMap(tag.getList("Baselines", Tag.TAG_COMPOUND), data.baselines);
        readGunMap(tag.getList("Overrides", Tag.TAG_COMPOUND), data.gunOverrides);
        readGlobalMap(tag.getCompound("GlobalPercent"), data.globalPercent);
        readGlobalMap(tag.getCompound("GlobalFlat"), data.globalFlat);
        readTypeMap(tag.getList("TypePercent", Tag.TAG_COMPOUND), data.typePercent);
        readTypeMap(tag.getList("TypeFlat", Tag.TAG_COMPOUND), data.typeFlat);
        return data;
    }

    private static void readTypeMap(ListTag list, Map<String, Map<ScgunsStat, Double>> target) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Ids are normalized again on load, so the keys match what typePercent and typeFlat
            // look up.
            String id = normalizeTypeId(entry.getString("Id"));
            if (id.isBlank()) continue;
            Map<ScgunsStat, Double> stats = new EnumMap<>(ScgunsStat.class);
            CompoundTag values = entry.getCompound("Stats");
            for (String key : values.getAllKeys()) {
                // Every key under Stats becomes an entry, mapped through ScgunsStat.fromId.
                stats.put(ScgunsStat.fromId(key), values.getDouble(key));
            }
            target.put(id, stats);
        }
    }

    private static void readGunMap(ListTag list, Map<String, Map<ScgunsStat, Double>> target) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String id = entry.getString("Id");
            if (id.isBlank()) {
                continue;
            }
            Map<ScgunsStat, Double> stats = new EnumMap<>(ScgunsStat.class);
            CompoundTag values = entry.getCompound("Stats");
            for (String key : values.getAllKeys()) {
                stats.put(ScgunsStat.fromId(key), values.getDouble(key));
            }
            target.put(id, stats);
        }
    }

    private static void readGlobalMap(CompoundTag tag, Map<ScgunsStat, Double> target) {
        for (ScgunsStat stat : ScgunsStat.values()) {
            // Only ids of known stats are read; stats absent from the tag keep the 0 set by the
            // constructor.
            if (tag.contains(stat.id())) {
                target.put(stat, tag.getDouble(stat.id()));
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each map is written under its own key, matching the names load reads.
        tag.putBoolean("ApplyToAttachments", applyToAttachments);
        tag.put("Baselines", writeGunMap(baselines));
        tag.put("Overrides", writeGunMap(gunOverrides));
        tag.put("GlobalPercent", writeGlobalMap(globalPercent));
        tag.put("GlobalFlat", writeGlobalMap(globalFlat));
        tag.put("TypePercent", writeTypeMap(typePercent));
        tag.put("TypeFlat", writeTypeMap(typeFlat));
        return tag;
    }

    private static ListTag writeTypeMap(Map<String, Map<ScgunsStat, Double>> source) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<ScgunsStat, Double>> entry : source.entrySet()) {
            CompoundTag typeTag = new CompoundTag();
            typeTag.putString("Id", entry.getKey());
            CompoundTag stats = new CompoundTag();
            for (Map.Entry<ScgunsStat, Double> stat : entry.getValue().entrySet()) {
                // Zero values are dropped since a missing entry reads back as 0, and a fire mode
                // with no non-zero entries is left out entirely.
                if (stat.getValue() == null || stat.getValue() == 0.0) continue;
                stats.putDouble(stat.getKey().id(), stat.getValue());
            }
            if (stats.isEmpty()) continue;
            typeTag.put("Stats", stats);
            list.add(typeTag);
        }
        return list;
    }

    /** Normalize a fire mode name to a stable map key. */
    public static String normalizeTypeId(String fireMode) {
        if (fireMode == null || fireMode.isBlank()) {
            return "unknown";
        }
        // Example: " Full Auto" becomes "full_auto"; hyphens are kept, which is why typeLabel also
        // lists hyphenated spellings.
        return fireMode.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** UI label for a fire mode (e.g. {@code AUTOMATIC} → "Automatic"). */
    public static String typeLabel(String fireMode) {
        String id = normalizeTypeId(fireMode);
        // Known spellings map to fixed labels; anything else is title-cased by the default branch.
        return switch (id) {
            case "automatic", "auto", "full_auto", "full-auto" -> "Automatic";
            case "burst" -> "Burst";
            case "semi_automatic", "semi", "semi-automatic" -> "Semi auto";
            case "bolt_action", "bolt", "bolt-action" -> "Bolt action";
            case "pump_action", "pump", "pump-action" -> "Pump action";
            case "lever_action", "lever", "lever-action" -> "Lever action";
            case "single_shot", "single", "single-shot" -> "Single shot";
            case "sniper" -> "Sniper";
            case "unknown" -> "Unknown";
            default -> {
                // Splits on runs of underscores and hyphens and capitalizes each part, so
                // "gatling_spin" gives "Gatling Spin".
                String[] parts = id.split("[_\\-]+");
                StringBuilder sb = new StringBuilder();
                for (String part : parts) {
                    if (part.isBlank()) continue;
                    if (!sb.isEmpty()) sb.append(' ');
                    sb.append(Character.toUpperCase(part.charAt(0)));
                    if (part.length() > 1) sb.append(part.substring(1));
                }
                // If no non-blank part remains, the normalized id is shown as is.
                yield sb.isEmpty() ? id : sb.toString();
            }
        };
    }

    private static ListTag writeGunMap(Map<String, Map<ScgunsStat, Double>> source) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<ScgunsStat, Double>> entry : source.entrySet()) {
            CompoundTag gunTag = new CompoundTag();
            gunTag.putString("Id", entry.getKey());
            CompoundTag stats = new CompoundTag();
            for (Map.Entry<ScgunsStat, Double> stat : entry.getValue().entrySet()) {
                // Unlike the type and global writers, per-gun maps are written with every entry,
                // zeros included, so a zero override or baseline survives a reload.
                stats.putDouble(stat.getKey().id(), stat.getValue());
            }
            gunTag.put("Stats", stats);
            list.add(gunTag);
        }
        return list;
    }

    private static CompoundTag writeGlobalMap(Map<ScgunsStat, Double> source) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ScgunsStat, Double> entry : source.entrySet()) {
            // Zeros can be skipped because readGlobalMap leaves a missing stat at 0.
            if (entry.getValue() == null || entry.getValue() == 0.0) {
                continue;
            }
            tag.putDouble(entry.getKey().id(), entry.getValue());
        }
        return tag;
    }

    public boolean applyToAttachments() {
        return applyToAttachments;
    }

    public void setApplyToAttachments(boolean value) {
        this.applyToAttachments = value;
        setDirty();
    }

    public Map<ScgunsStat, Double> baseline(String gunId) {
        // A gun with no captured baseline gets an empty immutable map.
        return baselines.getOrDefault(gunId, Map.of());
    }

    public void putBaseline(String gunId, Map<ScgunsStat, Double> stats) {
        // The stats are copied into a new EnumMap, so later changes to the caller's map do not
        // reach the stored baseline.
        Map<ScgunsStat, Double> copy = new EnumMap<>(ScgunsStat.class);
        copy.putAll(stats);
        baselines.put(gunId, copy);
        setDirty();
    }

    public void clearBaselines() {
        baselines.clear();
        setDirty();
    }

    public Map<ScgunsStat, Double> overrides(String gunId) {
        return gunOverrides.getOrDefault(gunId, Map.of());
    }

    public boolean hasOverrides(String gunId) {
        Map<ScgunsStat, Double> map = gunOverrides.get(gunId);
        return map != null && !map.isEmpty();
    }

    public void setGunStat(String gunId, ScgunsStat stat, double value) {
        Map<ScgunsStat, Double> map = gunOverrides.computeIfAbsent(gunId, id -> new EnumMap<>(ScgunsStat.class));
        // Stored after stat.clamp, not as passed in.
        map.put(stat, stat.clamp(value));
        setDirty();
    }

    public void clearGunOverrides(String gunId) {
        gunOverrides.remove(gunId);
        setDirty();
    }

    public double globalPercent(ScgunsStat stat) {
        return globalPercent.getOrDefault(stat, 0.0);
    }

    public double globalFlat(ScgunsStat stat) {
        return globalFlat.getOrDefault(stat, 0.0);
    }

    public void setGlobalPercent(ScgunsStat stat, double value) {
        // Percentages are held to -90..200, so the global part alone scales a base by a factor
        // between 0.1 and 3.0.
        globalPercent.put(stat, Math.max(-90.0, Math.min(200.0, value)));
        setDirty();
    }

    public void setGlobalFlat(ScgunsStat stat, double value) {
        // Flat amounts have no clamp.
        globalFlat.put(stat, value);
        setDirty();
    }

    public void clearGlobals() {
        for (ScgunsStat stat : ScgunsStat.values()) {
            // Reset to 0 rather than removed, so both maps keep an entry for every stat.
            globalPercent.put(stat, 0.0);
            globalFlat.put(stat, 0.0);
        }
        setDirty();
    }

    public boolean hasAnyGlobals() {
        for (ScgunsStat stat : ScgunsStat.values()) {
            if (globalPercent(stat) != 0.0 || globalFlat(stat) != 0.0) {
                return true;
            }
        }
        return false;
    }

    public Map<String, Map<ScgunsStat, Double>> allOverrides() {
        // A read-only view of the live map, so it reflects later changes; the inner maps are not
        // wrapped.
        return Collections.unmodifiableMap(gunOverrides);
    }

    /**
     * Baseline stat for a gun before balance percentages and flats.
     * Priority: explicit per-gun override, captured baseline, then live gun instance.
     */
    public double baseValue(String gunId, ScgunsStat stat, double liveFallback) {
        // Example: with an override of 5 and a baseline of 7 for a stat, 5 is used; without the
        // override 7 is used; with neither, liveFallback is returned.
        Map<ScgunsStat, Double> override = gunOverrides.get(gunId);
        if (override != null && override.containsKey(stat)) {
            return override.get(stat);
        }
        Map<ScgunsStat, Double> baseline = baselines.get(gunId);
        if (baseline != null && baseline.containsKey(stat)) {
            return baseline.get(stat);
        }
        return liveFallback;
    }

    /**
     * Effective stat: base value scaled by global and per-type percentages, plus global and per-type flats.
     * {@code fireMode} is normalized with {@link #normalizeTypeId(String)}; blank maps to {@code "unknown"}.
     */
    public double effectiveValue(String gunId, String fireMode, ScgunsStat stat, double liveFallback) {
        double base = baseValue(gunId, stat, liveFallback);
        double pct = globalPercent(stat) + typePercent(fireMode, stat);
        double flat = globalFlat(stat) + typeFlat(fireMode, stat);
        // Example: base 10, global +20% and fire mode -10% give pct 10, and flats of 1 and 0 give
        // 1, so the result is 10 * 1.1 + 1 = 12.
        return base * (1.0 + pct / 100.0) + flat;
    }

    /** Overload without a fire mode; applies the {@code "unknown"} type's overrides. */
    @Deprecated
    public double effectiveValue(String gunId, ScgunsStat stat, double liveFallback) {
        // The empty string normalizes to "unknown", so this reads that type's settings.
        return effectiveValue(gunId, "", stat, liveFallback);
    }

    public double typePercent(String fireMode, ScgunsStat stat) {
        // Normalizing here lets callers pass raw fire mode names such as "AUTOMATIC".
        Map<ScgunsStat, Double> map = typePercent.get(normalizeTypeId(fireMode));
        return map == null ? 0.0 : map.getOrDefault(stat, 0.0);
    }

    public double typeFlat(String fireMode, ScgunsStat stat) {
        Map<ScgunsStat, Double> map = typeFlat.get(normalizeTypeId(fireMode));
        return map == null ? 0.0 : map.getOrDefault(stat, 0.0);
    }

    public void setTypePercent(String fireMode, ScgunsStat stat, double value) {
        String id = normalizeTypeId(fireMode);
        Map<ScgunsStat, Double> map = typePercent.computeIfAbsent(id, k -> new EnumMap<>(ScgunsStat.class));
        // Same -90..200 clamp as the global percentage.
        map.put(stat, Math.max(-90.0, Math.min(200.0, value)));
        setDirty();
    }

    public void setTypeFlat(String fireMode, ScgunsStat stat, double value) {
        String id = normalizeTypeId(fireMode);
        Map<ScgunsStat, Double> map = typeFlat.computeIfAbsent(id, k -> new EnumMap<>(ScgunsStat.class));
        map.put(stat, value);
        setDirty();
    }

    public void clearType(String fireMode) {
        String id = normalizeTypeId(fireMode);
        // Removes both the percentage and the flat settings for the fire mode.
        typePercent.remove(id);
        typeFlat.remove(id);
        setDirty();
    }

    public void clearAllTypes() {
        typePercent.clear();
        typeFlat.clear();
        setDirty();
    }

    public boolean hasTypeOverrides(String fireMode) {
        String id = normalizeTypeId(fireMode);
        // A type counts only if it has a non-zero entry, so a type holding only zeros reports
        // false.
        return hasNonZero(typePercent.get(id)) || hasNonZero(typeFlat.get(id));
    }

    public boolean hasAnyTypeOverrides() {
        for (Map<ScgunsStat, Double> map : typePercent.values()) {
            if (hasNonZero(map)) {
                return true;
            }
        }
        for (Map<ScgunsStat, Double> map : typeFlat.values()) {
            if (hasNonZero(map)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty and all-zero maps all count as having no override.
     */
    private static boolean hasNonZero(Map<ScgunsStat, Double> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        for (Double v : map.values()) {
            if (v != null && v != 0.0) {
                return true;
            }
        }
        return false;
    }

    public Map<String, Map<ScgunsStat, Double>> snapshotTypePercent() {
        Map<String, Map<ScgunsStat, Double>> copy = new LinkedHashMap<>();
        // Inner maps are copied into new HashMaps, so callers can change the snapshot without
        // touching stored settings.
        typePercent.forEach((k, v) -> copy.put(k, new HashMap<>(v)));
        return copy;
    }

    public Map<String, Map<ScgunsStat, Double>> snapshotTypeFlat() {
        Map<String, Map<ScgunsStat, Double>> copy = new LinkedHashMap<>();
        typeFlat.forEach((k, v) -> copy.put(k, new HashMap<>(v)));
        return copy;
    }

    public Map<ScgunsStat, Double> snapshotGlobalsPercent() {
        // Copies of the full global map, zero entries included.
        return new HashMap<>(globalPercent);
    }

    public Map<ScgunsStat, Double> snapshotGlobalsFlat() {
        return new HashMap<>(globalFlat);
    }
}
