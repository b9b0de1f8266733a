/*
 * Server -> client signal with no fields that tells the client to drop its zone preview. The
 * handler does not clear the preview on the network thread; it hands the clear to the client's
 * main thread through enqueueWork.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearZonePreviewPayload() implements CustomPacketPayload {
    public static final Type<ClearZonePreviewPayload> TYPE = new Type<>(ModNetworking.id("clear_zone_preview"));
    /**
     * StreamCodec.unit writes no bytes and always decodes to this one instance, so the packet's
     * type alone carries the meaning.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearZonePreviewPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearZonePreviewPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClearZonePreviewPayload payload, IPayloadContext context) {
        context.enqueueWork(ClientScreens::clearZonePreview);
    }
}
