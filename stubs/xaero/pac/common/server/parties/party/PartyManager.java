/** Stand-in for OPAC's server party manager: the parties of a server, seeded from standin/mods/seed.json. */
package xaero.pac.common.server.parties.party;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import standin.mods.Seed;
import xaero.pac.common.parties.party.member.PartyMember;
import xaero.pac.common.parties.party.member.PartyMemberRank;

public final class PartyManager {
    private final Map<UUID, Party> parties = new LinkedHashMap<>();

    public PartyManager(MinecraftServer server) {
        // Parties come only from the seed here, not from OPAC's saved party data.
        for (JsonElement e : Seed.of("openpartiesandclaims").getAsJsonArray("parties")) {
            JsonObject p = e.getAsJsonObject();
            String name = p.get("name").getAsString();
            String owner = p.get("owner").getAsString();
            Party party = new Party(Seed.id("party", name), name, server, Seed.uuid(owner));
            party.members.put(Seed.uuid(owner), new PartyMember(Seed.uuid(owner), owner, PartyMemberRank.ADMIN));
            for (JsonElement m : p.getAsJsonArray("members")) {
                party.members.put(Seed.uuid(m.getAsString()), new PartyMember(Seed.uuid(m.getAsString()), m.getAsString(), PartyMemberRank.MEMBER));
            }
            p.getAsJsonArray("allies").forEach(a -> party.allies.add(Seed.id("party", a.getAsString())));
            parties.put(party.getId(), party);
        }
    }

    public Party getPartyById(UUID id) {
        return parties.get(id);
    }

    public Party getPartyByOwner(UUID owner) {
        return find(p -> p.getOwner().getUUID().equals(owner));
    }

    public Party getPartyByMember(UUID player) {
        return find(p -> p.getMemberInfo(player) != null);
    }

    public Stream<Party> getAllStream() {
        return List.copyOf(parties.values()).stream();
    }

    private Party find(java.util.function.Predicate<Party> test) {
        return parties.values().stream().filter(test).findFirst().orElse(null);
    }
}
