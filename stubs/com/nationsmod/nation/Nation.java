/** Stand-in for a NationsMod nation: id, name, leader, ranked members (leader included) and claim total. */
package com.nationsmod.nation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.mods.Seed;

public final class Nation {
    private final UUID id;
    private final String name;
    private UUID leaderId;
    private final Map<UUID, NationRank> members = new LinkedHashMap<>();
    private final int claims;

    Nation(UUID id, String name, UUID leaderId, int claims) {
        this.id = id;
        this.name = name;
        this.leaderId = leaderId;
        this.claims = claims;
        members.put(leaderId, NationRank.LEADER);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getLeaderId() {
        return leaderId;
    }

    /** The live member map: edits change the nation. */
    public Map<UUID, NationRank> getMembers() {
        return members;
    }

    public int totalClaims() {
        return claims;
    }

    public void setLeaderId(UUID leaderId) {
        System.out.println("[nationsmod] " + name + ": leader " + Seed.name(this.leaderId) + " -> " + Seed.name(leaderId));
        this.leaderId = leaderId;
    }
}
