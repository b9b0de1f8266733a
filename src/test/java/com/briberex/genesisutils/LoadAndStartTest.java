/*
 * Starts a server on a temporary world and checks its startup effects: the help text lists a
 * command, a payload id is registered and the server config file is written. An op then runs the
 * base command and must receive the nation list screen.
 */
package com.briberex.genesisutils;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.briberex.genesisutils.network.ModNetworking;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 1: the mod loads and a server starts on it, as the stand-in host does for the game. */
class LoadAndStartTest {
    @Test
    void loadsAndStarts(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);

        assertTrue(host.line("genesisutils help").contains("/genesisutils transfernation <newLeader> <nation>"));
        assertNotNull(PayloadRegistrar.registration(ModNetworking.id("open_admin_crates")));
        assertTrue(Files.isRegularFile(world.resolve("serverconfig/genesisutils-server.toml")));

        host.line("join Alice op");
        // The op gets the admin payload sent to its client, and the next line confirms the screen
        // it opens.
        assertTrue(host.line("as Alice genesisutils").contains("[S->C Alice] OpenAdminNationListPayload"));
        assertTrue(host.line("screen").contains("\"Nation List\""));
        host.stop();
    }
}
