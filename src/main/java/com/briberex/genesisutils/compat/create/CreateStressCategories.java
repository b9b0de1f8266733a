/*
 * Maps a block registry id to a category name by path alone, and turns category ids into display
 * labels. categoryOf drops a trailing _block and then tries the known machine names as whole paths
 * or underscore suffixes. If none match, it repeatedly strips material and type prefixes, tries
 * the machine names again, and otherwise uses the stripped remainder. CreateStressBridge groups
 * blocks and labels categories through these two methods.
 */
package com.briberex.genesisutils.compat.create;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Groups Create blocks into editable categories by machine name and by stripping material and type prefixes, e.g.
 * {@code copper_mechanical_press} → {@code press}, {@code brass_gearbox} → {@code gearbox}.
 */
public final class CreateStressCategories {
    /** Longer / more specific colour & material prefixes first (single pass per strip). */
    private static final List<String> MATERIAL_PREFIXES = List.of(
            "weathered_limestone_",
            "shadow_steel_",
            "refined_radiance_",
            "industrial_iron_",
            "weathered_iron_",
            "light_blue_",
            "light_gray_",
            "light_grey_",
            "dark_oak_",
            "dark_metal_",
            "netherite_",
            "andesite_",
            "brass_",
            "copper_",
            "railway_",
            "creative_",
            "zinc_",
            "iron_",
            "golden_",
            "oak_",
            "spruce_",
            "birch_",
            "jungle_",
            "acacia_",
            "mangrove_",
            "cherry_",
            "bamboo_",
            "crimson_",
            "warped_",
            "amethyst_",
            "asurine_",
            "basalt_",
            "calcite_",
            "crimsite_",
            "deepslate_",
            "diorite_",
            "dripstone_",
            "granite_",
            "limestone_",
            "ochrum_",
            "scorchia_",
            "scoria_",
            "tuff_",
            "veridium_",
            "dolomite_",
            "gabbro_",
            "stone_",
            "amber_",
            "aqua_",
            "beige_",
            "black_",
            "blue_",
            "brown_",
            "coral_",
            "cyan_",
            "gray_",
            "grey_",
            "green_",
            "lime_",
            "magenta_",
            "orange_",
            "pink_",
            "purple_",
            "red_",
            "white_",
            "yellow_");

    /**
     * Stripped after the material pass in the same loop iteration, so mixed chains such as a
     * material then encased_ come off in one iteration.
     */
    private static final List<String> TYPE_PREFIXES = List.of(
            "mechanical_",
            "encased_");

    /**
     * Machine names matched against the whole path or as a {@code _}-separated suffix; the first match wins,
     * so longer names come before the names they end with.
     */
    private static final List<String> MACHINE_SUFFIXES = List.of(
            "large_industrial_cogwheel",
            "industrial_cogwheel",
            "large_water_wheel",
            "rotation_speed_controller",
            "adjustable_chain_gearshift",
            "large_cogwheel",
            "crushing_wheel",
            "display_board",
            "water_wheel",
            "steam_engine",
            "speed_controller",
            "hand_crank",
            "valve_handle",
            "millstone",
            "flywheel",
            "cogwheel",
            "gearbox",
            "gearshift",
            "clutch",
            "deployer",
            "mixer",
            "press",
            "drill",
            "plough",
            "harvester",
            "saw",
            "pump",
            "bearing",
            "large_fan",
            "fan");

    private CreateStressCategories() {}

    /**
     * @param blockId full registry id, e.g. {@code create:copper_mechanical_press}
     */
    public static String categoryOf(ResourceLocation blockId) {
        // A null id falls into the single category unknown.
        if (blockId == null) {
            return "unknown";
        }
        String path = blockId.getPath().toLowerCase(Locale.ROOT);
        // For example, a path ending in gearbox_block becomes one ending in gearbox before any
        // matching.
        if (path.endsWith("_block")) {
            path = path.substring(0, path.length() - "_block".length());
        }

        // The full path is matched first, so copper_mechanical_press ends with _press and yields
        // press before any stripping.
        String fromSuffix = matchMachineSuffix(path);
        if (fromSuffix != null) {
            return fromSuffix;
        }

        // Each iteration strips at most one material prefix and then one type prefix, repeating
        // until an iteration strips nothing; for example, andesite_encased_shaft loses andesite_
        // and then encased_, leaving shaft. The length check never strips a whole path, so oak_
        // stays oak_.
        boolean stripped;
        do {
            stripped = false;
            for (String prefix : MATERIAL_PREFIXES) {
                if (path.startsWith(prefix) && path.length() > prefix.length()) {
                    path = path.substring(prefix.length());
                    stripped = true;
                    break;
                }
            }
            for (String prefix : TYPE_PREFIXES) {
                if (path.startsWith(prefix) && path.length() > prefix.length()) {
                    path = path.substring(prefix.length());
                    stripped = true;
                    break;
                }
            }
        } while (stripped);

        // Because the loop never empties the path, this is reached only when the original path was
        // empty or exactly _block, and then the lowercased original path is returned.
        if (path.isEmpty()) {
            return blockId.getPath().toLowerCase(Locale.ROOT);
        }
        String afterStrip = matchMachineSuffix(path);
        if (afterStrip != null) {
            return afterStrip;
        }
        // With no machine match, the stripped remainder is the category, as shaft is in the
        // example above.
        return path;
    }

    private static String matchMachineSuffix(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        for (String machine : MACHINE_SUFFIXES) {
            // Requiring an underscore before the suffix matches whole words only, so compress does
            // not map to press; the list order makes large_cogwheel win over cogwheel.
            if (path.equals(machine) || path.endsWith("_" + machine)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Splits on underscores and uppercases the first letter of each part, so large_cogwheel
     * becomes Large Cogwheel; empty parts from doubled underscores are skipped and the rest of
     * each part is kept as it is.
     */
    public static String displayName(String categoryId) {
        // Null or blank ids get the fixed label Unknown instead of an empty string.
        if (categoryId == null || categoryId.isBlank()) {
            return "Unknown";
        }
        String[] parts = categoryId.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                sb.append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
