/** Stand-in for Squaremap's Icon marker: an image drawn at a point. */
package xyz.jpenilla.squaremap.api.marker;

import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.Point;

public final class Icon extends Marker {
    private final Point point;
    private final Key image;
    private final int size;

    Icon(Point point, Key image, int size) {
        this.point = point;
        this.image = image;
        this.size = size;
    }

    @Override
    public String toString() {
        return "icon " + image.getKey() + " " + size + "px at (" + point.x() + ", " + point.z() + ") tooltip \"" + options.hoverTooltip + "\"";
    }
}
