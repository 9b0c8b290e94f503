/*
 * A SurfaceView that shrinks one side of its measured size so the set video size keeps its aspect
 * ratio inside the space it is given.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Surface for video playback that keeps the aspect ratio of the video inside its bounds.
 */
public class VideoSurface extends SurfaceView {
  private int videoWidth;
  private int videoHeight;

  public VideoSurface(Context context) {
    super(context);
  }

  public void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
    // Measuring again lets the new ratio take effect.
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getDefaultSize(videoWidth, widthMeasureSpec);
    int height = getDefaultSize(videoHeight, heightMeasureSpec);
    // Until both video sides are above zero, the default sizes from the measure specs are used
    // unchanged.
    if (videoWidth > 0 && videoHeight > 0) {
      // Compares the aspect ratios by cross-multiplying instead of dividing. For a 1920x1080 video
      // in 1000x1000, 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 = 562 by integer
      // division and width stays 1000.
      if (videoWidth * height > width * videoHeight) {
        height = width * videoHeight / videoWidth;
      } else {
        width = height * videoWidth / videoHeight;
      }
    }
    setMeasuredDimension(width, height);
  }
}
