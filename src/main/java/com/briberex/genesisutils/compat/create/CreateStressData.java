/*
 * Keeps per-category override values for Create stress impact, stress capacity and RPM in the
 * overworld's saved-data storage, so they survive restarts. get fetches or creates the one shared
 * instance. load rebuilds the three maps from the Impacts, Capacities and Rpms compound tags, and
 * save writes them back in the same layout. The public map views are read-only, so every change
 * goes through the setters and clear methods, which mark the data dirty so the game writes it out
 * on its next save.
 */
package com.briberex.genesisutils.compat.create;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted Create machine stress overrides.
 *
 * <p>{@code impactOverrides}, {@code capacityOverrides} and {@code rpmOverrides} map stress
 * category IDs to overridden values. If a category is absent, its Create default is active.
 */
public class CreateStressData extends SavedData {

    /**
     * Storage key for this data; changing it leaves previously saved overrides under the old key,
     * where they are no longer read.
     */
    private static final String DATA_NAME = "genesisutils_create_stress";

    /**
     * LinkedHashMap keeps insertion order, so saved tags and the read-only views list categories
     * in the order they were first set.
     */
    private final Map<String, Double> impactOverrides = new LinkedHashMap<>();
    private final Map<String, Double> capacityOverrides = new LinkedHashMap<>();
    private final Map<String, Integer> rpmOverrides = new LinkedHashMap<>();

    /**
     * Always resolves through the overworld, so every dimension shares one instance;
     * computeIfAbsent calls load when saved data exists, otherwise the no-argument constructor.
     */
    public static CreateStressData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(CreateStressData::new, CreateStressData::load),
                DATA_NAME
        );
    }

    /**
     * An absent section comes back from getCompound as an empty compound, so it yields an empty
     * map; loaded values are taken as stored, without clamping.
     */
    public static CreateStressData load(CompoundTag tag, HolderLookup.Provider registries) {
        CreateStressData data = new CreateStressData();
        readDoubles(tag.getCompound("Impacts"), data.impactOverrides);
        readDoubles(tag.getCompound("Capacities"), data.capacityOverrides);
        CompoundTag rpms = tag.getCompound("Rpms");
        for (String key : rpms.getAllKeys()) {
            data.rpmOverrides.put(key, rpms.getInt(key));
        }
        return data;
    }

    private static void readDoubles(CompoundTag tag, Map<String, Double> target) {
        for (String key : tag.getAllKeys()) {
            target.put(key, tag.getDouble(key));
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Impacts", writeDoubles(impactOverrides));
        tag.put("Capacities", writeDoubles(capacityOverrides));
        CompoundTag rpms = new CompoundTag();
        for (Map.Entry<String, Integer> e : rpmOverrides.entrySet()) {
            rpms.putInt(e.getKey(), e.getValue());
        }
        tag.put("Rpms", rpms);
        return tag;
    }

    private static CompoundTag writeDoubles(Map<String, Double> source) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Double> e : source.entrySet()) {
            tag.putDouble(e.getKey(), e.getValue());
        }
        return tag;
    }

    public Map<String, Double> impactOverrides() {
        return Collections.unmodifiableMap(impactOverrides);
    }

    public Map<String, Double> capacityOverrides() {
        return Collections.unmodifiableMap(capacityOverrides);
    }

    public Map<String, Integer> rpmOverrides() {
        return Collections.unmodifiableMap(rpmOverrides);
    }

    /**
     * Null means no override, so the Create default applies for that category.
     */
    public Double impactOverride(String category) {
        return impactOverrides.get(category);
    }

    public Double capacityOverride(String category) {
        return capacityOverrides.get(category);
    }

    public Integer rpmOverride(String category) {
        return rpmOverrides.get(category);
    }

    public void setImpact(String category, double value) {
        // Clamped before storing, so the map only ever holds values from 0 to 1,000,000 set
        // through this path.
        impactOverrides.put(category, clamp(value));
        setDirty();
    }

    public void setCapacity(String category, double value) {
        capacityOverrides.put(category, clamp(value));
        setDirty();
    }

    public void setRpm(String category, int value) {
        // Negative RPM is stored as 0, and there is no upper bound.
        rpmOverrides.put(category, Math.max(0, value));
        setDirty();
    }

    public void clearImpact(String category) {
        // setDirty runs even when the category had no override.
        impactOverrides.remove(category);
        setDirty();
    }

    public void clearCapacity(String category) {
        capacityOverrides.remove(category);
        setDirty();
    }

    public void clearRpm(String category) {
        rpmOverrides.remove(category);
        setDirty();
    }

    public void clearAll() {
        impactOverrides.clear();
        capacityOverrides.clear();
        rpmOverrides.clear();
        setDirty();
    }

    /**
     * NaN and infinities become 0, and other values are limited to 0..1,000,000; for example, -5
     * becomes 0 and 2,500,000 becomes 1,000,000.
     */
    private static double clamp(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0;
        return Math.max(0, Math.min(1_000_000, value));
    }
}
