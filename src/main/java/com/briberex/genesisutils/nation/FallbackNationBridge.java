/*
 * Treats every player as a one-member nation whose id is the player's UUID and whose name is
 * "<name>'s Claim". Listing and lookup work only over online players, leadership and management
 * rights reduce to matching that UUID, and claimed chunks are always counted as zero.
 */
package com.briberex.genesisutils.nation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class FallbackNationBridge implements NationBridge {
    @Override
    public String id() {
        return "fallback";
    }

    @Override
    public NationInfo resolveNation(ServerPlayer player) {
        return new NationInfo(player.getUUID(), player.getGameProfile().getName() + "'s Claim");
    }

    @Override
    public List<NationInfo> listNations() {
        // Each online player yields one nation; with nobody online the list holds just the unknown
        // placeholder, never an empty list.
        List<NationInfo> nations = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return nations;
        }
        PlayerList list = server.getPlayerList();
        LinkedHashSet<UUID> seen = new LinkedHashSet<>();
        for (ServerPlayer player : list.getPlayers()) {
            NationInfo info = resolveNation(player);
            if (seen.add(info.id())) {
                nations.add(info);
            }
        }
        if (nations.isEmpty()) {
            nations.add(NationInfo.unknown());
        }
        return nations;
    }

    @Override
    public Optional<NationInfo> findNation(UUID nationId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(nationId);
            if (player != null) {
                return Optional.of(resolveNation(player));
            }
        }
        // For an offline id this scan over online players can only match the unknown placeholder's
        // id, so offline nations otherwise come back empty.
        return listNations().stream().filter(info -> info.id().equals(nationId)).findFirst();
    }

    @Override
    public int claimedChunkCount(UUID nationId) {
        return 0;
    }

    @Override
    public Optional<UUID> leaderId(UUID nationId) {
        // The nation id is the leader's own UUID, so it is returned unchanged.
        return Optional.ofNullable(nationId);
    }

    @Override
    public boolean canManageNation(UUID nationId, UUID playerId) {
        // A player may manage only the nation keyed by their own UUID.
        return nationId != null && nationId.equals(playerId);
    }

    @Override
    public List<String> memberNames(UUID nationId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return List.of();
        LinkedHashSet<String> names = new LinkedHashSet<>();
        ServerPlayer direct = server.getPlayerList().getPlayer(nationId);
        if (direct != null) names.add(direct.getGameProfile().getName());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getUUID().equals(nationId)) {
                names.add(player.getGameProfile().getName());
            }
        }
        // When the player is offline, a name is recovered by stripping the "'s Claim" suffix from
        // whatever findNation returns, and a blank result is skipped.
        if (names.isEmpty()) {
            findNation(nationId).ifPresent(info -> {
                String n = info.name().replace("'s Claim", "");
                if (!n.isBlank()) names.add(n);
            });
        }
        return new ArrayList<>(names);
    }
}
