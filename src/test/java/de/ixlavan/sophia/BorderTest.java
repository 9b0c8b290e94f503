package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import de.ixlavan.sophia.drawable.BorderDrawable;
import de.ixlavan.sophia.util.ImageFrameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(0xFFFF0000, bitmap.getPixel(1, 20));
        assertEquals(0xFF0000FF, bitmap.getPixel(20, 20));
    }
}
