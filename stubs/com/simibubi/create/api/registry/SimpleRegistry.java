/** Stand-in for Create's SimpleRegistry: a value registered per key (e.g. per block), read through a lookup cache. */
package com.simibubi.create.api.registry;

import com.simibubi.create.impl.registry.SimpleRegistryImpl;

public interface SimpleRegistry<K, V> {
    static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistryImpl<>();
    }

    void register(K key, V value);

    /** The value registered for the key, or null. */
    V get(K key);

    /** Drops cached lookups, so changed registrations are read again. */
    void invalidate();
}
