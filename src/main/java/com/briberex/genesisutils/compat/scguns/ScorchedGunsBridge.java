/*
 * Reads and edits the stats of Scorched Guns gun items purely through reflection, and combines
 * them with ScgunsBalanceData to list, view, apply and export balance changes. Each public method
 * first calls isAvailable, then finds guns by walking the item registry and keeping items that are
 * instances of the reflected GunItem class. getGunObject fetches each item's Gun object, and
 * readStats and writeStats then go through its getGeneral, getProjectile and getReloads parts.
 * applyLiveOverrides runs ensureBaselines before it reads and overwrites live values, then sends a
 * client sync. The static fields hold the cached availability, the GunItem class and the flag that
 * forces baselines to be re-captured.
 */
package com.briberex.genesisutils.compat.scguns;

import com.briberex.genesisutils.GenesisUtilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

/**
 * Reflection bridge for Scorched Guns. No compile-time
 * dependency — safe to load when the mod is absent.
 *
 * <p>Edits mutate live {@code GunItem.Gun} instances.
 */
public final class ScorchedGunsBridge {
    /**
     * Used both for the ModList check and, in exportDatapack, to keep only items in this
     * namespace.
     */
    public static final String MOD_ID = "scguns";

    /**
     * Tri-state cache: null means not probed yet, and the next isAvailable call probes and stores
     * the result; resetCache sets it back to null.
     */
    private static Boolean available;
    /**
     * Set only when the class lookup succeeds, so it is non-null whenever available is true;
     * isGunItem depends on that.
     */
    private static Class<?> gunItemClass;
    /**
     * Starts true, so the first ensureBaselines after class load or after resetCache clears any
     * stored baselines before capturing new ones.
     */
    private static volatile boolean baselinesStale = true;

    private ScorchedGunsBridge() {
    }

    /**
     * Once decided, the answer is cached, so mod or class lookups run at most once per cache
     * reset. Throwable is caught so that class-loading errors as well as ClassNotFoundException
     * end in false rather than a crash.
     */
    public static boolean isAvailable() {
        if (available != null) {
            return available;
        }
        if (!ModList.get().isLoaded(MOD_ID)) {
            available = false;
            return false;
        }
        try {
            gunItemClass = Class.forName("top.ribs.scguns.item.GunItem");
            available = true;
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.warn("Scorched Guns present but GunItem missing: {}", t.toString());
            available = false;
        }
        return available;
    }

    /**
     * The next isAvailable call probes again, and the next ensureBaselines clears and re-captures
     * all baselines.
     */
    public static void resetCache() {
        available = null;
        gunItemClass = null;
        baselinesStale = true;
    }

    /** Forces all baselines to be cleared and re-captured on the next {@link #ensureBaselines}. */
    public static void markBaselinesStale() {
        baselinesStale = true;
    }

    /**
     * isAvailable runs first so that gunItemClass has been loaded before isInstance is called on
     * it.
     */
    public static boolean isGunItem(Item item) {
        return isAvailable()
                && item != null
                && gunItemClass.isInstance(item);
    }

    /**
     * modified comes from ScgunsBalanceData.hasOverrides for the gun's registry id.
     */
    public record GunSummary(String id, String displayName, String ammoId, String fireMode, boolean modified) {
    }

    /**
     * As built by viewGun, base and effective each hold one entry for every ScgunsStat constant.
     */
    public record GunStatView(String id, String displayName, String ammoId, String fireMode,
                              Map<ScgunsStat, Double> base, Map<ScgunsStat, Double> effective, boolean modified) {
    }

    /**
     * Returns an empty list when the mod is unavailable. Ammo id and fire mode are empty strings
     * when reflection fails, including when the Gun object could not be fetched.
     */
    public static List<GunSummary> listGuns(MinecraftServer server) {
        List<GunSummary> out = new ArrayList<>();
        if (!isAvailable()) {
            return out;
        }
        ScgunsBalanceData data = ScgunsBalanceData.get(server);
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isGunItem(item)) {
                continue;
            }
            // Registry entries without a key are skipped rather than listed under a null id.
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) {
                continue;
            }
            String id = key.toString();
            // May be null; readAmmoId and readFireMode then return "" through their catch blocks.
            Object gun = getGunObject(item);
            out.add(new GunSummary(
                    id,
                    new ItemStack(item).getHoverName().getString(),
                    readAmmoId(gun),
                    readFireMode(gun),
                    data.hasOverrides(id)));
        }
        // Sorted by display name ignoring case, so the order does not follow registry order.
        out.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
        return out;
    }

    /**
     * Returns null when the mod is unavailable, the id is null or the item is not a gun. An
     * unknown id resolves to the registry's default item, which fails isGunItem, while a malformed
     * id makes ResourceLocation.parse throw.
     */
    public static GunStatView viewGun(MinecraftServer server, String gunId) {
        if (!isAvailable() || gunId == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(gunId));
        if (!isGunItem(item)) {
            return null;
        }
        Object gun = getGunObject(item);
        Map<ScgunsStat, Double> live = readStats(gun);
        ScgunsBalanceData data = ScgunsBalanceData.get(server);
        Map<ScgunsStat, Double> base = new EnumMap<>(ScgunsStat.class);
        Map<ScgunsStat, Double> effective = new EnumMap<>(ScgunsStat.class);
        String fireMode = readFireMode(gun);
        for (ScgunsStat stat : ScgunsStat.values()) {
            // A stat missing from the live map counts as 0.0; for example, if readStats failed
            // after reading DAMAGE, every later stat is passed to the data as 0.0.
            double liveVal = live.getOrDefault(stat, 0.0);
            base.put(stat, data.baseValue(gunId, stat, liveVal));
            effective.put(stat, data.effectiveValue(gunId, fireMode, stat, liveVal));
        }
        return new GunStatView(gunId, new ItemStack(item).getHoverName().getString(), readAmmoId(gun),
                fireMode, base, effective, data.hasOverrides(gunId));
    }

    /** Captures missing baselines. Clears and re-captures all of them after {@link #markBaselinesStale()}. */
    public static void ensureBaselines(MinecraftServer server) {
        if (!isAvailable()) {
            return;
        }
        ScgunsBalanceData data = ScgunsBalanceData.get(server);
        // The flag is reset only after clearing, so one markBaselinesStale leads to exactly one
        // clear; later calls just fill gaps.
        if (baselinesStale) {
            data.clearBaselines();
            baselinesStale = false;
        }
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isGunItem(item)) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) {
                continue;
            }
            String id = key.toString();
            // Only guns without a stored baseline are read, so a baseline captured before
            // overrides were written is kept by every later call rather than replaced with an
            // overridden value.
            if (data.baseline(id).isEmpty()) {
                Object gun = getGunObject(item);
                data.putBaseline(id, readStats(gun));
            }
        }
    }

    /**
     * Write effective stats onto every registered {@code Gun} instance and sync clients.
     *
     * @return guns touched
     */
    public static int applyLiveOverrides(MinecraftServer server) {
        if (!isAvailable()) {
            return 0;
        }
        // Runs before the loop below reads live stats, so any baseline still missing is captured
        // before this call writes effective values onto that gun.
        ensureBaselines(server);
        ScgunsBalanceData data = ScgunsBalanceData.get(server);
        int touched = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isGunItem(item)) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) {
                continue;
            }
            String id = key.toString();
            Object gun = getGunObject(item);
            Map<ScgunsStat, Double> live = readStats(gun);
            String fireMode = readFireMode(gun);
            // Filled for every stat, which writeStats needs because it unboxes each entry and a
            // missing one would stop the rest of the writes.
            Map<ScgunsStat, Double> write = new EnumMap<>(ScgunsStat.class);
            for (ScgunsStat stat : ScgunsStat.values()) {
                write.put(stat, data.effectiveValue(id, fireMode, stat,
                        live.getOrDefault(stat, 0.0)));
            }
            writeStats(gun, write);
            // Counts each gun handled, even when writeStats logged a failure and left it
            // unchanged.
            touched++;
        }
        // Sent once after every gun has been written, not once per gun.
        syncGunsToClients(server);
        return touched;
    }

    /**
     * Export scguns guns as datapack JSONs plus a genesis_overrides.json mirror.
     */
    public static Path exportDatapack(MinecraftServer server) throws Exception {
        // Throws instead of returning, since callers get a path back and there is nothing to
        // export.
        if (!isAvailable()) {
            throw new IllegalStateException("Scorched Guns is not loaded");
        }
        // Ensure live registry matches current sliders, then dump full gun JSON per item.
        applyLiveOverrides(server);
        // The pack is written into the world's datapacks folder, and each export overwrites the
        // files it wrote before.
        Path root = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve("genesis_scguns_balance");
        Files.createDirectories(root.resolve("data/scguns/guns"));
        String packMeta = """
                {
                  "pack": {
                    "pack_format": 48,
                    "description": "Genesis Utilities Scorched Guns balance export"
                  }
                }
                """;
        Files.writeString(root.resolve("pack.mcmeta"), packMeta, StandardCharsets.UTF_8);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        int written = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isGunItem(item)) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            // Only items in the scguns namespace are written, since files go under
            // data/scguns/guns; gun items from other namespaces are still updated by
            // applyLiveOverrides above.
            if (key == null || !MOD_ID.equals(key.getNamespace())) {
                continue;
            }
            Object gun = getGunObject(item);
            JsonObject json = gunToJson(gun);
            // A gun whose toJsonObject fails or returns no JsonObject gets no file and is not
            // counted in written.
            if (json == null) {
                continue;
            }
            Path out = root.resolve("data/scguns/guns/" + key.getPath() + ".json");
            try (BufferedWriter writer = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
                gson.toJson(json, writer);
            }
            written++;
        }
        ScgunsBalanceData data = ScgunsBalanceData.get(server);
        JsonObject mirror = new JsonObject();
        mirror.addProperty("applyToAttachments", data.applyToAttachments());
        JsonObject pct = new JsonObject();
        JsonObject flat = new JsonObject();
        for (ScgunsStat stat : ScgunsStat.values()) {
            // Zero values are left out, so the mirror lists only global adjustments that are in
            // effect.
            if (data.globalPercent(stat) != 0.0) {
                pct.addProperty(stat.id(), data.globalPercent(stat));
            }
            if (data.globalFlat(stat) != 0.0) {
                flat.addProperty(stat.id(), data.globalFlat(stat));
            }
        }
        mirror.add("globalPercent", pct);
        mirror.add("globalFlat", flat);
        JsonObject typePct = new JsonObject();
        // Null and zero values are dropped, and a type with nothing left is omitted entirely; the
        // typeFlat block below follows the same rule.
        data.snapshotTypePercent().forEach((typeId, stats) -> {
            JsonObject obj = new JsonObject();
            stats.forEach((stat, value) -> {
                if (value != null && value != 0.0) {
                    obj.addProperty(stat.id(), value);
                }
            });
            if (!obj.entrySet().isEmpty()) {
                typePct.add(typeId, obj);
            }
        });
        JsonObject typeFlatObj = new JsonObject();
        data.snapshotTypeFlat().forEach((typeId, stats) -> {
            JsonObject obj = new JsonObject();
            stats.forEach((stat, value) -> {
                if (value != null && value != 0.0) {
                    obj.addProperty(stat.id(), value);
                }
            });
            if (!obj.entrySet().isEmpty()) {
                typeFlatObj.add(typeId, obj);
            }
        });
        mirror.add("typePercent", typePct);
        mirror.add("typeFlat", typeFlatObj);
        JsonObject overrides = new JsonObject();
        // Unlike the global and per-type blocks, per-gun overrides are written as they are, with
        // zeros included.
        data.allOverrides().forEach((gunId, stats) -> {
            JsonObject gunObj = new JsonObject();
            stats.forEach((stat, value) -> gunObj.addProperty(stat.id(), value));
            overrides.add(gunId, gunObj);
        });
        mirror.add("overrides", overrides);
        // Written at the pack root next to pack.mcmeta, outside the data folder.
        Files.writeString(root.resolve("genesis_overrides.json"), gson.toJson(mirror), StandardCharsets.UTF_8);
        GenesisUtilities.LOGGER.info("Exported Scorched Guns balance datapack ({} guns) to {}", written, root);
        return root;
    }

    /**
     * The method is looked up on every call. Returns null after logging on any failure; every
     * caller here accepts a null Gun.
     */
    private static Object getGunObject(Item item) {
        try {
            Method getGun = gunItemClass.getMethod("getGun");
            return getGun.invoke(item);
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed to read GunItem#getGun: {}", e.toString());
            return null;
        }
    }

    /**
     * Returns an empty map for a null gun. If one reflective call fails, the values read before it
     * stay in the map and the later ones are missing. All numbers are widened to double.
     */
    private static Map<ScgunsStat, Double> readStats(Object gun) {
        Map<ScgunsStat, Double> map = new EnumMap<>(ScgunsStat.class);
        if (gun == null) {
            return map;
        }
        try {
            Object general = gun.getClass().getMethod("getGeneral").invoke(gun);
            Object projectile = gun.getClass().getMethod("getProjectile").invoke(gun);
            Object reloads = gun.getClass().getMethod("getReloads").invoke(gun);
            map.put(ScgunsStat.DAMAGE, ((Number) projectile.getClass().getMethod("getDamage").invoke(projectile)).doubleValue());
            map.put(ScgunsStat.ARMOR_PEN, ((Number) projectile.getClass().getMethod("getArmorPen").invoke(projectile)).doubleValue());
            map.put(ScgunsStat.SPEED, ((Number) projectile.getClass().getMethod("getSpeed").invoke(projectile)).doubleValue());
            map.put(ScgunsStat.LIFE, ((Number) projectile.getClass().getMethod("getLife").invoke(projectile)).doubleValue());
            map.put(ScgunsStat.SIZE, ((Number) projectile.getClass().getMethod("getSize").invoke(projectile)).doubleValue());
            // These four are read straight from fields by name, with a fallback when a field is
            // absent, rather than through getters.
            map.put(ScgunsStat.FALLOFF_START, readOptionalFloat(projectile, "damageFalloffStart", -1));
            map.put(ScgunsStat.FALLOFF_END, readOptionalFloat(projectile, "damageFalloffEnd", -1));
            map.put(ScgunsStat.FALLOFF_MIN, readOptionalFloat(projectile, "damageFalloffMinMultiplier", 1));
            map.put(ScgunsStat.CRIT_DAMAGE_MULT, readOptionalFloat(projectile, "critDamageMultiplier", -1));
            map.put(ScgunsStat.RATE, ((Number) general.getClass().getMethod("getRate").invoke(general)).doubleValue());
            map.put(ScgunsStat.HOT_BARREL_RATE,
                    ((Number) general.getClass().getMethod("getHotBarrelRate").invoke(general)).doubleValue());
            map.put(ScgunsStat.PROJECTILE_AMOUNT,
                    ((Number) general.getClass().getMethod("getProjectileAmount").invoke(general)).doubleValue());
            map.put(ScgunsStat.RECOIL_ANGLE,
                    ((Number) general.getClass().getMethod("getRecoilAngle").invoke(general)).doubleValue());
            map.put(ScgunsStat.RECOIL_KICK,
                    ((Number) general.getClass().getMethod("getRecoilKick").invoke(general)).doubleValue());
            map.put(ScgunsStat.SPREAD,
                    ((Number) general.getClass().getMethod("getSpread").invoke(general)).doubleValue());
            map.put(ScgunsStat.RESTING_SPREAD,
                    ((Number) general.getClass().getMethod("getRestingSpread").invoke(general)).doubleValue());
            map.put(ScgunsStat.MELEE_DAMAGE,
                    ((Number) general.getClass().getMethod("getMeleeDamage").invoke(general)).doubleValue());
            map.put(ScgunsStat.CRITICAL_CHANCE,
                    ((Number) general.getClass().getMethod("getCriticalChance").invoke(general)).doubleValue());
            map.put(ScgunsStat.MAX_AMMO,
                    ((Number) reloads.getClass().getMethod("getMaxAmmo").invoke(reloads)).doubleValue());
            map.put(ScgunsStat.RELOAD_TIMER,
                    ((Number) reloads.getClass().getMethod("getReloadTimer").invoke(reloads)).doubleValue());
            map.put(ScgunsStat.EMPTY_MAG_TIMER,
                    ((Number) reloads.getClass().getMethod("getEmptyMagTimer").invoke(reloads)).doubleValue());
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed reading Scorched Guns stats: {}", e.toString());
        }
        return map;
    }

    /**
     * Each value is narrowed to the field's type, so int fields truncate; for example, 12.7 for
     * LIFE becomes 12. A missing required field throws and skips the remaining writes, but the
     * four optional fields are skipped alone.
     */
    private static void writeStats(Object gun, Map<ScgunsStat, Double> stats) {
        if (gun == null) {
            return;
        }
        try {
            Object general = gun.getClass().getMethod("getGeneral").invoke(gun);
            Object projectile = gun.getClass().getMethod("getProjectile").invoke(gun);
            Object reloads = gun.getClass().getMethod("getReloads").invoke(gun);
            setField(projectile, "damage", stats.get(ScgunsStat.DAMAGE).floatValue());
            setField(projectile, "armorPen", stats.get(ScgunsStat.ARMOR_PEN).floatValue());
            // Passed as a Double without narrowing; setField converts it to whatever type the
            // speed field declares.
            setField(projectile, "speed", stats.get(ScgunsStat.SPEED));
            setField(projectile, "life", stats.get(ScgunsStat.LIFE).intValue());
            setField(projectile, "size", stats.get(ScgunsStat.SIZE).floatValue());
            setOptionalField(projectile, "damageFalloffStart", stats.get(ScgunsStat.FALLOFF_START).floatValue());
            setOptionalField(projectile, "damageFalloffEnd", stats.get(ScgunsStat.FALLOFF_END).floatValue());
            setOptionalField(projectile, "damageFalloffMinMultiplier", stats.get(ScgunsStat.FALLOFF_MIN).floatValue());
            setOptionalField(projectile, "critDamageMultiplier", stats.get(ScgunsStat.CRIT_DAMAGE_MULT).floatValue());
            setField(general, "rate", stats.get(ScgunsStat.RATE).intValue());
            setField(general, "hotBarrelRate", stats.get(ScgunsStat.HOT_BARREL_RATE).intValue());
            setField(general, "projectileAmount", stats.get(ScgunsStat.PROJECTILE_AMOUNT).intValue());
            setField(general, "recoilAngle", stats.get(ScgunsStat.RECOIL_ANGLE).floatValue());
            setField(general, "recoilKick", stats.get(ScgunsStat.RECOIL_KICK).floatValue());
            setField(general, "spread", stats.get(ScgunsStat.SPREAD).floatValue());
            setField(general, "restingSpread", stats.get(ScgunsStat.RESTING_SPREAD).floatValue());
            setField(general, "meleeDamage", stats.get(ScgunsStat.MELEE_DAMAGE).floatValue());
            setField(general, "criticalChance", stats.get(ScgunsStat.CRITICAL_CHANCE).floatValue());
            setField(reloads, "maxAmmo", stats.get(ScgunsStat.MAX_AMMO).intValue());
            setField(reloads, "reloadTimer", stats.get(ScgunsStat.RELOAD_TIMER).intValue());
            setField(reloads, "emptyMagTimer", stats.get(ScgunsStat.EMPTY_MAG_TIMER).intValue());
        } catch (Exception e) {
            GenesisUtilities.LOGGER.warn("Failed writing Scorched Guns stats: {}", e.toString());
        }
    }

    /**
     * setAccessible allows writes to private fields. The value is converted to match the field's
     * declared primitive type, and any other field type receives the value unchanged.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == float.class || type == Float.class) {
            field.setFloat(target, ((Number) value).floatValue());
        } else if (type == double.class || type == Double.class) {
            field.setDouble(target, ((Number) value).doubleValue());
        } else if (type == int.class || type == Integer.class) {
            field.setInt(target, ((Number) value).intValue());
        } else {
            field.set(target, value);
        }
    }

    /**
     * Skips a field the class does not declare, as readOptionalFloat does for the falloff and
     * crit fields, so the stats written after it still land.
     */
    private static void setOptionalField(Object target, String name, Object value) throws Exception {
        try {
            setField(target, name, value);
        } catch (NoSuchFieldException ignored) {
        }
    }

    /**
     * Walks up from the given class through its superclasses, stopping before Object, so inherited
     * private fields are found too; throws NoSuchFieldException naming the field when none
     * declares it.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> cursor = type;
        while (cursor != null && cursor != Object.class) {
            try {
                return cursor.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Any failure, whether the field is absent or cannot be read as a float, returns the caller's
     * fallback instead of throwing.
     */
    private static double readOptionalFloat(Object target, String field, float fallback) {
        try {
            Field f = findField(target.getClass(), field);
            f.setAccessible(true);
            return f.getFloat(target);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Reads a public field named item and returns its toString; a null value, a null gun or any
     * reflection failure gives "".
     */
    private static String readAmmoId(Object gun) {
        try {
            Object projectile = gun.getClass().getMethod("getProjectile").invoke(gun);
            Object item = projectile.getClass().getField("item").get(projectile);
            return item == null ? "" : item.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tries an id() method, then getId(), and returns the id after its first colon, so "abc:burst"
     * becomes "burst". With neither method it lowercases toString, so BURST becomes "burst". Any
     * other failure returns "".
     */
    private static String readFireMode(Object gun) {
        try {
            Object general = gun.getClass().getMethod("getGeneral").invoke(gun);
            Object fireMode = general.getClass().getMethod("getFireMode").invoke(general);
            if (fireMode == null) {
                return "";
            }
            Object id = null;
            try {
                id = fireMode.getClass().getMethod("id").invoke(fireMode);
            } catch (NoSuchMethodException ignored) {
                try {
                    id = fireMode.getClass().getMethod("getId").invoke(fireMode);
                } catch (NoSuchMethodException ignored2) {
                }
            }
            if (id != null) {
                String s = id.toString();
                int idx = s.indexOf(':');
                return idx >= 0 ? s.substring(idx + 1) : s;
            }
            return fireMode.toString().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null when the method is missing, throws, or returns something other than a Gson
     * JsonObject; the failure is logged at debug level only.
     */
    private static JsonObject gunToJson(Object gun) {
        try {
            Method method = gun.getClass().getMethod("toJsonObject");
            Object result = method.invoke(gun);
            return result instanceof JsonObject json ? json : null;
        } catch (Exception e) {
            GenesisUtilities.LOGGER.debug("Gun#toJsonObject failed: {}", e.toString());
            return null;
        }
    }

    /**
     * All failures, including missing classes or methods, are logged at debug level and swallowed,
     * so a failed sync never stops an apply or export.
     */
    private static void syncGunsToClients(MinecraftServer server) {
        try {
            Class<?> packetHandler = Class.forName("top.ribs.scguns.network.PacketHandler");
            Object channel = packetHandler.getMethod("getPlayChannel").invoke(null);
            if (channel == null) {
                return;
            }
            Class<?> messageClass = Class.forName("top.ribs.scguns.network.message.S2CMessageUpdateGuns");
            Object message = messageClass.getConstructor().newInstance();
            // Prefer a broadcast send; fall back to per-player sends.
            try {
                // Looked up by the exact parameter type Object, so a sendToAll with any other
                // signature is treated as missing and the per-player path is used.
                channel.getClass().getMethod("sendToAll", Object.class).invoke(channel, message);
                return;
            } catch (NoSuchMethodException ignored) {
            }
            Method sendToPlayer = null;
            // Picks the first public sendToPlayer with two parameters without checking their
            // types, which is why each send below tries two argument forms.
            for (Method method : channel.getClass().getMethods()) {
                if (method.getName().equals("sendToPlayer") && method.getParameterCount() == 2) {
                    sendToPlayer = method;
                    break;
                }
            }
            if (sendToPlayer != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    try {
                        // Tries a Supplier of the player first, then the player itself; errors for
                        // one player are ignored so the remaining players still receive the
                        // message.
                        sendToPlayer.invoke(channel, (Supplier<ServerPlayer>) () -> player, message);
                    } catch (Exception ignored) {
                        try {
                            sendToPlayer.invoke(channel, player, message);
                        } catch (Exception ignored2) {
                        }
                    }
                }
            }
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.debug("Could not sync Scorched Guns update packet: {}", t.toString());
        }
    }
}
