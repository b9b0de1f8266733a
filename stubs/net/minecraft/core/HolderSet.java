/** Stand-in for Minecraft's HolderSet: a set of registry holders; Named is a tag's contents. */
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    final class Named<T> implements HolderSet<T> {
        final Set<Holder<T>> contents = new LinkedHashSet<>();

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
