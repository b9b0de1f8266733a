/** Stand-in for Scorched Guns' PacketHandler: its play channel, which prints each message sent to a player. */
package top.ribs.scguns.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketHandler {
    private static final PlayChannel CHANNEL = new PlayChannel();

    public static PlayChannel getPlayChannel() {
        return CHANNEL;
    }

    public static final class PlayChannel {
        public void sendToPlayer(Supplier<ServerPlayer> player, Object message) {
            System.out.println("[S->C " + player.get().getGameProfile().getName() + "] " + message);
        }
    }
}
