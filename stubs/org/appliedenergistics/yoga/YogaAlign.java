/** Stand-in for yoga's YogaAlign: the layout constant names LDLib2 layouts take (layout is not computed). */
package org.appliedenergistics.yoga;

public enum YogaAlign {
    CENTER, STRETCH
}
