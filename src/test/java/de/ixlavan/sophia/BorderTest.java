/*
 * Draws the frame and rounded-corner drawables into real bitmaps and checks single pixels for the
 * border, the icon, a rounded corner and the applied alpha.
 */
package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import de.ixlavan.sophia.drawable.BorderDrawable;
import de.ixlavan.sophia.drawable.RoundedCornerDrawable;
import de.ixlavan.sophia.util.ImageFrameSettings;
import de.ixlavan.sophia.widget.DecoratedFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderTest {
    @Test
    public void aSquareFrameLeavesTheIconVisible() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        BorderDrawable framed = new BorderDrawable(new ColorDrawable(0xFF0000FF), new ImageFrameSettings(4, 0xFFFF0000, 0f));
        framed.setBounds(0, 0, 40, 40);
        framed.draw(new Canvas(bitmap));
        // With a 4-pixel border on 40x40, pixel (1,20) lies within the border width and shows red,
        // while (20,20) in the middle shows the blue icon.
        assertEquals(0xFFFF0000, bitmap.getPixel(1, 20));
        assertEquals(0xFF0000FF, bitmap.getPixel(20, 20));
    }

    @Test
    public void aPaddedFrameRoundsItsTopRightCorner() {
        DecoratedFrame frame = new DecoratedFrame(RuntimeEnvironment.getApplication());
        // With left padding of 20 on a 100x100 frame, the child covers x 20 to 100. So (60,50) is
        // blue, and (98,3) near the top right corner must be fully transparent, which shows the
        // corner is rounded.
        frame.setPadding(20, 0, 0, 0);
        View child = new View(RuntimeEnvironment.getApplication());
        child.setBackgroundColor(0xFF0000FF);
        frame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        assertEquals(0xFF0000FF, bitmap.getPixel(60, 50));
        assertEquals(0, Color.alpha(bitmap.getPixel(98, 3)));
    }

    @Test
    public void aRoundedIconTakesItsAlphaOnce() {
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF0000FF);
        RoundedCornerDrawable rounded = new RoundedCornerDrawable(icon,
                new RoundedCornerDrawable.Config(RoundedCornerDrawable.FitMode.CROP_TO_FIT, 2f), RuntimeEnvironment.getApplication().getResources());
        rounded.setAlpha(128);
        rounded.setBounds(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        rounded.draw(new Canvas(bitmap));
        // Alpha 128 must show up once at the centre, within 2. Applying it twice would give about
        // 128*128/255 = 64.
        assertEquals(128, Color.alpha(bitmap.getPixel(20, 20)), 2);
    }
}
