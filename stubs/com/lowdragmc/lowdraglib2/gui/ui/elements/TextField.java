/** Stand-in for LDLib2's TextField: editable text whose responder hears each change made as input. */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextFieldStyle;

import java.util.function.Consumer;

public class TextField extends UIElement {
    public final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private String text = "";
    private Consumer<String> responder;
    /** Set by setNumbersOnlyDouble: typed input must be a number in this range. */
    public Double minValue;
    public Double maxValue;

    public TextField setText(String text) {
        return setText(text, true);
    }

    public TextField setText(String text, boolean notify) {
        this.text = text;
        if (notify && responder != null) {
            responder.accept(text);
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public TextField setTextResponder(Consumer<String> responder) {
        this.responder = responder;
        return this;
    }

    public TextField setNumbersOnlyDouble(double min, double max) {
        this.minValue = min;
        this.maxValue = max;
        return this;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> change) {
        change.accept(textFieldStyle);
        return this;
    }
}
