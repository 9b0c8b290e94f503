package de.ixlavan.sophia.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import de.ixlavan.sophia.util.ImageFrameSettings;

/**
 * A view that shows an icon in a frame style.
 */
public interface StyledIconView {
    void setIcon(Bitmap image);

    void setIcon(Drawable drawable);

    Drawable getIconDrawable();

    /**
     * ImageFrameSettings.DEFAULT_SETTINGS means no frame.
     */
    void setIconStyle(ImageFrameSettings settings);
}
