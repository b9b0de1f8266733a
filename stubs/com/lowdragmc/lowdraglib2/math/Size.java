/** Stand-in for LDLib2's Size: an integer width and height. */
package com.lowdragmc.lowdraglib2.math;

public final class Size {
    public final int width;
    public final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size of(int width, int height) {
        return new Size(width, height);
    }
}
