/** Stand-in for Minecraft's RegistryAccess: finds a registry by its key (the built-in ones, plus any the world adds). */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    /** The built-in registries only. */
    public static final RegistryAccess EMPTY = new RegistryAccess();

    private final Map<ResourceLocation, Registry<?>> extra = new HashMap<>();

    /** Stand-in only: adds a world registry (e.g. structures, biomes) to this access. */
    public void add(Registry<?> registry) {
        extra.put(registry.key().location(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = extra.get(key.location());
        if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
        return Optional.ofNullable((Registry<E>) r);
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
