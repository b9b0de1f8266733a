/*
 * Holds one zone's saved state and derives its war-damage figures from it. The makeup map, filled
 * from a scan at confirm time, gives the original block count. addDamage adds block positions to a
 * set, destroyedPercent divides that set's size by the count, and damageCategory sorts the share
 * into a band. addDamageLog keeps a bounded history of hits. save writes every field to a
 * CompoundTag and load rebuilds a record from one, restoring the saved id rather than drawing a
 * new one.
 */
package com.briberex.genesisutils.zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * One confirmed zone: its box, owner, review state, the block makeup scanned at confirm time and
 * the war damage taken since.
 */
public class StructureRecord {
    /**
     * A new record gets a random id; load overwrites it with the saved one, so the id stays the
     * same across restarts.
     */
    private UUID id = UUID.randomUUID();
    private BlockPos origin = BlockPos.ZERO;
    private String dimension = "minecraft:overworld";
    private int radiusX;
    private int radiusY;
    private int radiusZ;
    private BuildingType buildingType = BuildingType.HOUSE;
    private BuildingCategory category = BuildingCategory.NONE;
    private BuildingSubtype subtype = BuildingSubtype.NONE;
    private StructureStatus status = StructureStatus.PENDING;
    /**
     * The zero UUID is the default nation and placer until the setters run; save writes both with
     * putUUID unconditionally, so they must not be set to null.
     */
    private UUID nationId = new UUID(0, 0);
    private String nationName = "Unknown";
    private UUID placedBy = new UUID(0, 0);
    private long confirmedAt;
    /**
     * reviewedBy and reviewedByName stay null until a review; save skips null ones and load only
     * sets them when their keys exist, so an unreviewed record reloads with nulls.
     */
    private UUID reviewedBy;
    private String reviewedByName;
    private long reviewedAt;
    /**
     * Block id to count from StructureScanner.scan, whose sum is the denominator of
     * destroyedPercent; the getter hands out this map itself, so callers' changes reach the record
     * and save.
     */
    private Map<String, Integer> buildingMakeup = new HashMap<>();
    /**
     * Positions rather than a counter, so a spot rebuilt and broken again is not counted twice.
     */
    private final Set<Long> damagedPositions = new HashSet<>();
    /**
     * Oldest line first; its length is bounded by the maxEntries passed to addDamageLog.
     */
    private final List<String> damageLog = new ArrayList<>();

    public UUID getId() { return id; }

    public BlockPos getOrigin() { return origin; }
    /**
     * Stored as an immutable copy, so a mutable BlockPos passed in cannot move the zone
     * afterwards.
     */
    public void setOrigin(BlockPos origin) { this.origin = origin.immutable(); }

    public String getDimension() { return dimension; }
    public void setDimension(String dimension) { this.dimension = dimension; }

    public int getRadiusX() { return radiusX; }
    public void setRadiusX(int radiusX) { this.radiusX = radiusX; }
    public int getRadiusY() { return radiusY; }
    public void setRadiusY(int radiusY) { this.radiusY = radiusY; }
    public int getRadiusZ() { return radiusZ; }
    public void setRadiusZ(int radiusZ) { this.radiusZ = radiusZ; }

    public void setBuildingType(BuildingType buildingType) { this.buildingType = buildingType; }
    public void setCategory(BuildingCategory category) { this.category = category; }
    public void setSubtype(BuildingSubtype subtype) { this.subtype = subtype; }

    public StructureStatus getStatus() { return status; }
    public void setStatus(StructureStatus status) { this.status = status; }

    public UUID getNationId() { return nationId; }
    public void setNationId(UUID nationId) { this.nationId = nationId; }
    public String getNationName() { return nationName; }
    public void setNationName(String nationName) { this.nationName = nationName; }

    public UUID getPlacedBy() { return placedBy; }
    public void setPlacedBy(UUID placedBy) { this.placedBy = placedBy; }
    public void setConfirmedAt(long confirmedAt) { this.confirmedAt = confirmedAt; }

    public void setReviewedBy(UUID reviewedBy) { this.reviewedBy = reviewedBy; }
    public String getReviewedByName() { return reviewedByName; }
    public void setReviewedByName(String reviewedByName) { this.reviewedByName = reviewedByName; }
    public void setReviewedAt(long reviewedAt) { this.reviewedAt = reviewedAt; }

    public Map<String, Integer> getBuildingMakeup() { return buildingMakeup; }
    public void setBuildingMakeup(Map<String, Integer> buildingMakeup) { this.buildingMakeup = buildingMakeup; }

    public String typeLabel() {
        return buildingType.fullDisplayName(category, subtype);
    }

    /** Inside the box of 2r+1 blocks per axis around the origin, in the same dimension. */
    public boolean contains(String dimension, BlockPos pos) {
        // The dimension id is compared as a string first; with origin x 10 and radiusX 2, x from 8
        // through 12 matches, and a radius of 0 allows only the origin's coordinate on that axis.
        return this.dimension.equals(dimension)
                && Math.abs(pos.getX() - origin.getX()) <= radiusX
                && Math.abs(pos.getY() - origin.getY()) <= radiusY
                && Math.abs(pos.getZ() - origin.getZ()) <= radiusZ;
    }

    public int originalBlockCount() {
        // Summed on every call from the makeup counts; an empty makeup gives 0.
        return buildingMakeup.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int getBlocksDamaged() {
        // Holds only blocks inside this zone, since WarDamageEvents filters each hit with contains
        // before calling addDamage.
        return damagedPositions.size();
    }

    /**
     * Capped at 100: blocks placed after the scan can push the damaged count past the original
     * one. An empty makeup counts as one block, as in the Discord posts.
     */
    public double destroyedPercent() {
        // E.g. 1 damaged of 2 original gives 1 * 100.0 / 2 = 50.0, while 3 of 2 gives 150 and is
        // capped to 100; multiplying by 100.0 first keeps the division in double.
        return Math.min(100.0, getBlocksDamaged() * 100.0 / Math.max(1, originalBlockCount()));
    }

    public String destroyedPercentLabel() {
        // Locale.ROOT keeps a dot as the decimal mark; one decimal place turns 50.0 into "50.0%"
        // and 33.333 into "33.3%".
        return String.format(Locale.ROOT, "%.1f%%", destroyedPercent());
    }

    public DamageCategory damageCategory() {
        // Derived on every call, so WarDamageEvents can read it before and after addDamage to see
        // whether the band rose.
        return DamageCategory.fromPercent(destroyedPercent());
    }

    public void addDamage(Collection<BlockPos> positions) {
        for (BlockPos pos : positions) {
            // Packed with asLong so the set compares plain numbers; save writes these longs and
            // load adds them back.
            damagedPositions.add(pos.asLong());
        }
    }

    public List<String> getDamageLog() {
        // The list itself, not a copy; changes made through it alter what save writes.
        return damageLog;
    }

    /** Appends a line and trims the oldest ones beyond maxEntries. */
    public void addDamageLog(String line, int maxEntries) {
        damageLog.add(line);
        while (damageLog.size() > maxEntries) {
            // removeFirst drops the oldest line: with maxEntries 3, the fourth add removes the
            // first line. A maxEntries of 0 or less leaves the list empty after each add.
            damageLog.removeFirst();
        }
    }

    /** Number of logged hits, as shown beside approved structures in the admin list. */
    public int damageCount() {
        // Counts retained lines only, so after trimming this stays at maxEntries while hits keep
        // coming.
        return damageLog.size();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        // The origin is packed into one long, which load unpacks with BlockPos.of.
        tag.putLong("origin", origin.asLong());
        tag.putString("dimension", dimension);
        tag.putInt("radiusX", radiusX);
        tag.putInt("radiusY", radiusY);
        tag.putInt("radiusZ", radiusZ);
        // Enums are stored by name(); load maps them back through each type's fromId.
        tag.putString("buildingType", buildingType.name());
        tag.putString("category", category.name());
        tag.putString("subtype", subtype.name());
        tag.putString("status", status.name());
        tag.putUUID("nationId", nationId);
        tag.putString("nationName", nationName);
        tag.putUUID("placedBy", placedBy);
        tag.putLong("confirmedAt", confirmedAt);
        // The reviewer stamp exists only once an admin approved or rejected the structure.
        if (reviewedBy != null) {
            tag.putUUID("reviewedBy", reviewedBy);
        }
        if (reviewedByName != null) {
            tag.putString("reviewedByName", reviewedByName);
        }
        tag.putLong("reviewedAt", reviewedAt);
        CompoundTag makeup = new CompoundTag();
        // Each block id becomes a key of a nested tag holding its count.
        buildingMakeup.forEach(makeup::putInt);
        tag.put("makeup", makeup);
        // The set goes out as a long array; its iteration order is not kept, which a set does not
        // need.
        tag.putLongArray("damaged", damagedPositions.stream().mapToLong(Long::longValue).toArray());
        // Lines go into a string list in their current order, so oldest-first survives a reload.
        ListTag log = new ListTag();
        for (String line : damageLog) {
            log.add(StringTag.valueOf(line));
        }
        tag.put("damageLog", log);
        return tag;
    }

    public static StructureRecord load(CompoundTag tag, HolderLookup.Provider registries) {
        StructureRecord record = new StructureRecord();
        record.id = tag.getUUID("id");
        record.origin = BlockPos.of(tag.getLong("origin"));
        record.dimension = tag.getString("dimension");
        record.radiusX = tag.getInt("radiusX");
        record.radiusY = tag.getInt("radiusY");
        record.radiusZ = tag.getInt("radiusZ");
        // BuildingType.fromId turns a missing or unknown name into HOUSE and
        // StructureStatus.fromId turns one into PENDING, so such a record still loads.
        record.buildingType = BuildingType.fromId(tag.getString("buildingType"));
        record.category = BuildingCategory.fromId(tag.getString("category"));
        record.subtype = BuildingSubtype.fromId(tag.getString("subtype"));
        record.status = StructureStatus.fromId(tag.getString("status"));
        record.nationId = tag.getUUID("nationId");
        record.nationName = tag.getString("nationName");
        record.placedBy = tag.getUUID("placedBy");
        record.confirmedAt = tag.getLong("confirmedAt");
        // hasUUID tests for the form putUUID writes; without it the record was never reviewed and
        // the field stays null.
        if (tag.hasUUID("reviewedBy")) {
            record.reviewedBy = tag.getUUID("reviewedBy");
        }
        if (tag.contains("reviewedByName")) {
            record.reviewedByName = tag.getString("reviewedByName");
        }
        record.reviewedAt = tag.getLong("reviewedAt");
        CompoundTag makeup = tag.getCompound("makeup");
        // buildingMakeup here is the empty map from the field initializer, so saved entries go
        // straight into it.
        for (String key : makeup.getAllKeys()) {
            record.buildingMakeup.put(key, makeup.getInt(key));
        }
        // Duplicate longs in the array collapse into one set entry.
        for (long pos : tag.getLongArray("damaged")) {
            record.damagedPositions.add(pos);
        }
        // Only string entries are read; a missing list, or one of another element type, reads as
        // empty.
        ListTag log = tag.getList("damageLog", Tag.TAG_STRING);
        for (int i = 0; i < log.size(); i++) {
            record.damageLog.add(log.getString(i));
        }
        return record;
    }
}
