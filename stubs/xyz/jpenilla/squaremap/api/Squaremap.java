/** Stand-in for the Squaremap API: the enabled map worlds (from standin/mods/seed.json) and the icon registry. */
package xyz.jpenilla.squaremap.api;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import standin.mods.Seed;

public final class Squaremap {
    private final Map<WorldIdentifier, MapWorld> worlds = new HashMap<>();
    private final IconRegistry icons = new IconRegistry();

    Squaremap() {
        // Enabled worlds are only the seed's list here, not Squaremap's per-world settings.
        Seed.of("squaremap").getAsJsonArray("worlds").forEach(w -> {
            WorldIdentifier id = WorldIdentifier.parse(w.getAsString());
            worlds.put(id, new MapWorld(id));
        });
    }

    public Optional<MapWorld> getWorldIfEnabled(WorldIdentifier id) {
        return Optional.ofNullable(worlds.get(id));
    }

    public IconRegistry iconRegistry() {
        return icons;
    }

    public static final class IconRegistry extends Registry<BufferedImage> {
        IconRegistry() {
            super("icons");
        }

        public void register(Key key, BufferedImage image) {
            put(key, image);
        }
    }
}
