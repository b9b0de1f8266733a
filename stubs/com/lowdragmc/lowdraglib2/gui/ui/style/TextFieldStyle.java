/** Stand-in for LDLib2's text field style: keeps the placeholder shown in an empty field; colour and size change nothing. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import net.minecraft.network.chat.Component;

public class TextFieldStyle {
    public Component placeholder;

    public TextFieldStyle textColor(int color) {
        return this;
    }

    public TextFieldStyle fontSize(float size) {
        return this;
    }

    public TextFieldStyle placeholder(Component placeholder) {
        this.placeholder = placeholder;
        return this;
    }
}
