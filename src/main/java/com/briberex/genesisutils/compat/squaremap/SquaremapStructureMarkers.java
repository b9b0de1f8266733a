/*
 * Shows approved structure records as icon markers on the Squaremap web map, reaching every
 * Squaremap type through reflection so the mod still runs when Squaremap is absent. onServerReady
 * and syncAll resolve the API handle and register the pin icon, then rebuild markers for every
 * approved record. onStructureChanged adds or removes a single record's marker as its status
 * changes. The static api handle and the per-dimension layer cache are shared by all methods, and
 * errors are logged and swallowed rather than propagated.
 */
package com.briberex.genesisutils.compat.squaremap;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.zone.StructureRecord;
import com.briberex.genesisutils.zone.StructureStatus;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

/** Optional Squaremap markers for approved structures (reflection — soft dependency). */
public final class SquaremapStructureMarkers {
    /**
     * One key is used for this layer in every world's layer registry, which lets layerForDimension
     * detect a layer it registered earlier.
     */
    private static final String LAYER_KEY = "genesisutils_structures";
    private static final String ICON_KEY = "genesisutils_structure_icon";
    private static final String LAYER_LABEL = "Genesis Structures";

    /**
     * Resolved once by ensureApi and reused by all later calls; it stays null until that first
     * successful lookup.
     */
    private static Object api;
    /**
     * Maps a record's dimension string to the layer object found or created for it; it is filled
     * lazily by layerForDimension and emptied by syncAll.
     */
    private static final Map<String, Object> layersByDimension = new HashMap<>();

    private SquaremapStructureMarkers() {}

    /**
     * Every public entry point checks this first, so no Squaremap class is looked up when the mod
     * is not loaded.
     */
    public static boolean isAvailable() {
        return ModList.get().isLoaded("squaremap");
    }

    public static void onServerReady(MinecraftServer server) {
        if (!isAvailable()) {
            GenesisUtilities.LOGGER.info("Squaremap not loaded; structure map markers disabled");
            return;
        }
        try {
            // The API comes first because the icon registry is obtained from it, and the icon
            // comes before the sync because every marker refers to the icon key.
            ensureApi();
            ensureIconRegistered();
            syncAll(server);
            GenesisUtilities.LOGGER.info("Squaremap structure markers ready");
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed to initialize Squaremap markers: {}", e.toString());
        }
    }

    public static void syncAll(MinecraftServer server) {
        if (!isAvailable()) {
            return;
        }
        try {
            ensureApi();
            ensureIconRegistered();
            // Clearing markers on each cached layer removes pins for records that were deleted or
            // are no longer approved; the layers themselves stay registered and are found again
            // through hasEntry.
            for (Object layer : layersByDimension.values()) {
                invoke(layer, "clearMarkers");
            }
            layersByDimension.clear();
            // Only APPROVED records get a pin; records with any other status are skipped.
            for (StructureRecord record : GenesisSavedData.get(server).all()) {
                if (record.getStatus() == StructureStatus.APPROVED) {
                    upsert(record);
                }
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Squaremap sync failed: {}", e.toString());
        }
    }

    public static void onStructureChanged(StructureRecord record) {
        if (!isAvailable() || record == null) {
            return;
        }
        try {
            if (record.getStatus() == StructureStatus.APPROVED) {
                upsert(record);
            } else {
                // A record that has left APPROVED loses its pin through the same key used when it
                // was added.
                remove(record.getId(), record.getDimension());
            }
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("Squaremap marker update failed: {}", e.toString());
        }
    }

    public static void remove(UUID structureId, String dimension) {
        if (!isAvailable()) {
            return;
        }
        try {
            Object layer = layersByDimension.get(dimension);
            // With no cached layer for this dimension, no marker for it has been added since the
            // last sync, so there is nothing to remove.
            if (layer == null) {
                return;
            }
            invoke(layer, "removeMarker", keyOf(markerKey(structureId)));
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("Squaremap marker remove failed: {}", e.toString());
        }
    }

    private static void upsert(StructureRecord record) throws Exception {
        Object layer = layerForDimension(record.getDimension());
        if (layer == null) {
            return;
        }
        BlockPos origin = record.getOrigin();
        // Adding 0.5 centres the pin on the block, and Y is dropped because the map is flat; for
        // example, origin (10, 64, -3) becomes point (10.5, -2.5).
        Object point = pointOf(origin.getX() + 0.5, origin.getZ() + 0.5);
        // The size of 16 matches the 16x16 image drawn by createIconImage.
        Object marker = markerIcon(point, keyOf(ICON_KEY), 16);
        // The tooltip is HTML, so the label and nation name are escaped before use. For example,
        // "Fort <A>" becomes "Fort &lt;A&gt;". The integer coordinates need no escaping.
        String tooltip = escapeHtml(record.typeLabel())
                + "<br/>" + escapeHtml(record.getNationName())
                + "<br/>" + origin.getX() + ", " + origin.getY() + ", " + origin.getZ();
        applyTooltip(marker, tooltip);
        invoke(layer, "addMarker", keyOf(markerKey(record.getId())), marker);
    }

    private static Object layerForDimension(String dimension) throws Exception {
        Object cached = layersByDimension.get(dimension);
        if (cached != null) {
            return cached;
        }
        Class<?> keyClass = Class.forName("xyz.jpenilla.squaremap.api.Key");
        Class<?> worldIdentifierClass = Class.forName("xyz.jpenilla.squaremap.api.WorldIdentifier");
        Class<?> layerProviderClass = Class.forName("xyz.jpenilla.squaremap.api.LayerProvider");
        Class<?> simpleLayerClass = Class.forName("xyz.jpenilla.squaremap.api.SimpleLayerProvider");

        Object worldId = worldIdentifierClass.getMethod("parse", String.class).invoke(null, dimension);
        Optional<?> mapWorldOpt = (Optional<?>) api.getClass().getMethod("getWorldIfEnabled", worldIdentifierClass)
                .invoke(api, worldId);
        // A world that Squaremap has disabled yields null and is not cached, so a later call looks
        // it up again.
        if (mapWorldOpt.isEmpty()) {
            GenesisUtilities.LOGGER.debug("Squaremap has no enabled world for {}", dimension);
            return null;
        }
        Object mapWorld = mapWorldOpt.get();
        Object layerRegistry = mapWorld.getClass().getMethod("layerRegistry").invoke(mapWorld);
        Object layerKey = keyOf(LAYER_KEY);

        // Reusing a layer that is already registered avoids a second register call after syncAll
        // has reset the cache.
        boolean hasEntry = (Boolean) layerRegistry.getClass().getMethod("hasEntry", keyClass).invoke(layerRegistry, layerKey);
        Object layer;
        if (hasEntry) {
            layer = layerRegistry.getClass().getMethod("get", keyClass).invoke(layerRegistry, layerKey);
        } else {
            // The new layer shows its toggle control, is visible by default, and uses 20 for both
            // its priority and its z-index.
            Object builder = simpleLayerClass.getMethod("builder", String.class).invoke(null, LAYER_LABEL);
            builder.getClass().getMethod("showControls", boolean.class).invoke(builder, true);
            builder.getClass().getMethod("defaultHidden", boolean.class).invoke(builder, false);
            builder.getClass().getMethod("layerPriority", int.class).invoke(builder, 20);
            builder.getClass().getMethod("zIndex", int.class).invoke(builder, 20);
            layer = builder.getClass().getMethod("build").invoke(builder);
            layerRegistry.getClass().getMethod("register", keyClass, layerProviderClass).invoke(layerRegistry, layerKey, layer);
        }

        layersByDimension.put(dimension, layer);
        return layer;
    }

    private static void ensureApi() throws Exception {
        if (api != null) {
            return;
        }
        // A failure here leaves api null, so the next entry point tries the lookup again.
        api = Class.forName("xyz.jpenilla.squaremap.api.SquaremapProvider").getMethod("get").invoke(null);
    }

    private static void ensureIconRegistered() throws Exception {
        ensureApi();
        Class<?> keyClass = Class.forName("xyz.jpenilla.squaremap.api.Key");
        Object registry = api.getClass().getMethod("iconRegistry").invoke(api);
        Object key = keyOf(ICON_KEY);
        // The icon is registered only once per registry, so repeated syncs reuse the same image.
        boolean has = (Boolean) registry.getClass().getMethod("hasEntry", keyClass).invoke(registry, key);
        if (!has) {
            registry.getClass().getMethod("register", keyClass, BufferedImage.class)
                    .invoke(registry, key, createIconImage());
        }
    }

    /** Map pin with a light core (16x16, transparent background). */
    private static BufferedImage createIconImage() {
        // ARGB keeps the area around the pin transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(new Color(0, 0, 0, 0));
            g.fillRect(0, 0, 16, 16);
            g.setColor(new Color(20, 40, 60));
            // A dark outer disc is drawn first, then a smaller light disc over it, which forms the
            // pin head with a light core.
            g.fillOval(2, 1, 12, 12);
            g.setColor(new Color(40, 190, 220));
            g.fillOval(4, 3, 8, 8);
            g.setColor(new Color(20, 40, 60));
            // A dark triangle pointing down to the bottom row is drawn first, then a slightly
            // smaller light triangle inside it, which forms the pin tip.
            g.fillPolygon(new int[] {8, 4, 12}, new int[] {15, 10, 10}, 3);
            g.setColor(new Color(40, 190, 220));
            g.fillPolygon(new int[] {8, 5, 11}, new int[] {14, 10, 10}, 3);
        } finally {
            g.dispose();
        }
        return image;
    }

    private static Object keyOf(String value) throws Exception {
        // Each call looks up the Key class and its static of(String) factory afresh.
        return Class.forName("xyz.jpenilla.squaremap.api.Key").getMethod("of", String.class).invoke(null, value);
    }

    private static Object pointOf(double x, double z) throws Exception {
        return Class.forName("xyz.jpenilla.squaremap.api.Point").getMethod("of", double.class, double.class)
                .invoke(null, x, z);
    }

    private static Object markerIcon(Object point, Object imageKey, int size) throws Exception {
        Class<?> markerClass = Class.forName("xyz.jpenilla.squaremap.api.marker.Marker");
        Class<?> pointClass = Class.forName("xyz.jpenilla.squaremap.api.Point");
        Class<?> keyClass = Class.forName("xyz.jpenilla.squaremap.api.Key");
        return markerClass.getMethod("icon", pointClass, keyClass, int.class).invoke(null, point, imageKey, size);
    }

    private static void applyTooltip(Object marker, String html) throws Exception {
        Class<?> optionsClass = Class.forName("xyz.jpenilla.squaremap.api.marker.MarkerOptions");
        Object builder = optionsClass.getMethod("builder").invoke(null);
        builder.getClass().getMethod("hoverTooltip", String.class).invoke(builder, html);
        builder.getClass().getMethod("clickTooltip", String.class).invoke(builder, html);
        Object options = builder.getClass().getMethod("build").invoke(builder);
        marker.getClass().getMethod("markerOptions", optionsClass).invoke(marker, options);
    }

    private static Object invoke(Object target, String method, Object... args) throws Exception {
        // Methods are matched only by name and argument count, because the exact parameter types
        // of the runtime classes are not known here.
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) {
                continue;
            }
            try {
                // An IllegalArgumentException means the arguments do not fit this overload, so the
                // loop tries the next one. Any other failure, such as an exception thrown inside
                // the target, propagates to the caller.
                return candidate.invoke(target, args);
            } catch (IllegalArgumentException ignored) {
                // try next overload
            }
        }
        // This is reached only when no public method of that name and argument count accepted the
        // arguments.
        throw new NoSuchMethodException(method + " on " + target.getClass().getName());
    }

    private static String markerKey(UUID id) {
        // Dashes become underscores, so "123e4567-e89b-..." yields
        // "genesisutils_123e4567_e89b_...". The same id always produces the same key, which is
        // what lets remove find a marker added by upsert.
        return "genesisutils_" + id.toString().replace('-', '_');
    }

    private static String escapeHtml(String input) {
        // The ampersand is replaced first so that the entities produced by the later replacements
        // are not escaped a second time.
        return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
