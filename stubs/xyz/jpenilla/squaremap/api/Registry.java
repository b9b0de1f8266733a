/** Stand-in for Squaremap's Registry: entries by key; each registration is printed. */
package xyz.jpenilla.squaremap.api;

import java.util.HashMap;
import java.util.Map;

public abstract class Registry<T> {
    private final String name;
    private final Map<Key, T> entries = new HashMap<>();

    protected Registry(String name) {
        this.name = name;
    }

    protected void put(Key key, T value) {
        if (entries.putIfAbsent(key, value) != null) throw new IllegalArgumentException(key + " already registered in " + name);
        // Each registration is printed to standard output, which Squaremap's registry does not do.
        System.out.println("[squaremap] " + name + ": registered " + key.getKey());
    }

    public boolean hasEntry(Key key) {
        return entries.containsKey(key);
    }

    public T get(Key key) {
        T value = entries.get(key);
        if (value == null) throw new IllegalArgumentException(key + " not registered in " + name);
        return value;
    }
}
