/** Stand-in for LDLib2's LayoutStyle: accepts the yoga layout calls the mod makes; layout is not computed. */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaWrap;

/**
 * Every setter drops its argument and returns the same style, so no layout value set through it
 * can be read back; LDLib2's LayoutStyle keeps these values for the element's layout.
 */
public class LayoutStyle {
    public LayoutStyle flexGrow(float value) {
        return this;
    }

    public LayoutStyle flexShrink(float value) {
        return this;
    }

    public LayoutStyle flexBasis(float value) {
        return this;
    }

    public LayoutStyle minWidth(float value) {
        return this;
    }

    public LayoutStyle minHeight(float value) {
        return this;
    }

    public LayoutStyle maxWidth(float value) {
        return this;
    }

    public LayoutStyle maxWidthPercent(float value) {
        return this;
    }

    public LayoutStyle paddingAll(float value) {
        return this;
    }

    public LayoutStyle paddingHorizontal(float value) {
        return this;
    }

    public LayoutStyle paddingVertical(float value) {
        return this;
    }

    public LayoutStyle paddingLeft(float value) {
        return this;
    }

    public LayoutStyle paddingRight(float value) {
        return this;
    }

    public LayoutStyle gapAll(float value) {
        return this;
    }

    public LayoutStyle gapColumn(float value) {
        return this;
    }

    public LayoutStyle gapRow(float value) {
        return this;
    }

    public LayoutStyle width(float value) {
        return this;
    }

    public LayoutStyle height(float value) {
        return this;
    }

    public LayoutStyle widthPercent(float value) {
        return this;
    }

    public LayoutStyle heightPercent(float value) {
        return this;
    }

    public LayoutStyle widthAuto() {
        return this;
    }

    public LayoutStyle flexDirection(YogaFlexDirection direction) {
        return this;
    }

    public LayoutStyle alignItems(YogaAlign align) {
        return this;
    }

    public LayoutStyle justifyContent(YogaJustify justify) {
        return this;
    }

    public LayoutStyle overflow(YogaOverflow overflow) {
        return this;
    }

    public LayoutStyle wrap(YogaWrap wrap) {
        return this;
    }
}
