/*
 * Backs the admin command that forces a nation's leadership onto another player. It resolves the
 * nation by name, records the current leader's name, asks the active bridge to do the transfer,
 * then reports to the command source and posts a Discord embed. The return value is the command
 * result: 1 on success, 0 on any failure.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.discord.DiscordWebhookClient;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NationOwnershipService {

    private NationOwnershipService() {
    }

    public static int transfer(CommandSourceStack source, ServerPlayer newLeader, String nationQuery) {
        MinecraftServer server = source.getServer();
        // A null query is treated as empty, which produces the usage message.
        String query = nationQuery == null ? "" : nationQuery.trim();
        if (query.isEmpty()) {
            source.sendFailure(Component.literal("Usage: /genesisutils transfernation <newLeader> <nation name>"));
            return 0;
        }

        NationInfo nation = resolveNation(query);
        if (nation == null || nation.id() == null) {
            source.sendFailure(Component.literal("Nation not found: " + query));
            return 0;
        }

        Optional<UUID> oldLeader = NationBridges.get().leaderId(nation.id());
        // Read before the transfer so the summary names the previous leader; "unknown" when the
        // bridge has no leader lookup.
        String oldName = oldLeader.map(id -> resolveName(server, id)).orElse("unknown");

        NationBridge.TransferResult result = NationBridges.get().transferLeadership(
                server,
                nation.id(),
                newLeader.getUUID(),
                newLeader.getGameProfile().getName()
        );
        if (!result.success()) {
            source.sendFailure(Component.literal("Failed to transfer " + nation.name() + ": " + result.message()));
            return 0;
        }

        // Anything other than a player, such as the server console or a command block, is reported
        // as "console".
        String actor = source.getEntity() instanceof ServerPlayer p ? p.getGameProfile().getName() : "console";
        String summary = "Force-transferred " + nation.name() + " leadership: " + oldName + " → "
                + newLeader.getGameProfile().getName() + " (" + result.message() + ")";
        source.sendSuccess(() -> Component.literal(summary), true);
        DiscordWebhookClient.sendEmbed(
                "Nation ownership forced",
                summary + "\nBy: " + actor,
                0xC4A35A,
                List.of()
        );
        return 1;
    }

    /**
     * Case-insensitive: an exact name match wins and ends the scan; otherwise the first nation in
     * listNations order whose name contains the query is used, e.g. "ber" picks "Iberia" when no
     * nation is named "ber". Returns null when nothing matches.
     */
    private static NationInfo resolveNation(String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        NationInfo exact = null;
        NationInfo partial = null;
        for (NationInfo nation : NationBridges.get().listNations()) {
            if (nation.name() == null) {
                continue;
            }
            String name = nation.name().toLowerCase(Locale.ROOT);
            if (name.equals(needle)) {
                exact = nation;
                break;
            }
            if (partial == null && name.contains(needle)) {
                partial = nation;
            }
        }
        return exact != null ? exact : partial;
    }

    /**
     * Tries the online player, then the server's profile cache, and finally the first 8 characters
     * of the UUID.
     */
    private static String resolveName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return server.getProfileCache().get(id)
                .map(p -> p.getName())
                .orElseGet(() -> id.toString().substring(0, 8));
    }
}
