/*
 * Registers four Brigadier command roots: the operator-only genesisutils tree, plus three roots
 * open to every player for delivery preferences, Discord linking and the nation dossier. Almost
 * every executes lambda resolves the calling player, reads its arguments and hands off to a
 * service class. Most return 1 on success and 0 when a prerequisite is missing, such as a mod not
 * loaded, a client not configured or a nation not found. register must run once per dispatcher; it
 * adds the admin root and then calls the three private helpers. Two shared suggestion providers
 * feed tab completion, and Discord results that arrive asynchronously are handed back to the
 * server thread before any chat message is sent.
 */
package com.briberex.genesisutils.command;

import com.briberex.genesisutils.compat.create.CreateStressBridge;
import com.briberex.genesisutils.compat.create.CreateStressUiService;
import com.briberex.genesisutils.compat.scguns.ScorchedGunsBridge;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.crate.CrateTier;
import com.briberex.genesisutils.delivery.PlayerTransportPreference;
import com.briberex.genesisutils.delivery.StructureDeliveryData;
import com.briberex.genesisutils.discord.DiscordBotClient;
import com.briberex.genesisutils.discord.DiscordDigestService;
import com.briberex.genesisutils.discord.DiscordLinkService;
import com.briberex.genesisutils.discord.DiscordRankSyncService;
import com.briberex.genesisutils.discord.DiscordWebhookClient;
import com.briberex.genesisutils.nation.InactivityService;
import com.briberex.genesisutils.nation.NationActivityData;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.nation.NationOwnershipService;
import com.briberex.genesisutils.nation.NationStanceService;
import com.briberex.genesisutils.patreon.PatreonSyncService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unified admin command: {@code /genesisutils} (permission level 4).
 *
 * <p>Bare {@code /genesisutils} opens the nation review GUI. See
 * {@code docs/ADMIN_COMMANDS.md}.</p>
 *
 * <ul>
 *   <li>{@code /genesisutils} — nation review GUI.</li>
 *   <li>{@code nms} — NMS admin GUI.</li>
 *   <li>{@code crates} — crate admin GUI.</li>
 *   <li>{@code create} — Create stress admin GUI.</li>
 *   <li>{@code scguns} — Scorched Guns balance GUI (+ {@code export}/{@code apply}).</li>
 *   <li>{@code StructureDelivery [true|false]} — toggle structure-delivery mode.</li>
 *   <li>{@code transfernation <player> <nation…>} — transfer leadership.</li>
 *   <li>{@code inactivity check|unfreeze <nation>}.</li>
 *   <li>{@code discord test|digest|bot|ranks|forcelink <player> <id>|syncall}.</li>
 *   <li>{@code patreon sync}.</li>
 * </ul>
 *
 * <p>{@code deliverypref}, {@code nation} and the player-facing
 * {@code /discord …} commands are separate top-level roots.</p>
 */
public final class GenesisUtilsCommand {

    /**
     * Suggests every PlayerTransportPreference constant, lowercased with Locale.ROOT so the text
     * does not change with the server's default locale. These are only completion hints: the set
     * arguments are plain words, so DeliveryPrefService.setFromCommand gets whatever the player
     * typed and decides how to match it.
     */
    private static final SuggestionProvider<CommandSourceStack> TRANSPORT_PREFS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(PlayerTransportPreference.values())
                            .map(v -> v.name().toLowerCase(Locale.ROOT)),
                    builder);

    /**
     * Rebuilt on every completion request from the current nation list, so newly created or
     * renamed nations show up without a restart. Null or blank names are filtered out so suggest
     * never receives them; the greedy arguments that use this provider still accept any text.
     */
    private static final SuggestionProvider<CommandSourceStack> NATION_NAMES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    NationBridges.get().listNations().stream()
                            .map(NationInfo::name)
                            .filter(name -> name != null && !name.isBlank()),
                    builder);

    /**
     * Holds only static registration code and is never instantiated.
     */
    private GenesisUtilsCommand() {}

    /**
     * Entry point that adds all four roots to the dispatcher; registering the same literal twice
     * would merge nodes into the existing tree, so this should run once.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level 4 requirement sits on the root node, and Brigadier hides and refuses every
        // child of a node whose requirement fails, so all subcommands below inherit it without
        // their own checks.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("genesisutils")
            .requires(source -> source.hasPermission(4))
            // Bare root opens the nation review GUI.
            .executes(ctx -> {
                // getPlayerOrException throws a command syntax error when the source is the
                // console or a command block, so each GUI branch fails with the standard
                // player-required message there.
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                AdminUiService.openNationList(player);
                return 1;
            })
            // ---- GUI subcommands -------------------------------------------
            .then(Commands.literal("nms")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    AdminUiService.openNms(player);
                    return 1;
                }))
            .then(Commands.literal("crates")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The crate GUI always opens on the COMMON tier page.
                    CrateAdminUiService.open(player, CrateTier.COMMON);
                    return 1;
                }))
            .then(Commands.literal("create")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The player is resolved first, so a console caller gets the player error even
                    // when Create is missing. Returning 0 here lets command result checks tell
                    // that the GUI did not open.
                    if (!CreateStressBridge.isAvailable()) {
                        ctx.getSource().sendFailure(
                                Component.literal("Create is not loaded — stress tweaker unavailable."));
                        return 0;
                    }
                    // Fixed starting arguments for the stress GUI; the meaning of each value
                    // belongs to CreateStressUiService.
                    CreateStressUiService.open(player, "impact", "");
                    return 1;
                }))
            // ---- Scorched Guns ---------------------------------------------
            .then(Commands.literal("scguns")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Fixed starting arguments for the balance GUI, passed in the order open
                    // expects.
                    ScgunsBalanceUiService.open(player, "", "guns");
                    return 1;
                })
                .then(Commands.literal("export")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        // Export needs a player, presumably for feedback and permissions inside
                        // the service, so it cannot run from the console.
                        ScgunsBalanceUiService.exportDatapack(player);
                        return 1;
                    }))
                .then(Commands.literal("apply")
                    .executes(ctx -> {
                        // apply never asks for a player, so unlike the other scguns branches it
                        // can run from the console or a function.
                        if (!ScorchedGunsBridge.isAvailable()) {
                            ctx.getSource().sendFailure(
                                    Component.literal("Scorched Guns (scguns) is not loaded."));
                            return 0;
                        }
                        // n is the count returned by the bridge; it is already effectively final,
                        // so the message supplier can capture it directly.
                        int n = ScorchedGunsBridge.applyLiveOverrides(ctx.getSource().getServer());
                        // Passing true broadcasts the success line to other operators, since this
                        // changes live server balance.
                        ctx.getSource().sendSuccess(
                                () -> Component.literal("Re-applied Scorched Guns balance overrides to "
                                        + n + " guns."), true);
                        return 1;
                    })))
            // ---- StructureDelivery toggle ----------------------------------
            .then(Commands.literal("StructureDelivery")
                .executes(ctx -> {
                    // Bare StructureDelivery only reports the state. Returning on ? 1 : 0 lets
                    // execute store result, or a command block comparator, read the current mode.
                    boolean on = StructureDeliveryData.get(ctx.getSource().getServer()).enabled();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "StructureDelivery is currently " + (on ? "ENABLED" : "DISABLED")
                                    + ". When enabled, CDR deliveries route to already-generated"
                                    + " land/sea worldgen structures (still /locate-able) instead of"
                                    + " Delivery Markers."), false);
                    return on ? 1 : 0;
                })
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                    .executes(ctx -> {
                        // Writes the new flag into the server's StructureDeliveryData instance,
                        // which the delivery code reads, and then broadcasts to admins.
                        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                        StructureDeliveryData.get(ctx.getSource().getServer()).setEnabled(enabled);
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                "StructureDelivery " + (enabled ? "ENABLED" : "DISABLED") + "."
                                        + (enabled ? " Deliveries now target random already-generated"
                                        + " land/sea structures."
                                        : " Deliveries again use Delivery Markers / Auto Delivery Zones.")),
                                true);
                        // The result mirrors the new state, so a successful disable returns 0,
                        // just as the query branch does when disabled.
                        return enabled ? 1 : 0;
                    })))
            // ---- Ops ---------------------------------------------------------
            .then(Commands.literal("transfernation")
                .then(Commands.argument("newLeader", EntityArgument.player())
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> NationOwnershipService.transfer(
                                ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "newLeader"),
                                StringArgumentType.getString(ctx, "nation"))))))
            .then(Commands.literal("inactivity")
                .then(Commands.literal("check")
                    .executes(ctx -> {
                        // The scan runs synchronously on the command call, so the success message
                        // is only sent after runCheck returns.
                        InactivityService.runCheck(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.literal("Inactivity scan completed."), true);
                        return 1;
                    }))
                .then(Commands.literal("unfreeze")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> {
                            // Matching is case-insensitive against the trimmed query, and the
                            // first match in list order wins. For example "  avalon " matches a
                            // nation named Avalon, but the failure message repeats the untrimmed
                            // text.
                            String query = StringArgumentType.getString(ctx, "nation");
                            NationInfo nation = NationBridges.get().listNations().stream()
                                    .filter(n -> n.name() != null
                                            && n.name().equalsIgnoreCase(query.trim()))
                                    .findFirst()
                                    .orElse(null);
                            if (nation == null) {
                                ctx.getSource().sendFailure(Component.literal("Nation not found: " + query));
                                return 0;
                            }
                            // Status is set to ACTIVE and touch is then called on the same id,
                            // because the success message promises both an unfreeze and an
                            // activity reset.
                            NationActivityData data = NationActivityData.get(ctx.getSource().getServer());
                            data.setStatus(nation.id(), NationActivityData.Status.ACTIVE);
                            data.touch(nation.id());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Unfroze " + nation.name() + " and reset activity."), true);
                            return 1;
                        }))))
            // ---- Discord / Patreon -----------------------------------------
            .then(Commands.literal("discord")
                .then(Commands.literal("test")
                    .executes(ctx -> {
                        // source is kept in a local because the callbacks below run after this
                        // lambda returns, when only the captured source can still be used to
                        // reply.
                        CommandSourceStack source = ctx.getSource();
                        // Checked up front so a missing webhook URL gets an immediate, specific
                        // failure and no request is attempted.
                        if (!DiscordWebhookClient.isConfigured()) {
                            source.sendFailure(Component.literal(
                                    "Discord webhook not configured. Set discord.webhook_url in genesisutils-server.toml"));
                            return 0;
                        }
                        source.sendSuccess(() -> Component.literal("Sending Discord webhook test…"), false);
                        // sendTest takes a success callback and an error callback that may run off
                        // the server thread; each is wrapped in getServer().execute so the reply
                        // is sent on the main thread. The command returns 1 as soon as the test is
                        // started, not when it is delivered.
                        DiscordWebhookClient.sendTest(
                                () -> source.getServer().execute(() -> source.sendSuccess(
                                        () -> Component.literal("Discord webhook test delivered."), false)),
                                err -> source.getServer().execute(() -> source.sendFailure(
                                        Component.literal("Discord webhook test failed: " + err))));
                        return 1;
                    }))
                .then(Commands.literal("digest")
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // Both counts are read before flushAll, so the message reports how much
                        // was queued at the moment of the flush rather than what is left
                        // afterwards.
                        int pending = DiscordDigestService.pendingQueued();
                        int blocks = DiscordDigestService.claimBlocksQueued();
                        DiscordDigestService.flushAll(source.getServer());
                        source.sendSuccess(() -> Component.literal(
                                "Flushed Discord digests (pending queued: " + pending
                                        + ", claim blocks queued: " + blocks + ")."), false);
                        return 1;
                    }))
                .then(Commands.literal("bot")
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        if (!DiscordBotClient.isConfigured()) {
                            source.sendFailure(Component.literal(
                                    "Discord bot not configured. Set discord.link_enabled, bot_token, guild_id."));
                            return 0;
                        }
                        source.sendSuccess(() -> Component.literal("Testing Discord bot…"), false);
                        // testConnection yields a Boolean future; thenAccept posts the outcome
                        // back to the server thread, where ok picks the success or failure
                        // message.
                        DiscordBotClient.testConnection().thenAccept(ok -> source.getServer().execute(() -> {
                            if (ok) {
                                source.sendSuccess(
                                        () -> Component.literal("Discord bot OK (token + guild reachable)."),
                                        false);
                            } else {
                                source.sendFailure(Component.literal(
                                        "Discord bot test failed. Check token, guild id, and intents."));
                            }
                        }));
                        return 1;
                    }))
                .then(Commands.literal("ranks")
                    // Open the Discord admin GUI.
                    .executes(ctx -> {
                        // Despite its name, ranks only opens the Discord admin GUI, so it needs an
                        // in-game player.
                        DiscordAdminUiService.open(ctx.getSource().getPlayerOrException());
                        return 1;
                    }))
                .then(Commands.literal("forcelink")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("discordId", StringArgumentType.word())
                            .executes(ctx -> {
                                // The target can be any online player chosen through the selector,
                                // while the actor must be the in-game caller. forceLink reports
                                // its own outcome, so this branch always returns 1.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                ServerPlayer actor = ctx.getSource().getPlayerOrException();
                                DiscordLinkService.forceLink(target,
                                        StringArgumentType.getString(ctx, "discordId"), actor);
                                return 1;
                            }))))
                .then(Commands.literal("syncall")
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // Every online player is counted whatever syncPlayer does, and the count
                        // is copied into the effectively final count for the lambda. The bulk path
                        // passes false where the player's own /discord sync passes true.
                        int n = 0;
                        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                            DiscordRankSyncService.syncPlayer(player, false);
                            n++;
                        }
                        int count = n;
                        source.sendSuccess(() -> Component.literal(
                                "Queued Discord→LP sync for " + count + " online player(s)."), false);
                        return 1;
                    }))
                .executes(ctx -> {
                    // Bare /genesisutils discord prints status. The webhook line reads the config
                    // flag from GenesisServerConfig, while the test branch checks
                    // DiscordWebhookClient.isConfigured, so the two can disagree.
                    boolean webhook = GenesisServerConfig.discordEnabled();
                    boolean bot = DiscordBotClient.isConfigured();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Discord webhook: " + (webhook ? "configured" : "disabled")
                                    + "\nDiscord bot/link: " + (bot ? "configured" : "disabled")
                                    + "\n/genesisutils discord test | digest | bot"
                                    + " | ranks | forcelink | syncall"), false);
                    return 1;
                }))
            .then(Commands.literal("patreon")
                .then(Commands.literal("sync")
                    .executes(ctx -> {
                        // syncNow is started from the server instance; the reply says queued
                        // because completion is not awaited here.
                        PatreonSyncService.syncNow(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.literal("Patreon sync queued."), false);
                        return 1;
                    })))
            .then(Commands.literal("help")
                .executes(ctx -> {
                    // Static help text; it has to be edited by hand whenever a subcommand is added
                    // or renamed.
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Admin commands (see docs/ADMIN_COMMANDS.md):\n"
                                    + "/genesisutils — nation review UI\n"
                                    + "/genesisutils nms | crates | create | scguns\n"
                                    + "/genesisutils transfernation <newLeader> <nation>\n"
                                    + "/genesisutils StructureDelivery [true|false]\n"
                                    + "/genesisutils inactivity check|unfreeze <nation>\n"
                                    + "/genesisutils discord test|digest|bot"
                                    + "|ranks|forcelink|syncall\n"
                                    + "/genesisutils patreon sync\n"
                                    + "Player guide: docs/PLAYER_GUIDE.md"), false);
                    return 1;
                }));
        // The admin root is registered before the three player-facing roots, each of which
        // registers itself in its own helper.
        dispatcher.register(root);
        registerDeliveryPref(dispatcher);
        registerPlayerDiscord(dispatcher);
        registerNationDossier(dispatcher);
    }

    /**
     * {@code /nation} — opens the nation dossier. {@code /nation <name>} opens
     * it for that nation. {@code /nation hostile add|remove|list <nation>} and
     * {@code /nation friendly add|remove|list <nation>} manage the hostile and
     * friendly stance flags.
     */
    private static void registerNationDossier(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 0 opens the whole nation tree to every player; the stance services act on behalf
        // of the calling player.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("nation")
            .requires(source -> source.hasPermission(0))
            .executes(ctx -> {
                // An empty name is passed where /nation <name> passes the typed text, so the
                // service decides which nation the bare command shows.
                NationDossierService.open(ctx.getSource().getPlayerOrException(), "");
                return 1;
            })
            .then(Commands.literal("hostile")
                .then(Commands.literal("add")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> NationStanceService.markHostile(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("remove")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> NationStanceService.clearHostile(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("list")
                    .executes(ctx -> NationStanceService.listStances(
                            ctx.getSource().getPlayerOrException(), true))))
            .then(Commands.literal("friendly")
                .then(Commands.literal("add")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> NationStanceService.markFriendly(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("remove")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(NATION_NAMES)
                        .executes(ctx -> NationStanceService.clearFriendly(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("list")
                    .executes(ctx -> NationStanceService.listStances(
                            ctx.getSource().getPlayerOrException(), false))))
            .then(Commands.argument("name", StringArgumentType.greedyString())
                .suggests(NATION_NAMES)
                .executes(ctx -> {
                    NationDossierService.open(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "name"));
                    return 1;
                }));
        dispatcher.register(root);
    }

    /**
     * Bare /deliverypref opens the GUI, while show and set return whatever the service returns, so
     * their results can be 0.
     */
    private static void registerDeliveryPref(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("deliverypref")
            .requires(source -> source.hasPermission(0))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                DeliveryPrefService.openGui(player);
                return 1;
            })
            .then(Commands.literal("show")
                .executes(ctx -> DeliveryPrefService.show(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("set")
                .then(Commands.argument("delivery", StringArgumentType.word()).suggests(TRANSPORT_PREFS)
                    .then(Commands.argument("pickup", StringArgumentType.word()).suggests(TRANSPORT_PREFS)
                    .executes(ctx -> DeliveryPrefService.setFromCommand(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "delivery"),
                            StringArgumentType.getString(ctx, "pickup"))))));
        dispatcher.register(root);
    }

    /** Player-facing Discord link commands, registered as their own top-level root. */
    private static void registerPlayerDiscord(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Separate from the admin genesisutils discord branch, so players reach linking without
        // operator level; the two trees share only DiscordLinkService and DiscordRankSyncService.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("discord")
            .requires(source -> source.hasPermission(0))
            .then(Commands.literal("link")
                .then(Commands.argument("discordUserId", StringArgumentType.word())
                    .executes(ctx -> {
                        // Starts a link for the caller with the given Discord user id, which is
                        // one word; per the usage text, the bot then sends the code that confirm
                        // expects.
                        DiscordLinkService.beginLink(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "discordUserId"));
                        return 1;
                    })))
            .then(Commands.literal("confirm")
                .then(Commands.argument("code", StringArgumentType.word())
                    .executes(ctx -> {
                        // Completes the link with the code from the bot; any wrong-code feedback
                        // comes from the service, so the command always returns 1.
                        DiscordLinkService.confirm(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "code"));
                        return 1;
                    })))
            .then(Commands.literal("unlink")
                .executes(ctx -> {
                    // Removes the caller's own link; no argument is taken, so a player can never
                    // unlink someone else here.
                    DiscordLinkService.unlink(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
            .then(Commands.literal("sync")
                .executes(ctx -> {
                    // Syncs only the caller and passes true, unlike the admin syncall loop.
                    DiscordRankSyncService.syncPlayer(ctx.getSource().getPlayerOrException(), true);
                    return 1;
                }))
            .then(Commands.literal("status")
                .executes(ctx -> {
                    // Reports the caller's link state through the service's own messages.
                    DiscordLinkService.status(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
            .executes(ctx -> {
                // Bare /discord prints usage, because the root has no action of its own besides
                // the subcommands.
                ctx.getSource().sendSuccess(() -> Component.literal(
                        "/discord link <discordUserId> — start link (bot DMs a code)\n"
                                + "/discord confirm <code> — finish link\n"
                                + "/discord unlink | sync | status"), false);
                return 1;
            });
        dispatcher.register(root);
    }
}
