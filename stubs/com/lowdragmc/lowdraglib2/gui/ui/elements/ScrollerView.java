/**
 * Stand-in for LDLib2's ScrollerView: a view port holding the view container whose children
 * scroll, plus the vertical scroll bar's offset.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.ScrollerStyle;

import java.util.function.Consumer;

public class ScrollerView extends UIElement {
    public final UIElement viewPort = new UIElement();
    public final UIElement viewContainer = new UIElement();
    public final Scroller verticalScroller = new Scroller();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();

    public ScrollerView() {
        viewPort.addChild(viewContainer);
        addChildren(viewPort, verticalScroller);
    }

    public ScrollerView viewPort(Consumer<UIElement> change) {
        change.accept(viewPort);
        return this;
    }

    public ScrollerView viewContainer(Consumer<UIElement> change) {
        change.accept(viewContainer);
        return this;
    }

    public ScrollerView scrollerStyle(Consumer<ScrollerStyle> change) {
        change.accept(scrollerStyle);
        return this;
    }

    public ScrollerView addScrollViewChild(UIElement child) {
        viewContainer.addChild(child);
        return this;
    }

    public ScrollerView clearAllScrollViewChildren() {
        viewContainer.getChildren().clear();
        return this;
    }
}
