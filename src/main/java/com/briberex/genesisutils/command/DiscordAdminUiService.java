/*
 * Builds and sends the admin rank-mapping editor, and saves the edits it sends back. open
 * snapshots the stored Discord role and Patreon tier mappings, the LuckPerms group names and the
 * link count. It then waits on two possibly remote fetches and sends one payload from the server
 * thread. Both save methods normalise the submitted rows, hand the list to DiscordAccountData and
 * call open again, so the editor shows what was stored.
 */
package com.briberex.genesisutils.command;

import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.discord.DiscordAccountData;
import com.briberex.genesisutils.discord.DiscordBotClient;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.OpenAdminDiscordRanksPayload;
import com.briberex.genesisutils.patreon.PatreonApiClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Opens the Discord / Patreon rank editor and persists the
 * Discord→LuckPerms / Patreon→LuckPerms mappings it submits. Every entry point
 * requires permission level 4.
 */
public final class DiscordAdminUiService {

    private DiscordAdminUiService() {}

    /** Fetches the Discord roles and Patreon tiers (when configured), then opens the editor. */
    public static void open(ServerPlayer player) {
        // Callers below level 4 get nothing back: no message and no packet.
        if (!player.hasPermissions(4)) return;
        player.displayClientMessage(Component.literal("Loading Discord / Patreon rank editor…"), true);

        DiscordAccountData data = DiscordAccountData.get(player.server);

        // These lists, lpGroups and linkCount are read now on the calling thread, so the payload
        // carries the stored state as of the request, not as of when the fetches finish.
        List<ClientScreens.DiscordRoleMappingEntry> mappings = new ArrayList<>();
        for (DiscordAccountData.RoleMapping m : data.roleMappings()) {
            mappings.add(new ClientScreens.DiscordRoleMappingEntry(
                    m.discordRoleId(), m.discordRoleName(), m.luckPermsGroup(), m.priority()));
        }
        List<ClientScreens.PatreonTierMappingEntry> patreonMaps = new ArrayList<>();
        for (DiscordAccountData.PatreonTierMapping m : data.patreonMappings()) {
            patreonMaps.add(new ClientScreens.PatreonTierMappingEntry(
                    m.tierId(), m.tierName(), m.luckPermsGroup(), m.discordRoleId()));
        }

        List<String> lpGroups = LuckPermsBridge.listGroupNames();
        int linkCount = data.allLinks().size();

        // Live fetches are async; deliver the packet back on the server thread.
        java.util.concurrent.CompletableFuture<List<DiscordBotClient.RoleInfo>> rolesFuture =
                DiscordBotClient.isConfigured()
                        ? DiscordBotClient.fetchRoles()
                        : java.util.concurrent.CompletableFuture.completedFuture(List.of());
        // When a service is not configured, an already-completed empty list takes its place, so
        // thenCombine is not held up waiting on that side.
        java.util.concurrent.CompletableFuture<List<PatreonApiClient.TierInfo>> tiersFuture =
                PatreonApiClient.isConfigured()
                        ? PatreonApiClient.fetchTiers()
                        : java.util.concurrent.CompletableFuture.completedFuture(List.of());

        // The Object[] only carries both results, roles at index 0 and tiers at index 1. If either
        // fetch fails, whenComplete gets a null pair, and the null checks below leave both live
        // lists empty while the editor still opens with the stored mappings.
        rolesFuture.thenCombine(tiersFuture, (roles, tiers) -> new Object[]{roles, tiers})
                .whenComplete((pair, err) -> player.server.execute(() -> {
                    List<ClientScreens.DiscordRoleEntry> roleEntries = new ArrayList<>();
                    if (pair != null) for (DiscordBotClient.RoleInfo role : (List<DiscordBotClient.RoleInfo>) pair[0]) {
                        roleEntries.add(new ClientScreens.DiscordRoleEntry(role.id(), role.name()));
                    }
                    List<ClientScreens.PatreonTierEntry> tierEntries = new ArrayList<>();
                    if (pair != null) for (PatreonApiClient.TierInfo tier : (List<PatreonApiClient.TierInfo>) pair[1]) {
                        tierEntries.add(new ClientScreens.PatreonTierEntry(tier.id(), tier.title(), tier.amountCents()));
                    }
                    // The configured flags are read again here, at send time, not when the fetches
                    // started.
                    PacketDistributor.sendToPlayer(player, new OpenAdminDiscordRanksPayload(
                            DiscordBotClient.isConfigured(),
                            LuckPermsBridge.isAvailable(),
                            PatreonApiClient.isConfigured(),
                            linkCount,
                            roleEntries,
                            mappings,
                            lpGroups,
                            tierEntries,
                            patreonMaps));
                }));
    }

    /** Persists the full Discord→LuckPerms mapping list. */
    public static void saveRoleMappings(ServerPlayer player,
                                        List<ClientScreens.DiscordRoleMappingEntry> mappings) {
        if (!player.hasPermissions(4)) return;
        List<DiscordAccountData.RoleMapping> stored = new ArrayList<>();
        for (ClientScreens.DiscordRoleMappingEntry entry : mappings) {
            // Rows with a blank role id or a blank group are dropped, so a half-filled editor row
            // is not saved. The reported count is the rows kept: three submitted with one blank
            // group gives "Saved 2".
            if (entry.discordRoleId() == null || entry.discordRoleId().isBlank()) continue;
            if (entry.luckPermsGroup() == null || entry.luckPermsGroup().isBlank()) continue;
            // Ids and names are trimmed and groups are lower-cased, so " VIP " is stored as "vip".
            // A null role name becomes "".
            stored.add(new DiscordAccountData.RoleMapping(
                    entry.discordRoleId().trim(),
                    entry.discordRoleName() == null ? "" : entry.discordRoleName().trim(),
                    entry.luckPermsGroup().trim().toLowerCase(),
                    entry.priority()));
        }
        DiscordAccountData.get(player.server).setRoleMappings(stored);
        player.displayClientMessage(Component.literal("Saved " + stored.size() + " Discord→LuckPerms mapping(s)."), true);
        // Reopening runs a fresh fetch and resend, so the admin sees the stored list rather than
        // their local edits.
        open(player);
    }

    /** Persists the full Patreon tier→LuckPerms/Discord mapping list. */
    public static void savePatreonMappings(ServerPlayer player,
                                           List<ClientScreens.PatreonTierMappingEntry> mappings) {
        if (!player.hasPermissions(4)) return;
        List<DiscordAccountData.PatreonTierMapping> stored = new ArrayList<>();
        for (ClientScreens.PatreonTierMappingEntry entry : mappings) {
            // Only a blank tier id drops a row. A missing name, group or role id becomes "", so a
            // tier may map to a group, a role, both or neither.
            if (entry.tierId() == null || entry.tierId().isBlank()) continue;
            stored.add(new DiscordAccountData.PatreonTierMapping(
                    entry.tierId().trim(),
                    entry.tierName() == null ? "" : entry.tierName().trim(),
                    entry.luckPermsGroup() == null ? "" : entry.luckPermsGroup().trim().toLowerCase(),
                    entry.discordRoleId() == null ? "" : entry.discordRoleId().trim()));
        }
        DiscordAccountData.get(player.server).setPatreonMappings(stored);
        player.displayClientMessage(Component.literal("Saved " + stored.size() + " Patreon tier mapping(s)."), true);
        open(player);
    }
}
