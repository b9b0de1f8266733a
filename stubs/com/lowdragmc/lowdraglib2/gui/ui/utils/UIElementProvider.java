/** Stand-in for LDLib2's UIElementProvider: builds the element that shows a value. */
package com.lowdragmc.lowdraglib2.gui.ui.utils;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface UIElementProvider<T> {
    UIElement createUI(T value);

    static <T> UIElementProvider<T> text(Function<T, Component> text) {
        return value -> new Label().setText(text.apply(value).getString());
    }
}
