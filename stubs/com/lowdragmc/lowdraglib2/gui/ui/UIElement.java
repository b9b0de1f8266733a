/**
 * Stand-in for LDLib2's UIElement: a node of the UI tree keeping its children and its event
 * listeners by event type. Ids, layout and style calls are accepted and change nothing.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.style.BasicStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class UIElement {
    private final List<UIElement> children = new ArrayList<>();
    private final Map<String, List<UIEventListener>> listeners = new HashMap<>();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private final BasicStyle style = new BasicStyle();

    public UIElement layout(Consumer<LayoutStyle> change) {
        change.accept(layoutStyle);
        return this;
    }

    public UIElement style(Consumer<BasicStyle> change) {
        change.accept(style);
        return this;
    }

    public UIElement setId(String id) {
        return this;
    }

    public UIElement setOverflowVisible(boolean visible) {
        return this;
    }

    public UIElement addChild(UIElement child) {
        children.add(child);
        return this;
    }

    public UIElement addChildren(UIElement... elements) {
        for (UIElement child : elements) {
            addChild(child);
        }
        return this;
    }

    public List<UIElement> getChildren() {
        return children;
    }

    public UIElement addEventListener(String type, UIEventListener listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
        return this;
    }

    public void removeEventListener(String type, UIEventListener listener) {
        getBubbleListeners(type).remove(listener);
    }

    public List<UIEventListener> getBubbleListeners(String type) {
        return listeners.getOrDefault(type, new ArrayList<>());
    }

    /** Calls this element's listeners for the event type, as a mouse action on it would. */
    public void fire(String type) {
        UIEvent event = new UIEvent(type, this);
        for (UIEventListener listener : List.copyOf(getBubbleListeners(type))) {
            listener.onEvent(event);
        }
    }
}
