/** Stand-in for LDLib2's ColorRectTexture: a flat ARGB fill; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

public class ColorRectTexture implements IGuiTexture {
    public final int color;

    public ColorRectTexture(int color) {
        this.color = color;
    }
}
