/** Stand-in for LDLib2's element style: accepts background and overlay textures; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public class BasicStyle {
    public BasicStyle background(IGuiTexture texture) {
        return this;
    }

    public BasicStyle overlay(IGuiTexture texture) {
        return this;
    }
}
