/*
 * Requests the damage log of one structure, sent with both the structure's UUID and a nation UUID,
 * and opens it for an operator through AdminUiService.openStructureDamageLog. The two ids travel
 * in a fixed order, structure first and nation second.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.AdminUiService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestStructureDamageLogPayload(UUID structureId, UUID nationId) implements CustomPacketPayload {
    public static final Type<RequestStructureDamageLogPayload> TYPE =
            new Type<>(ModNetworking.id("request_structure_damage_log"));

    /**
     * The body is two UUIDs, 32 bytes in all. The decoder reads them back by position, so swapping
     * the writes without swapping the reads would pass the nation id as the structure id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStructureDamageLogPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeUUID(p.structureId);
                        b.writeUUID(p.nationId);
                    },
                    b -> new RequestStructureDamageLogPayload(b.readUUID(), b.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Both ids are passed on as received. The only gate here is the sender's permission level 4,
     * checked on the main thread.
     */
    public static void handle(RequestStructureDamageLogPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                AdminUiService.openStructureDamageLog(sp, p.structureId, p.nationId);
            }
        });
    }
}
