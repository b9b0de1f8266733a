/*
 * Stores directional nation-to-nation hostile and friendly marks in the overworld's saved-data
 * storage, with each map keyed by the marking nation's UUID. get loads the saved instance or
 * creates an empty one, load and readMap rebuild both maps from the "Hostile" and "Friendly"
 * compound tags, and save and writeMap write them back as lists of UUID strings. The add methods
 * move a target out of the opposite set, and every mutator drops sets that become empty. Each
 * mutator calls setDirty only when a mark actually changed, so the world saves only real edits.
 */
package com.briberex.genesisutils.nation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-saved nation diplomacy overrides for nametags:
 * hostile and friendly marks from one nation toward another.
 *
 * <p>Marks are directional: each nation keeps its own hostile and friendly sets.
 */
public class NationStanceData extends SavedData {
    /**
     * Key the data storage files this instance under; marks saved under a different name would not
     * be found, and get would start from an empty instance.
     */
    private static final String DATA_NAME = "genesisutils_nation_stances";

    /** hostile[A] = nations A has marked hostile. */
    private final Map<UUID, Set<UUID>> hostile = new HashMap<>();
    /** friendly[A] = nations A has marked friendly. */
    private final Map<UUID, Set<UUID>> friendly = new HashMap<>();

    /**
     * Always reads from the overworld, so all dimensions share one set of marks; computeIfAbsent
     * calls the constructor when nothing is saved, otherwise load.
     */
    public static NationStanceData get(MinecraftServer server) {
        ServerLevel level = server.overworld();
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<NationStanceData>(NationStanceData::new, NationStanceData::load),
                DATA_NAME
        );
    }

    public static NationStanceData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationStanceData data = new NationStanceData();
        data.readMap(tag.getCompound("Hostile"), data.hostile);
        data.readMap(tag.getCompound("Friendly"), data.friendly);
        return data;
    }

    /**
     * A key that is not a UUID skips that nation's whole entry, while a bad list element skips
     * only that one target; a valid key with an empty list still leaves an empty set in the map,
     * unlike the mutators.
     */
    private void readMap(CompoundTag nodes, Map<UUID, Set<UUID>> target) {
        for (String key : nodes.getAllKeys()) {
            try {
                UUID from = UUID.fromString(key);
                Set<UUID> set = target.computeIfAbsent(from, k -> new LinkedHashSet<>());
                ListTag list = nodes.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    try {
                        set.add(UUID.fromString(list.getString(i)));
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Hostile", writeMap(hostile));
        tag.put("Friendly", writeMap(friendly));
        return tag;
    }

    /**
     * Each marking nation becomes one key whose list holds its targets in set insertion order;
     * writing the opposite of readMap lets a save and load round-trip the same marks.
     */
    private CompoundTag writeMap(Map<UUID, Set<UUID>> source) {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<UUID, Set<UUID>> entry : source.entrySet()) {
            ListTag list = new ListTag();
            for (UUID target : entry.getValue()) {
                list.add(StringTag.valueOf(target.toString()));
            }
            out.put(entry.getKey().toString(), list);
        }
        return out;
    }

    /**
     * Only the viewer's own marks count: isHostile(A, B) ignores anything B has marked toward A,
     * and null or self pairs are never hostile.
     */
    public boolean isHostile(UUID fromNation, UUID toNation) {
        if (fromNation == null || toNation == null || fromNation.equals(toNation)) {
            return false;
        }
        Set<UUID> set = hostile.get(fromNation);
        return set != null && set.contains(toNation);
    }

    public boolean isFriendly(UUID fromNation, UUID toNation) {
        if (fromNation == null || toNation == null || fromNation.equals(toNation)) {
            return false;
        }
        Set<UUID> set = friendly.get(fromNation);
        return set != null && set.contains(toNation);
    }

    /** @return true when the hostile or friendly marks changed. */
    public boolean addHostile(UUID fromNation, UUID toNation) {
        if (fromNation == null || toNation == null || fromNation.equals(toNation)) {
            return false;
        }
        boolean changed = false;
        Set<UUID> friends = friendly.get(fromNation);
        // Moving a target from friendly to hostile counts as a change even if it was somehow
        // already hostile, so the caller still gets true.
        if (friends != null && friends.remove(toNation)) {
            if (friends.isEmpty()) {
                friendly.remove(fromNation);
            }
            changed = true;
        }
        // Example: A has B friendly and nothing hostile; B is removed from friendly, the friendly
        // entry for A is dropped as empty, B is added to hostile, and the result is true.
        if (hostile.computeIfAbsent(fromNation, k -> new LinkedHashSet<>()).add(toNation)) {
            changed = true;
        }
        if (changed) {
            setDirty();
        }
        return changed;
    }

    /**
     * Has no null or self guard: HashMap.get(null) returns null here, so a null source just
     * reports false.
     */
    public boolean removeHostile(UUID fromNation, UUID toNation) {
        Set<UUID> set = hostile.get(fromNation);
        if (set == null) {
            return false;
        }
        boolean removed = set.remove(toNation);
        if (removed) {
            if (set.isEmpty()) {
                hostile.remove(fromNation);
            }
            setDirty();
        }
        return removed;
    }

    public boolean addFriendly(UUID fromNation, UUID toNation) {
        if (fromNation == null || toNation == null || fromNation.equals(toNation)) {
            return false;
        }
        boolean changed = false;
        Set<UUID> hostiles = hostile.get(fromNation);
        // Mirror of addHostile: clearing a hostile mark while adding a friendly one is itself a
        // change, so the data is saved.
        if (hostiles != null && hostiles.remove(toNation)) {
            if (hostiles.isEmpty()) {
                hostile.remove(fromNation);
            }
            changed = true;
        }
        if (friendly.computeIfAbsent(fromNation, k -> new LinkedHashSet<>()).add(toNation)) {
            changed = true;
        }
        if (changed) {
            setDirty();
        }
        return changed;
    }

    public boolean removeFriendly(UUID fromNation, UUID toNation) {
        Set<UUID> set = friendly.get(fromNation);
        if (set == null) {
            return false;
        }
        boolean removed = set.remove(toNation);
        if (removed) {
            if (set.isEmpty()) {
                friendly.remove(fromNation);
            }
            setDirty();
        }
        return removed;
    }

    /**
     * Returns a copy wrapped read-only, so callers cannot edit the stored set; the HashSet copy
     * does not keep insertion order.
     */
    public Set<UUID> hostileOf(UUID fromNation) {
        Set<UUID> set = hostile.get(fromNation);
        return set == null ? Set.of() : Collections.unmodifiableSet(new HashSet<>(set));
    }

    public Set<UUID> friendlyOf(UUID fromNation) {
        Set<UUID> set = friendly.get(fromNation);
        return set == null ? Set.of() : Collections.unmodifiableSet(new HashSet<>(set));
    }
}
