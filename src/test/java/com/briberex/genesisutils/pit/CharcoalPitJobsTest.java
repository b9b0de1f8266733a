/*
 * Tests the charcoal pit: a controller and pyrolysis bricks form a pit whose size and wall height
 * appear on its screen, and logs put in its input slots burn into charcoal. Each test builds the
 * structure with the start helper and opens the controller's screen as Alice. Tests then check the
 * screen text and the block entity's slots and data. They cover a burn that continues across a
 * restart, and structures left unformed by an open wall or a filled interior. They also cover a
 * broken wall stopping the burn, and full output slots keeping the pit from starting.
 */
package com.briberex.genesisutils.pit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 19: the charcoal pit, built of bricks around a controller on the floor's north edge at (1, 64, 0). */
class CharcoalPitJobsTest {
    /**
     * The cell at x 1, z 0 of the floor, where the start helper places the controller.
     */
    private static final BlockPos CONTROLLER = new BlockPos(1, 64, 0);

    @Test
    void formedPitBurnsLogsIntoCharcoal(@TempDir Path world) {
        // A 3×3 floor with one wall ring above it, shown on the screen as "3×3 ×1h".
        StandInHost host = start(world, 3, 1);
        host.line("give Alice minecraft:oak_log 2");
        host.line("use Alice 1 64 0");
        String opened = host.line("screen");
        // The background, and the "Empty" gauge drawn with it, comes once per frame.
        assertTrue(opened.contains("\"3×3 ×1h\"") && opened.split("text \"Empty\"").length == 2, opened);
        host.line("slot 51");
        // These two clicks put the logs into slot 0, the pit's first input slot.
        host.line("slot 0");
        host.tick(1);
        host.line("click Start");
        host.tick(1);
        assertTrue(host.line("screen").contains("button \"Burning…\" (inactive)"));

        // Two hundred ticks after the start, one log has burned: one log is left, and charcoal is
        // in slot 12, the first output slot (INPUT_SLOTS).
        host.tick(199);
        String screen = host.line("screen");
        assertTrue(screen.contains("slot 0: minecraft:oak_log x1") && screen.contains("slot 12: minecraft:charcoal x"), screen);
        // Stopped mid-burn, the pit burns on after a restart with its logs and progress.
        host.stop();
        host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("use Alice 1 64 0");
        // After the restart, another 202 ticks finish the second log; the check accepts 2 to 8
        // charcoal for the two logs and requires the Start button to be inactive with no logs
        // left.
        host.tick(202);
        screen = host.line("screen");
        int charcoal = pit(host).items().get(CharcoalPitBlockEntity.INPUT_SLOTS).getCount();
        assertTrue(charcoal >= 2 && charcoal <= 8 && screen.contains("slot 12: minecraft:charcoal x" + charcoal)
                && !screen.contains("oak_log") && screen.contains("button \"Start\" (inactive)"), screen);
        host.stop();
    }

    @Test
    void openWallOrFilledInsideLeavesThePitUnformed(@TempDir Path world) {
        StandInHost host = start(world, 3, 1);
        // Opens a gap in the wall ring, so the pit is unformed and refuses logs in slot 0.
        host.line("break Alice 2 65 1");
        host.line("give Alice minecraft:oak_log 2");
        host.line("use Alice 1 64 0");
        host.line("slot 51");
        host.line("slot 0");
        String screen = host.line("screen");
        assertTrue(screen.contains("\"Not formed\"") && !screen.contains("slot 0:"), screen);

        host.line("place Alice 2 65 1 genesisutils:pyrolysis_brick");
        host.tick(1);
        assertTrue(host.line("screen").contains("\"3×3 ×1h\""));
        // Filling an inside cell of the 3×3 ring unforms the pit again.
        host.line("place Alice 1 65 1 genesisutils:pyrolysis_brick");
        host.tick(1);
        assertTrue(host.line("screen").contains("\"Not formed\""));
        host.stop();
    }

    @Test
    void upperWallLayersCountAndBreakingAWallStopsTheBurn(@TempDir Path world) {
        // Builds a 4×4 floor with two wall rings; breaking a second-ring brick reduces the height
        // to one layer instead of unforming the pit.
        StandInHost host = start(world, 4, 2);
        host.line("give Alice minecraft:oak_log 2");
        host.line("use Alice 1 64 0");
        assertTrue(host.line("screen").contains("\"4×4 ×2h\""));
        host.line("break Alice 0 66 0");
        host.tick(1);
        assertTrue(host.line("screen").contains("\"4×4 ×1h\""), "a change in the second layer rechecks the pit");

        host.line("slot 51");
        host.line("slot 0");
        host.tick(1);
        host.line("click Start");
        host.tick(50);
        // Breaking a first-ring brick mid-burn posts the action-bar notice, resets progress to 0
        // and keeps both logs in slot 0.
        assertTrue(host.line("break Alice 3 65 3").contains("[to Alice] (action bar) Charcoal Pit structure broke — pyrolysis stopped."));
        assertEquals(0, pit(host).dataAccess().get(CharcoalPitBlockEntity.DATA_SLOT_PROGRESS));
        assertEquals(2, pit(host).items().getFirst().getCount(), "the logs stay in the pit");
        host.stop();
    }

    @Test
    void fullOutputKeepsThePitFromStarting(@TempDir Path world) {
        StandInHost host = start(world, 3, 1);
        CharcoalPitBlockEntity pit = pit(host);
        pit.items().set(0, new ItemStack(Items.OAK_LOG));
        // Fills every output slot, from INPUT_SLOTS up to TOTAL_SLOTS, with 64 charcoal, so Start
        // does nothing.
        for (int i = CharcoalPitBlockEntity.INPUT_SLOTS; i < CharcoalPitBlockEntity.TOTAL_SLOTS; i++) {
            pit.items().set(i, new ItemStack(Items.CHARCOAL, 64));
        }
        host.line("use Alice 1 64 0");
        host.tick(1);
        host.line("click Start");
        assertFalse(pit.isProcessing());
        // Freeing four spaces in the last output slot is enough for Start to begin processing.
        pit.items().get(CharcoalPitBlockEntity.TOTAL_SLOTS - 1).shrink(4);
        host.line("click Start");
        assertTrue(pit.isProcessing());
        host.stop();
    }

    /** Alice (op) and a size x size floor at y 64 with the controller on its north edge, under `layers` wall layers. */
    private static StandInHost start(Path world, int size, int layers) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        // The floor at y 64 is filled in completely; each of the `layers` rows above it gets only
        // edge cells. For example, size 3 with one layer places 9 floor blocks and an 8-block
        // ring.
        for (int y = 64; y <= 64 + layers; y++) {
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    boolean edge = x == 0 || z == 0 || x == size - 1 || z == size - 1;
                    String block = y == 64 && x == 1 && z == 0 ? "charcoal_pit_controller" : "pyrolysis_brick";
                    if (y == 64 || edge) host.line("place Alice " + x + " " + y + " " + z + " genesisutils:" + block);
                }
            }
        }
        return host;
    }

    /**
     * Reads the controller's block entity straight from the overworld so tests can check and set
     * its slots without going through the screen.
     */
    private static CharcoalPitBlockEntity pit(StandInHost host) {
        return (CharcoalPitBlockEntity) host.server().overworld().getBlockEntity(CONTROLLER);
    }
}
