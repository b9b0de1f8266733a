/** Stand-in for an OPAC server party: id, name, owner, members and allied parties. */
package xaero.pac.common.server.parties.party;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import xaero.pac.common.parties.party.member.PartyMember;
import xaero.pac.common.parties.party.member.PartyMemberRank;

public final class Party {
    private final UUID id;
    private final String name;
    private final MinecraftServer server;
    private UUID owner;
    /** Every member, the owner included. */
    final Map<UUID, PartyMember> members = new LinkedHashMap<>();
    final Set<UUID> allies = new LinkedHashSet<>();

    Party(UUID id, String name, MinecraftServer server, UUID owner) {
        this.id = id;
        this.name = name;
        this.server = server;
        this.owner = owner;
    }

    public UUID getId() {
        return id;
    }

    public String getDefaultName() {
        return name;
    }

    public PartyMember getOwner() {
        return members.get(owner);
    }

    public PartyMember getMemberInfo(UUID player) {
        return members.get(player);
    }

    public Stream<PartyMember> getMemberInfoStream() {
        return members.values().stream();
    }

    public Stream<ServerPlayer> getOnlineMemberStream() {
        return members.keySet().stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull);
    }

    /** The new member, or null when the player is already in the party. */
    public PartyMember addMember(UUID player, PartyMemberRank rank, String username) {
        if (members.containsKey(player)) return null;
        PartyMember member = new PartyMember(player, username, rank);
        members.put(player, member);
        // Joins are printed to standard output, which OPAC does not do.
        System.out.println("[opac] " + name + ": " + member + " joined");
        return member;
    }

    /** False when the player is not a member or already the owner. */
    public boolean changeOwner(UUID newOwner, String username) {
        if (!members.containsKey(newOwner) || newOwner.equals(owner)) return false;
        // This stub prints owner changes to standard output, unlike OPAC.
        System.out.println("[opac] " + name + ": owner " + getOwner().getUsername() + " -> " + username);
        owner = newOwner;
        return true;
    }

    public boolean isAlly(UUID partyId) {
        return allies.contains(partyId);
    }
}
