/*
 * Keeps structure records keyed by their id in one saved-data store and writes them to disk as a
 * list of compound tags. Callers obtain the store through the static get, which loads it from the
 * overworld's data storage or creates an empty one. Each method that changes a record through this
 * class calls setDirty so the next world save writes it out; a caller that edits a record directly
 * must call markDirty itself. Removal does not delete an entry: it marks the record DESTROYED and
 * reports the change to the map markers and the Discord notifier.
 */
package com.briberex.genesisutils.data;

import com.briberex.genesisutils.compat.squaremap.SquaremapStructureMarkers;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class GenesisSavedData extends SavedData {
    private static final String DATA_NAME = "genesisutils_structures";
    private final Map<UUID, StructureRecord> structures = new HashMap<>();

    /**
     * Always resolves through the overworld, so every dimension shares this single store.
     */
    public static GenesisSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GenesisSavedData::new, GenesisSavedData::load),
                DATA_NAME
        );
    }

    public static GenesisSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GenesisSavedData data = new GenesisSavedData();
        // Entries of any type other than a compound tag are skipped; a missing key yields an
        // empty list and an empty store.
        ListTag list = tag.getList("structures", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            StructureRecord record = StructureRecord.load(list.getCompound(i), registries);
            // A duplicate id in the list replaces the earlier entry, so the last one wins.
            data.structures.put(record.getId(), record);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Records are written in HashMap iteration order, which is not stable between saves.
        for (StructureRecord record : structures.values()) {
            list.add(record.save(registries));
        }
        tag.put("structures", list);
        return tag;
    }

    public void put(StructureRecord record) {
        structures.put(record.getId(), record);
        setDirty();
    }

    public Optional<StructureRecord> get(UUID id) {
        return Optional.ofNullable(structures.get(id));
    }

    /**
     * Returns a live view backed by the map, not a copy.
     */
    public Collection<StructureRecord> all() {
        return structures.values();
    }

    /**
     * Builds a new mutable list on each call and leaves out DESTROYED records, which all() still
     * returns.
     */
    public List<StructureRecord> forNation(UUID nationId) {
        return structures.values().stream()
                .filter(r -> r.getNationId().equals(nationId))
                .filter(r -> r.getStatus() != StructureStatus.DESTROYED)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public List<StructureRecord> pendingForNation(UUID nationId) {
        // Starts from forNation, so DESTROYED records are already excluded before PENDING is
        // picked.
        return forNation(nationId).stream()
                .filter(r -> r.getStatus() == StructureStatus.PENDING)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Only nations with at least one PENDING record get a key; there is no zero entry. For
     * example, two pending records for nation A and one for B give {A=2, B=1}.
     */
    public Map<UUID, Integer> pendingCountsByNation() {
        Map<UUID, Integer> counts = new HashMap<>();
        for (StructureRecord record : structures.values()) {
            if (record.getStatus() == StructureStatus.PENDING) {
                counts.merge(record.getNationId(), 1, Integer::sum);
            }
        }
        return counts;
    }

    public void remove(UUID id) {
        StructureRecord record = structures.get(id);
        // An unknown id does nothing and sends no notification.
        if (record == null) return;
        // The record stays in the map with status DESTROYED, so all() still returns it but
        // forNation does not.
        record.setStatus(StructureStatus.DESTROYED);
        setDirty();
        SquaremapStructureMarkers.onStructureChanged(record);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        DiscordAdminNotifier.structureStatusChanged(server, record, StructureStatus.DESTROYED, null);
    }

    public boolean setStatus(UUID id, StructureStatus newStatus) {
        StructureRecord record = structures.get(id);
        // Returns false for an unknown id so the caller can report it. Unlike remove, this sends
        // no Discord notification.
        if (record == null) return false;
        record.setStatus(newStatus);
        setDirty();
        SquaremapStructureMarkers.onStructureChanged(record);
        return true;
    }

    /**
     * Call after mutating a StructureRecord in-place (e.g. via
     * Optional through {@link #get(UUID)}) so the data gets
     * flushed to disk on the next save.
     */
    public void markDirty() {
        setDirty();
    }
}
