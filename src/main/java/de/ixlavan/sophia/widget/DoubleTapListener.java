/*
 * Touch listener that reports double taps to a subclass's onDoubleTap. Each touch goes through a
 * GestureDetector whose onDown returns true, so the detector keeps following the gesture. onTouch
 * returns the detector's result, which for a double tap is whatever the subclass returns.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleTapListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return DoubleTapListener.this.onDoubleTap();
        }
    };
    public DoubleTapListener(Context context) {
        detector = new GestureDetector(context, listener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public abstract boolean onDoubleTap();
}
