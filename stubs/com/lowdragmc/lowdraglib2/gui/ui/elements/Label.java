/** Stand-in for LDLib2's Label: an element showing a line of text. */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;

import java.util.function.Consumer;

public class Label extends UIElement {
    private final TextStyle textStyle = new TextStyle();
    private String text = "";

    public Label setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public Label textStyle(Consumer<TextStyle> change) {
        change.accept(textStyle);
        return this;
    }
}
