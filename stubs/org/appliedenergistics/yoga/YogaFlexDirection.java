/** Stand-in for yoga's YogaFlexDirection: the layout constant names LDLib2 layouts take (layout is not computed). */
package org.appliedenergistics.yoga;

public enum YogaFlexDirection {
    ROW, COLUMN
}
