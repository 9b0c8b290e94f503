package de.ixlavan.sophia.widget;

/**
 * Height of a list row in dp.
 */
public enum ListItemSize {
    MINI(44),
    NORMAL(60),
    LARGE(80),
    JUMBO(100);

    /**
     * In dp, so the pixel height scales with density: NORMAL is 60 dp, which is 120 px at density
     * 2.
     */
    public final int cellHeight;

    ListItemSize(int cellHeight) {
        this.cellHeight = cellHeight;
    }
}
