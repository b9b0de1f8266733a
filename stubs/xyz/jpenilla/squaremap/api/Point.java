/** Stand-in for Squaremap's Point: x and z on the map. */
package xyz.jpenilla.squaremap.api;

public record Point(double x, double z) {
    public static Point of(double x, double z) {
        return new Point(x, z);
    }
}
