/*
 * Keeps one permanent delivery zone record in sync with this block's position and dimension on the
 * server, taking the transport mode from the block and the radius from server config. onLoad
 * resets the retry state and queues an immediate ensureZone on the server executor; serverTick
 * then retries ensureZone on a throttled schedule until a call succeeds or the attempt budget runs
 * out. ensureZone finds or builds the record in PermanentDeliveryData and rewrites its settings,
 * and onBroken deletes it by id and by origin. zoneId and registered are saved to NBT and sent to
 * clients in the update tag.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Registers a permanent delivery zone around this block, using the transport
 * mode of its {@link AutoDeliveryZoneBlock}.
 */
public class AutoDeliveryZoneBlockEntity extends BlockEntity {

    /**
     * A fresh instance gets a random id; it is replaced by the saved id on load, by the id of a
     * zone already stored at this origin, or by a new random id if the saved one belongs to a zone
     * elsewhere.
     */
    private UUID zoneId = UUID.randomUUID();
    private boolean registered;
    /**
     * Starts true so ticks retry the ensure even if onLoad has not run yet.
     */
    private boolean pendingEnsure = true;
    private int ensureAttempts;

    public AutoDeliveryZoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AUTO_DELIVERY_ZONE.get(), pos, state);
    }

    public DeliveryTransportMode transportMode() {
        // Falls back to LAND whenever the current state's block is not an AutoDeliveryZoneBlock.
        if (getBlockState().getBlock() instanceof AutoDeliveryZoneBlock block) {
            return block.transportMode();
        }
        return DeliveryTransportMode.LAND;
    }

    public int radius() {
        int configured = GenesisServerConfig.AUTO_DELIVERY_ZONE_RADIUS.get();
        int max = GenesisServerConfig.MAX_ZONE_RADIUS.get();
        // Clamps the configured radius into 0..max: configured 64 with max 48 gives 48, configured
        // -3 gives 0, and a negative max always yields 0.
        return Math.max(0, Math.min(max, configured));
    }

    /** Schedule the zone registration to be checked again on the following server ticks. */
    public void scheduleEnsure() {
        pendingEnsure = true;
        // Resetting the counter gives a full new retry window.
        ensureAttempts = 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AutoDeliveryZoneBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Only a registered entity with nothing pending stops early; an unregistered one keeps
        // counting here.
        if (!be.pendingEnsure && be.registered) return;
        // Trace from 0: ensureZone runs at attempts 1, 5, 10, …, 40 (nine calls); the tick that
        // reaches 41 makes no call, and the next tick clears pendingEnsure.
        if (be.ensureAttempts > 40) {
            be.pendingEnsure = false;
            return;
        }
        be.ensureAttempts++;
        if (be.ensureAttempts == 1 || be.ensureAttempts % 5 == 0) {
            be.ensureZone(serverLevel);
        }
    }

    public void ensureZone(ServerLevel level) {
        if (level == null || worldPosition == null) return;

        DeliveryTransportMode mode = transportMode();
        int r = radius();
        String dim = level.dimension().location().toString();
        var data = PermanentDeliveryData.get(level);

        // A record already stored for this dimension and origin wins, and its id is adopted so the
        // entity and the data agree.
        var existingByOrigin = data.findByOrigin(dim, worldPosition);
        PermanentDeliveryZone zone;
        if (existingByOrigin.isPresent()) {
            zone = existingByOrigin.get();
            zoneId = zone.id();
        } else {
            var byId = data.find(zoneId);
            if (byId.isPresent()) {
                var existing = byId.get();
                // A saved id that names a zone at another position or dimension is not reused; a
                // new random id is generated instead.
                if (!existing.origin().equals(worldPosition) || !existing.dimension().equals(dim)) {
                    zoneId = UUID.randomUUID();
                }
            }
            zone = new PermanentDeliveryZone(zoneId);
            zone.setOrigin(worldPosition);
            zone.setDimension(dim);
        }

        // Every ensure overwrites these fields, so the record always reflects the block's current
        // mode and the configured radius.
        zone.setName("Auto " + mode.label() + " Zone");
        zone.setKind(DeliveryZoneKind.BOTH);
        zone.setTransportMode(mode);
        zone.setOffset(0, 0, 0);
        zone.setRadii(r, r, r);
        zone.setActive(true);
        // onBroken only calls into the bridge for values >= 0, so -1 marks the record as having no
        // linked CDR zone.
        zone.setCdrZoneId(-1);
        data.put(zone);

        boolean wasRegistered = registered;
        registered = true;
        pendingEnsure = false;
        // Marks the entity dirty so the updated zoneId and registered flag are written on the next
        // save.
        setChanged();
        // Only the first registration is logged; later refreshes stay silent.
        if (!wasRegistered) {
            GenesisUtilities.LOGGER.debug("Auto delivery zone registered: {} at {} in {} (±{})",
                    mode.label(), worldPosition, dim, r);
        }
        // UPDATE_ALL notifies neighbours and sends the update packet to clients.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Remove zone from CDR and persistence when the block is destroyed. */
    public void onBroken(ServerLevel level) {
        var data = PermanentDeliveryData.get(level);
        data.find(zoneId).ifPresent(zone -> {
            if (zone.cdrZoneId() >= 0) {
                DeliveryRequiredBridge.removeZone(level, zone.cdrZoneId());
            }
        });
        // Removing by origin as well covers a stored record whose id differs from this entity's
        // zoneId.
        data.remove(zoneId);
        data.removeByOrigin(level.dimension().location().toString(), worldPosition);
        registered = false;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            scheduleEnsure();
            // This direct call runs once on the server thread; the reset above lets the tick
            // retries continue if it does not complete.
            serverLevel.getServer().execute(() -> ensureZone(serverLevel));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("zoneId", zoneId);
        tag.putBoolean("registered", registered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("zoneId")) {
            zoneId = tag.getUUID("zoneId");
        }
        // The saved flag is restored, but pendingEnsure is forced true so the zone is re-checked
        // after every load.
        registered = tag.getBoolean("registered");
        pendingEnsure = true;
        ensureAttempts = 0;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries zoneId and registered, and getUpdatePacket builds the client
        // packet from this tag.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
