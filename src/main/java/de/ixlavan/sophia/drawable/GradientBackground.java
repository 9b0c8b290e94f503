/*
 * Builds a state-list background with three states, disabled, pressed and default, each a
 * top-to-bottom linear gradient. When borders are used, each state also gets a one-pixel line at
 * its top and bottom edge. Styles can be swapped through the setters, but init reads them only
 * once, so setter calls made after init change nothing. GradientStyle.mutate derives a new style
 * from a comma-separated colour list.
 */
package de.ixlavan.sophia.drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class GradientBackground extends StateListDrawable {
    public static final GradientStyle DEFAULT_STYLE = new GradientStyle(0xFF393939, 0xFF0B0B0B, 0xFF525252, 0xFF000000);
    public static final GradientStyle PRESSED_STYLE = new GradientStyle(0xFF007EFE, 0xFF053A93, 0xFF40ACFF, 0xFF002360);
    public static final GradientStyle DISABLED_STYLE = new GradientStyle(0xFF525252, 0xFF242424, 0xFF525252, 0xFF000000);
    /**
     * Guards init so repeated calls do not add duplicate state entries.
     */
    private boolean inited = false;
    private GradientStyle defaultStyle = DEFAULT_STYLE;
    private GradientStyle pressedStyle = PRESSED_STYLE;
    private GradientStyle disabledStyle = DISABLED_STYLE;

    public void setDefaultStateStyle(GradientStyle style) {
        defaultStyle = style;
    }

    public void setPressedStateStyle(GradientStyle style) {
        pressedStyle = style;
    }

    public void setDisabledStateStyle(GradientStyle style) {
        disabledStyle = style;
    }

    public void init() {
        if (inited) return;
        inited = true;
        GradientDrawable disabled = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{disabledStyle.topColor, disabledStyle.bottomColor});
        disabled.setShape(GradientDrawable.RECTANGLE);
        disabled.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{pressedStyle.topColor, pressedStyle.bottomColor});
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable defaultState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{defaultStyle.topColor, defaultStyle.bottomColor});
        defaultState.setShape(GradientDrawable.RECTANGLE);
        defaultState.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // If any one style has borders, all three states get a border layer. A style whose border
        // colour is 0 then draws a fully transparent line.
        if (!defaultStyle.hasBorders() && !pressedStyle.hasBorders() && !disabledStyle.hasBorders()) {
            // StateListDrawable picks the first entry that matches, so disabled beats pressed. The
            // empty set matches every state and must come last. A negative attribute matches when
            // the view is not enabled.
            addState(new int[]{-android.R.attr.state_enabled}, disabled);
            addState(new int[]{android.R.attr.state_pressed}, pressed);
            addState(new int[]{}, defaultState);
        } else {
            HorizontalBorderDrawable defaultBorder = new HorizontalBorderDrawable(defaultStyle.topBorderColor, defaultStyle.bottomBorderColor);
            HorizontalBorderDrawable pressedBorder = new HorizontalBorderDrawable(pressedStyle.topBorderColor, pressedStyle.bottomBorderColor);
            HorizontalBorderDrawable disabledBorder = new HorizontalBorderDrawable(disabledStyle.topBorderColor, disabledStyle.bottomBorderColor);
            addState(new int[]{-android.R.attr.state_enabled}, new LayerDrawable(new Drawable[]{disabled, disabledBorder}));
            addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(new Drawable[]{pressed, pressedBorder}));
            addState(new int[]{}, new LayerDrawable(new Drawable[]{defaultState, defaultBorder}));
        }
    }

    public static class GradientStyle {
        /**
         * 0 is also fully transparent ARGB, so a zero border colour is treated as no border.
         */
        public static final int BORDER_NONE = 0;
        private final int topColor, bottomColor;

        private final int topBorderColor;
        private final int bottomBorderColor;

        public GradientStyle(int top, int bottom, int bTop, int bBottom) {
            topColor = top;
            bottomColor = bottom;
            topBorderColor = bTop;
            bottomBorderColor = bBottom;
        }

        public boolean hasBorders() {
            // Both colours must be non-zero; a style with only one border colour counts as having
            // none.
            return topBorderColor != BORDER_NONE && bottomBorderColor != BORDER_NONE;
        }

        @Override
        public String toString() {
            return "[ GradientStyle: #" + Integer.toHexString(topColor) + ", #" + Integer.toHexString(bottomColor) +
                    ", #" + Integer.toHexString(topBorderColor) + ", #" + Integer.toHexString(bottomBorderColor) + " ]";
        }

        /**
         * Replaces colours in the order top, bottom, top border, bottom border. Missing entries
         * keep this style's values, and entries past the fourth are ignored. For example,
         * "#FF0000, #00FF00" changes only the two gradient colours. Color.parseColor throws
         * IllegalArgumentException on an unknown colour string.
         */
        public GradientStyle mutate(String targetStyle) {
            String[] targetColors = targetStyle.split(",");
            int nextIndex = 0;
            int top = nextIndex < targetColors.length ? Color.parseColor(targetColors[nextIndex++].trim()) : topColor;
            int bottom = nextIndex < targetColors.length ? Color.parseColor(targetColors[nextIndex++].trim()) : bottomColor;
            int tB = nextIndex < targetColors.length ? Color.parseColor(targetColors[nextIndex++].trim()) : topBorderColor;
            int bB = nextIndex < targetColors.length ? Color.parseColor(targetColors[nextIndex].trim()) : bottomBorderColor;
            return new GradientStyle(top, bottom, tB, bB);
        }
    }
}
