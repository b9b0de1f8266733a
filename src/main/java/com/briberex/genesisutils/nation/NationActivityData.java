/*
 * Persists, per nation, the last activity time, the inactivity status and the last admin ping time
 * in the overworld's saved-data storage, so one instance serves the whole server. Three maps are
 * keyed by nation UUID; ACTIVE is stored as absence from the status map, and a missing time reads
 * as 0. Every mutator calls setDirty so the change is written at the next save. save writes one
 * row per tracked nation under "nations", and load reads those rows back.
 */
package com.briberex.genesisutils.nation;

import java.util.HashMap;
import java.util.Locale;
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
 * Tracks last member activity per nation for inactivity enforcement.
 */
public class NationActivityData extends SavedData {

    private static final String DATA_NAME = "genesisutils_nation_activity";

    public enum Status {
        ACTIVE,
        WARNED,
        FROZEN,
        /** Demoted by a demote-only action: not acted on again until activity lifts it. */
        DEMOTED;

        /**
         * Parses case-insensitively; null, blank or unknown names all fall back to ACTIVE instead
         * of failing the load.
         */
        public static Status fromId(String id) {
            if (id == null || id.isBlank()) {
                return ACTIVE;
            }
            try {
                return Status.valueOf(id.trim().toUpperCase(Locale.ROOT));
            } catch (Exception ignored) {
                return ACTIVE;
            }
        }
    }

    private final Map<UUID, Long> lastActiveMs = new HashMap<>();
    private final Map<UUID, Status> status = new HashMap<>();
    private final Map<UUID, Long> lastAdminPingMs = new HashMap<>();

    public static NationActivityData get(MinecraftServer server) {
        // computeIfAbsent builds an empty instance the first time and otherwise reads the stored
        // data through load.
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationActivityData::new, NationActivityData::load),
                DATA_NAME
        );
    }

    public static NationActivityData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationActivityData data = new NationActivityData();
        ListTag list = tag.getList("nations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows without a UUID cannot be keyed and are dropped.
            if (!row.hasUUID("id")) {
                continue;
            }
            UUID id = row.getUUID("id");
            // A status-only row was saved with last 0, so it loads as 0 and runCheck stamps it at
            // its next pass.
            data.lastActiveMs.put(id, row.getLong("last"));
            data.status.put(id, Status.fromId(row.getString("status")));
            // The ping time is optional; when it is absent, lastAdminPingMs reads 0.
            if (row.contains("ping")) {
                data.lastAdminPingMs.put(id, row.getLong("ping"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // First pass: each nation with an activity time; a nation with no status entry is written
        // as ACTIVE.
        for (UUID id : lastActiveMs.keySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("id", id);
            row.putLong("last", lastActiveMs.getOrDefault(id, 0L));
            row.putString("status", status.getOrDefault(id, Status.ACTIVE).name());
            if (lastAdminPingMs.containsKey(id)) {
                row.putLong("ping", lastAdminPingMs.get(id));
            }
            list.add(row);
        }
        // Second pass: nations with a status but no activity time get last 0, so their status
        // survives a reload.
        for (Map.Entry<UUID, Status> e : status.entrySet()) {
            if (lastActiveMs.containsKey(e.getKey())) {
                continue;
            }
            CompoundTag row = new CompoundTag();
            row.putUUID("id", e.getKey());
            row.putLong("last", 0L);
            row.putString("status", e.getValue().name());
            list.add(row);
        }
        tag.put("nations", list);
        return tag;
    }

    public void touch(UUID nationId) {
        if (nationId == null) {
            return;
        }
        lastActiveMs.put(nationId, System.currentTimeMillis());
        Status cur = status.getOrDefault(nationId, Status.ACTIVE);
        // Activity lifts a warning or a demotion but not a freeze. Unfreezing needs setStatus.
        if (cur == Status.WARNED || cur == Status.DEMOTED) {
            status.put(nationId, Status.ACTIVE);
        }
        setDirty();
    }

    public long lastActiveMs(UUID nationId) {
        return lastActiveMs.getOrDefault(nationId, 0L);
    }

    public Status statusOf(UUID nationId) {
        return status.getOrDefault(nationId, Status.ACTIVE);
    }

    public boolean isFrozen(UUID nationId) {
        return statusOf(nationId) == Status.FROZEN;
    }

    public void setStatus(UUID nationId, Status value) {
        if (nationId == null) {
            return;
        }
        // ACTIVE is stored by removal, so statusOf's default keeps reading it as ACTIVE and the
        // saved rows stay small.
        if (value == null || value == Status.ACTIVE) {
            status.remove(nationId);
        } else {
            status.put(nationId, value);
        }
        setDirty();
    }

    public void markAdminPinged(UUID nationId) {
        if (nationId == null) {
            return;
        }
        lastAdminPingMs.put(nationId, System.currentTimeMillis());
        setDirty();
    }

    public long lastAdminPingMs(UUID nationId) {
        return lastAdminPingMs.getOrDefault(nationId, 0L);
    }

    public Map<UUID, Long> allLastActive() {
        // Returns an immutable snapshot; later touches do not show up in it.
        return Map.copyOf(lastActiveMs);
    }
}
