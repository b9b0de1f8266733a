/*
 * Checks that nation stance sets name tag colour on the client, and that marks obey officer rules
 * and persist. Each tag check posts the name tag event for a server player and reads the resulting
 * text style or render flag, with the local player at the origin. Marks are made with chat
 * commands run as players whose nations and roles come from the host's world.
 */
package com.briberex.genesisutils.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.briberex.genesisutils.nation.NationStance;
import com.briberex.genesisutils.nation.NationStanceService;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandInHost;

/** Job 6: nation stance marks and the name tags they colour on the client (EmbersClaims backend). */
class NationStanceTest {
    private static ServerPlayer player(StandInHost host, String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** The event the game posts before it draws the target's name tag for the local player. */
    private static RenderNameTagEvent tag(ServerPlayer target) {
        // post returns the event, so the handlers' changes to content and render flag can be read
        // from it.
        return NeoForge.EVENT_BUS.post(new RenderNameTagEvent(target, Component.literal(target.getScoreboardName()), 0f));
    }

    private static void assertColour(NationStance stance, ServerPlayer target) {
        RenderNameTagEvent event = tag(target);
        assertEquals(target.getScoreboardName(), event.getContent().getString());
        // The name text must stay unchanged, with only its colour set and no other style.
        assertEquals(Style.EMPTY.withColor(stance.textColor()), event.getContent().getStyle());
    }

    @Test
    void marksColourNametagsOnTheClient(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        host.line("join Alice op");
        host.line("join Bob");
        host.line("join Dave");
        ServerPlayer bob = player(host, "Bob");
        ServerPlayer dave = player(host, "Dave");
        // The local player stands at the origin and the two targets five blocks away, close enough
        // for their tags to show.
        Minecraft.getInstance().player.setPos(0, 64, 0);
        bob.setPos(0, 64, 5);
        dave.setPos(5, 64, 0);
        // Before any marks, bob shares the local player's nation and dave's nation is allied.
        assertColour(NationStance.MEMBER, bob);
        assertColour(NationStance.ALLY, dave);

        String out = host.line("as Alice nation hostile add Sunreach");
        // The reply and a sync payload to the marking player arrive together, so the client colour
        // changes at once.
        assertTrue(out.contains("Marked Sunreach as hostile.") && out.contains("[S->C Alice] SyncNametagRelationsPayload"));
        assertColour(NationStance.HOSTILE, dave);
        // A friendly mark replaces the hostile one, and an alliance outranks it.
        host.line("as Alice nation friendly add Sunreach");
        assertColour(NationStance.ALLY, dave);
        // Adding the friendly mark removed the hostile one.
        assertTrue(host.line("as Alice nation hostile list").contains("Your nation has no hostile marks."));
        // The relations payload is also resent on a timer, seen within 100 ticks.
        assertTrue(host.line("tick 100").contains("[S->C Alice] SyncNametagRelationsPayload"));

        dave.setPos(60, 64, 0);
        // At 60 blocks away the tag is hidden outright.
        assertEquals(TriState.FALSE, tag(dave).canRender());
        dave.setPos(5, 64, 0);
        // Stone between the local player at x 0 and dave at x 5 also hides his tag, while bob, not
        // behind it, keeps his colour.
        host.line("place Alice 2 65 0 minecraft:stone");
        assertEquals(TriState.FALSE, tag(dave).canRender());
        assertColour(NationStance.MEMBER, bob);
        host.stop();
    }

    @Test
    void onlyOfficersMarkAndMarksPersist(@TempDir Path world) {
        StandInHost host = StandInHost.start(world);
        for (String name : new String[] {"Alice", "Bob", "Carol", "Frank", "Gina"}) host.line("join " + name);
        // A member below officer rank and a player with no nation are each refused with their own
        // reply.
        assertTrue(host.line("as Carol nation hostile add Sunreach").contains("Only the nation leader / officers"));
        assertTrue(host.line("as Frank nation hostile add Sunreach").contains("You are not in a nation."));
        assertTrue(host.line("as Bob nation hostile add Ironhold").contains("Cannot mark your own nation."));
        assertTrue(host.line("as Bob nation hostile add Atlantis").contains("Unknown nation: Atlantis"));
        // A partial name such as "sun" resolves to Sunreach.
        assertTrue(host.line("as Bob nation hostile add sun").contains("Marked Sunreach as hostile."));
        // Marks belong to the nation, so another officer of the same nation finds the mark already
        // there.
        assertTrue(host.line("as Alice nation hostile add Sunreach").contains("already on your hostile list"));
        assertTrue(host.line("as Alice nation friendly remove Sunreach").contains("was not on your friendly list"));
        // Two players without a nation share only the unknown placeholder, not a nation.
        assertEquals(NationStance.NEUTRAL, NationStanceService.resolve(player(host, "Frank"), player(host, "Gina")));
        host.stop();

        // After the restart a plain member can still list the mark, so marks are saved with the
        // world and listing needs no officer rank.
        host = StandInHost.start(world);
        host.line("join Carol");
        assertTrue(host.line("as Carol nation hostile list").contains(" • Sunreach"));
        host.stop();
    }
}
