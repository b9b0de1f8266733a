/** Stand-in for LDLib2's TextWrap: the constant names the mod passes to styles (nothing is drawn). */
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum TextWrap {
    WRAP, HOVER_ROLL
}
