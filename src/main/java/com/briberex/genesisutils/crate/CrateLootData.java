/*
 * Stores one ordered list of loot entries per crate tier as saved data in the overworld, so there
 * is one instance for the whole server. The constructor gives every tier its own list, so
 * pools.get never returns null for a known tier. The mutators addEntry, setPool and removeEntry
 * call setDirty so the data is written on the next save. On disk, each tier's list is an NBT list
 * stored under the tier's name.
 */
package com.briberex.genesisutils.crate;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent per-tier loot pools (server overworld data storage). */
public class CrateLootData extends SavedData {
    private static final String DATA_NAME = "genesisutils_crate_loot";

    private final Map<CrateTier, List<CrateLootEntry>> pools = new EnumMap<>(CrateTier.class);

    public CrateLootData() {
        for (CrateTier tier : CrateTier.values()) {
            pools.put(tier, new ArrayList<>());
        }
    }

    /**
     * Always uses the overworld's storage, so every dimension shares the same pools.
     * computeIfAbsent loads the stored data, or creates it empty if none exists.
     */
    public static CrateLootData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
            new Factory<>(CrateLootData::new, CrateLootData::load),
            DATA_NAME
        );
    }

    public static CrateLootData load(CompoundTag tag, HolderLookup.Provider registries) {
        CrateLootData data = new CrateLootData();
        for (CrateTier tier : CrateTier.values()) {
            // A missing key yields an empty list, so a tier with no saved entries loads with an
            // empty pool.
            ListTag list = tag.getList(tier.name(), Tag.TAG_COMPOUND);
            List<CrateLootEntry> entries = data.pools.get(tier);
            for (int i = 0; i < list.size(); i++) {
                // Entries that CrateLootEntry.load rejects, such as an unparseable or empty item,
                // are dropped.
                CrateLootEntry.load(list.getCompound(i), registries).ifPresent(entries::add);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (CrateTier tier : CrateTier.values()) {
            ListTag list = new ListTag();
            for (CrateLootEntry entry : pools.get(tier)) {
                // Empty stacks are left out of the save.
                if (!entry.stack().isEmpty()) {
                    list.add(entry.save(registries));
                }
            }
            tag.put(tier.name(), list);
        }
        return tag;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made through it do not mark the data
     * dirty.
     */
    public List<CrateLootEntry> pool(CrateTier tier) {
        return pools.get(tier);
    }

    /**
     * Copies each stack into a new entry, so callers can change the result without touching the
     * stored pool.
     */
    public List<CrateLootEntry> copyPool(CrateTier tier) {
        List<CrateLootEntry> copy = new ArrayList<>();
        for (CrateLootEntry e : pools.get(tier)) {
            copy.add(new CrateLootEntry(e.stack().copy(), e.weight()));
        }
        return copy;
    }

    public void setPool(CrateTier tier, List<CrateLootEntry> entries) {
        List<CrateLootEntry> target = pools.get(tier);
        // The pool is cleared first, so a null list leaves the tier empty. Null entries and empty
        // stacks are skipped.
        target.clear();
        if (entries != null) {
            for (CrateLootEntry e : entries) {
                if (e != null && !e.stack().isEmpty()) {
                    // The CrateLootEntry constructor clamps the weight to at least 1.
                    target.add(new CrateLootEntry(e.stack().copy(), e.weight()));
                }
            }
        }
        setDirty();
    }

    public void addEntry(CrateTier tier, ItemStack stack, int weight) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        pools.get(tier).add(new CrateLootEntry(stack.copy(), weight));
        setDirty();
    }

    public void removeEntry(CrateTier tier, int index) {
        List<CrateLootEntry> list = pools.get(tier);
        // An out-of-range index changes nothing and does not call setDirty.
        if (index < 0 || index >= list.size()) {
            return;
        }
        list.remove(index);
        setDirty();
    }

    /**
     * Every stored weight is at least 1, so the total is 0 only when the pool is empty.
     */
    public int totalWeight(CrateTier tier) {
        return pools.get(tier).stream().mapToInt(CrateLootEntry::weight).sum();
    }

    public double percent(CrateTier tier, int index) {
        List<CrateLootEntry> list = pools.get(tier);
        if (index < 0 || index >= list.size()) {
            return 0;
        }
        int total = totalWeight(tier);
        if (total <= 0) {
            return 0;
        }
        // Example: weights 50, 50 and 100 give a total of 200, so index 2 returns 50.0.
        return (100.0 * list.get(index).weight()) / total;
    }
}
