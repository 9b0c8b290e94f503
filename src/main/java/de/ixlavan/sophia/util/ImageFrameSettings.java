package de.ixlavan.sophia.util;

/**
 * Frame of a list icon: border width in pixels, border colour and corner radius.
 */
public final class ImageFrameSettings {
    /** No frame. */
    public static final ImageFrameSettings DEFAULT_SETTINGS = new ImageFrameSettings(0, 0xFF000000, 0f);

    /**
     * In pixels. With width 4 on a 40 px icon, pixel column 1 takes the border colour and the
     * centre stays the icon.
     */
    public final int borderWidth;
    /**
     * ARGB with alpha in the top byte.
     */
    public final int borderColor;
    public final float cornerRadius;

    public ImageFrameSettings(int borderWidth, int borderColor, float cornerRadius) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.cornerRadius = cornerRadius;
    }
}
