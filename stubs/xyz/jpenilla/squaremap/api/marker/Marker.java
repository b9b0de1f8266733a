/** Stand-in for Squaremap's Marker: a map marker with options (tooltips). */
package xyz.jpenilla.squaremap.api.marker;

import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.Point;

public abstract class Marker {
    protected MarkerOptions options = MarkerOptions.builder().build();

    public static Icon icon(Point point, Key image, int size) {
        return new Icon(point, image, size);
    }

    public Marker markerOptions(MarkerOptions options) {
        this.options = options;
        return this;
    }
}
