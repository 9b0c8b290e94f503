/*
 * Routes touches on a wrapped view through a gesture detector, so that a confirmed single tap
 * shows the player overlay. While that overlay is visible, every touch is consumed; otherwise the
 * view itself handles it.
 */
package de.ixlavan.sophia.widget;

import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DefaultInputOverride extends PlayerOverlay.InputOverride {
    private final View view;
    private final GestureDetectorCompat gestureDetector;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets the detector go on to report the later single-tap
            // confirmation.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PlayerOverlay overlay = getPlayerOverlay();
            if (overlay != null) {
                overlay.show();
            }
            return false;
        }

    };

    public DefaultInputOverride(View view) {
        this.view = view;
        gestureDetector = new GestureDetectorCompat(view.getContext(), gestureListener);
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The detector sees every event first, even those the visible overlay then consumes.
        return getPlayerOverlay().isVisible() || view.onTouchEvent(event);
    }

    @Override
    void onToggleOverlay(boolean visible) {
        // do nothing by default
    }
}
