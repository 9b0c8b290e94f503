/*
 * Supplies a lazily created video surface as the display of a media widget, and signals that the
 * display is ready only once Android has created the surface, not when the view object is built.
 * On restore it also shows the player overlay if the saved state was paused.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * A widget used for showing a video.
 */
public class VideoWidget extends MediaWidget {
  /**
   * The view used for displaying the video.
   */
  private VideoSurface videoSurface;
  
  public VideoWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public VideoWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoWidget(Context context) {
    super(context);
  }

  @Override
  protected View createDisplay() {
    // The surface is built only once. Later calls return the same surface and register no further
    // callback.
    if (videoSurface == null) {
      videoSurface = new VideoSurface(getContext());
      videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, 
            int width, int height) { }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) { }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
          displayInited();
        }
      });
    }
    return videoSurface;
  }
  
  @Override
  public void restore(ContentPlayer.ContentPlayerState previousState) {
    super.restore(previousState);
    if (previousState.isPaused()) {
      getPlayerOverlay().show();
    }
  }
}
