/*
 * Sends admin alerts to Discord through DiscordWebhookClient for structure review events, paid and
 * blocked claims, and nation inactivity. Each alert is gated by its own config toggle, by whether
 * the webhook is configured, or by both. Pending submissions, when the digest option is on, and
 * all claim blocks are queued in DiscordDigestService instead of being posted at once. The
 * structure messages share postStructure, which builds one field layout and reads the nation's
 * pending count from GenesisSavedData. The class holds no state.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Curated admin alerts for pending structures and other high-signal events. */
public final class DiscordAdminNotifier {
    /**
     * RGB values for the embed colour bar; the inactivity embeds repeat the pending and rejected
     * values as literals.
     */
    private static final int COLOR_PENDING = 0xE8A045;
    private static final int COLOR_APPROVED = 0x5CB87A;
    private static final int COLOR_REJECTED = 0xC45C5C;
    private static final int COLOR_DESTROYED = 0x6B7A88;
    private static final int COLOR_CLAIM = 0xC4A35A;

    private DiscordAdminNotifier() {}

    /**
     * Does nothing when pending notifications are off. With the digest on, the record is queued
     * and no embed is posted now.
     */
    public static void structureSubmitted(MinecraftServer server, StructureRecord record) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_PENDING.get()) return;
        if (GenesisServerConfig.DISCORD_PENDING_DIGEST.get()) {
            DiscordDigestService.enqueuePending(record);
            return;
        }
        postStructure(
                server,
                record,
                "Structure pending review",
                "A Zone Block was confirmed and queued for admin approval.",
                COLOR_PENDING,
                null,
                null);
    }

    /**
     * Always goes to the digest queue and does not check the webhook here; a null player is
     * reported as "Unknown".
     */
    public static void claimBlocked(ServerPlayer player, String nationName, String reason, String dimension, int chunkX, int chunkZ) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_CLAIM_BLOCKS.get()) return;
        String playerName = player != null ? player.getGameProfile().getName() : "Unknown";
        DiscordDigestService.enqueueClaimBlock(playerName, nationName, reason, dimension, chunkX, chunkZ);
    }

    /**
     * Only APPROVED, REJECTED and DESTROYED post, each behind its own toggle; any other status
     * sends nothing. The actor is resolved first, so a reviewer name stored on the record fills in
     * a missing actorName.
     */
    public static void structureStatusChanged(MinecraftServer server, StructureRecord record, StructureStatus status, String actorName) {
        String resolvedActor = resolveActor(record, actorName);
        if (status == StructureStatus.APPROVED && GenesisServerConfig.DISCORD_NOTIFY_APPROVED.get()) {
            String who = resolvedActor != null ? resolvedActor : "An OP";
            postStructure(
                    server,
                    record,
                    "Structure approved by " + who,
                    who + " approved this structure.",
                    COLOR_APPROVED,
                    resolvedActor,
                    "Approved by");
        } else if (status == StructureStatus.REJECTED && GenesisServerConfig.DISCORD_NOTIFY_REJECTED.get()) {
            String who = resolvedActor != null ? resolvedActor : "An OP";
            postStructure(
                    server,
                    record,
                    "Structure denied by " + who,
                    who + " denied this structure.",
                    COLOR_REJECTED,
                    resolvedActor,
                    "Denied by");
        } else if (status == StructureStatus.DESTROYED && GenesisServerConfig.DISCORD_NOTIFY_DESTROYED.get()) {
            // The "Removed by" field is added only when an actor is known; postStructure skips the
            // actor field whenever its label is null.
            postStructure(
                    server,
                    record,
                    "Structure destroyed",
                    "The Zone Block was broken or the structure was removed.",
                    COLOR_DESTROYED,
                    resolvedActor,
                    resolvedActor != null ? "Removed by" : null);
        }
    }

    /**
     * Needs both the claim-charge toggle and a configured webhook before it sends anything.
     */
    public static void claimCharged(ServerPlayer player, long spurs, int chunkNumber, String nationName) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_CLAIM_CHARGES.get()) return;
        if (!DiscordWebhookClient.isConfigured()) return;
        DiscordWebhookClient.sendEmbed(
                "Paid claim charged",
                player.getGameProfile().getName() + " paid for claim #" + chunkNumber + ".",
                COLOR_CLAIM,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Player", player.getGameProfile().getName(), true),
                        new DiscordWebhookClient.Field("Nation", safe(nationName), true),
                        new DiscordWebhookClient.Field("Cost", spurs + " spurs", true),
                        new DiscordWebhookClient.Field("Claim #", String.valueOf(chunkNumber), true)));
    }

    /**
     * Has no config toggle of its own and is gated only on the webhook; it uses the overload that
     * takes a role mention first.
     */
    public static void inactivityWarning(String nationName, long idleDays, int actionDays) {
        if (!DiscordWebhookClient.isConfigured()) return;
        DiscordWebhookClient.sendEmbed(
                adminMention(),
                "Nation inactivity warning",
                safe(nationName) + " has been inactive for " + idleDays + " day(s). Enforcement after " + actionDays + " days.",
                0xE8A045,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Nation", safe(nationName), true),
                        new DiscordWebhookClient.Field("Idle days", String.valueOf(idleDays), true),
                        new DiscordWebhookClient.Field("Action after", actionDays + " days", true)));
    }

    /**
     * In the fields, a null policy shows as "freeze" and a null result as "?".
     */
    public static void inactivityAction(String nationName, long idleDays, String action, String result) {
        if (!DiscordWebhookClient.isConfigured()) return;
        DiscordWebhookClient.sendEmbed(
                adminMention(),
                "Nation inactivity enforcement",
                safe(nationName) + " hit inactivity enforcement (" + result + ").",
                0xC45C5C,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Nation", safe(nationName), true),
                        new DiscordWebhookClient.Field("Idle days", String.valueOf(idleDays), true),
                        new DiscordWebhookClient.Field("Policy", action == null ? "freeze" : action, true),
                        new DiscordWebhookClient.Field("Result", result == null ? "?" : result, true)));
    }

    /**
     * Builds a Discord role mention only from a trimmed id made entirely of digits; a blank or
     * non-numeric id yields null.
     */
    private static String adminMention() {
        String roleId = GenesisServerConfig.DISCORD_ADMIN_ROLE_ID.get();
        if (roleId == null || roleId.isBlank()) return null;
        String cleaned = roleId.trim();
        if (!cleaned.chars().allMatch(Character::isDigit)) return null;
        return "<@&" + cleaned + ">";
    }

    private static void postStructure(
            MinecraftServer server,
            StructureRecord record,
            String title,
            String description,
            int color,
            String actorName,
            String actorFieldName) {
        // Returns silently when the webhook is not configured or the record is null.
        if (!DiscordWebhookClient.isConfigured() || record == null) return;
        // Total block count across the makeup map; for example, counts of 40 and 12 give 52. A
        // null map counts as 0.
        int blocks = record.getBuildingMakeup() == null
                ? 0
                : record.getBuildingMakeup().values().stream().mapToInt(Integer::intValue).sum();
        // Counts the nation's records that are still PENDING, including this one if it is pending.
        // Without a server the count stays 0.
        int pendingForNation = 0;
        if (server != null) {
            pendingForNation = (int) GenesisSavedData.get(server).forNation(record.getNationId()).stream()
                    .filter(r -> r.getStatus() == StructureStatus.PENDING)
                    .count();
        }
        List<DiscordWebhookClient.Field> fields = new ArrayList<>();
        fields.add(new DiscordWebhookClient.Field("Nation", safe(record.getNationName()), true));
        fields.add(new DiscordWebhookClient.Field("Type", safe(record.typeLabel()), true));
        fields.add(new DiscordWebhookClient.Field("Status", record.getStatus().name(), true));
        fields.add(new DiscordWebhookClient.Field(
                "Coords",
                record.getOrigin().getX() + ", " + record.getOrigin().getY() + ", " + record.getOrigin().getZ(),
                true));
        fields.add(new DiscordWebhookClient.Field("Dimension", shortDim(record.getDimension()), true));
        fields.add(new DiscordWebhookClient.Field(
                "Size ±",
                record.getRadiusX() + " / " + record.getRadiusY() + " / " + record.getRadiusZ(),
                true));
        fields.add(new DiscordWebhookClient.Field("Blocks", String.valueOf(blocks), true));
        fields.add(new DiscordWebhookClient.Field("Placed by", resolveName(server, record.getPlacedBy()), true));
        fields.add(new DiscordWebhookClient.Field("Nation pending", String.valueOf(pendingForNation), true));
        // The actor field is added only when both the name and its label are non-blank.
        if (actorName != null && !actorName.isBlank() && actorFieldName != null && !actorFieldName.isBlank()) {
            fields.add(new DiscordWebhookClient.Field(actorFieldName, actorName, true));
        }
        // Shows only the first eight characters of the UUID string, its first hex group.
        fields.add(new DiscordWebhookClient.Field("Structure ID", record.getId().toString().substring(0, 8), true));

        DiscordWebhookClient.sendEmbed(title, description, color, fields);
    }

    /**
     * An explicit actor name wins over the reviewer name stored on the record; null means neither
     * is known.
     */
    private static String resolveActor(StructureRecord record, String actorName) {
        if (actorName != null && !actorName.isBlank()) return actorName;
        if (record != null && record.getReviewedByName() != null && !record.getReviewedByName().isBlank()) {
            return record.getReviewedByName();
        }
        return null;
    }

    /**
     * Tries the online player list, then the server's profile cache, and falls back to the first
     * eight characters of the UUID; a null id gives "Unknown".
     */
    private static String resolveName(MinecraftServer server, UUID id) {
        if (id == null) return "Unknown";
        if (server != null) {
            ServerPlayer online = server.getPlayerList().getPlayer(id);
            if (online != null) return online.getGameProfile().getName();
            return server.getProfileCache().get(id)
                    .map(p -> p.getName())
                    .orElseGet(() -> id.toString().substring(0, 8));
        }
        return id.toString().substring(0, 8);
    }

    /**
     * Drops the namespace, so "minecraft:the_nether" becomes "the_nether"; null or blank gives
     * "unknown".
     */
    private static String shortDim(String dimension) {
        if (dimension == null || dimension.isBlank()) return "unknown";
        int colon = dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    /**
     * Embed fields are never given null or blank text; such values become "Unknown".
     */
    private static String safe(String value) {
        return value == null || value.isBlank() ? "Unknown" : value;
    }
}
