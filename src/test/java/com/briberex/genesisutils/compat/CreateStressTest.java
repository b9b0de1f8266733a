/*
 * Runs a server host on a JUnit temp folder and reads Create's stress registry to check the
 * impact, capacity and RPM values that the tweaker writes. The first case edits values through an
 * operator's screen, restarts on the same folder to see the saved overrides applied again, then
 * resets one category. The second case checks only the mapping from block path to category. The
 * third sends raw payloads to show clamping on the server, then resets every table at once.
 */
package com.briberex.genesisutils.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import com.briberex.genesisutils.compat.create.CreateStressCategories;
import com.briberex.genesisutils.network.SetCreateStressPayload;
import com.simibubi.create.api.stress.BlockStressValues;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 24: the Create stress tweaker changes Create's stress values per category. */
class CreateStressTest {
    /**
     * Looks the block up by path in the "create" namespace of the global block registry, so every
     * helper here reads Create's own blocks.
     */
    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }

    /**
     * Returns the whole-number RPM that Create's RPM table holds for the block.
     */
    private static int rpm(String path) {
        return BlockStressValues.RPM.get(block(path)).value();
    }

    @Test
    void tweakerSetsValuesThatSurviveRestartAndResetToCreateDefault(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        // The server-to-client open payload shows up in the host output only because Alice joined
        // as an operator.
        assertTrue(host.line("as Alice genesisutils create").contains("[S->C Alice] OpenCreateStressPayload"));
        host.line("click Press");
        // Puts 20 into input 2 of the open category, the press impact.
        host.line("type 2 20");
        host.line("click Apply");
        assertEquals(20, BlockStressValues.getImpact(block("mechanical_press")));
        // The mixer keeping its value of 4 shows that the edit reached only the press category.
        assertEquals(4, BlockStressValues.getImpact(block("mechanical_mixer")));
        host.line("click RPM");
        host.line("click Hand Crank");
        host.line("type 2 12.5");
        host.line("click Apply");
        // The 12.5 typed in reads back as 13, so RPM is kept as a whole number and this half
        // rounds up.
        assertEquals(13, rpm("hand_crank"));
        host.stop();

        // Saved overrides are applied again at start; the default stays Create's own.
        host = StandInHost.start(world);
        // Both overrides are back before any player joins, so they are applied when the server
        // starts.
        assertEquals(20, BlockStressValues.getImpact(block("mechanical_press")));
        assertEquals(13, rpm("hand_crank"));
        host.line("join Alice op");
        host.line("as Alice genesisutils create");
        host.line("click Press");
        // The label pairs Create's own base of 8 with a MODIFIED flag while an override is active.
        assertTrue(host.line("screen").contains("\"SU impact / RPM · base 8 · MODIFIED\""));
        host.line("click Reset category");
        assertEquals(8, BlockStressValues.getImpact(block("mechanical_press")));
        // Resetting the press category leaves the hand crank's RPM override in place.
        assertEquals(13, rpm("hand_crank"));
        host.stop();
    }

    @Test
    void categoriesGroupVariantsByMachineName() {
        // Variants collapse onto one machine name (copper press to press, cogwheel_block to
        // cogwheel), while large_cogwheel and large_water_wheel keep their own categories; each
        // path is passed as the failure message.
        Map.of("copper_mechanical_press", "press", "brass_gearbox", "gearbox",
                "large_water_wheel", "large_water_wheel", "white_andesite_casing", "casing",
                "cogwheel_block", "cogwheel", "creative_motor", "motor", "encased_fan", "fan",
                "large_cogwheel", "large_cogwheel", "clockwork_bearing", "bearing")
                .forEach((path, category) -> assertEquals(category,
                        CreateStressCategories.categoryOf(ResourceLocation.fromNamespaceAndPath("create", path)), path));
        // Underscores become spaces and each word is capitalised.
        assertEquals("Large Water Wheel", CreateStressCategories.displayName("large_water_wheel"));
    }

    @Test
    void valuesAreClampedAndResetAllClearsEveryTable(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("join Bob");
        // Bob is not an operator, so no screen is opened for him.
        assertFalse(host.line("as Bob genesisutils create").contains("OpenCreateStressPayload"));
        host.line("as Alice genesisutils create");
        // A client may send any value; the server keeps it in range.
        PacketDistributor.sendToServer(new SetCreateStressPayload("impact", "press", 5_000_000));
        PacketDistributor.sendToServer(new SetCreateStressPayload("cap", "water_wheel", -3));
        PacketDistributor.sendToServer(new SetCreateStressPayload("rpm", "motor", -10));
        // One tick lets the server handle the three queued payloads before the values are read.
        host.tick(1);
        // The impact of 5,000,000 is held to 1,000,000, and the negative capacity and RPM below
        // are raised to 0.
        assertEquals(1_000_000, BlockStressValues.getImpact(block("mechanical_press")));
        assertEquals(0, BlockStressValues.getCapacity(block("water_wheel")));
        // The large water wheel keeps 128, so the water_wheel category does not cover it.
        assertEquals(128, BlockStressValues.getCapacity(block("large_water_wheel")));
        assertEquals(0, rpm("creative_motor"));

        // Reset all restores Create's defaults in the impact, capacity and RPM tables together.
        host.line("click Reset all");
        assertEquals(8, BlockStressValues.getImpact(block("mechanical_press")));
        assertEquals(32, BlockStressValues.getCapacity(block("water_wheel")));
        assertEquals(256, rpm("creative_motor"));
        host.stop();
    }
}
