/** Stand-in for Squaremap's SimpleLayerProvider: a layer keeping markers by key; each change is printed. */
package xyz.jpenilla.squaremap.api;

import java.util.LinkedHashMap;
import java.util.Map;

import xyz.jpenilla.squaremap.api.marker.Marker;

public final class SimpleLayerProvider implements LayerProvider {
    private final Map<Key, Marker> markers = new LinkedHashMap<>();
    /** The label, then world/layer key once registered: names the layer in printed lines. */
    String where;

    private SimpleLayerProvider(String label) {
        where = label;
    }

    public static Builder builder(String label) {
        return new Builder(label);
    }

    public void addMarker(Key key, Marker marker) {
        System.out.println("[squaremap] " + where + (markers.put(key, marker) == null ? ": added " : ": replaced ") + key.getKey() + " " + marker);
    }

    public void removeMarker(Key key) {
        if (markers.remove(key) != null) System.out.println("[squaremap] " + where + ": removed " + key.getKey());
    }

    public void clearMarkers() {
        System.out.println("[squaremap] " + where + ": cleared " + markers.size() + " markers");
        markers.clear();
    }

    public static final class Builder {
        private final String label;

        Builder(String label) {
            this.label = label;
        }

        /**
         * These four setters ignore their argument in this stub, unlike Squaremap, whose built
         * layer keeps each setting.
         */
        public Builder showControls(boolean show) {
            return this;
        }

        public Builder defaultHidden(boolean hidden) {
            return this;
        }

        public Builder layerPriority(int priority) {
            return this;
        }

        public Builder zIndex(int zIndex) {
            return this;
        }

        public SimpleLayerProvider build() {
            return new SimpleLayerProvider(label);
        }
    }
}
