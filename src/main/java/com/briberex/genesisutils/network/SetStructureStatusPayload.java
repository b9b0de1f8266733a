/*
 * Changes a structure's status from the admin UI, then reopens that nation's detail view. The
 * codec sends two UUIDs and a status id string in a fixed order. handle runs on the server thread
 * and only for permission level 4: it converts the id with StructureStatus.fromId, applies the
 * status, then refreshes the screen.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;
import com.briberex.genesisutils.zone.StructureStatus;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetStructureStatusPayload(UUID structureId, UUID nationId, String status) implements CustomPacketPayload {
    public static final Type<SetStructureStatusPayload> TYPE = new Type<>(ModNetworking.id("set_structure_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetStructureStatusPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.structureId);
                buf.writeUUID(payload.nationId);
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.status);
            },
            buf -> new SetStructureStatusPayload(buf.readUUID(), buf.readUUID(), ByteBufCodecs.STRING_UTF8.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetStructureStatusPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                AdminUiService.setStatus(player, payload.structureId, StructureStatus.fromId(payload.status));
                AdminUiService.openNationDetail(player, payload.nationId);
            }
        });
    }
}
