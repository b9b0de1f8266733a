/** Stand-in for LDLib2's text style: accepts colour, size, wrap and alignment; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

/**
 * Each setter drops its argument; LDLib2's text style keeps these settings.
 */
public class TextStyle {
    public TextStyle textColor(int color) {
        return this;
    }

    public TextStyle fontSize(float size) {
        return this;
    }

    public TextStyle adaptiveWidth(boolean adaptive) {
        return this;
    }

    public TextStyle adaptiveHeight(boolean adaptive) {
        return this;
    }

    public TextStyle textWrap(TextWrap wrap) {
        return this;
    }

    public TextStyle textAlignHorizontal(Horizontal align) {
        return this;
    }

    public TextStyle textAlignVertical(Vertical align) {
        return this;
    }
}
