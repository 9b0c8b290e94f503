/*
 * Draws a small battery icon whose inner bar and a percentage label below it follow the level
 * passed to updateBatteryDisplay. init builds the label centred at the bottom, decodes the frame
 * bitmap and prepares a bar rectangle from scaled offsets. onDraw then draws the frame centred
 * horizontally and fills the bar to a width proportional to the level, green from 25 percent
 * upward and red below.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.util.LayoutUtil;

public class BatteryView extends RelativeLayout {

    /**
     * The sizes and offsets below go through LayoutUtil.toPixel before use, except TEXT_SIZE,
     * which is applied in dip units, and the colours.
     */
    private static final int MIN_WIDTH = 50;
    private static final int MIN_HEIGHT = 30;
    private static final int TEXT_SIZE = 10;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int RECT_OFFSET_X = 3;
    private static final int RECT_OFFSET_Y = 3;
    private static final int RECT_WIDTH = 14;
    private static final int RECT_HEIGHT = 5;
    private static final int COLOR_RED = 0xFFFF0000;
    private static final int COLOR_GREEN = 0xFF00FF00;

    private TextView percentDisplay;
    private int batteryPercent = 100;
    private Bitmap batteryFrame;
    private int rectOffsetX;
    private int rectOffsetY;
    private int rectWidth;
    private int rectHeight;
    private Rect batteryRect;
    private Paint paint;
    private boolean rectInited;

    public BatteryView(Context context) {
        super(context);
        init(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // A ViewGroup skips onDraw unless this flag is cleared; children such as the label are
        // drawn after onDraw, so they sit on top of the battery.
        setWillNotDraw(false);
        rectOffsetX = LayoutUtil.toPixel(RECT_OFFSET_X, this);
        rectOffsetY = LayoutUtil.toPixel(RECT_OFFSET_Y, this);
        rectWidth = LayoutUtil.toPixel(RECT_WIDTH, this);
        rectHeight = LayoutUtil.toPixel(RECT_HEIGHT, this);
        setMinimumWidth(LayoutUtil.toPixel(MIN_WIDTH, this));
        setMinimumHeight(LayoutUtil.toPixel(MIN_HEIGHT, this));

        percentDisplay = new TextView(context);
        percentDisplay.setText("100%");
        percentDisplay.setSingleLine();
        percentDisplay.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
        percentDisplay.setTextColor(TEXT_COLOR);
        percentDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        percentDisplay.setPadding(0, 0, 0, LayoutUtil.toPixel(1, this));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(percentDisplay, layoutParams);

        batteryFrame = BitmapFactory.decodeResource(getResources(), R.drawable.battery);
        // These bounds are provisional; the horizontal position is set on the first draw, once the
        // view width is known.
        batteryRect = new Rect(rectOffsetX, rectOffsetY, rectOffsetX + rectWidth, rectOffsetY + rectHeight);
        paint = new Paint();
        paint.setColor(COLOR_GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBatteryLevel(canvas);
    }

    private void drawBatteryLevel(Canvas canvas) {
        int color = batteryPercent >= 25 ? COLOR_GREEN : COLOR_RED;
        paint.setColor(color);
        int startLeft = (getWidth() - batteryFrame.getScaledWidth(canvas)) / 2;
        // Left, top and bottom are computed only on the first draw; later draws reuse them and
        // change only the right edge.
        if (!rectInited) {
            batteryRect.left = startLeft + rectOffsetX;
            batteryRect.top = rectOffsetY;
            batteryRect.bottom =  batteryRect.top + rectHeight;
            rectInited = true;
        }
        // Example: at 60 percent and a rectWidth of 28 px the bar is round(0.6 * 28) = 17 px wide.
        // At 0 it has no width.
        batteryRect.right = batteryRect.left + Math.round(batteryPercent / 100.0f * rectWidth);
        canvas.drawBitmap(batteryFrame, startLeft, 0, null);
        canvas.drawRect(batteryRect, paint);
    }

    /**
     * Any int is accepted; the bar scales linearly, so only 0 to 100 keeps it within its slot.
     * invalidate schedules the redraw of the bar.
     */
    public void updateBatteryDisplay(int batteryPercent) {
        this.batteryPercent = batteryPercent;
        // The label gets a space before the percent sign, e.g. "42 %", unlike the initial "100%".
        percentDisplay.setText(String.format("%d %%", this.batteryPercent));
        invalidate();
    }

}
