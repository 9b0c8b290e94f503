/*
 * Shows another drawable clipped to a rounded rectangle that fills its bounds. Each non-empty
 * bounds change rasterises a bitmap cache: it paints a rounded mask, then draws the content
 * through SRC_IN, placed by the Config's fit mode. draw only copies that cache, so alpha and
 * colour filter are applied at that step. Changes to the content after a rebuild stay invisible
 * until the bounds change again.
 */
package de.ixlavan.sophia.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RoundedCornerDrawable extends Drawable {
    private final Paint paint;
    private final Xfermode xferMode;
    private final Drawable drawable;
    private final Rect bounds;
    private final Matrix matrix;
    private final Config config;
    /**
     * Null until the bounds are first non-empty; recycled and replaced on each rebuild.
     */
    private Bitmap drawingCache;

    public RoundedCornerDrawable(Drawable original, Config config) {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.config = config;
        drawable = original;
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bounds = new Rect();
        matrix = new Matrix();
        paint.setColor(0xFF000000);
    }

    public RoundedCornerDrawable(Bitmap original, Config config, Resources res) {
        this(new BitmapDrawable(res, original), config);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        copyBounds(this.bounds);
        rebuildDrawingCache();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn before the first bounds change with a non-empty size.
        if (drawingCache != null) {
            canvas.drawBitmap(drawingCache, null, bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void rebuildDrawingCache() {
        int width = bounds.width();
        int height = bounds.height();
        // Bitmap.createBitmap rejects zero sizes, so empty bounds keep the previous cache.
        if (width <= 0 || height <= 0) return;
        if (drawingCache != null) {
            drawingCache.recycle();
            drawingCache = null;
        }
        drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(drawingCache);
        // The cache gets its own paint, so alpha and colour filter apply once, when it is drawn.
        Paint cachePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The default paint is opaque black, so this paints the mask that SRC_IN later fills.
        cacheCanvas.drawRoundRect(new RectF(0, 0, width, height), config.cornerRadius, config.cornerRadius, cachePaint);
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size leaves the cache as a plain black rounded rectangle.
        if (dWidth <= 0 || dHeight <= 0) return;

        Bitmap content;
        if (drawable instanceof BitmapDrawable) {
            content = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap's own pixel size is used rather than the intrinsic size, which
            // BitmapDrawable scales for screen density.
            dWidth = content.getWidth();
            dHeight = content.getHeight();
            computeMatrix(dWidth, dHeight);
        } else {
            // Other drawables are rasterised at their intrinsic size into a temporary bitmap. This
            // overwrites the wrapped drawable's bounds.
            content = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
            Canvas contentCanvas = new Canvas(content);
            drawable.setBounds(0, 0, dWidth, dHeight);
            drawable.draw(contentCanvas);
            computeMatrix(dWidth, dHeight);
        }
        // SRC_IN keeps the content only where the rounded rect was painted
        cachePaint.setXfermode(xferMode);
        cacheCanvas.drawBitmap(content, matrix, cachePaint);
        // Only the temporary bitmap is recycled; the BitmapDrawable's bitmap belongs to that
        // drawable.
        if (!(drawable instanceof BitmapDrawable)) {
            content.recycle();
        }
    }

    /**
     * Sets the matrix that maps content pixels into cache coordinates, which are the bounds moved
     * to 0,0.
     */
    private void computeMatrix(int contentWidth, int contentHeight) {
        int width = bounds.width();
        int height = bounds.height();
        float scaleTo;
        float smallSide;
        float largeSide;
        switch (config.fitMode) {
            case NONE:
                matrix.reset();
                // NONE centres the content without scaling. For example, 100x50 bounds and 60x60
                // content give a translation of (20, -5), and the mask trims the overflow.
                float translX = (width - contentWidth) / 2.F;
                float translY = (height - contentHeight) / 2.F;
                matrix.setTranslate(translX, translY);
                break;
            case FIT_WIDTH:
                matrix.reset();
                // FIT_WIDTH scales so the width fills and anchors at the top-left. For example,
                // 200-wide bounds and 100x300 content give scale 2, and everything below
                // 600/height is cut off.
                scaleTo = (float) width / contentWidth;
                smallSide = contentWidth * scaleTo;
                largeSide = contentHeight * scaleTo;
                matrix.setScale(scaleTo, scaleTo);
                break;
            case CROP_TO_FIT:
                matrix.reset();
                float scale;
                // The scale is chosen by the content's shape alone: square content uses the larger
                // bounds side, portrait content uses the width, and landscape content uses the
                // height. The result is then centred. For example, 100x200 bounds and 100x50
                // content give scale 4, so the content becomes 400x200 with a translation of
                // (-150, 0).
                if (contentWidth == contentHeight) scale = (float) Math.max(width, height) / contentWidth;
                else if (contentHeight > contentWidth) scale = (float) width / contentWidth;
                else scale = (float) height / contentHeight;
                float scaledWidth = contentWidth * scale;
                float scaledHeight = contentHeight * scale;
                float translY2 = ((float) height - scaledHeight) / 2.F;
                float translX2 = ((float) width - scaledWidth) / 2.F;
                matrix.setScale(scale, scale);
                matrix.postTranslate(translX2, translY2);
                break;
        }
    }

    public enum FitMode {
        NONE,
        CROP_TO_FIT,
        FIT_WIDTH
    }

    public static class Config {
        public final FitMode fitMode;
        /**
         * In pixels, used as both the x and y corner radius of the mask.
         */
        public final float cornerRadius;

        public Config(FitMode fitMode, float cornerRadius) {
            this.fitMode = fitMode;
            this.cornerRadius = cornerRadius;
        }
    }
}
