/** Stand-in for NeoForge's DeferredHolder: a registry entry by key, resolved from BuiltInRegistries once registered. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /** Throws until the registry holds the entry, as the game's holder does before registration. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            Object found = registry == null ? null : registry.getOptional(key.location()).orElse(null);
            if (found == null) throw new IllegalStateException("Registry Object not present: " + key.location());
            value = (T) found;
        }
        return value;
    }
}
