/** Stand-in for an OPAC party member: UUID, user name and rank. */
package xaero.pac.common.parties.party.member;

import java.util.UUID;

public final class PartyMember {
    private final UUID id;
    private final String username;
    private final PartyMemberRank rank;

    public PartyMember(UUID id, String username, PartyMemberRank rank) {
        this.id = id;
        this.username = username;
        this.rank = rank;
    }

    public UUID getUUID() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return username + " (" + rank + ")";
    }
}
