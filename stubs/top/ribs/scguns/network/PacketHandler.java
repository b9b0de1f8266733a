/** Stand-in for Scorched Guns' PacketHandler: its play channel, which records and prints each message sent to a player. */
package top.ribs.scguns.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketHandler {
    private static final PlayChannel CHANNEL = new PlayChannel();

    private PacketHandler() {}

    public static PlayChannel getPlayChannel() {
        return CHANNEL;
    }

    public static final class PlayChannel {
        /** Every message sent, in order. */
        public final List<Object> sent = new ArrayList<>();

        public void sendToPlayer(Supplier<ServerPlayer> player, Object message) {
            sent.add(message);
            System.out.println("[S->C " + player.get().getGameProfile().getName() + "] " + message);
        }
    }
}
