/** Stand-in for EmbersTextAPI's facade: builds immersive messages and prints each one sent to a player. */
package net.tysontheember.emberstextapi.integration;

import net.minecraft.server.level.ServerPlayer;
import net.tysontheember.emberstextapi.immersivemessages.api.ImmersiveMessage;

public final class EmbersTextFacade {
    public static final EmbersTextFacade INSTANCE = new EmbersTextFacade();

    private EmbersTextFacade() {}

    public ImmersiveMessage message(int durationTicks, String text) {
        return new ImmersiveMessage(durationTicks, text, false);
    }

    public ImmersiveMessage markup(int durationTicks, String markup) {
        return new ImmersiveMessage(durationTicks, markup, true);
    }

    /**
     * Prints the message to standard output instead of sending it to the player's client.
     */
    public void send(ServerPlayer player, ImmersiveMessage message) {
        System.out.println("[to " + player.getGameProfile().getName() + "] (immersive " + message.durationTicks()
                + "t" + (message.markup() ? ", markup" : "") + ") " + message.text());
    }
}
