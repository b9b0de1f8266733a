/** Stand-in for LDLib2's Slider: a value kept within a range, with a change listener. */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class Slider extends UIElement {
    public final UIElement trackContainer = new UIElement();
    private float min = 0;
    private float max = 1;
    private float value;
    private Consumer<Float> onValueChanged;

    public Slider() {
        addChild(trackContainer);
    }

    public Slider setRange(float min, float max) {
        this.min = min;
        this.max = max;
        return setValue(value, false);
    }

    public Slider setValue(float value, boolean notify) {
        this.value = Math.max(min, Math.min(max, value));
        if (notify && onValueChanged != null) {
            onValueChanged.accept(this.value);
        }
        return this;
    }

    public float getValue() {
        return value;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public Slider setOnValueChanged(Consumer<Float> listener) {
        this.onValueChanged = listener;
        return this;
    }

    /** The left-to-right slider. */
    public static class Horizontal extends Slider {
    }
}
