/*
 * Sends the edited Patreon-tier mapping list from a client to the server for saving; each entry
 * holds a tier id, tier name, LuckPerms group and Discord role id. STREAM_CODEC writes a VarInt
 * count and then four strings per entry, and the reader rebuilds the entries in that order. handle
 * runs on the server thread and hands the list to DiscordAdminUiService.savePatreonMappings only
 * for a ServerPlayer at permission level 4.
 */
package com.briberex.genesisutils.network;

import com.briberex.genesisutils.command.DiscordAdminUiService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SavePatreonMappingsPayload(List<ClientScreens.PatreonTierMappingEntry> mappings) implements CustomPacketPayload {
    public static final Type<SavePatreonMappingsPayload> TYPE = new Type<>(ModNetworking.id("save_patreon_mappings"));

    /**
     * Unlike the role-mapping payload, there is no integer field. Every entry is four UTF-8
     * strings, so the decoder calls decode four times per entry, matching the constructor's
     * parameter order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SavePatreonMappingsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.mappings.size());
                for (ClientScreens.PatreonTierMappingEntry m : payload.mappings) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.tierId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.tierName());
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.luckPermsGroup());
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleId());
                }
            },
            buf -> {
                int n = buf.readVarInt();
                // Grown entry by entry: the count comes from the client and sizes nothing up front.
                List<ClientScreens.PatreonTierMappingEntry> list = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    list.add(new ClientScreens.PatreonTierMappingEntry(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf)
                    ));
                }
                return new SavePatreonMappingsPayload(list);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SavePatreonMappingsPayload payload, IPayloadContext context) {
        // The permission check runs inside the queued task, so the level is read on the server
        // thread at the moment of the save.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                DiscordAdminUiService.savePatreonMappings(player, payload.mappings);
            }
        });
    }
}
