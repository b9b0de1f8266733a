/*
 * Runs a server host and reads the live Gun objects to check how Scorched Guns balance edits
 * combine. The edits come from the balance screen or from raw payloads: per-gun stat overrides,
 * global percent and flat changes, and per-fire-mode changes. The expected numbers fix the order:
 * the gun's override replaces its base stat, the global percent scales it, then the fire mode's
 * flat amount is added. The export command writes a datapack holding effective stats plus a mirror
 * of the raw inputs. After a restart the apply command rebuilds the stats from the guns' own
 * values rather than stacking on top of them.
 */
package com.briberex.genesisutils.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.briberex.genesisutils.network.ScgunsBalanceActionPayload;
import com.briberex.genesisutils.network.SetScgunsGlobalPayload;
import com.briberex.genesisutils.network.SetScgunsGunStatPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;
import top.ribs.scguns.common.Gun;
import top.ribs.scguns.item.GunItem;

/** Job 25: Scorched Guns balance edits written into the guns, kept and exported. */
class ScgunsBalanceTest {
    /**
     * Casts the registry item to GunItem, so the path must name a gun item or the cast throws.
     */
    private static Gun gun(String path) {
        return ((GunItem) BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("scguns", path))).getGun();
    }

    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Ticks once after sending so the server has handled the payload before the caller reads any
     * stat.
     */
    private static void send(StandInHost host, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        host.tick(1);
    }

    @Test
    void perGunTypeAndGlobalEditsReachTheGunsSurviveRestartAndExport(@TempDir Path world) throws Exception {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        assertTrue(host.line("as Alice genesisutils scguns").contains("[S->C Alice] OpenScgunsBalancePayload"));
        host.line("click +");           // brass revolver damage 9 -> 9.5
        host.line("click Global");
        host.line("click %+");          // every gun's damage +1%
        host.line("click Per type");    // the revolver's fire mode, semi_auto
        host.line("click f+");          // semi_auto damage +0.5
        // Worked: the 9.5 override times 1.01 is 9.595, plus 0.5 for semi_auto gives 10.095.
        assertEquals(9.5 * 1.01 + 0.5, gun("brass_revolver").getProjectile().getDamage(), 1e-4);
        assertEquals(3.5 * 1.01 + 0.5, gun("scrap_shotgun").getProjectile().getDamage(), 1e-4);
        // The iron rifle gets only the global percent, so its fire mode is not semi_auto.
        assertEquals(6 * 1.01, gun("iron_rifle").getProjectile().getDamage(), 1e-4);

        assertTrue(host.line("as Alice genesisutils scguns export").contains("Exported Scorched Guns balance datapack"));
        Path pack = world.resolve("datapacks/genesis_scguns_balance");
        // The pack metadata carries pack_format 48.
        assertEquals(48, json(pack.resolve("pack.mcmeta")).getAsJsonObject("pack").get("pack_format").getAsInt());
        // 6.06 is 6 × 1.01, so the exported gun file holds the effective stat, not the base one.
        assertEquals(6.06, json(pack.resolve("data/scguns/guns/iron_rifle.json"))
                .getAsJsonObject("projectile").get("damage").getAsDouble(), 1e-4);
        JsonObject mirror = json(pack.resolve("genesis_overrides.json"));
        // The mirror keeps the raw inputs: a 1.0 percent on damage, an empty flat map and 0.5
        // under semi_auto.
        assertEquals("{\"damage\":1.0}", mirror.get("globalPercent").toString());
        assertEquals("{}", mirror.get("globalFlat").toString());
        assertEquals("{\"semi_auto\":{\"damage\":0.5}}", mirror.get("typeFlat").toString());
        // The override is stored as 9.5, before any global or fire-mode scaling.
        assertEquals(9.5, mirror.getAsJsonObject("overrides").getAsJsonObject("scguns:brass_revolver").get("damage").getAsDouble());
        host.stop();

        // Kept across a restart and applied once over the guns' own stats, however often re-applied.
        host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("join Bob");
        // Run from the console with no "as" prefix; the reply gives the number of guns re-applied.
        assertTrue(host.line("genesisutils scguns apply").contains("Re-applied Scorched Guns balance overrides to 3 guns."));
        // 6.06 again rather than 6.06 × 1.01 shows that re-applying starts from the base stats
        // each time.
        assertEquals(6 * 1.01, gun("iron_rifle").getProjectile().getDamage(), 1e-4);
        assertEquals(9.5 * 1.01 + 0.5, gun("brass_revolver").getProjectile().getDamage(), 1e-4);
        host.stop();
    }

    @Test
    void gunOverrideIsClampedAndScaledByTypeAndGlobal(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("as Alice genesisutils scguns");
        // Damage 500 on the iron rifle is held to 100.
        send(host, new SetScgunsGunStatPayload("scguns:iron_rifle", "damage", 500, "guns"));
        // A global damage percent of 500 comes out as a factor of 3, so both guns triple.
        send(host, new SetScgunsGlobalPayload("damage", 500, 0, "global", ""));
        // The scope "Types" and the mode "AUTOMATIC" are given in mixed and upper case here, while
        // the clear below uses lower case for both, and both match.
        send(host, new SetScgunsGlobalPayload("rate", 50, 0, "Types", "AUTOMATIC"));
        assertEquals(100 * 3, gun("iron_rifle").getProjectile().getDamage(), 1e-3);
        assertEquals(9 * 3, gun("brass_revolver").getProjectile().getDamage(), 1e-3);
        // 3 × 1.5 is 4.5, and the stored rate comes down to 4.
        assertEquals(4, gun("iron_rifle").getGeneral().getRate());     // 3 * 1.5, whole ticks
        assertEquals(6, gun("brass_revolver").getGeneral().getRate()); // semi_auto: no type change

        send(host, new ScgunsBalanceActionPayload("reset_gun", "scguns:iron_rifle", "guns", false));
        // Dropping the override goes back to base 6, while the global factor of 3 still gives 18.
        assertEquals(6 * 3, gun("iron_rifle").getProjectile().getDamage(), 1e-3);
        send(host, new ScgunsBalanceActionPayload("clear_globals", "", "global", false));
        send(host, new ScgunsBalanceActionPayload("clear_type", "automatic", "types", false));
        // With the globals and the automatic type cleared, damage and rate return to base 6 and 3.
        assertEquals(6, gun("iron_rifle").getProjectile().getDamage(), 1e-3);
        assertEquals(3, gun("iron_rifle").getGeneral().getRate());
        // The screen stops showing the active-overrides notice once nothing is left.
        assertFalse(host.line("screen").contains("overrides active"));
        host.stop();
    }
}
