/*
 * Sends a crate tier id and a weight from client to server, where they reach
 * CrateAdminUiService.addHeldItem with the sender. The codec writes the UTF-8 tier id first and
 * the weight as a VarInt second, and decodes them in that same order. The handler moves the work
 * onto the main game thread and checks the sender's permission before any change is made.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.CrateAdminUiService;
import com.briberex.genesisutils.crate.CrateTier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server: admin held item to loot tier. */
public record AddCrateLootPayload(String tierId, int weight) implements CustomPacketPayload {

    public static final Type<AddCrateLootPayload> TYPE =
            new Type<>(ModNetworking.id("add_crate_loot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AddCrateLootPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, AddCrateLootPayload::tierId,
                    ByteBufCodecs.VAR_INT, AddCrateLootPayload::weight,
                    AddCrateLootPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AddCrateLootPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Level 4 is the top vanilla operator level. A sender without it, or one that is not a
            // ServerPlayer, gets no reply and nothing changes.
            if (context.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CrateAdminUiService.addHeldItem(sp, CrateTier.fromId(payload.tierId()), payload.weight());
            }
        });
    }
}
