/*
 * Reports damage to tracked structures to Discord, splitting hits between immediate posts and a
 * digest keyed by structure. onDamage escalations, explosions and MAJOR or DESTROYED hits are
 * posted at once and drop any queued entry for that structure. Quieter hits fold into one Pending
 * per structure id. tick flushes the digest on a wall-clock interval, and flushDigest, also called
 * by the digest service on shutdown, turns the whole map into one capped embed. Attacker nation
 * and war status are resolved only when a player did the damage.
 */
package com.briberex.genesisutils.discord;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.nation.NationStanceService;
import com.briberex.genesisutils.zone.DamageCategory;
import com.briberex.genesisutils.zone.StructureRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Batches quiet structure damage into digests; posts escalations and high-impact hits immediately.
 */
public final class DiscordWarDamageNotifier {
    /**
     * Holds at most one entry per structure id; a concurrent map lets damage events merge entries
     * while a flush reads them.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first tick that finds pending entries flushes at once.
     */
    private static long lastDigestFlushMs;

    private DiscordWarDamageNotifier() {}

    /**
     * Reports a structure hit that damaged at least one block.
     *
     * @param previousCategory damage category before this hit
     * @param actorName display name (player or explosion tag)
     * @param actorPlayer set for player strikes; null for explosions / automated actors
     */
    public static void onDamage(MinecraftServer server, StructureRecord record, DamageCategory previousCategory,
                                String actorName, ServerPlayer actorPlayer, String action, int blocksThisHit,
                                BlockPos samplePos) {
        // When notifications are off or no webhook is set, nothing is queued or posted; hits that
        // damaged no blocks are ignored.
        if (!GenesisServerConfig.DISCORD_NOTIFY_WAR_DAMAGE.get() || !DiscordWebhookClient.isConfigured()) return;
        if (record == null || blocksThisHit <= 0) return;

        DamageCategory category = record.damageCategory();
        // A hit counts as an escalation when the category's enum ordinal rose compared with before
        // this hit.
        boolean escalated = category.ordinal() > previousCategory.ordinal();
        // The match is a case-insensitive prefix test, so "explosion_tnt" and "EXPLOSION" both
        // count, while a null action never does.
        boolean explosion = action != null && action.toUpperCase(Locale.ROOT).startsWith("EXPLOSION");
        AttackerInfo attacker = resolveAttacker(server, record, actorPlayer, actorName);
        boolean highImpact = escalated
                || explosion
                || category == DamageCategory.MAJOR
                || category == DamageCategory.DESTROYED;

        if (highImpact) {
            postImmediate(record, category, actorName, attacker, action, blocksThisHit, samplePos, escalated);
            // The immediate post covers this structure, so its queued quieter hits are dropped
            // rather than repeated in the next digest.
            PENDING.remove(record.getId());
            return;
        }

        // The first quiet hit on a structure is inserted as is; later ones fold into it through
        // Pending.merge.
        PENDING.merge(record.getId(),
                new Pending(
                        record.getId(),
                        record.getNationName(),
                        record.typeLabel(),
                        category,
                        record.destroyedPercent(),
                        actorName,
                        attacker,
                        action,
                        blocksThisHit,
                        samplePos
                ),
                Pending::merge);
    }

    public static void tick(MinecraftServer server) {
        if (!GenesisServerConfig.DISCORD_NOTIFY_WAR_DAMAGE.get() || !DiscordWebhookClient.isConfigured()) return;
        if (PENDING.isEmpty()) return;

        int minutes = Math.max(1, GenesisServerConfig.DISCORD_WAR_DAMAGE_DIGEST_MINUTES.get());
        // The long literal keeps the product in long arithmetic, so 10 minutes gives 600,000 ms.
        long intervalMs = minutes * 60_000L;
        long now = System.currentTimeMillis();
        // Uses wall-clock time, not ticks. The timestamp only changes when entries exist, so after
        // a quiet spell longer than the interval the first queued hit goes out on the next tick.
        if (now - lastDigestFlushMs < intervalMs) return;
        lastDigestFlushMs = now;
        flushDigest();
    }

    public static void flushDigest() {
        if (PENDING.isEmpty() || !DiscordWebhookClient.isConfigured()) return;
        // The values are copied and the map emptied, so entries sent in this digest are not
        // reported again.
        List<Pending> batch = new ArrayList<>(PENDING.values());
        PENDING.clear();
        if (batch.isEmpty()) return;

        StringBuilder details = new StringBuilder();
        int shown = 0;
        for (Pending pending : batch) {
            // At most 12 lines: 20 structures give 12 lines plus "…and 8 more". Line order follows
            // ConcurrentHashMap iteration, which is not defined.
            if (shown >= 12) {
                details.append("…and ").append(batch.size() - shown).append(" more\n");
                break;
            }
            // Locale.ROOT always gives a dot and one decimal place, so 12.345 becomes "12.3%".
            details.append("• ").append(safe(pending.typeLabel))
                    .append(" (").append(safe(pending.nationName)).append(") — ")
                    .append(String.format(Locale.ROOT, "%.1f%%", pending.percent))
                    .append(' ').append(pending.category.displayName())
                    .append(" · +").append(pending.blocks).append(" blk")
                    .append(" · ").append(safe(pending.actorName));
            // The attacking nation is named only when it was resolved as being at war.
            if (pending.attacker.atWar && pending.attacker.nationName != null) {
                details.append(" vs ").append(pending.attacker.nationName);
            }
            details.append('\n');
            shown++;
        }

        DiscordWebhookClient.sendEmbed(
                "War damage digest",
                "Recent structure damage that did not escalate severity.",
                0xE8A045,
                DiscordWebhookClient.fields(
                        new DiscordWebhookClient.Field("Events", String.valueOf(batch.size()), true),
                        new DiscordWebhookClient.Field("Details", details.toString().trim(), false)
                )
        );
    }

    private static void postImmediate(StructureRecord record, DamageCategory category, String actorName,
                                      AttackerInfo attacker, String action, int blocksThisHit,
                                      BlockPos samplePos, boolean escalated) {
        String title = escalated
                ? "War damage — " + category.displayName()
                : "War damage";
        String description = escalated
                ? safe(record.typeLabel()) + " damage escalated to " + category.displayName() + "."
                : safe(record.typeLabel()) + " took structure damage.";

        // Fields appear in the embed in the order added; coordinates are included only when a
        // sample position was given.
        List<DiscordWebhookClient.Field> fields = new ArrayList<>();
        fields.add(new DiscordWebhookClient.Field("Structure", safe(record.typeLabel()), true));
        fields.add(new DiscordWebhookClient.Field("Owner nation", safe(record.getNationName()), true));
        fields.add(new DiscordWebhookClient.Field("Destroyed", record.destroyedPercentLabel(), true));
        fields.add(new DiscordWebhookClient.Field("Category", category.displayName(), true));
        // The running total is shown against the original block count, floored at 1, so a record
        // with 0 original blocks reads "/1".
        fields.add(new DiscordWebhookClient.Field("Blocks hit", blocksThisHit + " (total "
                + record.getBlocksDamaged() + "/" + Math.max(1, record.originalBlockCount()) + ")", true));
        fields.add(new DiscordWebhookClient.Field("Actor", safe(actorName), true));
        // Peaceful attackers and unresolved ones both show "At war: No", and the attacker's nation
        // name is left out unless they are at war.
        if (attacker.atWar && attacker.nationName != null && !attacker.nationName.isBlank()) {
            fields.add(new DiscordWebhookClient.Field("Attacker nation (at war)", attacker.nationName, true));
        } else {
            fields.add(new DiscordWebhookClient.Field("At war", "No", true));
        }
        fields.add(new DiscordWebhookClient.Field("Action", safe(action), true));
        if (samplePos != null) {
            fields.add(new DiscordWebhookClient.Field("Coords",
                    samplePos.getX() + ", " + samplePos.getY() + ", " + samplePos.getZ(), true));
        }
        fields.add(new DiscordWebhookClient.Field("Dimension", shortDim(record.getDimension()), true));

        DiscordWebhookClient.sendEmbed(title, description, category.discordColor(), fields);
    }

    /**
     * Only player actors can be tied to a nation. A null server, an unowned record, a non-player
     * actor or a nation that resolves to the unknown sentinel all yield none(). Otherwise the
     * result carries the attacker's nation and the stance service's war status between the owner
     * and that nation.
     */
    private static AttackerInfo resolveAttacker(MinecraftServer server, StructureRecord record,
                                                ServerPlayer actorPlayer, String actorName) {
        if (server == null || record == null || record.getNationId() == null) {
            return AttackerInfo.none();
        }
        NationInfo attackerNation = null;
        if (actorPlayer != null) {
            attackerNation = NationBridges.get().resolveNation(actorPlayer);
        }
        if (attackerNation == null || NationInfo.unknown().id().equals(attackerNation.id())) {
            return AttackerInfo.none();
        }
        boolean atWar = NationStanceService.nationsAtWar(server, record.getNationId(), attackerNation.id());
        if (!atWar) {
            return new AttackerInfo(false, attackerNation.name(), attackerNation.id());
        }
        return new AttackerInfo(true, attackerNation.name(), attackerNation.id());
    }

    /**
     * Null or blank text becomes an em dash, so embed fields are never empty.
     */
    private static String safe(String value) {
        return value == null || value.isBlank() ? "—" : value;
    }

    /**
     * Drops the namespace, so "minecraft:the_nether" becomes "the_nether". A string with no colon,
     * or with a colon as its last character as in "foo:", is returned unchanged.
     */
    private static String shortDim(String dimension) {
        if (dimension == null || dimension.isBlank()) return "—";
        int colon = dimension.indexOf(':');
        return colon >= 0 && colon + 1 < dimension.length() ? dimension.substring(colon + 1) : dimension;
    }

    private record AttackerInfo(boolean atWar, String nationName, UUID nationId) {
        static AttackerInfo none() {
            return new AttackerInfo(false, null, null);
        }
    }

    private record Pending(
            UUID structureId,
            String nationName,
            String typeLabel,
            DamageCategory category,
            double percent,
            String actorName,
            AttackerInfo attacker,
            String action,
            int blocks,
            BlockPos samplePos
    ) {
        /**
         * Combines a queued entry with a newer hit. Identity fields stay from the first hit. The
         * category keeps the more severe one, with ties going to the newer hit. Percent takes the
         * maximum and blocks add up, so 3 then 5 gives 8. Actor, action and position take the
         * newer value when it is non-null. The attacker switches only when the newer one is at
         * war, so a recorded at-war attacker is never replaced by a peaceful one.
         */
        Pending merge(Pending other) {
            return new Pending(
                    structureId,
                    nationName,
                    typeLabel,
                    other.category.ordinal() >= this.category.ordinal() ? other.category : this.category,
                    Math.max(this.percent, other.percent),
                    other.actorName != null ? other.actorName : this.actorName,
                    other.attacker.atWar ? other.attacker : this.attacker,
                    other.action != null ? other.action : this.action,
                    this.blocks + other.blocks,
                    other.samplePos != null ? other.samplePos : this.samplePos
            );
        }
    }
}
