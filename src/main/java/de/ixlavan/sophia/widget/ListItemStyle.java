/*
 * Describes each row style with two flags: classic or not, and reversed or not.
 */
package de.ixlavan.sophia.widget;

/**
 * Style of a list row.
 */
public enum ListItemStyle {
    CLASSIC(true, false),
    CLASSIC_REVERSE(true, true),
    MODERN(false, false),
    MODERN_REVERSE(false, true),
    /**
     * SEGMENTED_BUTTON has the same flags as MODERN, so code that must tell the two apart has to
     * compare the constant itself.
     */
    SEGMENTED_BUTTON(false, false);

    public final boolean isClassic;
    public final boolean isReverse;

    ListItemStyle(boolean isClassic, boolean isReverse) {
        this.isClassic = isClassic;
        this.isReverse = isReverse;
    }
}
