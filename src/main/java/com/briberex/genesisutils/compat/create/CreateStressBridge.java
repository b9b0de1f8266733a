/*
 * Reaches into Create's stress API through reflection so that per-category overrides of stress
 * impact, stress capacity and generated RPM can be listed and applied. isAvailable probes once and
 * caches the registry objects and method handles. ensureBaselines then records the values Create
 * reports for each registered block before overrides are written. applyAll replaces each block's
 * entry in Create's internal registration maps: impact and capacity get suppliers that read
 * CreateStressData on every call, while RPM gets a fixed GeneratedRpm built from the current
 * override; each registry is then invalidated. The set and reset methods edit CreateStressData and
 * reapply everything, and listCategories groups blocks with CreateStressCategories to report
 * averaged baselines beside the overrides.
 */
package com.briberex.genesisutils.compat.create;

import com.briberex.genesisutils.GenesisUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

public final class CreateStressBridge {
    public static final String MOD_ID = "create";

    /**
     * Three states: null means not probed yet, and true or false is the cached probe result that
     * every public entry point checks first.
     */
    private static Boolean available;
    /**
     * These handles are filled by isAvailable, and every other reflective call here assumes a
     * successful probe has assigned them.
     */
    private static Class<?> blockStressValuesClass;
    private static Object impactsRegistry;
    private static Object capacitiesRegistry;
    private static Object rpmRegistry;
    private static Method getImpactMethod;
    private static Method getCapacityMethod;
    private static Method registryGetMethod;
    private static Method registryInvalidateMethod;
    private static Field registrationsField;
    private static Class<?> generatedRpmClass;
    private static Method generatedRpmValueMethod;
    private static Method generatedRpmMayLessMethod;

    /** Captured Create defaults (block id → value), never overwritten by overrides. */
    private static final Map<String, Double> BASE_IMPACTS = new ConcurrentHashMap<>();
    private static final Map<String, Double> BASE_CAPACITIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> BASE_RPMS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> BASE_RPM_MAY_LESS = new ConcurrentHashMap<>();

    /**
     * Set once a full registry scan has filled the BASE maps, and cleared by resetCache so the
     * next ensureBaselines scans again.
     */
    private static volatile boolean baselinesCaptured;

    private CreateStressBridge() {}

    public static boolean isAvailable() {
        if (available != null) {
            return available;
        }
        // Checking the mod list first avoids Class.forName lookups when Create is not installed.
        if (!ModList.get().isLoaded(MOD_ID)) {
            available = false;
            return false;
        }
        // Any failure (missing class, field or method, or refused access) marks the bridge
        // unavailable; handles assigned before the failure stay set but are never used, because
        // available is false.
        try {
            blockStressValuesClass = Class.forName("com.simibubi.create.api.stress.BlockStressValues");
            impactsRegistry = blockStressValuesClass.getField("IMPACTS").get(null);
            capacitiesRegistry = blockStressValuesClass.getField("CAPACITIES").get(null);
            rpmRegistry = blockStressValuesClass.getField("RPM").get(null);
            getImpactMethod = blockStressValuesClass.getMethod("getImpact", Block.class);
            getCapacityMethod = blockStressValuesClass.getMethod("getCapacity", Block.class);

            Class<?> simpleRegistry = Class.forName("com.simibubi.create.api.registry.SimpleRegistry");
            registryGetMethod = simpleRegistry.getMethod("get", Object.class);
            registryInvalidateMethod = simpleRegistry.getMethod("invalidate");

            Class<?> impl = Class.forName("com.simibubi.create.impl.registry.SimpleRegistryImpl");
            // registrations is a non-public field on the implementation class, so setAccessible is
            // needed before putRegistration and putRpmRegistration read it as a map from block to
            // registered value.
            registrationsField = impl.getDeclaredField("registrations");
            registrationsField.setAccessible(true);

            generatedRpmClass = Class.forName("com.simibubi.create.api.stress.BlockStressValues$GeneratedRpm");
            generatedRpmValueMethod = generatedRpmClass.getMethod("value");
            generatedRpmMayLessMethod = generatedRpmClass.getMethod("mayGenerateLess");

            available = true;
            GenesisUtilities.LOGGER.info("Create stress bridge ready");
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.warn("Create present but stress API unavailable: {}", t.toString());
            available = false;
        }
        return available;
    }

    /**
     * Drops the probe result, so the next call probes again and captures blocks not seen yet.
     * Captured baselines are kept: Create's registrations still hold the last server's overrides,
     * which a recapture would take for defaults. Method and field handles are left as they are and
     * get reassigned by the next successful probe.
     */
    public static void resetCache() {
        available = null;
        baselinesCaptured = false;
        blockStressValuesClass = null;
        impactsRegistry = null;
        capacitiesRegistry = null;
        rpmRegistry = null;
    }

    /**
     * Selects which of the three Create registries a listing, edit or reset works on.
     */
    public enum Kind {
        IMPACT,
        CAPACITY,
        RPM
    }

    /**
     * One block as currently reported by Create; when the block has no RPM registration, rpm is 0
     * and hasRpm is false.
     */
    public record MemberBlock(
            String blockId,
            String displayName,
            String modId,
            double impact,
            double capacity,
            int rpm,
            boolean hasRpm) {}

    /**
     * baseValue is the mean of captured baselines, effectiveValue is the override if one is stored
     * or otherwise baseValue, and modified is true only when an override exists for this kind.
     */
    public record CategoryView(
            String categoryId,
            String displayName,
            Kind kind,
            double baseValue,
            double effectiveValue,
            boolean modified,
            int memberCount,
            String iconBlockId,
            List<MemberBlock> members) {}

    /**
     * Returns an empty list when Create is unavailable; otherwise it makes sure baselines exist
     * before any block is read.
     */
    public static List<CategoryView> listCategories(MinecraftServer server, Kind kind) {
        List<CategoryView> out = new ArrayList<>();
        if (!isAvailable()) {
            return out;
        }
        ensureBaselines();
        CreateStressData data = CreateStressData.get(server);

        Map<String, List<MemberBlock>> grouped = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null) {
                continue;
            }
            String blockId = key.toString();
            // These read through Create, so after applyAll they return values that may already
            // include an override.
            double impact = readImpact(block);
            double capacity = readCapacity(block);
            // The registered RPM is a fixed value built with the override applied, so the captured
            // baseline is preferred; only blocks with no baseline are read live.
            Integer rpm = BASE_RPMS.containsKey(blockId) ? BASE_RPMS.get(blockId) : readRpm(block);
            boolean hasRpm = rpm != null;

            // Checking the baseline too keeps overridden blocks listed; for example, an impact
            // override of 0 makes impact read 0, but a baseline of 4.0 is still above 0, so the
            // block stays in its category.
            boolean include = switch (kind) {
                case IMPACT -> impact > 0 || BASE_IMPACTS.getOrDefault(blockId, 0.0) > 0;
                case CAPACITY -> capacity > 0 || BASE_CAPACITIES.getOrDefault(blockId, 0.0) > 0;
                case RPM -> hasRpm;
            };
            if (!include) {
                continue;
            }

            String category = CreateStressCategories.categoryOf(key);
            grouped.computeIfAbsent(category, cat -> new ArrayList<>()).add(new MemberBlock(
                    blockId,
                    new ItemStack(block.asItem()).getHoverName().getString(),
                    key.getNamespace(),
                    impact,
                    capacity,
                    hasRpm ? rpm : 0,
                    hasRpm));
        }

        for (Map.Entry<String, List<MemberBlock>> entry : grouped.entrySet()) {
            String category = entry.getKey();
            List<MemberBlock> members = entry.getValue();
            // Sorting members by display name makes the listing and pickIcon's choice stable
            // between calls.
            members.sort(Comparator.comparing(MemberBlock::displayName, String.CASE_INSENSITIVE_ORDER));
            double base = averageBase(members, kind);
            double effective = switch (kind) {
                case IMPACT -> {
                    Double override = data.impactOverride(category);
                    yield override != null ? override : base;
                }
                case CAPACITY -> {
                    Double override = data.capacityOverride(category);
                    yield override != null ? override : base;
                }
                case RPM -> {
                    Integer override = data.rpmOverride(category);
                    // RPM overrides are stored as integers and widened to double so every kind
                    // shares one effectiveValue field.
                    yield override != null ? override.doubleValue() : base;
                }
            };
            boolean modified = switch (kind) {
                case IMPACT -> data.impactOverride(category) != null;
                case CAPACITY -> data.capacityOverride(category) != null;
                case RPM -> data.rpmOverride(category) != null;
            };
            String icon = pickIcon(members, category);
            out.add(new CategoryView(
                    category,
                    CreateStressCategories.displayName(category),
                    kind,
                    base,
                    effective,
                    modified,
                    members.size(),
                    icon,
                    List.copyOf(members)));
        }
        out.sort(Comparator.comparing(CategoryView::displayName, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * Averages captured baselines, falling back to each member's current reading when its block
     * was never captured; for example, baselines 4.0 and 8.0 give 6.0, and an empty list gives
     * 0.0.
     */
    private static double averageBase(List<MemberBlock> members, Kind kind) {
        if (members.isEmpty()) {
            return 0.0;
        }
        double sum = 0;
        int count = 0;
        for (MemberBlock m : members) {
            double v = switch (kind) {
                case IMPACT -> BASE_IMPACTS.getOrDefault(m.blockId(), m.impact());
                case CAPACITY -> BASE_CAPACITIES.getOrDefault(m.blockId(), m.capacity());
                case RPM -> BASE_RPMS.getOrDefault(m.blockId(), m.rpm());
            };
            sum += v;
            count++;
        }
        return count == 0 ? 0.0 : sum / count;
    }

    /**
     * Picks a Create block whose id contains the category, then any Create block, then the first
     * member; for category press, create:mechanical_press wins. The list is never empty here
     * because each group is created along with its first member.
     */
    private static String pickIcon(List<MemberBlock> members, String category) {
        for (MemberBlock m : members) {
            if (m.blockId().startsWith("create:") && m.blockId().contains(category)) {
                return m.blockId();
            }
        }
        for (MemberBlock m : members) {
            if (m.blockId().startsWith("create:")) {
                return m.blockId();
            }
        }
        return members.getFirst().blockId();
    }

    /** Capture game defaults once (before first override apply). */
    public static synchronized void ensureBaselines() {
        // When rerun after resetCache, putIfAbsent below adds only ids not yet captured, so
        // earlier baselines are never replaced by values that may already hold overrides.
        if (!isAvailable() || baselinesCaptured) {
            return;
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null) {
                continue;
            }
            String id = key.toString();
            double impact = readImpact(block);
            double capacity = readCapacity(block);
            Integer rpm = readRpm(block);
            // Only positive impact and capacity values are recorded; a block reporting 0 gets no
            // baseline, and its BASE map entry stays absent.
            if (impact > 0) {
                BASE_IMPACTS.putIfAbsent(id, impact);
            }
            if (capacity > 0) {
                BASE_CAPACITIES.putIfAbsent(id, capacity);
            }
            if (rpm != null) {
                BASE_RPMS.putIfAbsent(id, rpm);
                // mayGenerateLess is captured only for blocks that have an RPM registration, and
                // is later used to rebuild their GeneratedRpm.
                Boolean mayLess = readRpmMayLess(block);
                if (mayLess != null) {
                    BASE_RPM_MAY_LESS.putIfAbsent(id, mayLess);
                }
            }
        }
        // The flag is set only after the whole scan, so a scan interrupted by an exception is
        // redone on the next call.
        baselinesCaptured = true;
        GenesisUtilities.LOGGER.info(
                "Captured Create stress baselines: {} impacts, {} capacities, {} rpms",
                BASE_IMPACTS.size(),
                BASE_CAPACITIES.size(),
                BASE_RPMS.size());
    }

    /**
     * Re-register the stress values of every block that has one, so they read live overrides from
     * {@link CreateStressData} with captured baselines as fallback.
     */
    public static void applyAll(MinecraftServer server) {
        if (!isAvailable()) {
            return;
        }
        ensureBaselines();
        CreateStressData.get(server);

        int impactCount = 0;
        int capacityCount = 0;
        int rpmCount = 0;

        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null) {
                continue;
            }
            String blockId = key.toString();
            String category = CreateStressCategories.categoryOf(key);

            // A block is handled if it has a baseline or a positive current reading; storing the
            // fallback baseline keeps the default for later reapplies, after the wrapper starts
            // reporting override values.
            if (BASE_IMPACTS.containsKey(blockId) || readImpact(block) > 0) {
                double baseline = BASE_IMPACTS.getOrDefault(blockId, readImpact(block));
                BASE_IMPACTS.putIfAbsent(blockId, baseline);
                // map.put on the same block key replaces the previous wrapper, so repeated
                // applyAll calls do not stack suppliers.
                putRegistration(impactsRegistry, block, liveImpactSupplier(server, category, blockId, baseline));
                impactCount++;
            }
            if (BASE_CAPACITIES.containsKey(blockId) || readCapacity(block) > 0) {
                double baseline = BASE_CAPACITIES.getOrDefault(blockId, readCapacity(block));
                BASE_CAPACITIES.putIfAbsent(blockId, baseline);
                putRegistration(capacitiesRegistry, block, liveCapacitySupplier(server, category, blockId, baseline));
                capacityCount++;
            }
            if (BASE_RPMS.containsKey(blockId) || readRpm(block) != null) {
                // The condition guarantees a baseline or a non-null reading, so the 0 default
                // applies only if the reading changes between calls.
                int baseline = BASE_RPMS.getOrDefault(blockId, readRpm(block) == null ? 0 : readRpm(block));
                BASE_RPMS.putIfAbsent(blockId, baseline);
                // Blocks whose mayGenerateLess flag was never captured are rebuilt with false.
                boolean mayLess = BASE_RPM_MAY_LESS.getOrDefault(blockId, false);
                // RPM is stored as a fixed value, not a supplier, so an RPM override takes effect
                // only when applyAll runs again, which the set and reset methods below do.
                putRpmRegistration(server, block, category, blockId, baseline, mayLess);
                rpmCount++;
            }
        }

        // Each registry is invalidated once, after all of its entries are written; failures here
        // are ignored.
        invalidate(impactsRegistry);
        invalidate(capacitiesRegistry);
        invalidate(rpmRegistry);

        GenesisUtilities.LOGGER.info(
                "Applied Create stress overrides (wrappers: impact={}, capacity={}, rpm={})",
                impactCount,
                capacityCount,
                rpmCount);
    }

    /**
     * The baseline argument is the fallback if the map holds no entry for the block.
     */
    private static DoubleSupplier liveImpactSupplier(
            MinecraftServer server, String category, String blockId, double baseline) {
        // CreateStressData is looked up on every call, so a changed impact override is seen
        // without re-registering; the captured map is also read live before the baseline argument
        // is used.
        return () -> {
            Double live = CreateStressData.get(server).impactOverride(category);
            return live != null ? live : BASE_IMPACTS.getOrDefault(blockId, baseline);
        };
    }

    private static DoubleSupplier liveCapacitySupplier(
            MinecraftServer server, String category, String blockId, double baseline) {
        // Works like liveImpactSupplier but reads the capacity override and captured capacities.
        return () -> {
            Double live = CreateStressData.get(server).capacityOverride(category);
            return live != null ? live : BASE_CAPACITIES.getOrDefault(blockId, baseline);
        };
    }

    @SuppressWarnings("unchecked")
    private static void putRpmRegistration(
            MinecraftServer server,
            Block block,
            String category,
            String blockId,
            int baseline,
            boolean mayLess) {
        try {
            // The RPM value is resolved now and frozen into the GeneratedRpm record built through
            // its (int, boolean) constructor.
            Object rpm = generatedRpmClass
                    .getDeclaredConstructor(int.class, boolean.class)
                    .newInstance(resolveRpm(server, category, blockId, baseline), mayLess);
            Map<Object, Object> map = (Map<Object, Object>) registrationsField.get(rpmRegistry);
            // The write holds the registry object's monitor; a failure anywhere in this method
            // only logs a warning and skips this block.
            synchronized (rpmRegistry) {
                map.put(block, rpm);
            }
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.warn("Failed to set RPM for {}: {}", blockId, t.toString());
        }
    }

    /**
     * Override first, then captured baseline, then the argument; for example, an override of 128
     * gives 128, and with no override and a baseline of 64 the result is 64.
     */
    private static int resolveRpm(MinecraftServer server, String category, String blockId, int baseline) {
        Integer live = CreateStressData.get(server).rpmOverride(category);
        return live != null ? live : BASE_RPMS.getOrDefault(blockId, baseline);
    }

    @SuppressWarnings("unchecked")
    private static void putRegistration(Object registry, Block block, DoubleSupplier supplier) {
        try {
            // Errors are logged and the block keeps its previous registration; the caller
            // continues with the remaining blocks.
            Map<Object, Object> map = (Map<Object, Object>) registrationsField.get(registry);
            synchronized (registry) {
                map.put(block, supplier);
            }
        } catch (Throwable t) {
            GenesisUtilities.LOGGER.warn("Failed to write Create stress registration: {}", t.toString());
        }
    }

    private static void invalidate(Object registry) {
        try {
            // Exceptions are swallowed with no log.
            registryInvalidateMethod.invoke(registry);
        } catch (Throwable ignored) {}
    }

    private static double readImpact(Block block) {
        try {
            // A non-numeric result or any invocation failure yields 0.0, which callers treat as no
            // impact.
            Object v = getImpactMethod.invoke(null, block);
            return v instanceof Number n ? n.doubleValue() : 0.0;
        } catch (Throwable t) {
            return 0.0;
        }
    }

    private static double readCapacity(Block block) {
        try {
            // A non-numeric result or any invocation failure yields 0.0, which callers treat as no
            // capacity.
            Object v = getCapacityMethod.invoke(null, block);
            return v instanceof Number n ? n.doubleValue() : 0.0;
        } catch (Throwable t) {
            return 0.0;
        }
    }

    /**
     * Returns null when the block has no RPM registration or the value cannot be read; numeric
     * values are truncated by intValue.
     */
    private static Integer readRpm(Block block) {
        try {
            Object rpm = registryGetMethod.invoke(rpmRegistry, block);
            if (rpm == null) {
                return null;
            }
            Object value = generatedRpmValueMethod.invoke(rpm);
            return value instanceof Number n ? n.intValue() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns null when there is no registration, the call fails, or the result is not a Boolean.
     */
    private static Boolean readRpmMayLess(Block block) {
        try {
            Object rpm = registryGetMethod.invoke(rpmRegistry, block);
            if (rpm == null) {
                return null;
            }
            Object value = generatedRpmMayLessMethod.invoke(rpm);
            return value instanceof Boolean b ? b : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void setCategoryValue(MinecraftServer server, Kind kind, String category, double value) {
        CreateStressData data = CreateStressData.get(server);
        switch (kind) {
            case IMPACT -> data.setImpact(category, value);
            case CAPACITY -> data.setCapacity(category, value);
            // RPM values are rounded to the nearest integer, so 127.6 becomes 128 and 127.4
            // becomes 127.
            case RPM -> data.setRpm(category, (int) Math.round(value));
        }
        // Reapplying re-registers every block; RPM needs this to pick up the new value, while
        // impact and capacity suppliers already read the data.
        applyAll(server);
    }

    public static void resetCategory(MinecraftServer server, Kind kind, String category) {
        CreateStressData data = CreateStressData.get(server);
        switch (kind) {
            case IMPACT -> data.clearImpact(category);
            case CAPACITY -> data.clearCapacity(category);
            case RPM -> data.clearRpm(category);
        }
        // With the override cleared, suppliers and resolveRpm fall back to captured baselines once
        // reapplied.
        applyAll(server);
    }

    public static void resetAll(MinecraftServer server) {
        // Clears all overrides, then rebuilds every registration from baselines.
        CreateStressData.get(server).clearAll();
        applyAll(server);
    }
}
