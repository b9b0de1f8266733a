/** Stand-in for LDLib2's UIEventListener: a handler for one UI event. */
package com.lowdragmc.lowdraglib2.gui.ui.event;

@FunctionalInterface
public interface UIEventListener {
    void onEvent(UIEvent event);
}
