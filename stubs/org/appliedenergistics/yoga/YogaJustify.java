/** Stand-in for yoga's YogaJustify: the layout constant names LDLib2 layouts take (layout is not computed). */
package org.appliedenergistics.yoga;

public enum YogaJustify {
    SPACE_BETWEEN
}
