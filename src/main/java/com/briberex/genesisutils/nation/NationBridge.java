/*
 * Abstracts the claims or party mod that defines nations, giving player-to-nation lookup, listing,
 * member names and claimed-chunk counts. Optional capabilities (leader lookup, manage permission
 * and leadership transfer) have defaults that report none or unsupported, so an implementation
 * overrides only what it supports.
 */
package com.briberex.genesisutils.nation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface NationBridge {

    String id();

    NationInfo resolveNation(ServerPlayer player);

    /**
     * A null argument yields NationInfo.unknown(); an offline player yields a NationInfo whose id
     * is the player's own UUID, named "Unknown", not their real nation.
     */
    default NationInfo resolveNation(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return NationInfo.unknown();
        }
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return resolveNation(online);
        }
        return new NationInfo(playerId, "Unknown");
    }

    List<NationInfo> listNations();

    Optional<NationInfo> findNation(UUID nationId);

    int claimedChunkCount(UUID nationId);

    List<String> memberNames(UUID nationId);

    default Optional<UUID> leaderId(UUID nationId) {
        return Optional.empty();
    }

    /**
     * Only a nation's leader may manage it; with the default empty leaderId this is always false.
     */
    default boolean canManageNation(UUID nationId, UUID playerId) {
        if (nationId == null || playerId == null) {
            return false;
        }
        return leaderId(nationId).map(id -> id.equals(playerId)).orElse(false);
    }

    default TransferResult transferLeadership(MinecraftServer server, UUID nationId, UUID newLeaderId, String newLeaderName) {
        return TransferResult.fail("Nation leadership transfer is not supported by the active bridge (" + id() + ").");
    }

    /**
     * Outcome of a transfer; the message is shown to the command user and appended to the success
     * summary.
     */
    record TransferResult(boolean success, String message) {
        public static TransferResult ok(String message) {
            return new TransferResult(true, message);
        }

        public static TransferResult fail(String message) {
            return new TransferResult(false, message);
        }
    }
}
