/** Stand-in for an EmbersClaims team (party): id, name, owner, ranked members, allies and claim count. */
package dev.tysontheember.embersclaims.team;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.mods.Seed;

public final class Team {
    private final UUID id;
    private final String name;
    private final boolean personal;
    final Map<UUID, Rank> members = new LinkedHashMap<>();
    final Set<UUID> allies = new LinkedHashSet<>();
    /** Claimed chunks, read by ClaimStore. */
    public int claims;

    Team(UUID id, String name, boolean personal) {
        this.id = id;
        this.name = name;
        this.personal = personal;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    public boolean personal() {
        return personal;
    }

    public Set<UUID> memberIds() {
        return Collections.unmodifiableSet(members.keySet());
    }

    public UUID owner() {
        for (Map.Entry<UUID, Rank> e : members.entrySet()) {
            if (e.getValue() == Rank.OWNER) return e.getKey();
        }
        return null;
    }

    public Rank rank(UUID player) {
        return members.get(player);
    }

    public Set<UUID> allies() {
        return Set.copyOf(allies);
    }

    public boolean isMember(UUID player) {
        return members.containsKey(player);
    }

    /** The new owner must be a member; the old owner stays on as a member. */
    public void transfer(UUID newOwner) {
        if (!members.containsKey(newOwner)) throw new IllegalArgumentException("not a member of " + name);
        UUID old = owner();
        if (old != null) members.put(old, Rank.MEMBER);
        members.put(newOwner, Rank.OWNER);
        System.out.println("[embersclaims] " + name + ": owner " + Seed.name(old) + " -> " + Seed.name(newOwner));
    }
}
