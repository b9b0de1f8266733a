/*
 * Periodically grants Discord roles and LuckPerms groups to active patrons, using tier mappings
 * kept in DiscordAccountData. The tick handler counts server ticks and, once per configured
 * interval, calls syncNow, which starts a member fetch unless one is already running. When the
 * fetch completes, apply runs on the server thread. Each patron with a Discord id gets role grants
 * queued for mapped tiers, and group names are collected. A linked player who is online gets a
 * rank resync after the grants settle; a linked player who is offline gets missing groups added
 * directly, and those groups are recorded as managed.
 */
package com.briberex.genesisutils.patreon;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.discord.DiscordAccountData;
import com.briberex.genesisutils.discord.DiscordBotClient;
import com.briberex.genesisutils.discord.DiscordRankSyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Periodic Patreon → Discord roles + LuckPerms sync for linked players. */
public final class PatreonSyncService {
	/**
	 * Counts ticks since the last sync; it is read and written only in onServerTick.
	 */
	private static int tickCounter;
	/** Cleared on the HTTP thread that completes the fetch and read on the server thread. */
	private static volatile boolean syncRunning;

	private PatreonSyncService() {}

	public static void syncNow(MinecraftServer server) {
		// Returns without doing anything when a fetch is already in flight, so a manual call
		// during a periodic sync starts no second fetch.
		if (!PatreonApiClient.isConfigured() || syncRunning) return;
		syncRunning = true;
		PatreonApiClient.fetchActiveMembers().whenComplete((members, err) -> {
			try {
				if (err != null) {
					GenesisUtilities.LOGGER.warn("Patreon sync failed: {}", err.toString());
					return;
				}
				// apply reads saved data and the player list, so it is handed to the server
				// thread; a null member list is treated as empty.
				server.execute(() -> apply(server, members != null ? members : List.of()));
			} finally {
				syncRunning = false;
			}
		});
	}

	private static void apply(MinecraftServer server, List<PatreonApiClient.PatronMember> members) {
		DiscordAccountData data = DiscordAccountData.get(server);
		List<DiscordAccountData.PatreonTierMapping> maps = data.patreonMappings();
		if (maps.isEmpty()) {
			GenesisUtilities.LOGGER.debug("Patreon sync: no tier mappings configured");
			return;
		}
		Map<String, DiscordAccountData.PatreonTierMapping> byTier = new HashMap<>();
		// If two mappings share a tier id, the one later in the list wins.
		for (DiscordAccountData.PatreonTierMapping m : maps) byTier.put(m.tierId(), m);

		int discordRoles = 0;
		int lpApplied = 0;
		for (PatreonApiClient.PatronMember member : members) {
			if (member.discordUserId() == null || member.discordUserId().isBlank()) continue;
			Set<String> lpGroups = new HashSet<>();
			List<CompletableFuture<Boolean>> grants = new ArrayList<>();
			for (String tierId : member.entitledTierIds()) {
				DiscordAccountData.PatreonTierMapping mapping = byTier.get(tierId);
				if (mapping == null) continue;
				if (mapping.discordRoleId() != null && !mapping.discordRoleId().isBlank()
						&& DiscordBotClient.isConfigured()) {
					grants.add(DiscordBotClient.addRole(member.discordUserId(), mapping.discordRoleId()));
					// This counts grants queued, not grants that succeeded.
					discordRoles++;
				}
				if (mapping.luckPermsGroup() != null && !mapping.luckPermsGroup().isBlank()) {
					// Group names are trimmed and lowercased, e.g. " VIP " becomes "vip", so the
					// set drops duplicates from several tiers.
					lpGroups.add(mapping.luckPermsGroup().trim().toLowerCase());
				}
			}
			// Members without a linked account still have their Discord role grants queued above,
			// but get no rank resync and no group change.
			data.byDiscord(member.discordUserId()).ifPresent(link -> {
				ServerPlayer online = server.getPlayerList().getPlayer(link.minecraftId());
				if (online != null) {
					// The member's roles are read once the grants above have landed, or the sync sees the old ones.
					CompletableFuture.allOf(grants.toArray(CompletableFuture[]::new)).whenComplete((done, grantErr) ->
							server.execute(() -> DiscordRankSyncService.syncPlayer(online, false)));
				} else if (LuckPermsBridge.isAvailable()) {
					// Only groups added here, or managed before, are recorded: a group held by other means stays unmanaged.
					Set<String> managed = data.managedGroups(link.minecraftId());
					for (String group : lpGroups) {
						if (!LuckPermsBridge.hasGroup(link.minecraftId(), group)) {
							LuckPermsBridge.addGroup(link.minecraftId(), group);
							managed.add(group);
						}
					}
					data.setManagedGroups(link.minecraftId(), managed);
				}
			});
			// Counts members with at least one mapped group, whether or not they are linked or
			// online.
			if (!lpGroups.isEmpty()) lpApplied++;
		}
		GenesisUtilities.LOGGER.info("Patreon sync finished: {} patrons, {} Discord role grants queued, {} linked patrons touched",
				members.size(), discordRoles, lpApplied);
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (!PatreonApiClient.isConfigured()) return;
		// The interval is raised to at least 5 minutes and converted at 20 ticks per second: a
		// setting of 10 gives 10 × 60 × 20 = 12000 ticks, and a setting of 2 becomes 5, giving
		// 6000 ticks.
		int minutes = Math.max(5, GenesisServerConfig.PATREON_SYNC_INTERVAL_MINUTES.get());
		int intervalTicks = minutes * 60 * 20;
		tickCounter++;
		if (tickCounter < intervalTicks) return;
		tickCounter = 0;
		syncNow(event.getServer());
	}
}
