/** Stand-in for FML's ModList: which mods are loaded, from -Dgenesisutils.mods or the stand-ins present. */
package net.neoforged.fml;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Always present: the mod itself, the platform and the GUI library it requires. */
    private static final Set<String> ALWAYS = Set.of("genesisutils", "neoforge", "minecraft", "ldlib2");

    /** Optional mods with a stand-in, each found by one class of its stand-in. */
    private static final Map<String, String> STAND_INS = Map.of(
            "create", "com.simibubi.create.api.stress.BlockStressValues",
            "scguns", "top.ribs.scguns.item.GunItem",
            "luckperms", "net.luckperms.api.LuckPermsProvider",
            "squaremap", "xyz.jpenilla.squaremap.api.SquaremapProvider",
            "embersclaims", "dev.tysontheember.embersclaims.team.TeamStore",
            "emberstextapi", "net.tysontheember.emberstextapi.integration.EmbersTextFacade",
            "openpartiesandclaims", "xaero.pac.common.server.api.OpenPACServerAPI",
            "nationsmod", "com.nationsmod.nation.NationManager");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (ALWAYS.contains(modId)) return true;
        String named = System.getProperty("genesisutils.mods");
        if (named != null) {
            return Arrays.stream(named.split(",")).map(String::trim).anyMatch(modId::equals);
        }
        String probe = STAND_INS.get(modId);
        return probe != null && ModList.class.getClassLoader().getResource(probe.replace('.', '/') + ".class") != null;
    }
}
