/** Stand-in for LDLib2's ColorBorderTexture: an ARGB outline of a given width; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

public class ColorBorderTexture implements IGuiTexture {
    public ColorBorderTexture(int border, int color) {}
}
