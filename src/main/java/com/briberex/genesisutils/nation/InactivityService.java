/*
 * Tracks how long each nation has gone without member activity, and warns, freezes or demotes
 * nations that stay idle. Player joins and touchForPlayer stamp activity into NationActivityData.
 * The server tick counts up to a configured interval and then calls runCheck, which walks the
 * active bridge's nation list and compares each nation's idle time with the warn and action
 * thresholds. A match updates the stored status, the tier, online members and a Discord admin
 * ping, which is limited per nation by a 12-hour cooldown. isClaimsFrozen exposes the frozen state
 * and reports false whenever the feature is disabled.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.emberstext.EmbersTextBridge;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class InactivityService {

    /**
     * Server ticks counted since the last check; it is shared by every tick event and goes back to
     * zero after each check or while the feature is off.
     */
    private static int ticks;

    private InactivityService() {}

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players carry a server and a resolvable nation.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!GenesisServerConfig.INACTIVITY_ENABLED.get()) {
            return;
        }
        NationInfo nation = NationBridges.get().resolveNation(player);
        NationActivityData data = NationActivityData.get(player.server);
        // The touch runs before the frozen test, which still sees FROZEN, because touch clears
        // only WARNED and DEMOTED.
        data.touch(nation.id());
        if (data.isFrozen(nation.id())) {
            EmbersTextBridge.notify(player,
                    "Your nation (" + nation.name() + ") has frozen claims (inactivity). Contact staff to restore.",
                    80);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!GenesisServerConfig.INACTIVITY_ENABLED.get()) {
            // Resetting here means that re-enabling the feature waits a full interval before the
            // first check.
            ticks = 0;
            return;
        }
        // Minutes are converted to ticks at 20 per second, e.g. 30 minutes gives 30*60*20 = 36000
        // ticks; a value below 1 is clamped to 1 minute, or 1200 ticks.
        int interval = Math.max(1, GenesisServerConfig.INACTIVITY_CHECK_MINUTES.get()) * 60 * 20;
        ticks++;
        if (ticks < interval) {
            return;
        }
        ticks = 0;
        runCheck(event.getServer());
    }

    /** Resets the idle timer of the player's nation. */
    public static void touchForPlayer(ServerPlayer player) {
        if (!GenesisServerConfig.INACTIVITY_ENABLED.get() || player == null) {
            return;
        }
        NationInfo nation = NationBridges.get().resolveNation(player);
        NationActivityData.get(player.server).touch(nation.id());
    }

    public static void runCheck(MinecraftServer server) {
        NationBridge bridge = NationBridges.get();
        NationActivityData activity = NationActivityData.get(server);
        NationTierData tiers = NationTierData.get(server);
        long now = System.currentTimeMillis();
        // Both thresholds are clamped to at least one day, e.g. a warn setting of 7 gives
        // 604,800,000 ms.
        long warnMs = TimeUnit.DAYS.toMillis(Math.max(1, GenesisServerConfig.INACTIVITY_WARN_DAYS.get()));
        long actionMs = TimeUnit.DAYS.toMillis(Math.max(1, GenesisServerConfig.INACTIVITY_ACTION_DAYS.get()));
        // Normalised so the substring matching in applyAction and statusAfter ignores case and
        // surrounding spaces.
        String action = GenesisServerConfig.INACTIVITY_ACTION.get().trim().toLowerCase(Locale.ROOT);
        long pingCooldown = TimeUnit.HOURS.toMillis(12);

        for (NationInfo nation : bridge.listNations()) {
            UUID id = nation.id();
            long last = activity.lastActiveMs(id);
            // A nation with no recorded activity reads as 0; it is stamped now instead of being
            // measured as idle since the epoch, so its idle clock starts at its first check.
            if (last <= 0L) {
                activity.touch(id);
                continue;
            }
            long idle = now - last;
            NationActivityData.Status st = activity.statusOf(id);

            // The action branch comes before the warning branch, so a nation past the action days
            // is acted on even if it was never warned. FROZEN and DEMOTED are skipped here, so a
            // nation is acted on once while it stays idle.
            if (idle >= actionMs && st != NationActivityData.Status.FROZEN
                    && st != NationActivityData.Status.DEMOTED) {
                applyAction(server, nation, activity, tiers, action);
                // Warnings and actions share one ping timestamp, so either one suppresses the
                // other for 12 hours; a nation never pinged reads 0 and always passes.
                if (now - activity.lastAdminPingMs(id) >= pingCooldown) {
                    DiscordAdminNotifier.inactivityAction(nation.name(), idleDays(idle), action, statusAfter(action));
                    activity.markAdminPinged(id);
                }
                continue;
            }
            // Only ACTIVE nations are warned, so a WARNED nation is not re-warned or re-pinged on
            // each check until activity resets it.
            if (idle >= warnMs && st == NationActivityData.Status.ACTIVE) {
                activity.setStatus(id, NationActivityData.Status.WARNED);
                if (now - activity.lastAdminPingMs(id) >= pingCooldown) {
                    DiscordAdminNotifier.inactivityWarning(nation.name(), idleDays(idle),
                            GenesisServerConfig.INACTIVITY_ACTION_DAYS.get());
                    activity.markAdminPinged(id);
                }
                notifyOnlineMembers(server, nation, Component.literal(
                        "⚠ " + nation.name() + " is inactive (" + idleDays(idle)
                                + " days). Claims may be frozen / tier demoted soon."));
                GenesisUtilities.LOGGER.info("Inactivity warning: {} idle {} days", nation.name(), idleDays(idle));
            }
        }
    }

    private static void applyAction(MinecraftServer server, NationInfo nation, NationActivityData activity,
            NationTierData tiers, String action) {
        // Matching is by substring, so "both" or any value containing both words enables both
        // steps, and an unrecognised value falls back to freezing. When both apply, the stored
        // status is FROZEN while the tier is still lowered.
        boolean doFreeze = action.contains("freeze") || action.contains("both");
        boolean doDemote = action.contains("demote") || action.contains("both");
        if (!doFreeze && !doDemote) {
            doFreeze = true;
        }
        if (doFreeze) {
            activity.setStatus(nation.id(), NationActivityData.Status.FROZEN);
        } else {
            activity.setStatus(nation.id(), NationActivityData.Status.DEMOTED);
        }
        if (doDemote) {
            NationTier current = tiers.getTier(nation.id());
            NationTier next = demoteOne(current);
            // demoteOne returns the same tier at the bottom of the ladder, so nothing is written
            // or logged then.
            if (next != current) {
                tiers.setTier(nation.id(), next);
                GenesisUtilities.LOGGER.info("Inactivity demote: {} {} → {}", nation.name(),
                        current.name(), next.name());
            }
        }
        notifyOnlineMembers(server, nation, Component.literal(
                "§c" + nation.name() + " hit inactivity enforcement (" + action
                        + "). Contact staff if this is wrong."));
        GenesisUtilities.LOGGER.info("Inactivity action ({}) applied to {}", action, nation.name());
    }

    private static NationTier demoteOne(NationTier tier) {
        // Steps one tier down, EMPIRE to MAJOR to LESSER to FLEDGLING; FLEDGLING and PERSONAL have
        // no lower tier and stay as they are.
        return switch (tier) {
            case FLEDGLING, PERSONAL -> tier;
            case LESSER -> NationTier.FLEDGLING;
            case MAJOR -> NationTier.LESSER;
            case EMPIRE -> NationTier.MAJOR;
        };
    }

    /**
     * Builds the label for the admin ping: it checks "both" first, then "demote", and otherwise
     * reports "frozen", in line with applyAction's freeze fallback.
     */
    private static String statusAfter(String action) {
        if (action.contains("both")) {
            return "frozen + demoted";
        }
        if (action.contains("demote")) {
            return "demoted";
        }
        return "frozen";
    }

    private static long idleDays(long idleMs) {
        // Integer division truncates, so 9.5 days idle reports 9; the floor at 0 covers a clock
        // that moved backwards.
        return Math.max(0L, idleMs / TimeUnit.DAYS.toMillis(1));
    }

    private static void notifyOnlineMembers(MinecraftServer server, NationInfo nation, Component message) {
        String plain = message.getString();
        // Each online player's nation is resolved again, so the cost grows with the player count.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            NationInfo theirs = NationBridges.get().resolveNation(player);
            if (theirs.id().equals(nation.id())) {
                EmbersTextBridge.notify(player, plain, 100);
            }
        }
    }

    public static boolean isClaimsFrozen(MinecraftServer server, UUID nationId) {
        // A stored FROZEN status is ignored rather than cleared while the feature is off, so it
        // takes effect again when the feature is re-enabled.
        if (!GenesisServerConfig.INACTIVITY_ENABLED.get()) {
            return false;
        }
        return NationActivityData.get(server).isFrozen(nationId);
    }
}
