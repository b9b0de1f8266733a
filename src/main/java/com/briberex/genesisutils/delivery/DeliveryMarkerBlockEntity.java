/*
 * Holds the setup of one delivery zone at a marker block: its name, kind, transport mode, per-axis
 * radii and an offset from the block. Until the zone is confirmed, applySetup edits these values
 * with clamping. confirm, which needs an operator, then copies them into a PermanentDeliveryZone
 * stored in PermanentDeliveryData under this entity's zoneId. The two open methods send the
 * current values to a player as network payloads. onBroken removes the stored zone, and
 * loadAdditional takes the transport mode from the stored zone when a confirmed marker is loaded.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.network.OpenDeliveryMarkerPayload;
import com.briberex.genesisutils.network.OpenDeliverySummaryPayload;
import com.briberex.genesisutils.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class DeliveryMarkerBlockEntity extends BlockEntity {
    /**
     * Once true, applySetup and confirm do nothing; only applyConfirmedTransport can still change
     * a value.
     */
    private boolean confirmed;
    private DeliveryZoneKind kind = DeliveryZoneKind.BOTH;
    private DeliveryTransportMode transportMode = DeliveryTransportMode.LAND;
    private String zoneName = "Delivery Zone";
    private int radiusX = 4;
    private int radiusY = 4;
    private int radiusZ = 4;
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;
    /**
     * Each new entity gets a random id, which a saved id replaces on load. The id links the marker
     * to its stored zone, which onBroken finds by it.
     */
    private UUID zoneId = UUID.randomUUID();
    /**
     * -1 means no Create: Delivery Required zone is linked; confirm resets it to -1.
     */
    private int cdrZoneId = -1;

    public DeliveryMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DELIVERY_MARKER_ENTITY.get(), pos, state);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public DeliveryZoneKind getKind() {
        return kind;
    }

    public DeliveryTransportMode getTransportMode() {
        return transportMode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getRadiusX() {
        return radiusX;
    }

    public int getRadiusY() {
        return radiusY;
    }

    public int getRadiusZ() {
        return radiusZ;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetZ() {
        return offsetZ;
    }

    public BlockPos zoneCenter() {
        // Example: a marker at (10, 64, 10) with offsets (2, 0, -3) gives a center of (12, 64, 7).
        return worldPosition.offset(offsetX, offsetY, offsetZ);
    }

    public void openSetupScreen(ServerPlayer player) {
        // Enums are sent by name, together with the configured maximum radius and the confirmed
        // flag.
        PacketDistributor.sendToPlayer(player, new OpenDeliveryMarkerPayload(
            worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
            radiusX, radiusY, radiusZ,
            offsetX, offsetY, offsetZ,
            kind.name(), transportMode.name(), zoneName,
            GenesisServerConfig.MAX_ZONE_RADIUS.get(),
            confirmed
        ));
    }

    public void openSummaryScreen(ServerPlayer player) {
        // Unlike the setup payload, this one carries cdrZoneId instead of the maximum radius and
        // the confirmed flag.
        PacketDistributor.sendToPlayer(player, new OpenDeliverySummaryPayload(
            worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
            radiusX, radiusY, radiusZ,
            offsetX, offsetY, offsetZ,
            kind.name(), transportMode.name(), zoneName,
            cdrZoneId
        ));
    }

    public void applyConfirmedTransport(DeliveryTransportMode selectedMode) {
        // Unlike applySetup, this works after confirmation, and null falls back to LAND. On load,
        // a confirmed marker's mode is overwritten by the stored zone's mode.
        this.transportMode = selectedMode == null ? DeliveryTransportMode.LAND : selectedMode;
        setChanged();
        if (level != null) {
            // Pushes the changed state to clients; level is null before the entity is placed in a
            // world.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void applySetup(String name, DeliveryZoneKind selectedKind, DeliveryTransportMode selectedMode,
                           int rx, int ry, int rz, int ox, int oy, int oz) {
        if (confirmed) return;
        // A null or blank name falls back to the default name; any other name is trimmed.
        this.zoneName = name == null || name.isBlank() ? "Delivery Zone" : name.trim();
        this.kind = selectedKind == null ? DeliveryZoneKind.BOTH : selectedKind;
        this.transportMode = selectedMode == null ? DeliveryTransportMode.LAND : selectedMode;
        // Radii are kept in 0..max and offsets in -max..max. With max 16, rx 40 becomes 16, ry -3
        // becomes 0 and ox -20 becomes -16.
        int max = GenesisServerConfig.MAX_ZONE_RADIUS.get();
        this.radiusX = clamp(rx, 0, max);
        this.radiusY = clamp(ry, 0, max);
        this.radiusZ = clamp(rz, 0, max);
        this.offsetX = clamp(ox, -max, max);
        this.offsetY = clamp(oy, -max, max);
        this.offsetZ = clamp(oz, -max, max);
        setChanged();
    }

    public boolean confirm(ServerPlayer player) {
        // Already confirmed, or running on a client level: returns false with no message.
        if (confirmed || !(level instanceof ServerLevel serverLevel)) return false;
        if (!player.hasPermissions(2)) {
            // The true flag shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("Only operators can confirm delivery zones."), true);
            return false;
        }

        // The zone reuses this entity's zoneId, which is how onBroken and loadAdditional find it
        // again.
        PermanentDeliveryZone zone = new PermanentDeliveryZone(zoneId);
        zone.setName(zoneName);
        zone.setKind(kind);
        zone.setTransportMode(transportMode);
        zone.setDimension(serverLevel.dimension().location().toString());
        zone.setOrigin(worldPosition);
        zone.setOffset(offsetX, offsetY, offsetZ);
        zone.setRadii(radiusX, radiusY, radiusZ);
        zone.setActive(true);
        zone.setCdrZoneId(-1);
        this.cdrZoneId = -1;

        // The zone is stored before confirmed is set, and both happen only after the permission
        // check has passed.
        PermanentDeliveryData.get(serverLevel).put(zone);

        confirmed = true;
        setChanged();
        serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);

        // The note appears only when some offset is non-zero; for example, offsets (0, 2, 0) add "
        // (offset 0, 2, 0)".
        String offsetNote = offsetX == 0 && offsetY == 0 && offsetZ == 0
            ? ""
            : " (offset " + offsetX + ", " + offsetY + ", " + offsetZ + ")";
        player.displayClientMessage(Component.literal(
            "Permanent " + kind.label() + " / " + transportMode.label() + " zone confirmed: "
                + zoneName + offsetNote
                + (DeliveryRequiredBridge.isLoaded()
                    ? " — CDR deliveries/pickups will use this zone"
                    : " — install Create: Delivery Required for live contracts")
        ), false);
        return true;
    }

    public void onBroken(ServerLevel level) {
        PermanentDeliveryData data = PermanentDeliveryData.get(level);
        // The linked external zone is looked up before data.remove runs, because after removal
        // find would no longer return the record.
        data.find(zoneId).ifPresent(zone -> {
            if (zone.cdrZoneId() >= 0) {
                DeliveryRequiredBridge.removeZone(level, zone.cdrZoneId());
            }
        });
        data.remove(zoneId);
        // Also removes records stored at this dimension and block position, whatever their id.
        data.removeByOrigin(level.dimension().location().toString(), worldPosition);
    }

    private static int clamp(int value, int min, int max) {
        // Example: clamp(20, -16, 16) gives 16, and clamp(-5, 0, 16) gives 0.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("confirmed", confirmed);
        tag.putString("kind", kind.name());
        tag.putString("transport", transportMode.name());
        tag.putString("zoneName", zoneName);
        tag.putInt("radiusX", radiusX);
        tag.putInt("radiusY", radiusY);
        tag.putInt("radiusZ", radiusZ);
        tag.putInt("offsetX", offsetX);
        tag.putInt("offsetY", offsetY);
        tag.putInt("offsetZ", offsetZ);
        tag.putUUID("zoneId", zoneId);
        tag.putInt("cdrZoneId", cdrZoneId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        confirmed = tag.getBoolean("confirmed");
        kind = DeliveryZoneKind.fromId(tag.getString("kind"));
        // Tags without a transport key load as LAND.
        transportMode = DeliveryTransportMode.fromId(tag.contains("transport") ? tag.getString("transport") : "LAND");
        zoneName = tag.getString("zoneName");
        // A missing key reads as an empty string, which is replaced with the default name.
        if (zoneName == null || zoneName.isBlank()) zoneName = "Delivery Zone";
        radiusX = tag.getInt("radiusX");
        radiusY = tag.getInt("radiusY");
        radiusZ = tag.getInt("radiusZ");
        offsetX = tag.getInt("offsetX");
        offsetY = tag.getInt("offsetY");
        offsetZ = tag.getInt("offsetZ");
        // Without a saved id, the random id from construction is kept.
        if (tag.hasUUID("zoneId")) {
            zoneId = tag.getUUID("zoneId");
        }
        cdrZoneId = tag.getInt("cdrZoneId");

        // Runs only when the level is already a server level. For a confirmed marker, the stored
        // zone's transport mode wins over the saved value.
        if (confirmed && level instanceof ServerLevel serverLevel) {
            PermanentDeliveryData data = PermanentDeliveryData.get(serverLevel);
            data.find(zoneId).ifPresent(zone -> {
                if (zone.transportMode() != transportMode) {
                    transportMode = zone.transportMode();
                }
            });
        }
    }
}
