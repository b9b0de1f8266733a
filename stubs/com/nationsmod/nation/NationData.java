/** Stand-in for NationsMod's saved nation data: nations, wars and alliances of a server, seeded from standin/mods/seed.json. */
package com.nationsmod.nation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.mods.Seed;

public final class NationData {
    private final Map<UUID, Nation> nations = new LinkedHashMap<>();
    private final Set<Set<UUID>> wars = new HashSet<>();
    private final Set<Set<UUID>> alliances = new HashSet<>();

    NationData() {
        JsonObject seed = Seed.of("nationsmod");
        for (JsonElement e : seed.getAsJsonArray("nations")) {
            JsonObject n = e.getAsJsonObject();
            String name = n.get("name").getAsString();
            Nation nation = new Nation(Seed.id("nation", name), name, Seed.uuid(n.get("leader").getAsString()), n.get("claims").getAsInt());
            n.getAsJsonObject("members").entrySet().forEach(m -> nation.getMembers().put(Seed.uuid(m.getKey()), NationRank.valueOf(m.getValue().getAsString())));
            nations.put(nation.getId(), nation);
        }
        pairs(seed, "wars", wars);
        pairs(seed, "alliances", alliances);
    }

    private static void pairs(JsonObject seed, String key, Set<Set<UUID>> into) {
        for (JsonElement p : seed.getAsJsonArray(key)) {
            into.add(Set.of(Seed.id("nation", p.getAsJsonArray().get(0).getAsString()), Seed.id("nation", p.getAsJsonArray().get(1).getAsString())));
        }
    }

    public Nation getNation(UUID id) {
        return nations.get(id);
    }

    /** The nation the player is a member of, or null. */
    public Nation getPlayerNation(UUID player) {
        for (Nation nation : nations.values()) {
            if (nation.getMembers().containsKey(player)) return nation;
        }
        return null;
    }

    public Collection<Nation> getAllNations() {
        return List.copyOf(nations.values());
    }

    public boolean areAtWar(UUID a, UUID b) {
        return !a.equals(b) && wars.contains(Set.of(a, b));
    }

    public boolean areAllies(UUID a, UUID b) {
        return !a.equals(b) && alliances.contains(Set.of(a, b));
    }
}
