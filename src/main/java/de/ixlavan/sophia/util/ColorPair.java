package de.ixlavan.sophia.util;

/**
 * Two text colours: the first for titles, the second for details.
 */
public final class ColorPair {
    /**
     * Opaque ARGB: white titles over light grey details.
     */
    public static final ColorPair DEFAULT_TEXT_COLORS = new ColorPair(0xFFFFFFFF, 0xFFAAAAAA);
    /**
     * Both greys are darker, so disabled rows recede.
     */
    public static final ColorPair DEFAULT_DISABLED_TEXT_COLORS = new ColorPair(0xFF666666, 0xFF555555);

    public final int first;
    public final int second;

    public ColorPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
