/** Stand-in for a Squaremap map world: its layer registry. */
package xyz.jpenilla.squaremap.api;

public final class MapWorld {
    private final LayerRegistry layers;

    MapWorld(WorldIdentifier id) {
        layers = new LayerRegistry(id);
    }

    public LayerRegistry layerRegistry() {
        return layers;
    }

    public static final class LayerRegistry extends Registry<LayerProvider> {
        private final WorldIdentifier world;

        LayerRegistry(WorldIdentifier world) {
            super(world + " layers");
            this.world = world;
        }

        public void register(Key key, LayerProvider layer) {
            put(key, layer);
            if (layer instanceof SimpleLayerProvider simple) simple.where = world + "/" + key.getKey();
        }
    }
}
