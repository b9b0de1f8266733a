/** Stand-in for an OPAC chunk claim: the claiming player. */
package xaero.pac.common.claims.player;

import java.util.UUID;

public final class PlayerChunkClaim {
    private final UUID playerId;

    public PlayerChunkClaim(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
