/*
 * Clips its children to a rectangle with rounded top corners and a square bottom, then paints a
 * nine-patch shadow and a grey border over them. On each size change updateBounds rebuilds an
 * alpha mask sized to the padded area and positions the border and shadow. dispatchDraw draws the
 * children first, then trims them with the mask through DST_IN, then adds the shadow and border.
 * Nothing is decorated until a size with positive inner width and height has arrived.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.ixlavan.sophia.R;

/**
 * A minimal round corner frame layout with a border and a shadow overlay.
 */
public class DecoratedFrame extends FrameLayout {
    private static final int BORDER_WIDTH = 2;
    private static final int BORDER_COLOR = 0xFF474747;
    /**
     * Used for both the border's top corners and the mask's corners, so the two outlines meet.
     */
    private static final float CORNER_RADIUS = 17f;

    private Paint maskPaint;
    private ShapeDrawable borderShape;
    private Bitmap mask;
    private NinePatchDrawable overlay;

    public DecoratedFrame(Context context) {
        super(context);
        init();
    }

    public DecoratedFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecoratedFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initBorder();

        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        // DST_IN keeps already drawn pixels only where the mask is opaque, so the white rounded
        // shape acts as a clip.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap shadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.list_shadow);
        NinePatch patch = new NinePatch(shadowImage, shadowImage.getNinePatchChunk(), null);

        overlay = new NinePatchDrawable(getResources(), patch);
    }

    private void initBorder() {
        // RoundRectShape takes x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left; the first four entries round the top corners, the last four keep the bottom
        // square.
        float[] outerRadii = new float[8];
        for (int i = 0; i < 4; i++) {
            outerRadii[i] = CORNER_RADIUS;
        }
        for (int i = 4; i < outerRadii.length; i++) {
            outerRadii[i] = 0;
        }

        float[] innerRadii = outerRadii;
        // The border is BORDER_WIDTH px thick on the left, top and right, with no bottom edge; the
        // inner outline reuses the same radii.
        RectF insets = new RectF(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, 0);
        RoundRectShape rr = new RoundRectShape(outerRadii, insets, innerRadii);

        borderShape = new ShapeDrawable(rr);
        Paint paint = borderShape.getPaint();
        paint.setColor(BORDER_COLOR);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Without a mask, children are drawn undecorated. The order matters: the mask trims the
        // children first, and the shadow and border then land on top unclipped.
        if (mask != null) {

            // draw the mask
            canvas.drawBitmap(mask, getPaddingLeft(), getPaddingTop(), maskPaint);

            // draw the shadow
            overlay.draw(canvas);

            // draw the border
            borderShape.draw(canvas);
        }
    }

    private void initMask(int width, int height) {
        // Recycling frees the old bitmap's pixels before a bitmap of the new size is allocated.
        if (mask != null) {
            mask.recycle();
            mask = null;
        }

        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();

        // The bitmap covers only the area inside the padding; createBitmap throws on zero or
        // negative sizes, which updateBounds rules out.
        mask = Bitmap.createBitmap(width - left - right, height - top - bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.setBitmap(mask);

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0xFFFFFFFF);

        // The mask bitmap starts at the left padding, so both side paddings come off its width.
        width -= left + right;
        // The bottom edge reaches CORNER_RADIUS past the bitmap so the lower rounded corners are
        // cut off. Example: width 200, height 100 and padding 10 on every side give a 180 by 80
        // bitmap and a rect from (2,2) to (178,107); only the top corners clip.
        RectF rect = new RectF(BORDER_WIDTH, BORDER_WIDTH, width - BORDER_WIDTH, height - bottom + CORNER_RADIUS);
        float corner = CORNER_RADIUS;

        canvas.drawRoundRect(rect, corner, corner, maskPaint);
    }

    private void updateBounds(int width, int height) {
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();

        int maskWidth = width - left - right;
        int maskHeight = height - top - bottom;

        if (maskWidth > 0 && maskHeight > 0) {
            initMask(width, height);
            borderShape.setBounds(new Rect(left, top, width - right, height - bottom));
            // The shadow sits inside the border on the left, top and right and runs down to the
            // full view height, past the bottom padding.
            overlay.setBounds(left + BORDER_WIDTH, top + BORDER_WIDTH, width - right - BORDER_WIDTH, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        updateBounds(w, h);
    }
}
