/*
 * Links a Minecraft player to a Discord user in two steps. beginLink validates the ID and existing
 * links, stores a pending entry under a random code and asks the bot to DM that code; confirm
 * looks the code up, checks it belongs to the calling player and that the Discord user is a guild
 * member, then writes the link and triggers a rank sync. Pending state lives in two static
 * concurrent maps kept in step, code to pending link and player to code. forceLink skips the DM
 * step, and unlink clears synced groups, the stored link and any pending code.
 */
package com.briberex.genesisutils.discord;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Secure Minecraft ↔ Discord linking via bot DM + in-game confirm code.
 * Prevents attaching someone else's Discord ID to your Minecraft account.
 */
public final class DiscordLinkService {

  private static final SecureRandom RANDOM = new SecureRandom();
  /**
   * 32 symbols with no I, O, 0 or 1, so six characters give 32^6 = 1,073,741,824 possible codes
   * and no look-alike characters to mistype.
   */
  private static final char[] CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
  /**
   * 10 * 60 * 1000 = 600,000 ms, matching the "Expires in 10 minutes" text in the DM.
   */
  private static final long CODE_TTL_MS = 10 * 60 * 1000;

  /** code → pending link */
  private static final Map<String, PendingLink> PENDING_BY_CODE = new ConcurrentHashMap<>();
  /** minecraft UUID → code (one active link attempt per player) */
  private static final Map<UUID, String> PENDING_BY_PLAYER = new ConcurrentHashMap<>();

  private DiscordLinkService() {}

  public static void beginLink(ServerPlayer player, String discordUserId) {
    if (!DiscordBotClient.isConfigured()) {
      player.displayClientMessage(
          Component.literal(
              "Discord linking is not configured. Ask an OP to set discord.bot_token and discord.guild_id."),
          false);
      return;
    }

    // A null ID becomes the empty string, which fails the digit check below and gets the
    // invalid-ID message.
    String id = discordUserId == null ? "" : discordUserId.trim();
    // Only 5 to 25 ASCII digits pass, so "12345" is accepted while "1234" or "abc123" are
    // rejected.
    if (!id.matches("\\d{5,25}")) {
      player.displayClientMessage(
          Component.literal(
              "Invalid Discord user ID. Enable Developer Mode in Discord, right-click yourself, Copy User ID."),
          false);
      return;
    }

    DiscordAccountData data = DiscordAccountData.get(player.server);
    if (data.byMinecraft(player.getUUID()).isPresent()) {
      player.displayClientMessage(
          Component.literal("Already linked. Use /discord unlink first if you need to re-link."), false);
      return;
    }
    if (data.byDiscord(id).isPresent()) {
      player.displayClientMessage(
          Component.literal("That Discord account is already linked to another Minecraft account."), false);
      return;
    }

    // Expired codes from any player are dropped here so the maps don't grow with abandoned
    // attempts.
    purgeExpired();
    // Any earlier code from this player is dropped before the new one is stored, so the older code
    // can no longer be confirmed.
    cancelPending(player.getUUID());

    String code = randomCode(6);
    // expiresAt is an absolute epoch-millisecond time, compared directly with currentTimeMillis
    // later.
    PendingLink pending = new PendingLink(player.getUUID(), id, System.currentTimeMillis() + CODE_TTL_MS);
    PENDING_BY_CODE.put(code, pending);
    PENDING_BY_PLAYER.put(player.getUUID(), code);

    player.displayClientMessage(
        Component.literal("Sending a verification DM to Discord… Check your Discord DMs, then run /discord confirm <code>"),
        false);

    // The DM is sent asynchronously, and its result is handed to server.execute so player messages
    // and map changes run on the server thread.
    DiscordBotClient.sendDm(
            id,
            "**Genesis Utilities**\nYour Minecraft link code for **"
                + player.getGameProfile().getName()
                + "** is: `"
                + code
                + "`\n\nIn Minecraft, run:\n`/discord confirm "
                + code
                + "`\n\nExpires in 10 minutes.")
        .thenAccept(
            ok ->
                player.server.execute(
                    () -> {
                      if (ok) {
                        player.displayClientMessage(
                            Component.literal("DM sent. Enter the code with /discord confirm <code>"), false);
                      } else {
                        // When the DM fails, both entries are removed so the undelivered code
                        // cannot be confirmed.
                        PENDING_BY_CODE.remove(code);
                        PENDING_BY_PLAYER.remove(player.getUUID());
                        player.displayClientMessage(
                            Component.literal(
                                "Could not DM you. Open DMs from server members, or ask an OP to run "
                                    + "/genesisutils discord forcelink"),
                            false);
                      }
                    }));
  }

  public static void confirm(ServerPlayer player, String codeRaw) {
    purgeExpired();
    // Input is trimmed and upper-cased to match the upper-case alphabet, so " ab3k9z " looks up
    // "AB3K9Z".
    String code = codeRaw == null ? "" : codeRaw.trim().toUpperCase();
    PendingLink pending = PENDING_BY_CODE.get(code);
    // Rejects both unknown codes and codes whose expiry has passed.
    if (pending == null || pending.expiresAt() < System.currentTimeMillis()) {
      player.displayClientMessage(Component.literal("Invalid or expired link code."), false);
      return;
    }
    // The code alone is not enough: only the player who requested it can confirm it.
    if (!pending.minecraftId().equals(player.getUUID())) {
      player.displayClientMessage(Component.literal("That code belongs to a different player."), false);
      return;
    }

    // A membership check against the configured guild; if it fails, the pending entry is kept so
    // the player can join and retry before it expires.
    DiscordBotClient.fetchMember(pending.discordId())
        .thenAccept(
            memberOpt ->
                player.server.execute(
                    () -> {
                      if (memberOpt.isEmpty()) {
                        player.displayClientMessage(
                            Component.literal(
                                "You must be a member of the configured Discord server before linking."),
                            false);
                        return;
                      }
                      DiscordBotClient.MemberInfo member = memberOpt.get();
                      DiscordAccountData data = DiscordAccountData.get(player.server);
                      // Stores the ID and display name returned by the bot. The pending entries
                      // are removed only after the link is written.
                      data.link(player.getUUID(), member.id(), member.displayName());
                      PENDING_BY_CODE.remove(code);
                      PENDING_BY_PLAYER.remove(player.getUUID());
                      player.displayClientMessage(
                          Component.literal(
                              "Linked to Discord as " + member.displayName() + ". Syncing ranks…"),
                          false);
                      DiscordRankSyncService.syncPlayer(player, true);
                    }));
  }

  public static void unlink(ServerPlayer player) {
    DiscordAccountData data = DiscordAccountData.get(player.server);
    // Groups this mod added through LuckPerms are removed before the link record goes away.
    DiscordRankSyncService.clearManagedGroups(player);
    boolean removed = data.unlinkMinecraft(player.getUUID());
    // Also drops a pending code, so an unlinked player cannot finish an older link attempt.
    cancelPending(player.getUUID());
    player.displayClientMessage(
        Component.literal(removed ? "Discord account unlinked." : "No Discord account was linked."),
        false);
  }

  /** OP override: link without DM verification; falls back to the raw ID as name if the member can't be fetched. */
  public static void forceLink(ServerPlayer target, String discordUserId, ServerPlayer actor) {
    // Same digit check as beginLink, but errors go to the acting OP rather than the target.
    String id = discordUserId == null ? "" : discordUserId.trim();
    if (!id.matches("\\d{5,25}")) {
      actor.displayClientMessage(Component.literal("Invalid Discord user ID."), false);
      return;
    }
    DiscordBotClient.fetchMember(id)
        .thenAccept(
            memberOpt ->
                target.server.execute(
                    () -> {
                      // If the member lookup is empty, the raw numeric ID is used as the display
                      // name.
                      String name = memberOpt.map(DiscordBotClient.MemberInfo::displayName).orElse(id);
                      DiscordAccountData data = DiscordAccountData.get(target.server);
                      data.link(target.getUUID(), id, name);
                      actor.displayClientMessage(
                          Component.literal(
                              "Linked " + target.getGameProfile().getName() + " ↔ Discord " + name),
                          false);
                      target.displayClientMessage(
                          Component.literal("An OP linked your account to Discord ("
                              + name + "). Syncing ranks…"),
                          false);
                      DiscordRankSyncService.syncPlayer(target, true);
                    }));
  }

  public static void status(ServerPlayer player) {
    DiscordAccountData data = DiscordAccountData.get(player.server);
    data.byMinecraft(player.getUUID())
        .ifPresentOrElse(
            link ->
                player.displayClientMessage(
                    Component.literal(
                        "Linked Discord: " + link.discordName() + " (" + link.discordId() + ")"),
                    false),
            () ->
                player.displayClientMessage(
                    Component.literal("Not linked. /discord link <discordUserId>  (Developer Mode → Copy User ID)"),
                    false));
  }

  /**
   * Clears both maps for one player; it does nothing if the player has no pending code.
   */
  private static void cancelPending(UUID playerId) {
    String code = PENDING_BY_PLAYER.remove(playerId);
    if (code != null) PENDING_BY_CODE.remove(code);
  }

  /**
   * Walks the code map and removes expired entries through the iterator, also removing each one's
   * player-to-code entry so both maps stay in step.
   */
  private static void purgeExpired() {
    long now = System.currentTimeMillis();
    Iterator<Map.Entry<String, PendingLink>> it = PENDING_BY_CODE.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, PendingLink> entry = it.next();
      if (entry.getValue().expiresAt() < now) {
        PENDING_BY_PLAYER.remove(entry.getValue().minecraftId());
        it.remove();
      }
    }
  }

  private static String randomCode(int length) {
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // Each character is drawn independently and uniformly from the alphabet using SecureRandom.
      sb.append(CODE_ALPHABET[RANDOM.nextInt(CODE_ALPHABET.length)]);
    }
    return sb.toString();
  }

  private record PendingLink(UUID minecraftId, String discordId, long expiresAt) {}
}
