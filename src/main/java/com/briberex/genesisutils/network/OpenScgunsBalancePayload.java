/*
 * Server-to-client state for the Scguns balance screen. It holds the active tab, the selected
 * gun's id, name, ammo id and fire mode, three flags, the gun list and the stat rows. The gun and
 * stat records are ClientScreens types reused directly as wire rows, so adding a component to
 * either record means updating both the encoder loop and the decoder constructor call. Every
 * string goes through nullToEmpty before writing, and handle queues the ClientScreens hook on the
 * client main thread.
 */
package com.briberex.genesisutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Opens the Scguns balance screen. */
public record OpenScgunsBalancePayload(
		String tab,
		String selectedGunId,
		String selectedName,
		String ammoId,
		String fireMode,
		boolean selectedModified,
		boolean applyToAttachments,
		boolean hasGlobals,
		List<ClientScreens.ScgunsGunListEntry> guns,
		List<ClientScreens.ScgunsStatEntry> stats
) implements CustomPacketPayload {

	public static final Type<OpenScgunsBalancePayload> TYPE = new Type<>(ModNetworking.id("open_scguns_balance"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenScgunsBalancePayload> STREAM_CODEC = StreamCodec.of(
			(buf, p) -> {
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p.tab));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p.selectedGunId));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p.selectedName));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p.ammoId));
				ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(p.fireMode));
				// The three flags follow the five header strings in this fixed order. The decoder
				// reads them back positionally, so swapping two writes would silently swap their
				// meanings on the client.
				buf.writeBoolean(p.selectedModified);
				buf.writeBoolean(p.applyToAttachments);
				buf.writeBoolean(p.hasGlobals);
				buf.writeVarInt(p.guns.size());
				for (ClientScreens.ScgunsGunListEntry gun : p.guns) {
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(gun.id()));
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(gun.displayName()));
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(gun.ammoId()));
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(gun.fireMode()));
					buf.writeBoolean(gun.modified());
				}
				buf.writeVarInt(p.stats.size());
				for (ClientScreens.ScgunsStatEntry stat : p.stats) {
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(stat.id()));
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(stat.label()));
					ByteBufCodecs.STRING_UTF8.encode(buf, nullToEmpty(stat.group()));
					// Each stat carries seven fixed 8-byte doubles followed by the integerStat
					// flag. A stat row therefore costs 56 + 1 = 57 bytes on top of its three
					// length-prefixed strings.
					buf.writeDouble(stat.baseValue());
					buf.writeDouble(stat.effectiveValue());
					buf.writeDouble(stat.globalPercent());
					buf.writeDouble(stat.globalFlat());
					buf.writeDouble(stat.min());
					buf.writeDouble(stat.max());
					buf.writeDouble(stat.step());
					buf.writeBoolean(stat.integerStat());
				}
			},
			buf -> {
				String tab = ByteBufCodecs.STRING_UTF8.decode(buf);
				String selectedGunId = ByteBufCodecs.STRING_UTF8.decode(buf);
				String selectedName = ByteBufCodecs.STRING_UTF8.decode(buf);
				String ammoId = ByteBufCodecs.STRING_UTF8.decode(buf);
				String fireMode = ByteBufCodecs.STRING_UTF8.decode(buf);
				boolean selectedModified = buf.readBoolean();
				boolean applyToAttachments = buf.readBoolean();
				boolean hasGlobals = buf.readBoolean();
				int gunCount = buf.readVarInt();
				List<ClientScreens.ScgunsGunListEntry> guns = new ArrayList<>(gunCount);
				for (int i = 0; i < gunCount; i++) {
					guns.add(new ClientScreens.ScgunsGunListEntry(
							ByteBufCodecs.STRING_UTF8.decode(buf),
							ByteBufCodecs.STRING_UTF8.decode(buf),
							ByteBufCodecs.STRING_UTF8.decode(buf),
							ByteBufCodecs.STRING_UTF8.decode(buf),
							buf.readBoolean()
					));
				}
				int statCount = buf.readVarInt();
				List<ClientScreens.ScgunsStatEntry> stats = new ArrayList<>(statCount);
				for (int i = 0; i < statCount; i++) {
					// Constructor arguments are evaluated left to right, so the seven readDouble
					// calls fill baseValue through step in exactly the order the encoder wrote
					// them.
					stats.add(new ClientScreens.ScgunsStatEntry(
							ByteBufCodecs.STRING_UTF8.decode(buf),
							ByteBufCodecs.STRING_UTF8.decode(buf),
							ByteBufCodecs.STRING_UTF8.decode(buf),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readBoolean()
					));
				}
				return new OpenScgunsBalancePayload(tab, selectedGunId, selectedName, ammoId, fireMode, selectedModified, applyToAttachments, hasGlobals, guns, stats);
			}
	);

	/**
	 * Maps null to "" and leaves other values as they are, so any absent field, such as a missing
	 * ammo id, travels as an empty string instead of failing the write.
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(OpenScgunsBalancePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> ClientScreens.openScgunsBalance.accept(payload));
	}
}
