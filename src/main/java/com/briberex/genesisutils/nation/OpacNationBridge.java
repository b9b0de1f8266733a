/*
 * Answers nation questions (which nation a player is in, nation lists, claim counts, member names,
 * leader, managers, leadership transfer) by reading NationsMod through reflection when that mod is
 * loaded, falling back to OPAC parties, and finally treating a player's own UUID as a nation id.
 * The OPAC party manager comes from OpenPACServerAPI.get(server), and NationsMod data from
 * NationManager.getData(server); both are looked up again on every call, and the class keeps no
 * state. The readUuid, readString and invoke helpers try lists of getter names and turn reflective
 * failures into null. Because of that, most lookups give null, empty or 0 rather than throwing.
 * transferLeadership moves the OPAC party owner first and the NationsMod leader second.
 */
package com.briberex.genesisutils.nation;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.compat.opac.OpacClaimBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Nation bridge for Open Parties and Claims (OPAC) + NationsMod.
 */
public class OpacNationBridge implements NationBridge {

    /**
     * Loading the OPAC API class throws ClassNotFoundException when OPAC is absent, so building
     * this bridge also works as a presence check; the class name is resolved again in api() on
     * every call.
     */
    public OpacNationBridge() throws Exception {
        Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
        GenesisUtilities.LOGGER.debug("OPAC API class loaded for nation bridge");
    }

    /**
     * Calls the static OpenPACServerAPI.get(MinecraftServer) by reflection. A null server or any
     * reflective failure gives null, and partyManager then turns that null into a null manager.
     */
    private Object api(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        try {
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            return apiClass.getMethod("get", MinecraftServer.class).invoke(null, server);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Tries getPartyManager, then getServerPartyManager, and returns the result of the first one
     * that can be invoked; a null api, or both calls failing, gives null.
     */
    private Object partyManager(Object api) {
        if (api == null) {
            return null;
        }
        try {
            return api.getClass().getMethod("getPartyManager").invoke(api);
        } catch (Exception ignored) {
        }
        try {
            return api.getClass().getMethod("getServerPartyManager").invoke(api);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The names are tried in order. A missing method moves on to the next name, and any other
     * failure is logged at debug before moving on. The first method that exists returns its result
     * at once, even when that result is null, so a null from getPartyByMember stops the search
     * there.
     */
    private Object partyForPlayer(Object partyManager, UUID playerId) {
        if (partyManager == null) {
            return null;
        }
        for (String name : List.of("getPartyByMember", "getPartyByMemberId", "getParty")) {
            try {
                Method m = partyManager.getClass().getMethod(name, UUID.class);
                return m.invoke(partyManager, playerId);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                GenesisUtilities.LOGGER.debug("OPAC party lookup via {} failed: {}", name, e.toString());
            }
        }
        return null;
    }

    /**
     * Returns the first result that is a Collection as it is, or a Stream collected into a list. A
     * method that exists but returns some other type is skipped, and a null manager or no match
     * gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private Collection<?> allParties(Object partyManager) {
        if (partyManager == null) {
            return List.of();
        }
        for (String name : List.of("getAllStream", "getAllParties", "getParties", "getPartyStream")) {
            try {
                Method m = partyManager.getClass().getMethod(name);
                Object result = m.invoke(partyManager);
                if (result instanceof Collection<?> collection) {
                    return collection;
                }
                if (result instanceof Stream<?> stream) {
                    return stream.toList();
                }
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                GenesisUtilities.LOGGER.debug("OPAC list parties via {} failed: {}", name, e.toString());
            }
        }
        return List.of();
    }

    /**
     * The id comes from the first getter that returns a UUID, and the name from the first getter
     * with non-blank text. The NationsMod nation name of the party owner then replaces that name,
     * while the id stays the party's own id. A missing id becomes the unknown id. A blank name
     * becomes "X's Party" when the owner's name is X, else "Unnamed Party".
     */
    private NationInfo fromParty(Object party) {
        if (party == null) {
            return NationInfo.unknown();
        }
        UUID id = readUuid(party, "getId", "getPartyId", "getUUID");
        String name = readString(party, "getDefaultName", "getName", "getPartyName", "getDisplayName");

        String nationsName = nationsNameForParty(party);
        if (nationsName != null && !nationsName.isBlank()) {
            name = nationsName;
        }

        if (id == null) {
            id = NationInfo.unknown().id();
        }
        if (name == null || name.isBlank()) {
            Object owner = invoke(party, "getOwner");
            String ownerName = owner == null ? null : readString(owner, "getUsername", "getName");
            name = (ownerName != null && !ownerName.isBlank())
                    ? ownerName + "'s Party"
                    : "Unnamed Party";
        }
        return new NationInfo(id, name);
    }

    /**
     * Maps the party owner's UUID to that player's NationsMod nation and returns its name. It
     * returns null when NationsMod is not loaded, the owner or its id is missing, there is no
     * current server, the player has no nation, or a reflective call fails; a failure is also
     * logged at debug.
     */
    private String nationsNameForParty(Object party) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return null;
        }
        try {
            Object owner = invoke(party, "getOwner");
            UUID ownerId = owner == null ? null : readUuid(owner, "getUUID", "getId");
            if (ownerId == null) {
                return null;
            }
            var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return null;
            }
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return null;
            }
            Object nation = data.getClass().getMethod("getPlayerNation", UUID.class).invoke(data, ownerId);
            if (nation == null) {
                return null;
            }
            Object name = nation.getClass().getMethod("getName").invoke(nation);
            return name == null ? null : name.toString();
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("NationsMod name overlay failed: {}", e.toString());
            return null;
        }
    }

    /**
     * Returns the first getter value that is a UUID, skipping results of other types and any
     * exception. A null target throws inside the try and so also ends in null.
     */
    private UUID readUuid(Object target, String... methods) {
        for (String name : methods) {
            try {
                Object value = target.getClass().getMethod(name).invoke(target);
                if (value instanceof UUID uuid) {
                    return uuid;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the toString of the first getter value that is non-null and not blank; every failure
     * is skipped, and the method returns null when nothing matches.
     */
    private String readString(Object target, String... methods) {
        for (String name : methods) {
            try {
                Object value = target.getClass().getMethod(name).invoke(target);
                if (value != null && !value.toString().isBlank()) {
                    return value.toString();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Calls a no-arg method reflectively. A null target, a missing method or an exception thrown
     * by the method all give null, so callers cannot tell these cases apart.
     */
    private Object invoke(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public String id() {
        // Fixed identifier of this bridge.
        return "opac";
    }

    @Override
    public NationInfo resolveNation(ServerPlayer player) {
        NationInfo fromNations = nationsInfoForPlayer(player);
        if (fromNations != null) {
            return fromNations;
        }

        Object api = api(player.server);
        Object party = partyForPlayer(partyManager(api), player.getUUID());
        if (party == null) {
            return new NationInfo(player.getUUID(), player.getGameProfile().getName() + "'s Claim");
        }
        return fromParty(party);
    }

    /**
     * An online player is handed to the ServerPlayer overload. An offline player is looked up by
     * UUID in NationsMod data, then in OPAC. An offline player without a party is named "Personal
     * Claim", not "<name>'s Claim", so the same player's nation name depends on whether they are
     * online. The id is the player UUID in both cases.
     */
    @Override
    public NationInfo resolveNation(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return NationInfo.unknown();
        }
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return resolveNation(online);
        }

        NationInfo fromNations = nationsInfoForPlayerId(server, playerId);
        if (fromNations != null) {
            return fromNations;
        }

        Object party = partyForPlayer(partyManager(api(server)), playerId);
        if (party == null) {
            return new NationInfo(playerId, "Personal Claim");
        }
        return fromParty(party);
    }

    /**
     * Offline variant that looks up getPlayerNation(UUID) on the data object. A getId value that
     * is not a UUID throws ClassCastException, and like every other failure it gives null, so the
     * caller falls back to OPAC.
     */
    private NationInfo nationsInfoForPlayerId(MinecraftServer server, UUID playerId) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return null;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return null;
            }
            Object nation = data.getClass().getMethod("getPlayerNation", UUID.class).invoke(data, playerId);
            if (nation == null) {
                return null;
            }
            UUID id = (UUID) nation.getClass().getMethod("getId").invoke(nation);
            String name = String.valueOf(nation.getClass().getMethod("getName").invoke(nation));
            return new NationInfo(id, name);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Online variant that calls the static NationManager.getPlayerNation(ServerPlayer) instead of
     * going through getData. A name read as null becomes the text "null" through String.valueOf.
     */
    private NationInfo nationsInfoForPlayer(ServerPlayer player) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return null;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object nation = nm.getMethod("getPlayerNation", ServerPlayer.class).invoke(null, player);
            if (nation == null) {
                return null;
            }
            UUID id = (UUID) nation.getClass().getMethod("getId").invoke(nation);
            String name = String.valueOf(nation.getClass().getMethod("getName").invoke(nation));
            return new NationInfo(id, name);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Source precedence is NationsMod nations if any, then OPAC parties, then the nations resolved
     * for online players. With no current server the result is an empty list.
     */
    @Override
    public List<NationInfo> listNations() {
        List<NationInfo> nations = new ArrayList<>();
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return nations;
        }

        List<NationInfo> fromNations = listFromNationsMod(server);
        if (!fromNations.isEmpty()) {
            return fromNations;
        }

        Object api = api(server);
        // De-duplicates by id and keeps the first entry in iteration order. For example, two
        // parties whose ids cannot be read both map to the unknown id, and only the first of them
        // is listed.
        Set<UUID> seen = new LinkedHashSet<>();
        for (Object party : allParties(partyManager(api))) {
            NationInfo info = fromParty(party);
            if (seen.add(info.id())) {
                nations.add(info);
            }
        }
        // Reached only when no party gave an entry. Each online player then resolves to a
        // NationsMod nation, a party or a personal claim, so players without parties still appear.
        if (nations.isEmpty()) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                NationInfo info = resolveNation(player);
                if (seen.add(info.id())) {
                    nations.add(info);
                }
            }
        }
        return nations;
    }

    /**
     * Converts every nation from getAllNations into id and name. A failure partway through, such
     * as a non-UUID id, is logged, and the nations gathered before it are still returned.
     */
    private List<NationInfo> listFromNationsMod(MinecraftServer server) {
        List<NationInfo> nations = new ArrayList<>();
        if (!ModList.get().isLoaded("nationsmod")) {
            return nations;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return nations;
            }
            Object all = data.getClass().getMethod("getAllNations").invoke(data);
            if (!(all instanceof Collection<?> collection)) {
                return nations;
            }
            for (Object nation : collection) {
                UUID id = (UUID) nation.getClass().getMethod("getId").invoke(nation);
                String name = String.valueOf(nation.getClass().getMethod("getName").invoke(nation));
                nations.add(new NationInfo(id, name));
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("NationsMod list failed: {}", e.toString());
        }
        return nations;
    }

    /**
     * Rebuilds the full listing on every call and uses the same source precedence. A null nationId
     * matches nothing, because equals(null) is false, so the result is empty.
     */
    @Override
    public Optional<NationInfo> findNation(UUID nationId) {
        return listNations().stream().filter(info -> info.id().equals(nationId)).findFirst();
    }

    /**
     * A count of 0 from a source is treated as having no answer, and the next source is tried. In
     * the party fallback the owner's count acts as a floor, not an addend. For example, members
     * with 3 and 4 claims give 7, and an owner with 5 leaves it at 7; with no readable members and
     * an owner with 5, the result is 5.
     */
    @Override
    public int claimedChunkCount(UUID nationId) {
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }

        int nationsClaims = claimsFromNationsMod(server, nationId);
        if (nationsClaims > 0) {
            return nationsClaims;
        }

        // Treats the nation id as a player UUID, which matches the personal-claim nations that
        // resolveNation keys by player id.
        int direct = OpacClaimBridge.claimCountForPlayer(server, nationId);
        if (direct > 0) {
            return direct;
        }

        int total = 0;
        Object party = findParty(server, nationId);
        if (party != null) {
            for (UUID memberId : memberUuids(party)) {
                total += OpacClaimBridge.claimCountForPlayer(server, memberId);
            }
            Object owner = invoke(party, "getOwner");
            UUID ownerId = owner == null ? null : readUuid(owner, "getUUID", "getId");
            if (ownerId != null) {
                total = Math.max(total, OpacClaimBridge.claimCountForPlayer(server, ownerId));
            }
        }
        return total;
    }

    /**
     * Prefers the nation's totalClaims when it returns a Number. Otherwise it counts the leader's
     * OPAC claims. Any failure, including a missing nation, gives 0.
     */
    private int claimsFromNationsMod(MinecraftServer server, UUID nationId) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return 0;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return 0;
            }
            Object nation = data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
            if (nation == null) {
                return 0;
            }
            Object total = nation.getClass().getMethod("totalClaims").invoke(nation);
            if (total instanceof Number number) {
                return number.intValue();
            }
            UUID leaderId = (UUID) nation.getClass().getMethod("getLeaderId").invoke(nation);
            return OpacClaimBridge.claimCountForPlayer(server, leaderId);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Tries, in order: getPartyById, getPartyByOwner with the nation id taken as an owner id, a
     * scan that compares each party's fromParty id, and finally the NationsMod leader's party. The
     * scan calls fromParty on every party, and each of those calls does NationsMod reflection. The
     * last step is what links a NationsMod nation id to an OPAC party.
     */
    private Object findParty(MinecraftServer server, UUID nationId) {
        Object partyManager = partyManager(api(server));
        if (partyManager == null) {
            return null;
        }
        try {
            Object byId = partyManager.getClass().getMethod("getPartyById", UUID.class).invoke(partyManager, nationId);
            if (byId != null) {
                return byId;
            }
        } catch (Exception ignored) {
        }
        try {
            Object byOwner = partyManager.getClass().getMethod("getPartyByOwner", UUID.class).invoke(partyManager, nationId);
            if (byOwner != null) {
                return byOwner;
            }
        } catch (Exception ignored) {
        }
        for (Object party : allParties(partyManager)) {
            NationInfo info = fromParty(party);
            if (info.id().equals(nationId)) {
                return party;
            }
        }
        if (ModList.get().isLoaded("nationsmod")) {
            try {
                Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
                Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
                // Null data or a missing nation ends the search with null, without reaching the
                // leader lookup.
                Object nation = data == null ? null
                        : data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
                if (nation == null) {
                    return null;
                }
                UUID leaderId = (UUID) nation.getClass().getMethod("getLeaderId").invoke(nation);
                Object byOwner = partyManager.getClass().getMethod("getPartyByOwner", UUID.class).invoke(partyManager, leaderId);
                if (byOwner != null) {
                    return byOwner;
                }
                // Covers a leader who is a member of a party but does not own one.
                return partyForPlayer(partyManager, leaderId);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reads member ids from getMemberInfoStream first. If that gives none, it tries each
     * collection getter in turn, and elements that are already UUIDs are used directly. The first
     * attempt that yields at least one id wins; otherwise the list is empty.
     */
    @SuppressWarnings("unchecked")
    private List<UUID> memberUuids(Object party) {
        List<UUID> ids = new ArrayList<>();
        Object streamObj = invoke(party, "getMemberInfoStream");
        if (streamObj instanceof Stream<?> stream) {
            for (Object member : stream.toList()) {
                UUID id = readUuid(member, "getUUID", "getId");
                if (id != null) {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty()) {
                return ids;
            }
        }
        for (String methodName : List.of("getMemberIds", "getMembers", "getMemberUUIDs")) {
            try {
                Object members = party.getClass().getMethod(methodName).invoke(party);
                if (members instanceof Collection<?> collection) {
                    for (Object member : collection) {
                        UUID memberId = member instanceof UUID uuid ? uuid : readUuid(member, "getUUID", "getId");
                        if (memberId != null) {
                            ids.add(memberId);
                        }
                    }
                    if (!ids.isEmpty()) {
                        return ids;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return ids;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> memberNames(UUID nationId) {
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return List.of();
        }

        List<String> fromNations = memberNamesFromNationsMod(server, nationId);
        if (!fromNations.isEmpty()) {
            return fromNations;
        }

        LinkedHashSet<String> names = new LinkedHashSet<>();
        Object party = findParty(server, nationId);
        if (party != null) {
            Object onlineStream = invoke(party, "getOnlineMemberStream");
            if (onlineStream instanceof Stream<?> stream) {
                for (Object playerObj : stream.toList()) {
                    if (playerObj instanceof ServerPlayer sp) {
                        names.add(sp.getGameProfile().getName());
                    }
                }
            }
            Object infoStream = invoke(party, "getMemberInfoStream");
            if (infoStream instanceof Stream<?> infoMembers) {
                for (Object member : infoMembers.toList()) {
                    String username = readString(member, "getUsername", "getName");
                    UUID memberId = readUuid(member, "getUUID", "getId");
                    if (username != null && !username.isBlank()) {
                        names.add(username);
                    } else if (memberId != null) {
                        names.add(resolvePlayerName(server, memberId));
                    }
                }
            }
            Object owner = invoke(party, "getOwner");
            if (owner != null) {
                String ownerName = readString(owner, "getUsername", "getName");
                if (ownerName != null) {
                    names.add(ownerName);
                }
            }
        }

        // No party names were found, so the nation id is treated as a personal-claim player id.
        // The player's own name is added, along with every online player whose resolved nation has
        // this id.
        if (names.isEmpty()) {
            ServerPlayer online = server.getPlayerList().getPlayer(nationId);
            if (online != null) {
                names.add(online.getGameProfile().getName());
            } else {
                String cached = resolvePlayerName(server, nationId);
                // Drops the 8-character UUID prefix that resolvePlayerName returns when the
                // profile cache has no entry, so an unknown id is not listed as a name. For
                // example, an id starting "1a2b3c4d-" with no cached profile adds nothing here.
                if (!cached.equals(nationId.toString().substring(0, Math.min(8, nationId.toString().length())))) {
                    names.add(cached);
                }
            }
            // Calls resolveNation for each online player, which costs reflective lookups per
            // player on every call that reaches this point.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                NationInfo info = resolveNation(player);
                if (info.id().equals(nationId)) {
                    names.add(player.getGameProfile().getName());
                }
            }
        }

        return new ArrayList<>(names);
    }

    /**
     * Looks up the id as a nation id first, then as a player id. Names come from the UUID keys of
     * the members map, and the rank values are ignored. Members who are offline and not cached
     * show as 8-character UUID prefixes.
     */
    private List<String> memberNamesFromNationsMod(MinecraftServer server, UUID nationId) {
        List<String> names = new ArrayList<>();
        if (!ModList.get().isLoaded("nationsmod")) {
            return names;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return names;
            }
            Object nation = data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
            if (nation == null) {
                nation = data.getClass().getMethod("getPlayerNation", UUID.class).invoke(data, nationId);
            }
            if (nation == null) {
                return names;
            }
            Object members = nation.getClass().getMethod("getMembers").invoke(nation);
            if (!(members instanceof java.util.Map<?, ?> map)) {
                return names;
            }
            for (Object key : map.keySet()) {
                if (key instanceof UUID memberId) {
                    names.add(resolvePlayerName(server, memberId));
                }
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("NationsMod memberNames failed: {}", e.toString());
        }
        return names;
    }

    /**
     * Returns the online profile name, then the cached profile name, then the first 8 characters
     * of the UUID string; UUID.toString is always 36 characters, so the prefix is always 8 long.
     */
    private String resolvePlayerName(MinecraftServer server, UUID memberId) {
        ServerPlayer online = server.getPlayerList().getPlayer(memberId);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return server.getProfileCache().get(memberId)
                .map(profile -> profile.getName())
                .orElseGet(() -> {
                    String id = memberId.toString();
                    return id.substring(0, Math.min(8, id.length()));
                });
    }

    @Override
    public Optional<UUID> leaderId(UUID nationId) {
        if (nationId == null) {
            return Optional.empty();
        }
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return Optional.empty();
        }

        UUID fromNations = leaderFromNationsMod(server, nationId);
        if (fromNations != null) {
            return Optional.of(fromNations);
        }

        Object party = findParty(server, nationId);
        if (party != null) {
            Object owner = invoke(party, "getOwner");
            UUID ownerId = owner == null ? null : readUuid(owner, "getUUID", "getId");
            if (ownerId != null) {
                return Optional.of(ownerId);
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean canManageNation(UUID nationId, UUID playerId) {
        if (nationId == null || playerId == null) {
            return false;
        }
        Optional<UUID> leader = leaderId(nationId);
        if (leader.isPresent() && leader.get().equals(playerId)) {
            return true;
        }
        return isOfficerInNationsMod(nationId, playerId);
    }

    /**
     * Uses the same nation-then-player lookup as memberNamesFromNationsMod. A getLeaderId value
     * that is not a UUID fails the cast and gives null.
     */
    private UUID leaderFromNationsMod(MinecraftServer server, UUID nationId) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return null;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return null;
            }
            Object nation = data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
            if (nation == null) {
                nation = data.getClass().getMethod("getPlayerNation", UUID.class).invoke(data, nationId);
            }
            if (nation == null) {
                return null;
            }
            return (UUID) nation.getClass().getMethod("getLeaderId").invoke(nation);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches the rank's upper-cased text by substring. For example, a rank whose text is
     * "co_leader" becomes "CO_LEADER", which contains "LEADER", so the result is true; "Member"
     * becomes "MEMBER", which matches none of the words, so the result is false. Only a nation id
     * is looked up here, with no player-id fallback.
     */
    private boolean isOfficerInNationsMod(UUID nationId, UUID playerId) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return false;
        }
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return false;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                return false;
            }
            Object nation = data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
            if (nation == null) {
                return false;
            }
            Object members = nation.getClass().getMethod("getMembers").invoke(nation);
            if (!(members instanceof java.util.Map<?, ?> map)) {
                return false;
            }
            Object rank = map.get(playerId);
            if (rank == null) {
                return false;
            }
            String name = rank.toString().toUpperCase(Locale.ROOT);
            return name.contains("LEADER")
                    || name.contains("OWNER")
                    || name.contains("OFFICER")
                    || name.contains("ADMIN")
                    || name.contains("CO_LEADER")
                    || name.contains("COLEADER");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Succeeds when either side succeeds, and the message joins every step note with "; ". For
     * example, if OPAC succeeds and NationsMod is not loaded, the result is ok with only the OPAC
     * owner note, because the NationsMod path returns false without adding a note. A blank name
     * falls back to the first 8 characters of the UUID.
     */
    @Override
    public TransferResult transferLeadership(MinecraftServer server, UUID nationId,
                                             UUID newLeaderId, String newLeaderName) {
        if (server == null || nationId == null || newLeaderId == null) {
            return TransferResult.fail("Missing server, nation, or new leader.");
        }
        String username = (newLeaderName != null && !newLeaderName.isBlank())
                ? newLeaderName : newLeaderId.toString().substring(0, 8);
        List<String> steps = new ArrayList<>();
        // The OPAC party is found through the NationsMod leader, so it moves before that leader does.
        boolean opacOk = transferOpacPartyOwner(server, nationId, newLeaderId, username, steps);
        boolean nationsOk = transferNationsModLeader(server, nationId, newLeaderId, username, steps);
        if (!nationsOk && !opacOk) {
            return TransferResult.fail(steps.isEmpty()
                    ? "Could not update NationsMod or OPAC party ownership."
                    : String.join("; ", steps));
        }
        return steps.isEmpty() ? TransferResult.ok("Leadership updated.") : TransferResult.ok(String.join("; ", steps));
    }

    /**
     * Tries the setter names in order and invokes the first one that exists. Only a missing method
     * moves on; an exception thrown by a setter goes to the outer catch and skips the rank patch
     * and the save. After that, the members map is patched, the data is marked dirty and saved,
     * and a note is added to steps.
     */
    @SuppressWarnings("unchecked")
    private boolean transferNationsModLeader(MinecraftServer server, UUID nationId, UUID newLeaderId,
                                             String newLeaderName, List<String> steps) {
        if (!ModList.get().isLoaded("nationsmod")) {
            return false;
        }
        try {
            Class<?> nm = Class.forName("com.nationsmod.nation.NationManager");
            Object data = nm.getMethod("getData", MinecraftServer.class).invoke(null, server);
            if (data == null) {
                steps.add("NationsMod data unavailable");
                return false;
            }

            Object nation = data.getClass().getMethod("getNation", UUID.class).invoke(data, nationId);
            if (nation == null) {
                steps.add("NationsMod nation missing for id");
                return false;
            }

            UUID previous = null;
            try {
                previous = (UUID) nation.getClass().getMethod("getLeaderId").invoke(nation);
            } catch (Exception ignored) {
            }

            boolean set = false;
            for (String methodName : List.of("setLeaderId", "setLeader", "transferLeadership", "setOwnerId")) {
                try {
                    var method = nation.getClass().getMethod(methodName, UUID.class);
                    method.invoke(nation, newLeaderId);
                    set = true;
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }

            // The unchecked cast lets the map be written, so the puts below depend on the real map
            // accepting these key and value types. An exception here is logged, and the dirty and
            // save steps still run.
            try {
                Object members = nation.getClass().getMethod("getMembers").invoke(nation);
                if (members instanceof java.util.Map<?, ?> raw) {
                    var map = (java.util.Map<Object, Object>) raw;
                    // Rank objects are taken from values already in the map first, so they have
                    // the exact type the map holds. The rank enum classes are used only when no
                    // existing value matches.
                    Object leaderRank = findNationsRank(map.values(), "LEADER");
                    Object memberRank = findNationsRank(map.values(), "MEMBER");
                    if (leaderRank == null) {
                        leaderRank = findNationsRankEnum("LEADER");
                    }
                    if (memberRank == null) {
                        memberRank = findNationsRankEnum("MEMBER");
                    }

                    // The previous leader is demoted only when it differs from the new leader, so
                    // a transfer to the same player keeps that player's leader rank.
                    if (previous != null && memberRank != null && !previous.equals(newLeaderId)) {
                        map.put(previous, memberRank);
                    }
                    if (leaderRank != null) {
                        map.put(newLeaderId, leaderRank);
                        set = true;
                    } else {
                        // With no leader rank available, an existing entry for the new leader is
                        // kept as is. Only an absent entry gets the string "LEADER".
                        map.putIfAbsent(newLeaderId, map.getOrDefault(newLeaderId, "LEADER"));
                        set = true;
                    }
                }
            } catch (Exception e) {
                GenesisUtilities.LOGGER.debug("NationsMod member rank update failed: {}", e.toString());
            }

            // Marks the data object dirty, or the nation if the data object has no setDirty, and
            // then calls save(server) if that method exists. A failure other than a missing method
            // goes to the outer catch.
            try {
                var dirty = data.getClass().getMethod("setDirty");
                dirty.invoke(data);
            } catch (NoSuchMethodException ignored) {
                try {
                    var dirty = nation.getClass().getMethod("setDirty");
                    dirty.invoke(nation);
                } catch (NoSuchMethodException ignored2) {
                }
            }
            try {
                var save = data.getClass().getMethod("save", MinecraftServer.class);
                save.invoke(data, server);
            } catch (NoSuchMethodException ignored) {
            }

            // True when a setter ran or the members map was patched. The patch alone also counts
            // as success.
            if (set) {
                steps.add("NationsMod leader set to " + newLeaderName);
                return true;
            }
            steps.add("NationsMod has no setLeader API (ranks may still have been patched)");
            return false;
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("NationsMod leadership transfer failed: {}", e.toString());
            steps.add("NationsMod error: " + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Returns the first value whose upper-cased text is the needle, else the first that contains
     * it, in the iteration order.
     */
    private Object findNationsRank(Iterable<?> values, String needle) {
        // An exact name wins over one that only contains it, so "LEADER" never gives "CO_LEADER".
        Object partial = null;
        // Null values are skipped, so a map that holds null ranks does not stop the search.
        for (Object value : values) {
            if (value == null) {
                continue;
            }
            String name = value.toString().toUpperCase(Locale.ROOT);
            if (name.equals(needle)) {
                return value;
            }
            if (partial == null && name.contains(needle)) {
                partial = value;
            }
        }
        return partial;
    }

    /**
     * For each candidate class: an enum constant named, else containing, the name, then a public
     * static field of that name. Any failure moves on to the next class.
     */
    private Object findNationsRankEnum(String name) {
        for (String className : List.of(
                "com.nationsmod.nation.NationRank",
                "com.nationsmod.nation.Rank",
                "com.nationsmod.NationRank"
        )) {
            try {
                Class<?> clazz = Class.forName(className);
                // Non-enum classes and enums without a matching constant fall through to the
                // static-field lookup for the same class.
                if (clazz.isEnum()) {
                    Object constant = findNationsRank(List.of(clazz.getEnumConstants()), name);
                    if (constant != null) {
                        return constant;
                    }
                }
                return clazz.getField(name).get(null);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Finds the party, makes sure the new leader is a member, then calls changeOwner(UUID,
     * String). When getMemberInfo is missing or fails, the player is treated as a non-member and
     * added. Only a returned Boolean false counts as refusal; a null or any other result counts as
     * success.
     */
    private boolean transferOpacPartyOwner(MinecraftServer server, UUID nationId, UUID newLeaderId,
                                           String newLeaderName, List<String> steps) {
        Object party = findParty(server, nationId);
        if (party == null) {
            steps.add("OPAC party not found for nation");
            return false;
        }

        Object existing = null;
        try {
            existing = party.getClass().getMethod("getMemberInfo", UUID.class).invoke(party, newLeaderId);
        } catch (Exception ignored) {
        }

        if (existing == null) {
            if (!addOpacMember(party, newLeaderId, newLeaderName)) {
                steps.add("Could not add " + newLeaderName + " to the OPAC party before ownership transfer");
                return false;
            }
            steps.add("Added " + newLeaderName + " to OPAC party");
        }

        try {
            var changeOwner = party.getClass().getMethod("changeOwner", UUID.class, String.class);
            Object ok = changeOwner.invoke(party, newLeaderId, newLeaderName);
            if (ok instanceof Boolean flag && !flag) {
                steps.add("OPAC changeOwner returned false (already owner or not a member)");
                return false;
            }
            steps.add("OPAC party owner → " + newLeaderName);
            return true;
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("OPAC changeOwner failed: {}", e.toString());
            steps.add("OPAC changeOwner error: " + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Uses the first rank field that exists, in the order ADMIN, MEMBER, MODERATOR, else the first
     * enum constant. It then calls addMember(UUID, rank, String) and counts any non-null return as
     * success. A missing rank class or method is logged at debug and gives false.
     */
    private boolean addOpacMember(Object party, UUID playerId, String username) {
        try {
            Class<?> rankClass = Class.forName("xaero.pac.common.parties.party.member.PartyMemberRank");
            Object rank = null;
            for (String field : List.of("ADMIN", "MEMBER", "MODERATOR")) {
                try {
                    rank = rankClass.getField(field).get(null);
                    break;
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (rank == null && rankClass.isEnum() && rankClass.getEnumConstants().length > 0) {
                rank = rankClass.getEnumConstants()[0];
            }
            if (rank == null) {
                return false;
            }
            var add = party.getClass().getMethod("addMember", UUID.class, rankClass, String.class);
            Object member = add.invoke(party, playerId, rank, username);
            return member != null;
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("OPAC addMember failed: {}", e.toString());
            return false;
        }
    }
}
