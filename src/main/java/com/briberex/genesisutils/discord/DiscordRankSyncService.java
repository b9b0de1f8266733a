/*
 * Applies a linked player's Discord roles as LuckPerms groups. syncPlayer loads the stored link,
 * fetches the member from the bot and, back on the server thread, passes the role IDs to
 * applyRoles. applyRoles builds the desired group set from the role and Patreon mappings, removes
 * managed groups that are no longer wanted, adds missing ones, and records in DiscordAccountData
 * which groups it owns, so groups granted by other means are left alone. Syncs run on login when
 * enabled and periodically from a server tick counter.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.luckperms.LuckPermsBridge;
import com.briberex.genesisutils.config.GenesisServerConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Keeps LuckPerms donor/staff groups in sync with Discord + optional Patreon tier roles. */
public final class DiscordRankSyncService {

  /**
   * Counts server ticks since the last periodic sync and is reset to zero each time the interval
   * is reached.
   */
  private static int tickCounter;

  private DiscordRankSyncService() {}

  public static void syncPlayer(ServerPlayer player, boolean notifyPlayer) {
    // A null player or an unconfigured bot ends the call silently, even when notifyPlayer is true.
    if (player == null || !DiscordBotClient.isConfigured()) return;

    DiscordAccountData data = DiscordAccountData.get(player.server);
    DiscordAccountData.LinkedAccount link = data.byMinecraft(player.getUUID()).orElse(null);
    if (link == null) {
      if (notifyPlayer) {
        // The true argument shows this message in the action bar rather than in chat.
        player.displayClientMessage(Component.literal("No Discord account linked."), true);
      }
      return;
    }

    if (!LuckPermsBridge.isAvailable()) {
      if (notifyPlayer) {
        player.displayClientMessage(
            Component.literal("LuckPerms is not installed — Discord roles cannot be applied in-game."),
            false);
      }
      return;
    }

    // The member fetch is asynchronous, and its result is applied on the server thread through
    // server.execute.
    DiscordBotClient.fetchMember(link.discordId())
        .thenAccept(
            memberOpt ->
                player.server.execute(
                    () -> {
                      // If the member cannot be read, groups are not touched, so previously
                      // managed groups stay in place.
                      if (memberOpt.isEmpty()) {
                        if (notifyPlayer) {
                          player.displayClientMessage(
                              Component.literal(
                                  "Could not read your Discord roles (left the server?)."),
                              false);
                        }
                        return;
                      }
                      applyRoles(player, data, memberOpt.get().roleIds(), notifyPlayer);
                    }));
  }

  public static void applyRoles(
      ServerPlayer player,
      DiscordAccountData data,
      List<String> discordRoleIds,
      boolean notifyPlayer) {
    // Group names are trimmed and lower-cased, so "VIP " and "vip" collapse into one entry and
    // compare equal to the managed names stored from earlier syncs.
    Set<String> desired = new HashSet<>();
    Set<String> roleIdSet = new HashSet<>(discordRoleIds);

    for (DiscordAccountData.RoleMapping mapping : data.roleMappings()) {
      if (roleIdSet.contains(mapping.discordRoleId()) && mapping.luckPermsGroup() != null
          && !mapping.luckPermsGroup().isBlank()) {
        desired.add(mapping.luckPermsGroup().trim().toLowerCase());
      }
    }
    for (DiscordAccountData.PatreonTierMapping mapping : data.patreonMappings()) {
      // Patreon mappings without a Discord role are skipped.
      if (mapping.discordRoleId() == null || mapping.discordRoleId().isBlank()) continue;
      if (roleIdSet.contains(mapping.discordRoleId()) && mapping.luckPermsGroup() != null
          && !mapping.luckPermsGroup().isBlank()) {
        desired.add(mapping.luckPermsGroup().trim().toLowerCase());
      }
    }

    Set<String> previouslyManaged = data.managedGroups(player.getUUID());
    Set<String> nowManaged = new HashSet<>();

    // Only groups this service added earlier are candidates for removal.
    for (String group : previouslyManaged) {
      if (!desired.contains(group)) {
        LuckPermsBridge.removeGroup(player.getUUID(), group);
        GenesisUtilities.LOGGER.info(
            "Removed LP group '{}' from {} (Discord sync)", group, player.getGameProfile().getName());
      }
    }
    for (String group : desired) {
      // A group the player already held is managed only if this sync added it before.
      if (!LuckPermsBridge.hasGroup(player.getUUID(), group)) {
        LuckPermsBridge.addGroup(player.getUUID(), group);
        GenesisUtilities.LOGGER.info(
            "Added LP group '{}' to {} (Discord sync)", group, player.getGameProfile().getName());
        nowManaged.add(group);
      } else if (previouslyManaged.contains(group)) {
        nowManaged.add(group);
      }
    }

    // Replaces the stored set wholesale, so groups removed above drop out of the record.
    data.setManagedGroups(player.getUUID(), nowManaged);

    if (notifyPlayer) {
      if (desired.isEmpty()) {
        player.displayClientMessage(
            Component.literal("Discord sync complete — no mapped donor/staff roles found."), false);
      } else {
        player.displayClientMessage(
            Component.literal("Discord sync complete — groups: " + String.join(", ", desired)),
            false);
      }
    }
  }

  public static void clearManagedGroups(ServerPlayer player) {
    if (player == null || !LuckPermsBridge.isAvailable()) return;
    DiscordAccountData data = DiscordAccountData.get(player.server);
    for (String group : data.managedGroups(player.getUUID())) {
      LuckPermsBridge.removeGroup(player.getUUID(), group);
    }
    // Resets the record to empty after removing each managed group.
    data.setManagedGroups(player.getUUID(), Set.of());
  }

  @SubscribeEvent
  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    if (!GenesisServerConfig.DISCORD_SYNC_ON_JOIN.get() || !DiscordBotClient.isConfigured()) return;
    // Deferred with server.execute rather than run inside the login event handler.
    player.server.execute(() -> syncPlayer(player, false));
  }

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    if (!DiscordBotClient.isConfigured()) return;
    // Clamped to at least one minute. At 20 ticks per second, 5 minutes becomes 5 * 60 * 20 =
    // 6,000 ticks.
    int intervalMinutes = Math.max(1, GenesisServerConfig.DISCORD_SYNC_INTERVAL_MINUTES.get());
    int intervalTicks = intervalMinutes * 60 * 20;

    tickCounter++;
    if (tickCounter < intervalTicks) return;
    tickCounter = 0;

    MinecraftServer server = event.getServer();
    // Only linked players are synced, and each one triggers its own member fetch.
    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
      DiscordAccountData data = DiscordAccountData.get(server);
      if (data.byMinecraft(player.getUUID()).isPresent()) {
        syncPlayer(player, false);
      }
    }
  }
}
