/** Stand-in for LDLib2's scroller style: accepts scroll mode, bar display and wheel step; nothing is drawn. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

/**
 * Each setter drops its argument; LDLib2's scroller style keeps these settings.
 */
public class ScrollerStyle {
    public ScrollerStyle mode(ScrollerMode mode) {
        return this;
    }

    public ScrollerStyle adaptiveWidth(boolean adaptive) {
        return this;
    }

    public ScrollerStyle adaptiveHeight(boolean adaptive) {
        return this;
    }

    public ScrollerStyle verticalScrollDisplay(ScrollDisplay display) {
        return this;
    }

    public ScrollerStyle horizontalScrollDisplay(ScrollDisplay display) {
        return this;
    }

    public ScrollerStyle minScrollPixel(float pixels) {
        return this;
    }

    public ScrollerStyle maxScrollPixel(float pixels) {
        return this;
    }
}
