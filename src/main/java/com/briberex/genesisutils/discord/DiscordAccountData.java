/*
 * Keeps, per world, the links between Minecraft player UUIDs and Discord accounts, plus lists
 * mapping Discord roles and Patreon tiers to LuckPerms groups and the set of groups that sync has
 * assigned to each player. get fetches or creates the single instance from the overworld's data
 * storage, using load to parse saved NBT and the no-argument constructor when nothing is stored;
 * save writes the same four lists back under matching keys. Two maps index each link in both
 * directions, and the link and unlink methods keep them in step, dropping a player's managed
 * groups whenever their link goes away. Every mutator calls setDirty so the storage writes the
 * data out on its next save.
 */
package com.briberex.genesisutils.discord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * World-saved linking data: Minecraft <-> Discord accounts and role sync mappings.
 */
public class DiscordAccountData extends SavedData {
    /**
     * Key the data storage files this object under; with a different name, get finds nothing and
     * starts from an empty instance.
     */
    private static final String DATA_NAME = "genesisutils_discord_accounts";

    /**
     * linkedAt holds System.currentTimeMillis from the moment link was called, so relinking resets
     * it.
     */
    public record LinkedAccount(UUID minecraftId, String discordId, String discordName, long linkedAt) {}

    /** Maps a Discord role to a LuckPerms group. */
    public record RoleMapping(String discordRoleId, String discordRoleName, String luckPermsGroup, int priority) {}

    /** Maps a Patreon membership tier to a LuckPerms group (and optional Discord role). */
    public record PatreonTierMapping(String tierId, String tierName, String luckPermsGroup, String discordRoleId) {}

    /**
     * Primary store of links; the allLinks snapshot and the saved links list both come from its
     * values.
     */
    private final Map<UUID, LinkedAccount> byMinecraft = new HashMap<>();
    /**
     * Reverse index from Discord id to player UUID; byDiscord lookups go through it and then back
     * into byMinecraft for the record itself.
     */
    private final Map<String, UUID> byDiscord = new HashMap<>();
    /**
     * Order matters only as insertion order: an upsert removes the old entry and appends the new
     * one at the end.
     */
    private final List<RoleMapping> roleMappings = new ArrayList<>();
    private final List<PatreonTierMapping> patreonMappings = new ArrayList<>();

    /** LuckPerms groups managed by sync, per player. */
    private final Map<UUID, Set<String>> managedGroups = new HashMap<>();

    /**
     * Always uses the overworld's storage, so every dimension shares one instance; the Factory
     * builds an empty object when no saved data exists and calls load otherwise.
     */
    public static DiscordAccountData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(DiscordAccountData::new, DiscordAccountData::load), DATA_NAME);
    }

    public static DiscordAccountData load(CompoundTag tag, HolderLookup.Provider registries) {
        DiscordAccountData data = new DiscordAccountData();

        ListTag links = tag.getList("links", Tag.TAG_COMPOUND);
        for (int i = 0; i < links.size(); i++) {
            CompoundTag entry = links.getCompound(i);
            // An entry without a UUID is skipped rather than failing the whole load.
            if (!entry.hasUUID("mc")) continue;
            UUID mc = entry.getUUID("mc");
            String discordId = entry.getString("discordId");
            LinkedAccount account = new LinkedAccount(
                    mc,
                    discordId,
                    entry.getString("discordName"),
                    entry.getLong("linkedAt"));
            data.byMinecraft.put(mc, account);
            // A blank Discord id keeps the account in byMinecraft but leaves it unreachable by
            // Discord id.
            if (discordId != null && !discordId.isBlank()) {
                data.byDiscord.put(discordId, mc);
            }
        }

        ListTag maps = tag.getList("roleMaps", Tag.TAG_COMPOUND);
        for (int i = 0; i < maps.size(); i++) {
            CompoundTag entry = maps.getCompound(i);
            data.roleMappings.add(new RoleMapping(
                    entry.getString("roleId"),
                    entry.getString("roleName"),
                    entry.getString("lpGroup"),
                    entry.contains("priority") ? entry.getInt("priority") : 0));
        }

        ListTag patreon = tag.getList("patreonMaps", Tag.TAG_COMPOUND);
        for (int i = 0; i < patreon.size(); i++) {
            CompoundTag entry = patreon.getCompound(i);
            data.patreonMappings.add(new PatreonTierMapping(
                    entry.getString("tierId"),
                    entry.getString("tierName"),
                    entry.getString("lpGroup"),
                    entry.getString("discordRoleId")));
        }

        ListTag managed = tag.getList("managed", Tag.TAG_COMPOUND);
        for (int i = 0; i < managed.size(); i++) {
            CompoundTag entry = managed.getCompound(i);
            // Rows without a player UUID are dropped, just as for links.
            if (!entry.hasUUID("mc")) continue;
            UUID mc = entry.getUUID("mc");
            Set<String> groups = new HashSet<>();
            ListTag g = entry.getList("groups", Tag.TAG_STRING);
            for (int j = 0; j < g.size(); j++) {
                groups.add(g.getString(j));
            }
            data.managedGroups.put(mc, groups);
        }

        return data;
    }

    /**
     * Links and managed groups are written in HashMap iteration order, so their order in the saved
     * file is not stable between saves.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag links = new ListTag();
        for (LinkedAccount account : byMinecraft.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("mc", account.minecraftId());
            entry.putString("discordId", account.discordId());
            // A null name is stored as an empty string, so after a reload it comes back as empty,
            // not null.
            entry.putString("discordName", account.discordName() == null ? "" : account.discordName());
            entry.putLong("linkedAt", account.linkedAt());
            links.add(entry);
        }
        tag.put("links", links);

        ListTag maps = new ListTag();
        for (RoleMapping mapping : roleMappings) {
            CompoundTag entry = new CompoundTag();
            entry.putString("roleId", mapping.discordRoleId());
            entry.putString("roleName", mapping.discordRoleName() == null ? "" : mapping.discordRoleName());
            entry.putString("lpGroup", mapping.luckPermsGroup());
            entry.putInt("priority", mapping.priority());
            maps.add(entry);
        }
        tag.put("roleMaps", maps);

        ListTag patreon = new ListTag();
        for (PatreonTierMapping mapping : patreonMappings) {
            CompoundTag entry = new CompoundTag();
            entry.putString("tierId", mapping.tierId());
            entry.putString("tierName", mapping.tierName() == null ? "" : mapping.tierName());
            entry.putString("lpGroup", mapping.luckPermsGroup() == null ? "" : mapping.luckPermsGroup());
            entry.putString("discordRoleId", mapping.discordRoleId() == null ? "" : mapping.discordRoleId());
            patreon.add(entry);
        }
        tag.put("patreonMaps", patreon);

        ListTag managed = new ListTag();
        for (Map.Entry<UUID, Set<String>> entry : managedGroups.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("mc", entry.getKey());
            ListTag g = new ListTag();
            for (String group : entry.getValue()) {
                g.add(StringTag.valueOf(group));
            }
            row.put("groups", g);
            managed.add(row);
        }
        tag.put("managed", managed);

        return tag;
    }

    public Optional<LinkedAccount> byMinecraft(UUID mc) {
        return Optional.ofNullable(byMinecraft.get(mc));
    }

    /**
     * If the reverse index points at a UUID with no account, the result is empty rather than a
     * stale record.
     */
    public Optional<LinkedAccount> byDiscord(String discordId) {
        UUID mc = byDiscord.get(discordId);
        if (mc == null) return Optional.empty();
        return Optional.ofNullable(byMinecraft.get(mc));
    }

    /**
     * Clearing both sides first keeps links one-to-one: if player A holds Discord id X and player
     * B now links X, unlinkDiscord(X) removes A's account and managed groups before B's link is
     * stored. Relinking the same pair also drops the player's managed groups and sets a new
     * linkedAt.
     */
    public void link(UUID minecraftId, String discordId, String discordName) {
        unlinkMinecraft(minecraftId);
        unlinkDiscord(discordId);
        LinkedAccount account = new LinkedAccount(minecraftId, discordId, discordName == null ? "" : discordName,
                System.currentTimeMillis());
        byMinecraft.put(minecraftId, account);
        byDiscord.put(discordId, minecraftId);
        setDirty();
    }

    /**
     * Returns whether a link existed, and marks the data dirty only in that case.
     */
    public boolean unlinkMinecraft(UUID minecraftId) {
        LinkedAccount removed = byMinecraft.remove(minecraftId);
        if (removed != null) {
            byDiscord.remove(removed.discordId());
            managedGroups.remove(minecraftId);
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Mirror of unlinkMinecraft keyed by Discord id; it also removes the player's managed groups.
     */
    public boolean unlinkDiscord(String discordId) {
        UUID mc = byDiscord.remove(discordId);
        if (mc != null) {
            byMinecraft.remove(mc);
            managedGroups.remove(mc);
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Returns an immutable snapshot, so later links and unlinks are not reflected in it.
     */
    public List<LinkedAccount> allLinks() {
        return List.copyOf(byMinecraft.values());
    }

    public List<RoleMapping> roleMappings() {
        return List.copyOf(roleMappings);
    }

    /**
     * A null list is treated as empty; the data is marked dirty even if nothing changed.
     */
    public void setRoleMappings(List<RoleMapping> mappings) {
        roleMappings.clear();
        if (mappings != null) {
            roleMappings.addAll(mappings);
        }
        setDirty();
    }

    public void upsertRoleMapping(RoleMapping mapping) {
        // Replacing moves the mapping to the end: with [r1, r2], upserting a new r1 gives [r2,
        // r1].
        roleMappings.removeIf(m -> m.discordRoleId().equals(mapping.discordRoleId()));
        roleMappings.add(mapping);
        setDirty();
    }

    /**
     * Removes every mapping with this role id and marks dirty only if one was found.
     */
    public boolean removeRoleMapping(String roleId) {
        boolean removed = roleMappings.removeIf(m -> m.discordRoleId().equals(roleId));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public List<PatreonTierMapping> patreonMappings() {
        return List.copyOf(patreonMappings);
    }

    public void setPatreonMappings(List<PatreonTierMapping> mappings) {
        patreonMappings.clear();
        if (mappings != null) {
            patreonMappings.addAll(mappings);
        }
        setDirty();
    }

    /**
     * Same replace-and-append rule as role mappings, keyed on tierId instead.
     */
    public void upsertPatreonMapping(PatreonTierMapping mapping) {
        patreonMappings.removeIf(m -> m.tierId().equals(mapping.tierId()));
        patreonMappings.add(mapping);
        setDirty();
    }

    /**
     * Removes every mapping with this tier id and marks dirty only if one was found.
     */
    public boolean removePatreonMapping(String tierId) {
        boolean removed = patreonMappings.removeIf(m -> m.tierId().equals(tierId));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    /**
     * Returns a mutable copy, so editing it changes nothing stored; pass it back through
     * setManagedGroups to keep the change.
     */
    public Set<String> managedGroups(UUID playerId) {
        return new HashSet<>(managedGroups.getOrDefault(playerId, Set.of()));
    }

    /**
     * A null or empty set removes the player's entry, so save writes no row for them; otherwise
     * the set is copied before it is stored.
     */
    public void setManagedGroups(UUID playerId, Set<String> groups) {
        if (groups == null || groups.isEmpty()) {
            managedGroups.remove(playerId);
        } else {
            managedGroups.put(playerId, new HashSet<>(groups));
        }
        setDirty();
    }
}
