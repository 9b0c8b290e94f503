/*
 * Draws a wrapped drawable and, when the frame settings give a positive border width, a solid
 * border ring on top of it, with rounded corners if a corner radius is set. Bounds, alpha and
 * colour filter are passed on to both the content and the border paint. Opacity is reported as
 * translucent whenever the border colour is not fully opaque.
 */
package de.ixlavan.sophia.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import de.ixlavan.sophia.util.ImageFrameSettings;

public class BorderDrawable extends Drawable {
    private final Drawable content;
    private RectShape borderShape;
    private Paint borderPaint;

    public BorderDrawable(Drawable content, ImageFrameSettings settings) {
        this.content = content;
        // With a zero or negative width, borderShape and borderPaint stay null and every method
        // falls back to the content alone.
        if (settings.borderWidth > 0) {
            if (settings.cornerRadius > 0.F) {
                float radius = settings.cornerRadius;
                float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                // The inset RectF makes the shape an outer rectangle minus an inner one inset by
                // borderWidth on each side. For example, width 4 and radius 8 gives outer corners
                // of radius 8 around a hole 4px in, whose corners also use radius 8.
                borderShape = new RoundRectShape(radii,
                        new RectF(settings.borderWidth, settings.borderWidth, settings.borderWidth, settings.borderWidth), radii);
            } else borderShape = new RoundRectShape(null,
                        new RectF(settings.borderWidth, settings.borderWidth, settings.borderWidth, settings.borderWidth), null);
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(settings.borderColor);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        content.setBounds(bounds);
        if (borderShape != null) {
            // A shape only knows the size it was last resized to, so it must follow every bounds
            // change to frame the content.
            borderShape.resize(bounds.width(), bounds.height());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        content.draw(canvas);
        if (borderShape != null) borderShape.draw(canvas, borderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
        if (borderPaint != null) borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        content.setColorFilter(cf);
        if (borderPaint != null) borderPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        if (borderPaint == null) return content.getOpacity();
        final int ALPHA_MASK = 0xFF;
        // The top byte is the colour's alpha. For example, 0x80FF0000 gives 0x80, so the result is
        // TRANSLUCENT, while 0xFFFF0000 defers to the content's opacity.
        return ((borderPaint.getColor() >> 24) & ALPHA_MASK) != ALPHA_MASK ? PixelFormat.TRANSLUCENT : content.getOpacity();
    }
}
