/** Stand-in for LDLib2's IGuiTexture: a texture handed to styles; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.texture;

public interface IGuiTexture {
    IGuiTexture EMPTY = new IGuiTexture() {
    };
}
