/** Stand-in for EmbersClaims' TeamStore: the teams of a server, seeded from standin/mods/seed.json. */
package dev.tysontheember.embersclaims.team;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import standin.mods.Seed;

public final class TeamStore {
    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    private TeamStore() {
        for (JsonElement e : Seed.of("embersclaims").getAsJsonArray("teams")) {
            JsonObject t = e.getAsJsonObject();
            String name = t.get("name").getAsString();
            Team team = new Team(Seed.id("team", name), name, t.has("personal") && t.get("personal").getAsBoolean());
            team.members.put(Seed.uuid(t.get("owner").getAsString()), Rank.OWNER);
            t.getAsJsonObject("members").entrySet().forEach(m -> team.members.put(Seed.uuid(m.getKey()), Rank.valueOf(m.getValue().getAsString())));
            t.getAsJsonArray("allies").forEach(a -> team.allies.add(Seed.id("team", a.getAsString())));
            team.claims = t.get("claims").getAsInt();
            teams.put(team.id(), team);
        }
    }

    public static TeamStore get(MinecraftServer server) {
        return Seed.state(server, "embersclaims", TeamStore::new);
    }

    /** The team the player belongs to, or null. */
    public Team party(UUID player) {
        for (Team team : teams.values()) {
            if (team.isMember(player)) return team;
        }
        return null;
    }

    public Team get(UUID teamId) {
        return teams.get(teamId);
    }

    public Collection<Team> all() {
        return List.copyOf(teams.values());
    }

    /** The cached name of a player. */
    public String name(UUID player) {
        String name = Seed.name(player);
        return name.equals(String.valueOf(player)) ? null : name;
    }

    /** Moves the player into the team with the rank, leaving any team where they are not the owner. */
    public void join(Team team, UUID player, Rank rank) {
        for (Team other : new ArrayList<>(teams.values())) {
            if (other != team && other.rank(player) != null && other.rank(player) != Rank.OWNER) other.members.remove(player);
        }
        team.members.put(player, rank);
        System.out.println("[embersclaims] " + team.name() + ": " + Seed.name(player) + " joined as " + rank);
    }
}
