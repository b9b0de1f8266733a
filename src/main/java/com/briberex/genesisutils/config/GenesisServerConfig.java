/*
 * Defines the server-side config for the mod as one NeoForge ModConfigSpec, built in a static
 * initializer and exposed as static value handles that other code reads with get(). The builder
 * groups the values into TOML sections (claim_economy, zones, delivery, war_damage, discord,
 * nation_inactivity, nametags, patreon) by pairing each push with a pop, and every handle is
 * assigned before SPEC is built from the same builder. Two helpers derive results from the live
 * values: a per-chunk claim price computed from three claim_economy entries, and a check on
 * whether the webhook URL looks usable for Discord posting.
 */
package com.briberex.genesisutils.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side tunables. Land purchase pricing and upkeep are handled by
 * EmbersClaims (ETC).
 */
public final class GenesisServerConfig {

    /**
     * The finished spec, assigned last in the static block once every value below has been defined
     * on the builder; it is the object handed to the config system, and the handles only hold
     * loaded values after that spec has been loaded.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Number of chunks priced at zero by costForChunkNumber; the two IntValues below supply the
     * price of every chunk past this count.
     */
    public static final ModConfigSpec.IntValue FREE_CHUNKS;
    public static final ModConfigSpec.IntValue BASE_SPUR_COST;
    public static final ModConfigSpec.IntValue SPUR_PER_EXTRA_CHUNK;
    public static final ModConfigSpec.BooleanValue REFUND_ON_UNCLAIM;

    /**
     * Read as a half-extent, so the largest allowed value of 256 describes a box up to 513 blocks
     * wide on an axis when the centre block is included.
     */
    public static final ModConfigSpec.IntValue MAX_ZONE_RADIUS;
    public static final ModConfigSpec.BooleanValue REQUIRE_OWN_CLAIM_FOR_ZONE;

    public static final ModConfigSpec.BooleanValue DELIVERY_REQUIRE_DESIGNATED_ZONES;
    public static final ModConfigSpec.IntValue AUTO_DELIVERY_ZONE_RADIUS;
    public static final ModConfigSpec.BooleanValue STRUCTURE_DELIVERY_DEFAULT;
    public static final ModConfigSpec.IntValue STRUCTURE_DELIVERY_SEARCH_CHUNKS;
    public static final ModConfigSpec.IntValue STRUCTURE_DELIVERY_ZONE_RADIUS;
    public static final ModConfigSpec.IntValue STRUCTURE_DELIVERY_MARGIN;

    public static final ModConfigSpec.BooleanValue WAR_DAMAGE_ENABLED;
    public static final ModConfigSpec.IntValue WAR_DAMAGE_MAX_ENTRIES;

    /**
     * Declared beside the war-damage values but defined inside the discord section below, so its
     * TOML key is discord.notify_war_damage rather than war_damage.notify_war_damage.
     */
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_WAR_DAMAGE;
    public static final ModConfigSpec.IntValue DISCORD_WAR_DAMAGE_DIGEST_MINUTES;

    /**
     * Plain string with an empty default, so a fresh config leaves webhook posting off;
     * discordEnabled decides whether a given value counts as usable.
     */
    public static final ModConfigSpec.ConfigValue<String> DISCORD_WEBHOOK_URL;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_USERNAME;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_PENDING;
    public static final ModConfigSpec.BooleanValue DISCORD_PENDING_DIGEST;
    public static final ModConfigSpec.IntValue DISCORD_PENDING_DIGEST_MINUTES;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_APPROVED;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_REJECTED;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_DESTROYED;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_CLAIM_CHARGES;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_CLAIM_BLOCKS;
    public static final ModConfigSpec.IntValue DISCORD_CLAIM_BLOCK_DIGEST_MINUTES;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_DELIVERY_EVENTS;
    public static final ModConfigSpec.BooleanValue DISCORD_NOTIFY_MARKET_BUYS;

    /**
     * Account-linking and role-sync settings live in the same discord section as the webhook
     * settings, but they are gated by this flag rather than by the webhook URL.
     */
    public static final ModConfigSpec.BooleanValue DISCORD_LINK_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_BOT_TOKEN;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_GUILD_ID;
    public static final ModConfigSpec.BooleanValue DISCORD_SYNC_ON_JOIN;
    public static final ModConfigSpec.IntValue DISCORD_SYNC_INTERVAL_MINUTES;
    /**
     * Patreon polling has its own section; its sync_interval_minutes key does not clash with the
     * one in discord because each push opens a separate scope.
     */
    public static final ModConfigSpec.BooleanValue PATREON_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> PATREON_CREATOR_TOKEN;
    public static final ModConfigSpec.ConfigValue<String> PATREON_CAMPAIGN_ID;
    public static final ModConfigSpec.IntValue PATREON_SYNC_INTERVAL_MINUTES;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_ADMIN_ROLE_ID;

    public static final ModConfigSpec.BooleanValue INACTIVITY_ENABLED;
    public static final ModConfigSpec.IntValue INACTIVITY_WARN_DAYS;
    public static final ModConfigSpec.IntValue INACTIVITY_ACTION_DAYS;
    /**
     * Defined as an unrestricted string, so the spec accepts any text here; only the comment lists
     * freeze, demote and both as the expected values.
     */
    public static final ModConfigSpec.ConfigValue<String> INACTIVITY_ACTION;
    public static final ModConfigSpec.IntValue INACTIVITY_CHECK_MINUTES;

    public static final ModConfigSpec.BooleanValue NAMETAG_ENABLED;
    public static final ModConfigSpec.BooleanValue NAMETAG_REQUIRE_LOS;
    /**
     * The only floating-point value in the spec, limited to 4.0 through 128.0 blocks with a
     * default of 48.0.
     */
    public static final ModConfigSpec.DoubleValue NAMETAG_MAX_DISTANCE;
    public static final ModConfigSpec.IntValue NAMETAG_SYNC_TICKS;

    static {
        // The builder records every definition under whatever section path is open at the time, so
        // each push below must be matched by a pop before the next section, or later keys would
        // nest under the wrong table.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("claim_economy");
        // defineInRange takes the default, then the minimum, then the maximum; a loaded value
        // outside 0 to 100000 is replaced with the default of 30 rather than clamped.
        FREE_CHUNKS = b.comment(
                "Legacy NMS soft-cap helper only. Land purchase pricing and upkeep are owned by EmbersClaims (ETC).",
                "Genesis no longer charges Numismatics for claims or runs nation land tax.")
                .defineInRange("free_chunks", 30, 0, 100000);
        // The upper bound of Integer.MAX_VALUE is why costForChunkNumber does its arithmetic in
        // long.
        BASE_SPUR_COST = b.comment(
                "Deprecated — retained for config compatibility; unused after ETC migration.")
                .defineInRange("base_spur_cost", 64, 0, Integer.MAX_VALUE);
        SPUR_PER_EXTRA_CHUNK = b.comment(
                "Deprecated — retained for config compatibility; unused after ETC migration.")
                .defineInRange("spur_per_extra_chunk", 8, 0, Integer.MAX_VALUE);
        REFUND_ON_UNCLAIM = b.comment(
                "Deprecated — Genesis paid-claim refunds removed; EmbersClaims owns claim economy.")
                .define("refund_on_unclaim", false);
        b.pop();

        b.push("zones");
        // Lower bound of 1 keeps any zone at least 3 blocks wide on each axis.
        MAX_ZONE_RADIUS = b.comment("Maximum +/- extent on any axis for a zone bounding box.")
                .defineInRange("max_zone_radius", 64, 1, 256);
        REQUIRE_OWN_CLAIM_FOR_ZONE = b.comment(
                "If true, zone confirmation requires the block to sit inside the player's OPAC claim.")
                .define("require_own_claim_for_zone", false);
        b.pop();

        b.push("delivery");
        DELIVERY_REQUIRE_DESIGNATED_ZONES = b.comment(
                "When Create: Delivery Required is installed, force all contract deliveries and market pickups",
                "into permanent Delivery Marker zones placed by operators. If no matching markers exist,",
                "players cannot accept contracts / market orders.")
                .define("require_designated_zones", true);
        // Unlike max_zone_radius this one allows 0, which gives a zone exactly one block wide on
        // each axis.
        AUTO_DELIVERY_ZONE_RADIUS = b.comment(
                "Fixed ±radius for Auto Delivery Zone blocks (Air/Sea/Land) used in structures.",
                "Same size every time a structure containing the block is generated.")
                .defineInRange("auto_zone_radius", 4, 0, 256);
        STRUCTURE_DELIVERY_DEFAULT = b.comment(
                "Default for StructureDelivery mode before an OP sets /genesisutils StructureDelivery.",
                "When true, CDR deliveries route to already-generated land/sea worldgen structures",
                "instead of Delivery Marker / Auto Delivery Zone blocks.")
                .define("structure_delivery_default", false);
        // Lower bound 4 and upper bound 256 chunks; a radius of 48 covers a square 97 chunks on a
        // side around the search origin.
        STRUCTURE_DELIVERY_SEARCH_CHUNKS = b.comment(
                "Chunk radius to scan for already-generated structures (does not generate new chunks).")
                .defineInRange("structure_delivery_search_chunks", 48, 4, 256);
        STRUCTURE_DELIVERY_ZONE_RADIUS = b.comment(
                "±radius of the ephemeral delivery zone placed near a picked structure.")
                .defineInRange("structure_delivery_zone_radius", 6, 1, 64);
        STRUCTURE_DELIVERY_MARGIN = b.comment(
                "Blocks outside the structure bounding box to prefer when placing the above-ground pad.")
                .defineInRange("structure_delivery_margin", 4, 0, 32);
        b.pop();

        // Key names such as enabled repeat across sections; they stay distinct because each sits
        // under its own pushed table, for example war_damage.enabled versus nametags.enabled.
        b.push("war_damage");
        WAR_DAMAGE_ENABLED = b.comment(
                "When true, log block breaks and explosions inside APPROVED structure zones.",
                "Tracks % destroyed vs the approval-time block makeup and severity category:",
                "Minor <15%, Moderate <40%, Major <75%, Destroyed ≥75%.",
                "Entries appear in /genesisutils → nation → Log on each approved structure.")
                .define("enabled", true);
        // Range 1 to 5000 means at least one log line is always kept per structure.
        WAR_DAMAGE_MAX_ENTRIES = b.comment(
                "Maximum damage log lines kept per structure (oldest trimmed first).")
                .defineInRange("max_entries", 200, 1, 5000);
        b.pop();

        b.push("discord");
        DISCORD_WEBHOOK_URL = b.comment(
                "Discord webhook URL for admin tracking posts. Leave empty to disable.",
                "Create one in Discord: Channel Settings → Integrations → Webhooks.")
                .define("webhook_url", "");
        DISCORD_USERNAME = b.comment("Display name shown on Discord webhook messages.")
                .define("username", "Genesis Utilities");
        DISCORD_NOTIFY_PENDING = b.comment(
                "Track Zone Block structures submitted for review (see pending_digest).")
                .define("notify_structure_pending", true);
        DISCORD_PENDING_DIGEST = b.comment(
                "When true, batch pending-review posts into a digest instead of one webhook per structure.",
                "Approve/deny/destroy posts stay immediate. Flush with /genesisutils discord digest.")
                .define("pending_digest", true);
        // Bounded to between one minute and one day (1440 minutes); the same bounds apply to the
        // claim-block digest and sync intervals below.
        DISCORD_PENDING_DIGEST_MINUTES = b.comment(
                "Minutes between automatic pending-review digests (also flushes on server stop).")
                .defineInRange("pending_digest_minutes", 15, 1, 1440);
        DISCORD_NOTIFY_APPROVED = b.comment("Post when an OP approves a structure.")
                .define("notify_structure_approved", true);
        DISCORD_NOTIFY_REJECTED = b.comment("Post when an OP rejects a structure.")
                .define("notify_structure_rejected", true);
        DISCORD_NOTIFY_DESTROYED = b.comment("Post when a Zone Block is broken / structure destroyed.")
                .define("notify_structure_destroyed", true);
        DISCORD_NOTIFY_CLAIM_CHARGES = b.comment(
                "Deprecated — Genesis paid-claim charges removed (EmbersClaims owns claim costs).")
                .define("notify_claim_charges", false);
        DISCORD_NOTIFY_CLAIM_BLOCKS = b.comment(
                "Deprecated — Genesis claim-block digests unused after ETC migration.")
                .define("notify_claim_blocks", false);
        DISCORD_CLAIM_BLOCK_DIGEST_MINUTES = b.comment(
                "Minutes between automatic claim-block digests.")
                .defineInRange("claim_block_digest_minutes", 10, 1, 1440);
        DISCORD_NOTIFY_DELIVERY_EVENTS = b.comment(
                "Post when a Create: Delivery Required contract is completed into a delivery zone.")
                .define("notify_delivery_events", true);
        DISCORD_NOTIFY_MARKET_BUYS = b.comment(
                "Post when a player accepts a market order or buys a player market listing.")
                .define("notify_market_buys", true);
        DISCORD_NOTIFY_WAR_DAMAGE = b.comment(
                "Post structure war damage to Discord (owner nation, % destroyed, Minor/Moderate/Major/Destroyed,",
                "and attacker nation when NationsMod reports the parties are at war).",
                "Category escalations and explosions post immediately; smaller break damage is digested.")
                .define("notify_war_damage", true);
        // Narrower than the other digest intervals, allowing at most 60 minutes between war-damage
        // digests.
        DISCORD_WAR_DAMAGE_DIGEST_MINUTES = b.comment(
                "Minutes between war-damage digests for non-escalating block breaks.")
                .defineInRange("war_damage_digest_minutes", 2, 1, 60);
        DISCORD_LINK_ENABLED = b.comment(
                "Enable Minecraft ↔ Discord account linking and Discord→LuckPerms rank sync.",
                "Requires a Discord bot in your guild with Server Members Intent.")
                .define("link_enabled", false);
        // Stored as a plain string in the server config file with an empty default, like the guild
        // ID and the Patreon token.
        DISCORD_BOT_TOKEN = b.comment(
                "Discord bot token (Bot tab in the Discord Developer Portal).",
                "Needs permission to Read Members and Send DMs for /discord link verification.")
                .define("bot_token", "");
        DISCORD_GUILD_ID = b.comment(
                "Discord server (guild) snowflake ID. Developer Mode → right-click server → Copy Server ID.")
                .define("guild_id", "");
        DISCORD_SYNC_ON_JOIN = b.comment(
                "When true, sync Discord roles → LuckPerms groups when a linked player joins.")
                .define("sync_on_join", true);
        DISCORD_SYNC_INTERVAL_MINUTES = b.comment(
                "Minutes between automatic Discord→LuckPerms sync for online linked players.")
                .defineInRange("sync_interval_minutes", 15, 1, 1440);
        DISCORD_ADMIN_ROLE_ID = b.comment(
                "Discord role snowflake to @mention on inactivity admin alerts.",
                "Leave empty to post without a ping. Developer Mode → right-click role → Copy Role ID.")
                .define("admin_role_id", "");
        b.pop();

        b.push("nation_inactivity");
        INACTIVITY_ENABLED = b.comment(
                "Warn and enforce against nations with no member activity.")
                .define("enabled", true);
        // The warning and action thresholds are bounded independently (1 to 365 days each); the
        // spec does not itself require warn_days to be smaller than action_days, although the
        // defaults are 7 and 14.
        INACTIVITY_WARN_DAYS = b.comment(
                "Days idle before Discord admin warning + in-game notice.")
                .defineInRange("warn_days", 7, 1, 365);
        INACTIVITY_ACTION_DAYS = b.comment(
                "Days idle before freeze/demote enforcement + Discord admin ping.")
                .defineInRange("action_days", 14, 1, 365);
        INACTIVITY_ACTION = b.comment(
                "Enforcement at action_days: freeze | demote | both")
                .define("action", "freeze");
        // Minimum of 5 minutes between scans, unlike most interval values here, which allow 1.
        INACTIVITY_CHECK_MINUTES = b.comment("Minutes between inactivity scans.")
                .defineInRange("check_interval_minutes", 60, 5, 1440);
        b.pop();

        b.push("nametags");
        NAMETAG_ENABLED = b.comment(
                "Color player nametags by nation stance and hide them beyond max distance / without LOS.",
                "Green=member, Blue=ally, Yellow=friendly mark, White=neutral, Orange=hostile mark, Deep red=war.")
                .define("enabled", true);
        NAMETAG_REQUIRE_LOS = b.comment(
                "If true, nametags are hidden when a solid block blocks eye-to-eye line of sight.")
                .define("require_los", true);
        NAMETAG_MAX_DISTANCE = b.comment(
                "Maximum distance (blocks) at which other players' nametags render.")
                .defineInRange("max_distance", 48.0, 4.0, 128.0);
        // The lower bound of 40 ticks enforces the minimum named in the comment; a loaded value
        // below it falls back to the default of 100.
        NAMETAG_SYNC_TICKS = b.comment(
                "Server ticks between full nametag stance resyncs to online players (min 40).")
                .defineInRange("sync_ticks", 100, 40, 1200);
        b.pop();

        b.push("patreon");
        PATREON_ENABLED = b.comment(
                "Enable Patreon polling. Prefer Patreon's built-in Discord role integration;",
                "Genesis will still sync those Discord roles to LuckPerms.",
                "This optional API path can also assign Discord roles / LP groups from Patreon tiers.")
                .define("enabled", false);
        PATREON_CREATOR_TOKEN = b.comment(
                "Patreon Creator Access Token (Patreon → Platform → Developers). Leave empty to disable API sync.")
                .define("creator_access_token", "");
        PATREON_CAMPAIGN_ID = b.comment(
                "Patreon campaign ID (from the Patreon API or campaign URL tools).")
                .define("campaign_id", "");
        PATREON_SYNC_INTERVAL_MINUTES = b.comment(
                "Minutes between Patreon API sync passes.")
                .defineInRange("sync_interval_minutes", 30, 5, 1440);
        b.pop();

        // Built only after the final pop, so the section stack is back at the root and all 49
        // handles above have been defined on this builder.
        SPEC = b.build();
    }

    /**
     * Private constructor: the class holds static state only and is never instantiated.
     */
    private GenesisServerConfig() {}

    /**
     * Returns the price of the chunk at the given 1-based count: every chunk up to FREE_CHUNKS
     * costs 0, the first paid chunk costs BASE_SPUR_COST, and each later chunk adds
     * SPUR_PER_EXTRA_CHUNK. With the defaults 30, 64 and 8, chunk 30 costs 0, chunk 31 has
     * paidIndex 0 and costs 64, and chunk 35 has paidIndex 4 and costs 64 + 4 × 8 = 96. Zero or
     * negative numbers always fall in the free branch because FREE_CHUNKS is never below 0.
     */
    public static long costForChunkNumber(int chunkNumber) {
        int free = FREE_CHUNKS.get();
        if (chunkNumber <= free) return 0L;
        int paidIndex = chunkNumber - free - 1;
        // Both operands are widened to long before multiplying and adding, because base and
        // per-chunk prices may each reach Integer.MAX_VALUE and their int product or sum would
        // wrap around.
        return (long) BASE_SPUR_COST.get() + (long) paidIndex * SPUR_PER_EXTRA_CHUNK.get();
    }

    /**
     * Reports true only when the configured URL is non-blank, starts with the https scheme and
     * contains a Discord webhook API path on either Discord domain; otherwise the result is false,
     * including for the empty default.
     */
    public static boolean discordEnabled() {
        String url = DISCORD_WEBHOOK_URL.get();
        // The null and blank checks come first so that the default empty string, or a value of
        // only spaces, returns false before any prefix test; an http URL also fails here.
        if (url == null || url.isBlank() || !url.startsWith("https://")) return false;
        // Substring test rather than host parsing: the path may appear anywhere after the scheme,
        // so any https URL containing either fragment is accepted.
        return url.contains("discord.com/api/webhooks/")
                || url.contains("discordapp.com/api/webhooks/");
    }
}
