/** Stand-in for LDLib2's UIEvent: the event type and the element it was fired on. */
package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class UIEvent {
    public UIEvent(String type, UIElement target) {}
}
