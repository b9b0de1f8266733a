/** Stand-in for Create's SimpleRegistryImpl: the registrations map and the cache that get() fills from it. */
package com.simibubi.create.impl.registry;

import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.HashMap;
import java.util.Map;

public final class SimpleRegistryImpl<K, V> implements SimpleRegistry<K, V> {
    private final Map<K, V> registrations = new HashMap<>();
    private final Map<K, V> cache = new HashMap<>();

    @Override
    public synchronized void register(K key, V value) {
        if (registrations.putIfAbsent(key, value) != null) throw new IllegalArgumentException(key + " is already registered");
    }

    @Override
    public synchronized V get(K key) {
        V value = cache.get(key);
        if (value == null) {
            // Only direct registrations are read here, while Create's registry also asks its
            // registered providers when a key has none.
            value = registrations.get(key);
            if (value != null) cache.put(key, value);
        }
        return value;
    }

    @Override
    public synchronized void invalidate() {
        cache.clear();
    }
}
