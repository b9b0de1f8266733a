/** Stand-in for LDLib2's button style: accepts the state textures; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public class ButtonStyle {
    public ButtonStyle baseTexture(IGuiTexture texture) {
        return this;
    }

    public ButtonStyle hoverTexture(IGuiTexture texture) {
        return this;
    }

    public ButtonStyle pressedTexture(IGuiTexture texture) {
        return this;
    }
}
