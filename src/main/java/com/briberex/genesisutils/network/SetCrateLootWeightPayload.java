/*
 * Changes the weight of one loot entry in a crate tier. The tier id is a UTF-8 string, and the
 * index and new weight are VarInts, written in that order. For a ServerPlayer at permission level
 * 4 only, the handler resolves the tier with CrateTier.fromId on the game thread. It passes index
 * and weight unchanged to CrateAdminUiService.setWeight.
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

/** C->S: change weight of entry at index. */
public record SetCrateLootWeightPayload(String tierId, int index, int weight) implements CustomPacketPayload {
    public static final Type<SetCrateLootWeightPayload> TYPE =
            new Type<>(ModNetworking.id("set_crate_loot_weight"));

    /**
     * Neither index nor weight is range-checked here. A weight of 100 fits in one VarInt byte,
     * while a negative weight is still encoded and takes the full five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCrateLootWeightPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,           SetCrateLootWeightPayload::tierId,
                    ByteBufCodecs.VAR_INT,               SetCrateLootWeightPayload::index,
                    ByteBufCodecs.VAR_INT,               SetCrateLootWeightPayload::weight,
                    SetCrateLootWeightPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetCrateLootWeightPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(4)) {
                CrateAdminUiService.setWeight(sp, CrateTier.fromId(payload.tierId()),
                        payload.index(), payload.weight());
            }
        });
    }
}
