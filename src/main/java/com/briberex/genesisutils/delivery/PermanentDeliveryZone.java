/*
 * Describes one saved delivery zone as an axis-aligned block box in a named dimension, plus its
 * display name, kind, transport mode, a numeric link field and an active flag. The box is derived,
 * never stored: origin plus offset gives the center, and the radii extend it equally on each axis,
 * so min(), max(), aabb() and contains() all agree on one inclusive block range. save() writes
 * every field to an NBT compound and load() reads the same keys back through the setters, so the
 * setters' defaults and clamping also apply to loaded data.
 */
package com.briberex.genesisutils.delivery;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

/**
 * Mutable holder; only the id is fixed once constructed, so a zone loaded from disk keeps its
 * identity across saves.
 */
public final class PermanentDeliveryZone {
    private final UUID id;
    private String name;
    private DeliveryZoneKind kind;
    private DeliveryTransportMode transportMode;
    private String dimension;
    private BlockPos origin;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int radiusX;
    private int radiusY;
    private int radiusZ;
    private int cdrZoneId;
    private boolean active;

    /**
     * Constructor defaults give a 9x9x9 box around the world origin in the overworld, both kinds,
     * land transport, active.
     */
    public PermanentDeliveryZone(UUID id) {
        this.id = id;
        this.name = "Delivery Zone";
        this.kind = DeliveryZoneKind.BOTH;
        this.transportMode = DeliveryTransportMode.LAND;
        this.dimension = "minecraft:overworld";
        this.origin = BlockPos.ZERO;
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.radiusX = 4;
        this.radiusY = 4;
        this.radiusZ = 4;
        this.cdrZoneId = -1;
        this.active = true;
    }

    public UUID id() { return id; }

    public String name() { return name; }
    /**
     * Null or blank names fall back to the default label, so name() never returns blank.
     */
    public void setName(String name) { this.name = name == null || name.isBlank() ? "Delivery Zone" : name; }

    public DeliveryZoneKind kind() { return kind; }
    public void setKind(DeliveryZoneKind kind) { this.kind = kind == null ? DeliveryZoneKind.BOTH : kind; }

    public DeliveryTransportMode transportMode() { return transportMode; }
    public void setTransportMode(DeliveryTransportMode transportMode) {
        this.transportMode = transportMode == null ? DeliveryTransportMode.LAND : transportMode;
    }

    public String dimension() { return dimension; }
    public void setDimension(String dimension) { this.dimension = dimension; }

    public BlockPos origin() { return origin; }
    /**
     * Stores an immutable copy so a mutable position passed in and later moved cannot shift the
     * zone.
     */
    public void setOrigin(BlockPos origin) { this.origin = origin.immutable(); }

    public int offsetX() { return offsetX; }
    public int offsetY() { return offsetY; }
    public int offsetZ() { return offsetZ; }

    public void setOffset(int x, int y, int z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    public int radiusX() { return radiusX; }
    public int radiusY() { return radiusY; }
    public int radiusZ() { return radiusZ; }

    /**
     * Negative radii are clamped to zero; a zero radius on every axis makes the zone a single
     * block.
     */
    public void setRadii(int x, int y, int z) {
        this.radiusX = Math.max(0, x);
        this.radiusY = Math.max(0, y);
        this.radiusZ = Math.max(0, z);
    }

    public int cdrZoneId() { return cdrZoneId; }
    public void setCdrZoneId(int cdrZoneId) { this.cdrZoneId = cdrZoneId; }

    public boolean active() { return active; }
    public void setActive(boolean active) { this.active = active; }

    /**
     * Center is origin shifted by the offset, e.g. origin (10, 64, 10) with offset (0, 2, 0) gives
     * (10, 66, 10).
     */
    public BlockPos center() {
        return origin.offset(offsetX, offsetY, offsetZ);
    }

    /**
     * Inclusive lower corner; with center (10, 66, 10) and radii 4 this is (6, 62, 6).
     */
    public BlockPos min() {
        return center().offset(-radiusX, -radiusY, -radiusZ);
    }

    public BlockPos max() {
        return center().offset(radiusX, radiusY, radiusZ);
    }

    /**
     * The +1 on the upper corner makes the box cover the whole max block: for min 6 and max 14 the
     * box spans 6 to 15, i.e. 9 full blocks, matching contains().
     */
    public AABB aabb() {
        return new AABB(
                min().getX(), min().getY(), min().getZ(),
                max().getX() + 1, max().getY() + 1, max().getZ() + 1);
    }

    /**
     * Inclusive on both ends per axis, so positions 6 and 14 both count as inside for min 6, max
     * 14.
     */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= min().getX() && pos.getX() <= max().getX()
                && pos.getY() >= min().getY() && pos.getY() <= max().getY()
                && pos.getZ() >= min().getZ() && pos.getZ() <= max().getZ();
    }

    /**
     * Enums are stored by constant name and the origin and offset as separate ints so load() can
     * rebuild them field by field.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("name", name);
        tag.putString("kind", kind.name());
        tag.putString("transport", transportMode.name());
        tag.putString("dimension", dimension);
        tag.putInt("ox", origin.getX());
        tag.putInt("oy", origin.getY());
        tag.putInt("oz", origin.getZ());
        tag.putInt("offX", offsetX);
        tag.putInt("offY", offsetY);
        tag.putInt("offZ", offsetZ);
        tag.putInt("rx", radiusX);
        tag.putInt("ry", radiusY);
        tag.putInt("rz", radiusZ);
        tag.putInt("cdrZoneId", cdrZoneId);
        tag.putBoolean("active", active);
        return tag;
    }

    /**
     * A tag without an id gets a fresh random UUID, so it loads as a new distinct zone rather than
     * failing.
     */
    public static PermanentDeliveryZone load(CompoundTag tag) {
        UUID id = tag.hasUUID("id") ? tag.getUUID("id") : UUID.randomUUID();
        PermanentDeliveryZone zone = new PermanentDeliveryZone(id);
        zone.setName(tag.getString("name"));
        zone.setKind(DeliveryZoneKind.fromId(tag.getString("kind")));
        // An absent transport key is treated as LAND before parsing.
        zone.setTransportMode(DeliveryTransportMode.fromId(
                tag.contains("transport") ? tag.getString("transport") : DeliveryTransportMode.LAND.name()));
        zone.setDimension(tag.getString("dimension"));
        zone.setOrigin(new BlockPos(tag.getInt("ox"), tag.getInt("oy"), tag.getInt("oz")));
        zone.setOffset(tag.getInt("offX"), tag.getInt("offY"), tag.getInt("offZ"));
        zone.setRadii(tag.getInt("rx"), tag.getInt("ry"), tag.getInt("rz"));
        zone.setCdrZoneId(tag.getInt("cdrZoneId"));
        // A missing active key means active, so only an explicit false deactivates a loaded zone.
        zone.setActive(!tag.contains("active") || tag.getBoolean("active"));
        return zone;
    }
}
