/*
 * Carries the full list of Discord-role-to-LuckPerms-group mappings from a client to the server,
 * where an operator's edit is saved. STREAM_CODEC writes a count followed by each entry's three
 * strings and priority, and reads them back in the same order. handle defers to the server thread
 * and passes the list to DiscordAdminUiService.saveRoleMappings only when the sender is a
 * ServerPlayer with permission level 4.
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

public record SaveDiscordRoleMappingsPayload(List<ClientScreens.DiscordRoleMappingEntry> mappings) implements CustomPacketPayload {
    public static final Type<SaveDiscordRoleMappingsPayload> TYPE = new Type<>(ModNetworking.id("save_discord_role_mappings"));

    /**
     * Wire layout: a VarInt count, then for each entry the role id, role name, group and a VarInt
     * priority. The decoder must read fields in exactly this order or every later field shifts;
     * two entries, for example, give the count 2 followed by eight fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveDiscordRoleMappingsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.mappings.size());
                for (ClientScreens.DiscordRoleMappingEntry m : payload.mappings) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleName());
                    ByteBufCodecs.STRING_UTF8.encode(buf, m.luckPermsGroup());
                    buf.writeVarInt(m.priority());
                }
            },
            buf -> {
                int n = buf.readVarInt();
                // Grown entry by entry: the count comes from the client and sizes nothing up front.
                List<ClientScreens.DiscordRoleMappingEntry> list = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    list.add(new ClientScreens.DiscordRoleMappingEntry(
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readVarInt()
                    ));
                }
                return new SaveDiscordRoleMappingsPayload(list);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveDiscordRoleMappingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Non-players and players below level 4 are dropped silently, with no reply to the
            // client.
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(4)) {
                DiscordAdminUiService.saveRoleMappings(player, payload.mappings);
            }
        });
    }
}
