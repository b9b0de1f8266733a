/**
 * Stand-in for NeoForge's PacketDistributor. There is no connection: a payload to or from the local
 * client's player is encoded with its registered codec, decoded and handed to the handler on the
 * other side; one for any other player is only printed.
 */
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Queue;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    /** Payloads sent to the server, handled once the client code that sent them has finished, as over the wire. */
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();

    /** Stand-in only: the server handles the payloads sent to it; the host calls this after each console line and tick. */
    public static void standinDeliverToServer() {
        for (Runnable r; (r = TO_SERVER.poll()) != null; ) r.run();
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        boolean isLocal = local != null && local.getUUID().equals(player.getUUID());
        for (CustomPacketPayload p : all(payload, payloads)) {
            System.out.println("[S->C " + player.getScoreboardName() + "] " + p.getClass().getSimpleName());
            if (isLocal) deliver(p, true, local);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        for (CustomPacketPayload p : all(payload, payloads)) {
            System.out.println("[C->S " + sender.getScoreboardName() + "] " + p.getClass().getSimpleName());
            TO_SERVER.add(() -> deliver(p, false, sender));
        }
    }

    private static CustomPacketPayload[] all(CustomPacketPayload first, CustomPacketPayload[] rest) {
        CustomPacketPayload[] out = new CustomPacketPayload[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    /** Encodes and decodes the payload as the wire would, then runs the receiving side's handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        if (reg == null || reg.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toClient ? "client" : "server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), ServerLifecycleHooks.getCurrentServer().registryAccess());
        reg.codec().encode(buf, (T) payload);
        T decoded = reg.codec().decode(buf);
        reg.handler().handle(decoded, () -> receiver);
    }
}
