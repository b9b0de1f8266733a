/** Stand-in for LDLib2's Vertical: the constant names the mod passes to styles (nothing is drawn). */
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Vertical {
    CENTER
}
