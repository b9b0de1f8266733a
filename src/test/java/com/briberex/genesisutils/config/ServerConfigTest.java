/*
 * Checks that values edited by hand in the server TOML file are read on the next start, and that
 * invalid ones are replaced by their defaults. The first start only creates the file; every edit
 * is made while the host is stopped. The StructureDelivery command and the zone wizard's size
 * label show which values took effect. A last read of the file shows that the defaults were
 * written back into it.
 */
package com.briberex.genesisutils.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 2: values edited in the server config file are read after a restart; bad ones fall back. */
class ServerConfigTest {
    /**
     * Fails with the search text as its message when the text is absent, so a renamed key or a
     * changed default stops the case here and the edit is never silently skipped.
     */
    private static void edit(Path toml, String from, String to) throws IOException {
        String text = Files.readString(toml);
        assertTrue(text.contains(from), from);
        Files.writeString(toml, text.replace(from, to));
    }

    /** The zone wizard's size screen after three steps up on X, from radius 1. */
    private static String zoneSizeAfterThreeSteps(StandInHost host) {
        host.line("place Alice 0 64 0 genesisutils:zone_block");
        host.line("use Alice 0 64 0");
        host.line("click Continue");
        // Each + raises the X radius by one step from 1, up to the configured maximum.
        for (int i = 0; i < 3; i++) host.line("click +");
        return host.line("screen");
    }

    @Test
    void editedValuesAreReadAndInvalidOnesFallBackToDefaults(@TempDir Path world) throws IOException {
        // The first start and stop only write the config file with its defaults.
        StandInHost.start(world).stop();
        Path toml = world.resolve("serverconfig/genesisutils-server.toml");
        edit(toml, "max_zone_radius = 64", "max_zone_radius = 2");
        edit(toml, "structure_delivery_default = false", "structure_delivery_default = true");

        StandInHost host = StandInHost.start(world);
        assertTrue(host.line("genesisutils StructureDelivery").contains("currently ENABLED"));
        host.line("join Alice op");
        // The radius is capped at 2, so X spans 2 × 2 + 1 = 5 blocks while Y and Z stay at radius
        // 1, which is 3 blocks.
        assertTrue(zoneSizeAfterThreeSteps(host).contains("\"5 × 3 × 3 blocks\""));
        host.line("break Alice 0 64 0");
        host.stop();

        edit(toml, "max_zone_radius = 2", "max_zone_radius = 999");
        // A quoted "yes" is not a boolean, so structure delivery falls back to disabled.
        edit(toml, "structure_delivery_default = true", "structure_delivery_default = \"yes\"");
        host = StandInHost.start(world);
        assertTrue(host.line("genesisutils StructureDelivery").contains("currently DISABLED"));
        host.line("join Alice op");
        // 999 is rejected and the default 64 applies, so three steps reach radius 4 and 4 × 2 + 1
        // = 9.
        assertTrue(zoneSizeAfterThreeSteps(host).contains("\"9 × 3 × 3 blocks\""));
        String text = Files.readString(toml);
        // The rejected entries are rewritten in the file with their defaults.
        assertTrue(text.contains("max_zone_radius = 64") && text.contains("structure_delivery_default = false"));
        host.stop();
    }
}
