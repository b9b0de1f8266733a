/** Stand-in for LDLib2's ColorBorderTexture: an ARGB outline of a given width; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

public class ColorBorderTexture implements IGuiTexture {
    public final int border;
    public final int color;

    public ColorBorderTexture(int border, int color) {
        this.border = border;
        this.color = color;
    }
}
