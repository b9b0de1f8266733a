/** Stand-in for NationsMod's NationManager: the nation data of a server and a player's nation. */
package com.nationsmod.nation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.mods.Seed;

public final class NationManager {
    public static NationData getData(MinecraftServer server) {
        return Seed.state(server, "nationsmod", NationData::new);
    }

    public static Nation getPlayerNation(ServerPlayer player) {
        return getData(player.server).getPlayerNation(player.getUUID());
    }
}
