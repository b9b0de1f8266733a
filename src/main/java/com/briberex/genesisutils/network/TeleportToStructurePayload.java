/*
 * Teleports an operator to a structure picked in the admin UI. The payload carries just the
 * structure's UUID, and handle hands it to AdminUiService.teleportToStructure on the server thread
 * for a ServerPlayer at permission level 4.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TeleportToStructurePayload(UUID structureId) implements CustomPacketPayload {
    public static final Type<TeleportToStructurePayload> TYPE = new Type<>(ModNetworking.id("teleport_to_structure"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportToStructurePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.structureId),
            buf -> new TeleportToStructurePayload(buf.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TeleportToStructurePayload payload, IPayloadContext context) {
        // Queuing moves the teleport onto the server thread, so the network thread that decoded
        // the payload does not touch the player or the world.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                AdminUiService.teleportToStructure(player, payload.structureId);
            }
        });
    }
}
