/*
 * Keeps each player's preferred transport for deliveries and for pickups as world saved data.
 * get(server) fetches or creates the single instance in the overworld's data storage, so every
 * dimension reads the same map. Players with no entry see the ANY/ANY default without an entry
 * being created; set() stores normalised values and marks the data dirty so the game writes it on
 * its next save, through save() and later load().
 */
package com.briberex.genesisutils.delivery;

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

public class PlayerDeliveryPrefsData extends SavedData {
    private static final String DATA_NAME = "genesisutils_delivery_prefs";

    /**
     * Keyed by player UUID; holds only players who have been set explicitly.
     */
    private final Map<UUID, Prefs> prefs = new HashMap<>();

    public record Prefs(PlayerTransportPreference delivery, PlayerTransportPreference pickup) {
        public static final Prefs DEFAULT = new Prefs(PlayerTransportPreference.ANY, PlayerTransportPreference.ANY);
    }

    /**
     * Created empty on first use and loaded from the stored file otherwise; the data name must
     * stay the same or earlier saves are no longer found.
     */
    public static PlayerDeliveryPrefsData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerDeliveryPrefsData::new, PlayerDeliveryPrefsData::load),
                DATA_NAME);
    }

    /**
     * Rows without a UUID are skipped; unknown or blank preference strings become ANY through
     * fromId, and a repeated UUID keeps the last row read.
     */
    public static PlayerDeliveryPrefsData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerDeliveryPrefsData data = new PlayerDeliveryPrefsData();
        ListTag list = tag.getList("prefs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.hasUUID("id")) {
                continue;
            }
            UUID id = entry.getUUID("id");
            data.prefs.put(id, new Prefs(
                    PlayerTransportPreference.fromId(entry.getString("delivery")),
                    PlayerTransportPreference.fromId(entry.getString("pickup"))));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Prefs> entry : prefs.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("id", entry.getKey());
            row.putString("delivery", entry.getValue().delivery().name());
            row.putString("pickup", entry.getValue().pickup().name());
            list.add(row);
        }
        tag.put("prefs", list);
        return tag;
    }

    /**
     * Falls back to the shared default instead of inserting, so lookups never mark the data dirty.
     */
    public Prefs get(UUID playerId) {
        return prefs.getOrDefault(playerId, Prefs.DEFAULT);
    }

    public PlayerTransportPreference deliveryPref(UUID playerId) {
        return get(playerId).delivery();
    }

    public PlayerTransportPreference pickupPref(UUID playerId) {
        return get(playerId).pickup();
    }

    /**
     * Null arguments become ANY; the entry is stored even when both are ANY.
     */
    public void set(UUID playerId, PlayerTransportPreference delivery, PlayerTransportPreference pickup) {
        prefs.put(playerId, new Prefs(
                delivery == null ? PlayerTransportPreference.ANY : delivery,
                pickup == null ? PlayerTransportPreference.ANY : pickup));
        setDirty();
    }
}
