/*
 * Carries the admin rank-mapping state for Discord, LuckPerms and Patreon from the server to the
 * client, and opens the matching screen there. STREAM_CODEC writes the nine record components in a
 * fixed order: three flags, the linked-account count, then five lists that each start with a
 * count. Four of the lists use private write/read helper pairs, and the group-name list is written
 * inline. Each reader must consume fields in exactly the order its writer emits them, because the
 * buffer carries no field tags. When the payload arrives, handle defers to the main thread and
 * passes the decoded record to ClientScreens.openDiscordRanks.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenAdminDiscordRanksPayload(
        boolean discordConfigured,
        boolean luckPermsAvailable,
        boolean patreonConfigured,
        int linkedAccounts,
        List<ClientScreens.DiscordRoleEntry> discordRoles,
        List<ClientScreens.DiscordRoleMappingEntry> roleMappings,
        List<String> luckPermsGroups,
        List<ClientScreens.PatreonTierEntry> patreonTiers,
        List<ClientScreens.PatreonTierMappingEntry> patreonMappings) implements CustomPacketPayload {
    /**
     * Channel identifier built through ModNetworking.id; type() returns it so the network layer
     * can match this payload with STREAM_CODEC and handle.
     */
    public static final Type<OpenAdminDiscordRanksPayload> TYPE = new Type<>(ModNetworking.id("open_admin_discord_ranks"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, and both lambdas walk the
     * same field sequence, so a new record component has to be added at the same position in both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminDiscordRanksPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.discordConfigured);
                buf.writeBoolean(payload.luckPermsAvailable);
                buf.writeBoolean(payload.patreonConfigured);
                // Written as a VarInt, so small counts cost one byte; 300, for example, becomes
                // the two bytes 0xAC 0x02, while any negative value would take five bytes.
                buf.writeVarInt(payload.linkedAccounts);
                writeRoles(buf, payload.discordRoles);
                writeRoleMaps(buf, payload.roleMappings);
                // Group names have no helper: a count prefix followed by that many UTF-8 strings,
                // mirrored by the loop in the decoder; an empty list writes just a zero.
                buf.writeVarInt(payload.luckPermsGroups.size());
                for (String g : payload.luckPermsGroups) ByteBufCodecs.STRING_UTF8.encode(buf, g);
                writePatreonTiers(buf, payload.patreonTiers);
                writePatreonMaps(buf, payload.patreonMappings);
            },
            buf -> {
                boolean discordConfigured = buf.readBoolean();
                boolean luckPermsAvailable = buf.readBoolean();
                boolean patreonConfigured = buf.readBoolean();
                int linkedAccounts = buf.readVarInt();
                // The decoder reads the lists in the same sequence the encoder wrote them: roles,
                // role mappings, groups, tiers, then tier mappings.
                List<ClientScreens.DiscordRoleEntry> roles = readRoles(buf);
                List<ClientScreens.DiscordRoleMappingEntry> maps = readRoleMaps(buf);
                int gCount = buf.readVarInt();
                List<String> groups = new ArrayList<>(gCount);
                for (int i = 0; i < gCount; i++) {
                    groups.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                }
                List<ClientScreens.PatreonTierEntry> tiers = readPatreonTiers(buf);
                List<ClientScreens.PatreonTierMappingEntry> pMaps = readPatreonMaps(buf);
                return new OpenAdminDiscordRanksPayload(discordConfigured, luckPermsAvailable, patreonConfigured,
                        linkedAccounts, roles, maps, groups, tiers, pMaps);
            });

    /**
     * After the count prefix, each role is written as its id followed by its name.
     */
    private static void writeRoles(RegistryFriendlyByteBuf buf, List<ClientScreens.DiscordRoleEntry> roles) {
        buf.writeVarInt(roles.size());
        for (ClientScreens.DiscordRoleEntry role : roles) {
            ByteBufCodecs.STRING_UTF8.encode(buf, role.id());
            ByteBufCodecs.STRING_UTF8.encode(buf, role.name());
        }
    }

    private static List<ClientScreens.DiscordRoleEntry> readRoles(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<ClientScreens.DiscordRoleEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so the first decode yields the
            // id and the second the name, matching writeRoles.
            list.add(new ClientScreens.DiscordRoleEntry(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf)));
        }
        return list;
    }

    /**
     * Each mapping is written as the Discord role id, the role name and the LuckPerms group as
     * strings, then the priority as a VarInt.
     */
    private static void writeRoleMaps(RegistryFriendlyByteBuf buf, List<ClientScreens.DiscordRoleMappingEntry> maps) {
        buf.writeVarInt(maps.size());
        for (ClientScreens.DiscordRoleMappingEntry m : maps) {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleId());
            ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleName());
            ByteBufCodecs.STRING_UTF8.encode(buf, m.luckPermsGroup());
            buf.writeVarInt(m.priority());
        }
    }

    private static List<ClientScreens.DiscordRoleMappingEntry> readRoleMaps(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<ClientScreens.DiscordRoleMappingEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // The argument order here is the wire order from writeRoleMaps; swapping two of the
            // string arguments would still compile but would silently mix up the fields.
            list.add(new ClientScreens.DiscordRoleMappingEntry(
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarInt()));
        }
        return list;
    }

    private static void writePatreonTiers(RegistryFriendlyByteBuf buf, List<ClientScreens.PatreonTierEntry> tiers) {
        buf.writeVarInt(tiers.size());
        for (ClientScreens.PatreonTierEntry t : tiers) {
            ByteBufCodecs.STRING_UTF8.encode(buf, t.id());
            ByteBufCodecs.STRING_UTF8.encode(buf, t.title());
            // The tier amount travels as an integer number of cents, so no floating-point value
            // crosses the wire.
            buf.writeVarInt(t.amountCents());
        }
    }

    private static List<ClientScreens.PatreonTierEntry> readPatreonTiers(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<ClientScreens.PatreonTierEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new ClientScreens.PatreonTierEntry(
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf), buf.readVarInt()));
        }
        return list;
    }

    /**
     * Each mapping is four strings and no number: tier id, tier name, LuckPerms group, then
     * Discord role id.
     */
    private static void writePatreonMaps(RegistryFriendlyByteBuf buf, List<ClientScreens.PatreonTierMappingEntry> maps) {
        buf.writeVarInt(maps.size());
        for (ClientScreens.PatreonTierMappingEntry m : maps) {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.tierId());
            ByteBufCodecs.STRING_UTF8.encode(buf, m.tierName());
            ByteBufCodecs.STRING_UTF8.encode(buf, m.luckPermsGroup());
            ByteBufCodecs.STRING_UTF8.encode(buf, m.discordRoleId());
        }
    }

    private static List<ClientScreens.PatreonTierMappingEntry> readPatreonMaps(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<ClientScreens.PatreonTierMappingEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new ClientScreens.PatreonTierMappingEntry(
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf)));
        }
        return list;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * enqueueWork moves opening the screen off the network thread and onto the main client thread.
     */
    public static void handle(OpenAdminDiscordRanksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientScreens.openDiscordRanks.accept(payload));
    }
}
