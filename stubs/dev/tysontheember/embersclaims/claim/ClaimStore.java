/** Stand-in for EmbersClaims' ClaimStore: claimed chunk counts per team. */
package dev.tysontheember.embersclaims.claim;

import dev.tysontheember.embersclaims.team.Team;
import dev.tysontheember.embersclaims.team.TeamStore;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class ClaimStore {
    private final TeamStore teams;

    private ClaimStore(TeamStore teams) {
        this.teams = teams;
    }

    public static ClaimStore get(MinecraftServer server) {
        return new ClaimStore(TeamStore.get(server));
    }

    public int claims(UUID teamId) {
        Team team = teams.get(teamId);
        return team == null ? 0 : team.claims;
    }
}
