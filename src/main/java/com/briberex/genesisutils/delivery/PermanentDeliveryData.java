/*
 * Keeps one server-wide list of permanent zones in the overworld's saved data, so every dimension
 * shares it. The list is read from and written to NBT as a "zones" list. Changes mark the data
 * dirty so the game writes it on the next save. Lookups filter by active flag and kind, and the
 * pick methods choose the active zone nearest a hint position.
 */
package com.briberex.genesisutils.delivery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-stored list of permanent delivery/pickup zones. Backs the CDR order redirector.
 */
public class PermanentDeliveryData extends SavedData {

    private static final String DATA_NAME = "genesisutils_delivery_zones";

    private final List<PermanentDeliveryZone> zones = new ArrayList<>();

    /**
     * Creates the data empty on first use, or loads it through load when stored data exists; later
     * calls get the same cached instance.
     */
    public static PermanentDeliveryData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PermanentDeliveryData::new, PermanentDeliveryData::load),
                DATA_NAME);
    }

    /**
     * Any level, including a nether or end level, resolves to the same overworld-held instance.
     */
    public static PermanentDeliveryData get(ServerLevel level) {
        return get(level.getServer());
    }

    /**
     * Rebuilds the list in stored order; a missing "zones" key yields an empty list.
     */
    public static PermanentDeliveryData load(CompoundTag tag, HolderLookup.Provider registries) {
        PermanentDeliveryData data = new PermanentDeliveryData();
        // Entries that are not compound tags are not read.
        ListTag list = tag.getList("zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.zones.add(PermanentDeliveryZone.load(list.getCompound(i)));
        }
        return data;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PermanentDeliveryZone zone : zones) {
            list.add(zone.save());
        }
        tag.put("zones", list);
        return tag;
    }

    /**
     * Unmodifiable snapshot, so callers can't change the stored list and later puts or removes
     * don't show up in it.
     */
    public Collection<PermanentDeliveryZone> all() {
        return List.copyOf(zones);
    }

    public List<PermanentDeliveryZone> active() {
        return zones.stream().filter(PermanentDeliveryZone::active).toList();
    }

    public List<PermanentDeliveryZone> activeDelivery() {
        return active().stream().filter(z -> z.kind().allowsDelivery()).toList();
    }

    public List<PermanentDeliveryZone> activePickup() {
        return active().stream().filter(z -> z.kind().allowsPickup()).toList();
    }

    public Optional<PermanentDeliveryZone> find(UUID id) {
        return zones.stream().filter(z -> z.id().equals(id)).findFirst();
    }

    /**
     * Several zones can share an origin because put checks only ids; this returns the first in
     * list order.
     */
    public Optional<PermanentDeliveryZone> findByOrigin(String dimension, BlockPos origin) {
        return zones.stream()
                .filter(z -> z.dimension().equals(dimension) && z.origin().equals(origin))
                .findFirst();
    }

    /**
     * Replaces any zone with the same id and then appends, so an updated zone moves to the end;
     * setDirty runs even when nothing changed.
     */
    public void put(PermanentDeliveryZone zone) {
        zones.removeIf(z -> z.id().equals(zone.id()));
        zones.add(zone);
        setDirty();
    }

    /**
     * Marks dirty only when something was removed, so an unknown id causes no rewrite.
     */
    public boolean remove(UUID id) {
        boolean removed = zones.removeIf(z -> z.id().equals(id));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public boolean removeByOrigin(String dimension, BlockPos origin) {
        boolean removed = zones.removeIf(z -> z.dimension().equals(dimension) && z.origin().equals(origin));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    /**
     * Returns null when no active delivery zone exists; otherwise the zone whose center has the
     * smallest Manhattan distance to the hint, e.g. centers (0,64,0) and (10,64,0) with hint
     * (8,64,0) give 8 and 2, so the second wins.
     */
    public PermanentDeliveryZone pickDeliveryNear(BlockPos hint) {
        List<PermanentDeliveryZone> list = activeDelivery();
        if (list.isEmpty()) {
            return null;
        }
        return list.stream()
                .min((a, b) -> Integer.compare(
                        a.center().distManhattan(hint), b.center().distManhattan(hint)))
                .orElse(list.get(ThreadLocalRandom.current().nextInt(list.size())));
    }

    /**
     * Same nearest-center rule as pickDeliveryNear, over active zones that allow pickup.
     */
    public PermanentDeliveryZone pickPickupNear(BlockPos hint) {
        List<PermanentDeliveryZone> list = activePickup();
        if (list.isEmpty()) {
            return null;
        }
        return list.stream()
                .min((a, b) -> Integer.compare(
                        a.center().distManhattan(hint), b.center().distManhattan(hint)))
                .orElse(list.get(ThreadLocalRandom.current().nextInt(list.size())));
    }

    public boolean hasDeliveryZones() {
        return !activeDelivery().isEmpty();
    }

    public boolean hasPickupZones() {
        return !activePickup().isEmpty();
    }
}
