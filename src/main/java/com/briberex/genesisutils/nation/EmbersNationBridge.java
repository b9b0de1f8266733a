/*
 * Adapts the EmbersClaims team store to the NationBridge interface through reflection, calling its
 * methods by name. Every lookup starts at teamStore, which invokes the static TeamStore.get for
 * the server, then reads party or team objects from it. fromTeam turns a team into a NationInfo,
 * mapping personal teams and any reflection failure to NationInfo.unknown(). Failures are
 * swallowed and become empty, false, zero or unknown results rather than exceptions. Leadership
 * transfer is the only operation that changes the store, and it may join the new leader to the
 * party first.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.embersclaims.EmbersClaimBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class EmbersNationBridge implements NationBridge {
    /**
     * Loading TeamStore here makes construction throw when the class cannot be found, so this
     * bridge cannot be built without EmbersClaims present.
     */
    public EmbersNationBridge() throws Exception {
        Class.forName("dev.tysontheember.embersclaims.team.TeamStore");
        GenesisUtilities.LOGGER.debug("EmbersClaims TeamStore loaded for nation bridge");
    }

    @Override
    public String id() {
        return "embersclaims";
    }

    /**
     * Returns null when there is no server or the static get call fails; every caller treats a
     * null store as nothing found.
     */
    private Object teamStore(MinecraftServer server) {
        if (server == null) return null;
        try {
            Class<?> storeClass = Class.forName("dev.tysontheember.embersclaims.team.TeamStore");
            return storeClass.getMethod("get", MinecraftServer.class).invoke(null, server);
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("EmbersClaims TeamStore.get failed: {}", e.toString());
            return null;
        }
    }

    private MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    /**
     * Personal teams come back as unknown, and resolveNation, listNations and findNation all
     * filter out the unknown id, so personal teams never show up as nations.
     */
    private NationInfo fromTeam(Object team) {
        if (team == null) return NationInfo.unknown();
        try {
            // The casts expect id() to return a UUID and personal() a Boolean; a mismatch throws
            // ClassCastException, which is caught below and yields unknown.
            UUID id = (UUID) team.getClass().getMethod("id").invoke(team);
            String name = String.valueOf(team.getClass().getMethod("name").invoke(team));
            Boolean personal = (Boolean) team.getClass().getMethod("personal").invoke(team);
            if (Boolean.TRUE.equals(personal)) return NationInfo.unknown();
            return new NationInfo(id, name);
        } catch (Exception e) {
            return NationInfo.unknown();
        }
    }

    private Object partyOf(Object store, UUID playerId) {
        if (store == null || playerId == null) return null;
        try {
            return store.getClass().getMethod("party", UUID.class).invoke(store, playerId);
        } catch (Exception e) {
            return null;
        }
    }

    private Object getTeam(Object store, UUID teamId) {
        if (store == null || teamId == null) return null;
        try {
            return store.getClass().getMethod("get", UUID.class).invoke(store, teamId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public NationInfo resolveNation(ServerPlayer player) {
        return resolveNation(player.server, player.getUUID());
    }

    @Override
    public NationInfo resolveNation(MinecraftServer server, UUID playerId) {
        // Each step tolerates null from the one before: no server gives no store, no store gives
        // no party, and no party gives unknown.
        Object store = teamStore(server);
        Object party = partyOf(store, playerId);
        NationInfo info = fromTeam(party);
        if (!NationInfo.unknown().id().equals(info.id())) {
            return info;
        }
        return NationInfo.unknown();
    }

    @Override
    public List<NationInfo> listNations() {
        List<NationInfo> out = new ArrayList<>();
        MinecraftServer server = server();
        Object store = teamStore(server);
        if (store == null) return out;
        try {
            @SuppressWarnings("unchecked")
            Collection<Object> all = (Collection<Object>) store.getClass().getMethod("all").invoke(store);
            LinkedHashSet<UUID> seen = new LinkedHashSet<>();
            for (Object team : all) {
                NationInfo info = fromTeam(team);
                // The seen set drops repeated team ids, keeping the first entry in the store's
                // iteration order.
                if (!NationInfo.unknown().id().equals(info.id()) && seen.add(info.id())) {
                    out.add(info);
                }
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("EmbersClaims listNations failed: {}", e.toString());
        }
        return out;
    }

    @Override
    public Optional<NationInfo> findNation(UUID nationId) {
        Object store = teamStore(server());
        // fromTeam never returns null, so the Optional always starts with a value, and the filter
        // then empties it for a missing or personal team.
        return Optional.ofNullable(fromTeam(getTeam(store, nationId)))
                .filter(info -> !NationInfo.unknown().id().equals(info.id()));
    }

    @Override
    public int claimedChunkCount(UUID nationId) {
        MinecraftServer server = server();
        if (server == null) return 0;
        // Chunk counting is delegated to EmbersClaimBridge; only the missing-server case is
        // handled here.
        return EmbersClaimBridge.claimCountForTeam(server, nationId);
    }

    @Override
    public List<String> memberNames(UUID nationId) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        MinecraftServer server = server();
        Object store = teamStore(server);
        Object team = getTeam(store, nationId);
        // teamStore already returns null without a server, so team is null in that case too and an
        // empty list comes back.
        if (team == null || server == null) return List.of();
        try {
            @SuppressWarnings("unchecked")
            Set<UUID> members = (Set<UUID>) team.getClass().getMethod("memberIds").invoke(team);
            for (UUID memberId : members) {
                String cached = null;
                // The store's own name cache is tried first for each member; online players fill
                // in names it lacks, and members neither cached nor online are left out.
                try {
                    cached = (String) store.getClass().getMethod("name", UUID.class).invoke(store, memberId);
                } catch (Exception ignored) {
                }
                if (cached != null && !cached.isBlank()) {
                    // The LinkedHashSet keeps first-seen order and collapses members that resolve
                    // to the same name.
                    names.add(cached);
                    continue;
                }
                ServerPlayer online = server.getPlayerList().getPlayer(memberId);
                if (online != null) {
                    names.add(online.getGameProfile().getName());
                }
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("EmbersClaims memberNames failed: {}", e.toString());
        }
        return new ArrayList<>(names);
    }

    @Override
    public Optional<UUID> leaderId(UUID nationId) {
        Object team = getTeam(teamStore(server()), nationId);
        if (team == null) return Optional.empty();
        try {
            // The team's owner() is reported as its leader.
            return Optional.ofNullable((UUID) team.getClass().getMethod("owner").invoke(team));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public boolean canManageNation(UUID nationId, UUID playerId) {
        if (nationId == null || playerId == null) return false;
        Object team = getTeam(teamStore(server()), nationId);
        if (team == null) return false;
        try {
            // Rank is compared by its string form, case-insensitively, so only OWNER or OFFICER
            // ranks may manage the nation.
            Object rank = team.getClass().getMethod("rank", UUID.class).invoke(team, playerId);
            if (rank == null) return false;
            String name = rank.toString();
            return "OWNER".equalsIgnoreCase(name) || "OFFICER".equalsIgnoreCase(name);
        } catch (Exception e) {
            // If rank() is missing or fails, management falls back to being the owner returned by
            // leaderId.
            return leaderId(nationId).map(id -> id.equals(playerId)).orElse(false);
        }
    }

    public boolean areAllied(UUID teamA, UUID teamB) {
        // A team is never its own ally, and an alliance listed on either side is enough: A listing
        // B counts even if B does not list A.
        if (teamA == null || teamB == null || teamA.equals(teamB)) return false;
        Object store = teamStore(server());
        Object a = getTeam(store, teamA);
        Object b = getTeam(store, teamB);
        if (a == null || b == null) return false;
        try {
            Set<UUID> alliesA = (Set<UUID>) a.getClass().getMethod("allies").invoke(a);
            Set<UUID> alliesB = (Set<UUID>) b.getClass().getMethod("allies").invoke(b);
            return (alliesA != null && alliesA.contains(teamB)) || (alliesB != null && alliesB.contains(teamA));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public NationBridge.TransferResult transferLeadership(MinecraftServer server, UUID nationId, UUID newLeaderId, String newLeaderName) {
        Object store = teamStore(server);
        Object team = getTeam(store, nationId);
        // The nation id must resolve to an existing team in this server's store before anything is
        // changed.
        if (team == null) {
            return NationBridge.TransferResult.fail("EmbersClaims party not found.");
        }
        try {
            Boolean personal = (Boolean) team.getClass().getMethod("personal").invoke(team);
            if (Boolean.TRUE.equals(personal)) {
                return NationBridge.TransferResult.fail("Cannot transfer a personal claim party.");
            }
            Boolean isMember = (Boolean) team.getClass().getMethod("isMember", UUID.class).invoke(team, newLeaderId);
            if (!Boolean.TRUE.equals(isMember)) {
                // Try to auto-join the new leader with MEMBER rank, looked up reflectively from EmbersClaims.
                try {
                    // Rank is loaded by class name and MEMBER is picked by matching each enum
                    // constant's string form.
                    Class<?> rankClass = Class.forName("dev.tysontheember.embersclaims.team.Rank");
                    Object memberRank = null;
                    for (Object constant : rankClass.getEnumConstants()) {
                        if ("MEMBER".equals(String.valueOf(constant))) {
                            memberRank = constant;
                            break;
                        }
                    }
                    if (memberRank == null) {
                        return NationBridge.TransferResult.fail("EmbersClaims Rank.MEMBER missing.");
                    }
                    // getMethod needs exact parameter types, so join is looked up with the team's
                    // runtime class and must be declared with that class.
                    Method join = store.getClass().getMethod("join", team.getClass(), UUID.class, rankClass);
                    join.invoke(store, team, newLeaderId, memberRank);
                } catch (Exception joinEx) {
                    return NationBridge.TransferResult.fail("New leader must already be in the party (join failed: " + joinEx.getMessage() + ").");
                }
            }
            // Reached only when the new leader was already a member or the auto-join succeeded, so
            // transfer always targets a party member.
            team.getClass().getMethod("transfer", UUID.class).invoke(team, newLeaderId);
            try {
                // touch is optional; if it is absent or fails, the transfer is still reported as
                // done.
                store.getClass().getMethod("touch").invoke(store);
            } catch (Exception ignored) {
            }
            // Falls back to the raw UUID in the message when no usable name is supplied.
            String label = newLeaderName != null && !newLeaderName.isBlank() ? newLeaderName : newLeaderId.toString();
            return NationBridge.TransferResult.ok("Transferred EmbersClaims party ownership to " + label + ".");
        } catch (Exception e) {
            return NationBridge.TransferResult.fail("EmbersClaims transfer failed: " + e.getMessage());
        }
    }

    /**
     * Checks the mod list by id without touching any EmbersClaims class.
     */
    public static boolean isModLoaded() {
        return ModList.get().isLoaded("embersclaims");
    }
}
