/*
 * Holds the per-block state of a zone marker: the building type, category, subtype and the three
 * axis radii, which players see and edit through three screens opened by sending payloads to one
 * client. Type and size edits are accepted only until a successful confirm. Confirm needs a prior
 * type selection; it resolves the player's nation, builds a pending StructureRecord that includes
 * a scan of the area, stores it in the server's saved data and notifies admins, and after that the
 * entity ignores edits. onBroken deletes that stored record by its id, and every field round-trips
 * through saveAdditional and loadAdditional.
 */
package com.briberex.genesisutils.zone;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.discord.DiscordAdminNotifier;
import com.briberex.genesisutils.nation.NationBridge;
import com.briberex.genesisutils.nation.NationBridges;
import com.briberex.genesisutils.nation.NationInfo;
import com.briberex.genesisutils.network.OpenZoneSizePayload;
import com.briberex.genesisutils.network.OpenZoneSummaryPayload;
import com.briberex.genesisutils.network.OpenZoneTypePayload;
import com.briberex.genesisutils.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class ZoneBlockEntity extends BlockEntity {
    /**
     * Set only by applyTypeSelection; until it is true, confirm refuses with a message.
     */
    private boolean typeSelected;
    /**
     * Becomes true only at the end of a successful confirm, after which applyTypeSelection and
     * applySizePreview return early and confirm returns false.
     */
    private boolean confirmed;
    private BuildingType buildingType = BuildingType.HOUSE;
    private BuildingCategory category = BuildingCategory.NONE;
    private BuildingSubtype subtype = BuildingSubtype.NONE;
    private int radiusX = 1;
    private int radiusY = 1;
    private int radiusZ = 1;
    /**
     * Stays null until confirm, and onBroken uses null to mean there is no stored record to
     * remove.
     */
    private UUID structureId;
    /**
     * placedBy and nationId start non-null so saveAdditional can write them unconditionally,
     * unlike structureId; confirm overwrites both.
     */
    private UUID placedBy = new UUID(0, 0);
    private UUID nationId = new UUID(0, 0);
    private String nationName = "Unknown";

    public ZoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ZONE_BLOCK_ENTITY.get(), pos, state);
    }

    public boolean hasTypeSelected() {
        return typeSelected;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public BuildingCategory getCategory() {
        return category;
    }

    public BuildingSubtype getSubtype() {
        return subtype;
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

    public UUID getStructureId() {
        return structureId;
    }

    /**
     * confirm replaces placedBy with the confirming player's UUID, so a value set here lasts only
     * until then.
     */
    public void setPlacedBy(UUID placedBy) {
        this.placedBy = placedBy;
        setChanged();
    }

    /**
     * Sends the block position and the enum names of the current type, category and subtype to
     * this player only.
     */
    public void openTypeScreen(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenZoneTypePayload(
                worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                buildingType.name(), category.name(), subtype.name()));
    }

    /**
     * Also carries the server's configured maximum radius, the same bound that applySizePreview
     * clamps to.
     */
    public void openSizeScreen(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenZoneSizePayload(
                worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                radiusX, radiusY, radiusZ, buildingType.name(), category.name(), subtype.name(),
                GenesisServerConfig.MAX_ZONE_RADIUS.get()));
    }

    /**
     * Unlike the other two screens, sends one combined display label, the nation name (still the
     * initial "Unknown" before confirm) and the confirmed flag.
     */
    public void openSummaryScreen(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenZoneSummaryPayload(
                worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                radiusX, radiusY, radiusZ,
                buildingType.fullDisplayName(category, subtype),
                nationName,
                confirmed));
    }

    /**
     * Category and subtype are kept only if the type uses them and are otherwise forced to NONE; a
     * used one left at NONE falls back to CIVILIAN, or to the first allowed subtype. For example,
     * a subtype-bearing type sent with NONE ends with allowedSubtypes().getFirst(), so that list
     * must be non-empty for such types.
     */
    public void applyTypeSelection(BuildingType type, BuildingCategory selectedCategory, BuildingSubtype selectedSubtype) {
        if (confirmed) return;
        this.buildingType = type;
        this.category = type.hasCategory() ? selectedCategory : BuildingCategory.NONE;
        this.subtype = type.hasSubtype() ? selectedSubtype : BuildingSubtype.NONE;
        // Tests the field after assignment, so it is NONE here either because the caller chose
        // NONE or because the type has no category.
        if (type.hasCategory() && category == BuildingCategory.NONE) {
            this.category = BuildingCategory.CIVILIAN;
        }
        if (type.hasSubtype() && subtype == BuildingSubtype.NONE) {
            this.subtype = type.allowedSubtypes().getFirst();
        }
        this.typeSelected = true;
        setChanged();
    }

    /**
     * Each axis is clamped on its own to 0..max, with max read from config on every call; with a
     * max of 16, a request of (20, -3, 5) stores (16, 0, 5).
     */
    public void applySizePreview(int x, int y, int z) {
        if (confirmed) return;
        int max = GenesisServerConfig.MAX_ZONE_RADIUS.get();
        this.radiusX = clamp(x, 0, max);
        this.radiusY = clamp(y, 0, max);
        this.radiusZ = clamp(z, 0, max);
        setChanged();
    }

    public boolean confirm(ServerPlayer player) {
        // Fails silently when already confirmed or when not running on a server level.
        if (confirmed || !(level instanceof ServerLevel serverLevel)) return false;
        if (!typeSelected) {
            player.displayClientMessage(Component.literal("Select a building type before confirming."), true);
            return false;
        }

        NationBridge bridge = NationBridges.get();
        NationInfo nation = bridge.resolveNation(player);
        this.nationId = nation.id();
        this.nationName = nation.name();
        this.placedBy = player.getUUID();

        // The record's own id becomes structureId, which is the link onBroken later uses to delete
        // it.
        StructureRecord record = new StructureRecord();
        this.structureId = record.getId();
        record.setOrigin(worldPosition);
        record.setDimension(serverLevel.dimension().location().toString());
        record.setRadiusX(radiusX);
        record.setRadiusY(radiusY);
        record.setRadiusZ(radiusZ);
        record.setBuildingType(buildingType);
        record.setCategory(category);
        record.setSubtype(subtype);
        record.setStatus(StructureStatus.PENDING);
        record.setNationId(nationId);
        record.setNationName(nationName);
        record.setPlacedBy(placedBy);
        record.setConfirmedAt(System.currentTimeMillis());
        // The scan uses the radii as they stand at confirm time; later edits are blocked anyway.
        record.setBuildingMakeup(StructureScanner.scan(serverLevel, worldPosition, radiusX, radiusY, radiusZ));

        // Stored and announced before confirmed is set, so if either call throws, the entity stays
        // unconfirmed and editable.
        GenesisSavedData.get(serverLevel.getServer()).put(record);
        DiscordAdminNotifier.structureSubmitted(serverLevel.getServer(), record);

        confirmed = true;
        setChanged();
        // UPDATE_ALL pushes the update to clients and neighbours so the confirmed state becomes
        // visible.
        serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        player.displayClientMessage(Component.literal("Structure placed and submitted for admin approval: " + record.typeLabel()), false);
        return true;
    }

    /**
     * Acts only on the server and only after confirm, since unconfirmed zones never stored a
     * record.
     */
    public void onBroken() {
        if (structureId == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        GenesisSavedData.get(serverLevel.getServer()).remove(structureId);
    }

    /**
     * Applies min before max, so if max is below min the result is min; applySizePreview therefore
     * never stores a negative radius.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("typeSelected", typeSelected);
        tag.putBoolean("confirmed", confirmed);
        tag.putString("buildingType", buildingType.name());
        tag.putString("category", category.name());
        tag.putString("subtype", subtype.name());
        tag.putInt("radiusX", radiusX);
        tag.putInt("radiusY", radiusY);
        tag.putInt("radiusZ", radiusZ);
        // Written only when set; loadAdditional checks hasUUID for the same key.
        if (structureId != null) {
            tag.putUUID("structureId", structureId);
        }
        tag.putUUID("placedBy", placedBy);
        tag.putUUID("nationId", nationId);
        tag.putString("nationName", nationName);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        typeSelected = tag.getBoolean("typeSelected");
        confirmed = tag.getBoolean("confirmed");
        // Parses the enum names that saveAdditional wrote with name().
        buildingType = BuildingType.fromId(tag.getString("buildingType"));
        category = BuildingCategory.fromId(tag.getString("category"));
        subtype = BuildingSubtype.fromId(tag.getString("subtype"));
        // Loaded as stored, without re-clamping to the current configured maximum.
        radiusX = tag.getInt("radiusX");
        radiusY = tag.getInt("radiusY");
        radiusZ = tag.getInt("radiusZ");
        // A missing key leaves the field's existing value, which on a new entity is its
        // initializer.
        if (tag.hasUUID("structureId")) {
            structureId = tag.getUUID("structureId");
        }
        if (tag.hasUUID("placedBy")) {
            placedBy = tag.getUUID("placedBy");
        }
        if (tag.hasUUID("nationId")) {
            nationId = tag.getUUID("nationId");
        }
        nationName = tag.getString("nationName");
    }
}
