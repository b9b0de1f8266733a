/*
 * Collects two kinds of Discord alerts, new structure submissions awaiting review and blocked
 * unpaid claim attempts, in separate concurrent queues and posts each kind as one summary embed on
 * its own timer. The enqueue methods replace nulls with placeholders and append records. The
 * server tick handler counts ticks only while a queue is non-empty and flushes that queue once the
 * configured minutes have passed. Each flush drains up to 500 items, groups them, and builds a
 * capped text breakdown for the webhook client. On server stop, both queues and the war-damage
 * digest are flushed at once, and while no webhook is configured each tick discards whatever is
 * queued.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Batches spam-prone Discord alerts (pending review, blocked claims) into periodic digests.
 */
public final class DiscordDigestService {
    /**
     * Embed side-bar colors in 0xRRGGBB form, one per digest kind, so the two summaries look
     * different in the channel.
     */
    private static final int COLOR_PENDING = 0xE8A045;
    private static final int COLOR_CLAIM_BLOCK = 0xC45C5C;

    /**
     * Lock-free queues let enqueue calls add items while the tick thread drains them. All of this
     * state is static and shared server-wide.
     */
    private static final ConcurrentLinkedQueue<PendingItem> PENDING = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<ClaimBlockItem> CLAIM_BLOCKS = new ConcurrentLinkedQueue<>();

    /**
     * Each counter advances only while its queue holds items and resets on a flush or when the
     * queue empties, so the interval runs from the first item queued after the last flush.
     */
    private static int pendingTicks;
    private static int claimBlockTicks;

    private DiscordDigestService() {}

    /**
     * Null records are ignored and a missing nation becomes "Unknown"; the short id keeps the
     * first 8 characters of the record's UUID string.
     */
    public static void enqueuePending(StructureRecord record) {
        if (record == null) return;
        PENDING.add(new PendingItem(
                record.getNationName() != null ? record.getNationName() : "Unknown",
                record.typeLabel(),
                record.getOrigin().getX(),
                record.getOrigin().getY(),
                record.getOrigin().getZ(),
                record.getId().toString().substring(0, 8)
        ));
    }

    /**
     * Every null string gets a placeholder, so grouping and formatting later never meet null keys;
     * a null reason becomes empty, which the flush shows as "(none)".
     */
    public static void enqueueClaimBlock(String playerName, String nationName, String reason, String dimension,
                                         int chunkX, int chunkZ) {
        CLAIM_BLOCKS.add(new ClaimBlockItem(
                playerName != null ? playerName : "Unknown",
                nationName != null ? nationName : "Unknown",
                reason != null ? reason : "",
                dimension != null ? dimension : "?",
                chunkX,
                chunkZ
        ));
    }

    /**
     * These are snapshot sizes that may already be stale while other threads keep adding.
     */
    public static int pendingQueued() {
        return PENDING.size();
    }

    public static int claimBlocksQueued() {
        return CLAIM_BLOCKS.size();
    }

    /** Flush all queues immediately (used on server shutdown). */
    public static void flushAll(MinecraftServer server) {
        flushPending(server);
        flushClaimBlocks();
        DiscordWarDamageNotifier.flushDigest();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Without a webhook nothing can be sent, so queued items are thrown away each tick instead
        // of piling up, and both timers restart.
        if (!DiscordWebhookClient.isConfigured()) {
            PENDING.clear();
            CLAIM_BLOCKS.clear();
            pendingTicks = 0;
            claimBlockTicks = 0;
            return;
        }

        // Minutes convert to ticks at 20 per second, with a floor of one minute: a setting of 5
        // gives 5 × 60 × 20 = 6000 ticks, and 0 or a negative value gives 1200.
        int pendingInterval = Math.max(1, GenesisServerConfig.DISCORD_PENDING_DIGEST_MINUTES.get()) * 60 * 20;
        int claimInterval = Math.max(1, GenesisServerConfig.DISCORD_CLAIM_BLOCK_DIGEST_MINUTES.get()) * 60 * 20;

        if (!PENDING.isEmpty()) {
            pendingTicks++;
            // After a flush the counter restarts, so when more than 500 items were queued the
            // remainder waits another full interval.
            if (pendingTicks >= pendingInterval) {
                flushPending(server);
                pendingTicks = 0;
            }
        } else {
            pendingTicks = 0;
        }

        if (!CLAIM_BLOCKS.isEmpty()) {
            claimBlockTicks++;
            if (claimBlockTicks >= claimInterval) {
                flushClaimBlocks();
                claimBlockTicks = 0;
            }
        } else {
            claimBlockTicks = 0;
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        flushAll(event.getServer());
    }

    /**
     * Items are drained before the config checks, so a batch is dropped rather than kept when
     * pending notifications are turned off.
     */
    private static void flushPending(MinecraftServer server) {
        List<PendingItem> batch = drain(PENDING);
        if (batch.isEmpty() || !DiscordWebhookClient.isConfigured()) return;
        if (!GenesisServerConfig.DISCORD_NOTIFY_PENDING.get()) return;

        // LinkedHashMap keeps nations in the order they first appear in the batch.
        Map<String, List<PendingItem>> byNation = new LinkedHashMap<>();
        for (PendingItem item : batch) {
            byNation.computeIfAbsent(item.nationName, k -> new ArrayList<>()).add(item);
        }

        // Counts every structure now in PENDING status in saved data, not only this batch; it
        // stays 0 when no server is given.
        int totalPending = 0;
        if (server != null) {
            totalPending = (int) GenesisSavedData.get(server).all().stream()
                    .filter(r -> r.getStatus() == StructureStatus.PENDING)
                    .count();
        }

        StringBuilder lines = new StringBuilder();
        int nationsShown = 0;
        for (Map.Entry<String, List<PendingItem>> entry : byNation.entrySet()) {
            // At most 12 nations get a line: with 15 nations, the 13th pass appends "…and 3 more
            // nation(s)" and stops.
            if (nationsShown >= 12) {
                lines.append("…and ").append(byNation.size() - nationsShown).append(" more nation(s)\n");
                break;
            }
            List<PendingItem> items = entry.getValue();
            lines.append("**").append(entry.getKey()).append("** (").append(items.size()).append("): ");
            int shown = 0;
            for (PendingItem item : items) {
                // Each nation lists up to 4 items, so a nation with 6 prints four "type @ x,y,z"
                // entries followed by " +2 more".
                if (shown >= 4) {
                    lines.append(" +").append(items.size() - shown).append(" more");
                    break;
                }
                if (shown > 0) lines.append(", ");
                lines.append(item.typeLabel)
                        .append(" @ ").append(item.x).append(',').append(item.y).append(',').append(item.z);
                shown++;
            }
            lines.append('\n');
            nationsShown++;
        }

        DiscordWebhookClient.sendEmbed(
                "Pending review digest",
                batch.size() + " new submission(s) · " + totalPending + " total pending · /genesisutils",
                COLOR_PENDING,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("New", String.valueOf(batch.size()), true),
                        new DiscordWebhookClient.Field("Total pending", String.valueOf(totalPending), true),
                        new DiscordWebhookClient.Field("Nations", String.valueOf(byNation.size()), true),
                        new DiscordWebhookClient.Field("Queue", lines.toString().trim(), false)
                )
        );
    }

    private static void flushClaimBlocks() {
        List<ClaimBlockItem> batch = drain(CLAIM_BLOCKS);
        if (batch.isEmpty() || !DiscordWebhookClient.isConfigured()) return;
        if (!GenesisServerConfig.DISCORD_NOTIFY_CLAIM_BLOCKS.get()) return;

        // Counts attempts per player and keeps the nation from that player's first attempt in the
        // batch, both in first-seen order.
        Map<String, Integer> byPlayer = new LinkedHashMap<>();
        Map<String, String> nationByPlayer = new LinkedHashMap<>();
        for (ClaimBlockItem item : batch) {
            byPlayer.merge(item.playerName, 1, Integer::sum);
            nationByPlayer.putIfAbsent(item.playerName, item.nationName);
        }

        StringBuilder lines = new StringBuilder();
        int shown = 0;
        for (Map.Entry<String, Integer> entry : byPlayer.entrySet()) {
            // Shows up to 15 lines such as "Name ×3 — Nation"; a 20-player batch ends with "…and 5
            // more player(s)".
            if (shown >= 15) {
                lines.append("…and ").append(byPlayer.size() - shown).append(" more player(s)\n");
                break;
            }
            lines.append(entry.getKey()).append(" ×").append(entry.getValue())
                    .append(" — ").append(nationByPlayer.getOrDefault(entry.getKey(), "?"))
                    .append('\n');
            shown++;
        }

        // Only the earliest queued attempt's reason is shown. The batch cannot be empty here
        // because of the early return above.
        ClaimBlockItem sample = batch.getFirst();
        String sampleReason = sample.reason;
        // A 200-character reason keeps 177 characters plus "...", exactly 180 in total.
        if (sampleReason.length() > 180) {
            sampleReason = sampleReason.substring(0, 177) + "...";
        }

        DiscordWebhookClient.sendEmbed(
                "Claim blocks summary",
                batch.size() + " unpaid claim attempt(s) were blocked.",
                COLOR_CLAIM_BLOCK,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Attempts", String.valueOf(batch.size()), true),
                        new DiscordWebhookClient.Field("Players", String.valueOf(byPlayer.size()), true),
                        new DiscordWebhookClient.Field("Sample reason", sampleReason.isBlank() ? "(none)" : sampleReason, false),
                        new DiscordWebhookClient.Field("Breakdown", lines.toString().trim(), false)
                )
        );
    }

    private static String adminMention() {
        String roleId = GenesisServerConfig.DISCORD_ADMIN_ROLE_ID.get();
        if (roleId == null || roleId.isBlank()) {
            return null;
        }
        String cleaned = roleId.trim();
        if (!cleaned.chars().allMatch(Character::isDigit)) {
            return null;
        }
        return "<@&" + cleaned + ">";
    }

    /**
     * Polls until the queue is empty or 500 items are taken, and anything beyond that stays queued
     * for a later flush.
     */
    private static <T> List<T> drain(ConcurrentLinkedQueue<T> queue) {
        List<T> out = new ArrayList<>();
        T item;
        while ((item = queue.poll()) != null) {
            out.add(item);
            if (out.size() >= 500) {
                break;
            }
        }
        return out;
    }

    private record PendingItem(String nationName, String typeLabel, int x, int y, int z, String shortId) {
    }

    private record ClaimBlockItem(String playerName, String nationName, String reason, String dimension,
                                  int chunkX, int chunkZ) {
    }
}
