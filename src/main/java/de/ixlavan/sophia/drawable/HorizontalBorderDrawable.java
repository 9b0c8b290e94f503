/*
 * Draws one horizontal line along the top edge of its bounds and another along the bottom edge,
 * each in its own colour, leaving the area between them untouched. Alpha and colour filter apply
 * to both paints. A constant state lets containers such as LayerDrawable create copies with the
 * same two colours.
 */
package de.ixlavan.sophia.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HorizontalBorderDrawable extends Drawable {
    private final Paint topColor, bottomColor;
    /**
     * Reused on every draw to avoid allocating in the drawing path.
     */
    private final Rect bounds;
    private ConstantState constantState;

    public HorizontalBorderDrawable(int top, int bottom) {
        topColor = new Paint();
        topColor.setColor(top);
        bottomColor = new Paint();
        bottomColor.setColor(bottom);
        bounds = new Rect();
    }

    @Override
    public void draw(Canvas canvas) {
        copyBounds(bounds);
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, topColor);
        // Rect.bottom is exclusive, so the line goes on the last row inside the bounds. The
        // default zero stroke width draws a one-pixel hairline.
        canvas.drawLine(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom - 1, bottomColor);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        topColor.setAlpha(alpha);
        bottomColor.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        topColor.setColorFilter(cf);
        bottomColor.setColorFilter(cf);
    }

    @Override
    public ConstantState getConstantState() {
        // The state is built once, from the paint colours at the first call. These include any
        // alpha set by then, but not a colour filter; later changes are not reflected.
        if (constantState == null)
            constantState = new HorizontalBorderDrawableConstantState(topColor.getColor(), bottomColor.getColor());
        return constantState;
    }

    private class HorizontalBorderDrawableConstantState extends ConstantState {
        private final int topColor, bottomColor;

        public HorizontalBorderDrawableConstantState(int topColor, int bottomColor) {
            this.topColor = topColor;
            this.bottomColor = bottomColor;
        }

        @Override
        public Drawable newDrawable() {
            return new HorizontalBorderDrawable(topColor, bottomColor);
        }

        @Override
        public int getChangingConfigurations() {
            // 0: no configuration change requires this state to be rebuilt.
            return 0;
        }
    }
}
