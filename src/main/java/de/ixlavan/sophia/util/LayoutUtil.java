/*
 * Converts density-independent sizes to physical pixels using the display metrics of a view's or
 * resources' screen; the result is truncated, not rounded.
 */
package de.ixlavan.sophia.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    public static int toPixel(final int dip, final View view) {
        return toPixel(dip, view.getResources());
    }

    public static int toPixel(final int dip, final Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }
}
