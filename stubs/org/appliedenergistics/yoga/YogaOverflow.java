/** Stand-in for yoga's YogaOverflow: the layout constant names LDLib2 layouts take (layout is not computed). */
package org.appliedenergistics.yoga;

public enum YogaOverflow {
    HIDDEN
}
