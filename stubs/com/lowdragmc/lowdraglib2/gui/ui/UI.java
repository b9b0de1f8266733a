/** Stand-in for LDLib2's UI: the root element of a UI tree. */
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.math.Size;

import java.util.function.Function;

public class UI {
    public final UIElement rootElement;

    private UI(UIElement rootElement) {
        this.rootElement = rootElement;
    }

    /** The screen-size callback sizes the root in the game; here nothing is laid out. */
    public static UI of(UIElement rootElement, Function<Size, Size> sizeForScreen) {
        return new UI(rootElement);
    }
}
