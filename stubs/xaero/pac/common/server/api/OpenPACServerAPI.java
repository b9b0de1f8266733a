/** Stand-in for Open Parties and Claims' server API: the parties and claims of a server, seeded from standin/mods/seed.json. */
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;
import standin.mods.Seed;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.parties.party.PartyManager;

public final class OpenPACServerAPI {
    private final PartyManager partyManager;
    private final ServerClaimsManager claimsManager;

    private OpenPACServerAPI(MinecraftServer server) {
        partyManager = new PartyManager(server);
        claimsManager = new ServerClaimsManager(server);
    }

    public static OpenPACServerAPI get(MinecraftServer server) {
        // Parties and claims exist only for this server run here and are never saved, unlike
        // OPAC's.
        return Seed.state(server, "openpartiesandclaims", () -> new OpenPACServerAPI(server));
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public ServerClaimsManager getServerClaimsManager() {
        return claimsManager;
    }
}
