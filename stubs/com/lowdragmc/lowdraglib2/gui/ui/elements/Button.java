/** Stand-in for LDLib2's Button: a text label child plus click listeners ("mouseClick"). */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.style.ButtonStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;

import java.util.function.Consumer;

public class Button extends UIElement {
    public final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();

    public Button() {
        addChild(text);
    }

    public Button setText(String text) {
        this.text.setText(text);
        return this;
    }

    public Button setOnClick(UIEventListener onClick) {
        addEventListener("mouseClick", onClick);
        return this;
    }

    public Button buttonStyle(Consumer<ButtonStyle> change) {
        change.accept(buttonStyle);
        return this;
    }

    public Button textStyle(Consumer<TextStyle> change) {
        text.textStyle(change);
        return this;
    }
}
