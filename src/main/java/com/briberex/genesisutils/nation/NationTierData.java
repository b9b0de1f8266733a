/*
 * Persists each nation's assigned tier as saved data held by the overworld, so assignments survive
 * restarts. get returns the stored instance or creates an empty one, load rebuilds the map from a
 * list of id/tier compounds, and save writes the map back in that shape. Nations with no entry
 * report the default tier.
 */
package com.briberex.genesisutils.nation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists assigned nation tiers.
 */
public class NationTierData extends SavedData {

    private static final String DATA_NAME = "genesisutils_nation_tiers";
    private final Map<UUID, NationTier> tiers = new HashMap<>();

    public static NationTierData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // The overworld's data storage gives one shared instance per server, whichever dimension
        // the caller is in.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationTierData::new, NationTierData::load),
                DATA_NAME
        );
    }

    public static NationTierData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationTierData data = new NationTierData();
        ListTag list = tag.getList("tiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows without a UUID are skipped, and tier strings go through the lenient fromId, so
            // unrecognised names load as FLEDGLING.
            if (!row.hasUUID("id")) {
                continue;
            }
            UUID id = row.getUUID("id");
            data.tiers.put(id, NationTier.fromId(row.getString("tier")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, NationTier> entry : tiers.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("id", entry.getKey());
            // The constant name is written, and fromId maps it back to the same tier on load.
            row.putString("tier", entry.getValue().name());
            list.add(row);
        }
        tag.put("tiers", list);
        return tag;
    }

    public NationTier getTier(UUID nationId) {
        if (nationId == null) {
            return NationTier.defaultTier();
        }
        return tiers.getOrDefault(nationId, NationTier.defaultTier());
    }

    public void setTier(UUID nationId, NationTier tier) {
        if (nationId == null) {
            return;
        }
        // A null tier deletes the entry, so the nation reverts to the default; a null id returns
        // early without marking the data dirty.
        if (tier == null) {
            tiers.remove(nationId);
        } else {
            tiers.put(nationId, tier);
        }
        setDirty();
    }

    public Map<UUID, NationTier> all() {
        // Callers get an immutable snapshot; changes must go through setTier so the data is marked
        // dirty.
        return Map.copyOf(tiers);
    }
}
