/** Stand-in for LDLib2's ColorRectTexture: a flat ARGB fill; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

public class ColorRectTexture implements IGuiTexture {
    public ColorRectTexture(int color) {}
}
