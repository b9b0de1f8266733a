/*
 * Describes one crate spin: the tier id, a strip of item stacks, a winIndex and a reward stack. A
 * hand-written codec is used because the strip is a list of variable length. The handler gives the
 * decoded payload to ClientScreens.openCrateSpin on the game thread and checks no permissions.
 */
package com.briberex.genesisutils.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StartCrateSpinPayload(String tierId,
                             java.util.List<ItemStack> strip,
                             int winIndex,
                             ItemStack reward) implements CustomPacketPayload {
    public static final Type<StartCrateSpinPayload> TYPE =
            new Type<>(ModNetworking.id("start_crate_spin"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StartCrateSpinPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, p.tierId);
                buf.writeVarInt(p.strip.size());
                for (ItemStack s : p.strip) ItemStack.STREAM_CODEC.encode(buf, s);
                buf.writeVarInt(p.winIndex);
                ItemStack.STREAM_CODEC.encode(buf, p.reward);
            }, buf -> {
                String tier = ByteBufCodecs.STRING_UTF8.decode(buf);
                int n = buf.readVarInt();
                // The count read from the buffer sizes the list and bounds the loop, so a count of
                // 0 gives an empty strip and the reader moves straight on to winIndex.
                java.util.List<ItemStack> strip = new java.util.ArrayList<>(n);
                for (int i = 0; i < n; i++) strip.add(ItemStack.STREAM_CODEC.decode(buf));
                int winIdx = buf.readVarInt();
                ItemStack reward = ItemStack.STREAM_CODEC.decode(buf);
                return new StartCrateSpinPayload(tier, strip, winIdx, reward);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StartCrateSpinPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientScreens.openCrateSpin.accept(payload));
    }
}
