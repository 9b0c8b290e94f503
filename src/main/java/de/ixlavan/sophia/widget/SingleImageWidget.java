/*
 * Shows one image or a timed slideshow of images as a media widget. configure builds the display
 * from a Config: a SwipeDisplay when an animated set of several images allows swiping, zooming or
 * decoration, otherwise a SubsamplingScaleImageView. For an animated set, play and pause start and
 * stop an ImageSwitcher handler that posts delayed messages. Each message calls displayNextImage,
 * which advances the index and scrolls or reloads the view, and the handler reschedules itself
 * until the loop count is used up. Drag, zoom and the SwipeDisplay's switch controller pause and
 * resume that timer through the same isAnimating flag. createDisplay, play and pause all read what
 * configure sets, so configure comes first.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SingleImageWidget extends MediaWidget {
    /**
     * A floor in seconds for the whole cycle, applied before the cycle is split among the images.
     */
    private static final int MINIMUM_IMAGE_INTERVAL_SECONDS = 1;
    public static class Config {
        public final Uri mediaSource;
        public final List<String> images;
        public final boolean isAnimated;
        /**
         * Seconds for one pass through all images, not per image; any fraction is dropped.
         */
        public final float animationInterval;
        /**
         * 0 repeats without end; any other value is the number of passes before switching stops.
         */
        public final int loopCount;
        public final boolean swipeEnabled;
        public final boolean zoomEnabled;
        public final boolean decorationEnabled;

        public Config(Uri mediaSource, List<String> images, boolean isAnimated, float animationInterval, int loopCount, boolean swipeEnabled, boolean zoomEnabled, boolean decorationEnabled) {
            this.mediaSource = mediaSource;
            this.images = images;
            this.isAnimated = isAnimated;
            this.animationInterval = animationInterval;
            this.loopCount = loopCount;
            this.swipeEnabled = swipeEnabled;
            this.zoomEnabled = zoomEnabled;
            this.decorationEnabled = decorationEnabled;
        }
    }

    private static final int MSG_SHOW_IMAGE = 1;
    /**
     * The largest zoom factor, used for both kinds of display.
     */
    private static final float MAX_SCALE = 2.5f;
    private View display;
    private boolean swipeEnabled;

    /**
     * Set by resumeAnimation and cleared by pauseAnimation. resumeAnimation does nothing while it
     * is set, so a second play cannot queue a second timer.
     */
    private boolean isAnimating;
    private boolean zoomPausedAnimation;
    private int currentImageIndex = 0;
    private int loopsPlayed = 0;
    /**
     * The delay used by the next play; it starts as one full image interval.
     */
    private long remainder;
    private ImageSwitcher handler;
    private Config config;
    private PlayerOverlay.InputOverride overlayInputOverride;

    public SingleImageWidget(Context context) {
        super(context);
    }

    public SingleImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleImageWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createDisplay() {
        // Null until configure has built a view, and also when the image list is empty.
        return display;
    }

    public void configure(SingleImageWidget.Config config) {
        this.config = config;

        if (config.images.size() > 0) {
            if (config.isAnimated && config.images.size() > 1) {
                // Example: animationInterval 6.7 with 4 images gives max(6, 1) * 1000 / 4 = 1500
                // ms per image, while 0.5 with 2 images is raised to 1 s, giving 500 ms.
                long animationDuration = (Math.max( (long) config.animationInterval,MINIMUM_IMAGE_INTERVAL_SECONDS) * 1000)  / config.images.size();
                // The handler binds to the Looper of the calling thread, so configure must run on
                // a thread that has one, such as the UI thread.
                handler = new ImageSwitcher(this);
                handler.setImageIntervalMillis(animationDuration);
                remainder = handler.getImageInterval();

                // Any one of swipe, zoom or page indicator requires the SwipeDisplay.
                swipeEnabled = config.swipeEnabled || config.zoomEnabled || config.decorationEnabled;
                if(swipeEnabled){
                    SwipeDisplay swipeDisplay = new SwipeDisplay(getContext(),config.images,MAX_SCALE);
                    swipeDisplay.setDragGestureListener(new SwipeDisplay.DragGestureListener() {
                        @Override
                        public void onDragStarted() {
                            SingleImageWidget.this.pauseAnimation();
                        }

                        @Override
                        public void onDragComplete(int newIndex) {
                            // Switching continues from the image the user dragged to.
                            currentImageIndex = newIndex;
                        }
                    });
                    if (config.zoomEnabled) {
                        swipeDisplay.setZoomToggleListener(new SwipeDisplay.ZoomToggleListener() {
                            @Override
                            public void onZoomModeStarted() {
                                // Only a switching that the zoom paused resumes afterwards.
                                zoomPausedAnimation = isAnimating;
                                SingleImageWidget.this.pauseAnimation();
                            }

                            @Override
                            public void onZoomModeEnded() {
                                if (zoomPausedAnimation) {
                                    SingleImageWidget.this.resumeImageAnimation();
                                }
                            }
                        });
                    }
                    swipeDisplay.setImageSwitchController(new ImageSwitchController() {
                        @Override
                        public void pauseImageSwitch() {
                            SingleImageWidget.this.pauseAnimation();
                        }

                        @Override
                        public void resumeImageSwitch() {
                            SingleImageWidget.this.resumeImageAnimation();
                        }
                    });
                    display = swipeDisplay;
                    overlayInputOverride = swipeDisplay.getInputOverride();
                    swipeDisplay.setPageIndicatorEnabled(config.decorationEnabled);
                }else {
                    // Reached only when swipe, zoom and decoration are all off, so zoom is off
                    // here as well. displayNextImage swaps images inside this one view.
                    SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(getContext());
                    imageView.setMaxScale(MAX_SCALE);
                    imageView.setImage(ImageSource.uri(config.images.get(0)));
                    imageView.setZoomEnabled(false);
                    display = imageView;
                }

            } else {
                // For a non-animated set or a single image, no handler is created, so play and
                // pause never switch images and only the first image is shown.
                SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(getContext());
                imageView.setMaxScale(MAX_SCALE);
                imageView.setImage(ImageSource.uri(config.images.get(0)));
                imageView.setZoomEnabled(config.zoomEnabled);
                if (config.zoomEnabled){
                    // Routes the overlay's input to the zoomable view; without zoom,
                    // getInputOverride returns null.
                    overlayInputOverride = new DefaultInputOverride(imageView);
                }
                display = imageView;
            }
        }
    }

    boolean isAnimated() {
        return config.isAnimated;
    }

    @Override
    public void play() {
        super.play();
        if (!isDisplayInited()){
            displayInited();
        }
        // Resumes with the remainder left at the last pause, or with a full interval the first
        // time.
        resumeAnimation(remainder);
        setKeepScreenOn(true);
    }

    void resumeImageAnimation() {
        // Resuming after a drag or zoom waits a full interval rather than the leftover time.
        remainder = handler.getImageInterval();
        resumeAnimation(remainder);
    }

    private void resumeAnimation(long delay) {
        if (config.isAnimated && config.images.size() > 1 && !isAnimating) {
            isAnimating = true;
            // Clearing any queued message first keeps exactly one switch pending.
            handler.removeMessages(MSG_SHOW_IMAGE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_IMAGE), delay);
        }
    }

    @Override
    public void pause() {
        super.pause();
        pauseAnimation();
        setKeepScreenOn(false);
    }

    private void pauseAnimation() {
        if (config.isAnimated && isAnimating) {
            isAnimating = false;
            remainder = handler.obtainMessage(MSG_SHOW_IMAGE).getWhen() - System.currentTimeMillis();
            // A remainder of zero or less falls back to one full interval, so a later play never
            // fires at once.
            if (remainder <= 0) {
                remainder = handler.getImageInterval();
            }
            handler.removeMessages(MSG_SHOW_IMAGE);
        }
    }

    boolean displayNextImage() {
        boolean imageAnimated =  false;
        if (isAnimating) {
            currentImageIndex++;
            if (currentImageIndex >= config.images.size()) {
                currentImageIndex = 0;
                loopsPlayed++;
            }
            // Example: with 3 images and loopCount 1, images 0, 1 and 2 are shown. The next tick
            // wraps to 0 and sets loopsPlayed to 1, the test fails, and switching stops with image
            // 2 still on screen.
            if (config.loopCount == 0 || loopsPlayed < config.loopCount) {
                // swipeEnabled also decided which view configure built, so each cast matches the
                // display in use.
                if (swipeEnabled) {
                    ((SwipeDisplay) display).scrollToIndex(currentImageIndex);
                } else {
                    ((SubsamplingScaleImageView) display).setImage(ImageSource.uri(config.images.get(currentImageIndex)));
                }
                imageAnimated = true;
            }
        }
        // A false result tells ImageSwitcher not to schedule another message.
        return imageAnimated;
    }

    @Override
    protected de.ixlavan.sophia.widget.PlayerOverlay.InputOverride getInputOverride() {
        return overlayInputOverride;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The handler is null when configure built no slideshow.
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_IMAGE);
            handler = null;
        }
    }

    private static class ImageSwitcher extends Handler {
        /**
         * A weak reference, so queued messages do not keep a discarded widget alive.
         */
        private final WeakReference<SingleImageWidget> widgetRef;
        private long imageInterval;

        public ImageSwitcher(SingleImageWidget slideshowWidget) {
            widgetRef = new WeakReference<>(slideshowWidget);
        }

        public void setImageIntervalMillis(long imageInterval) {
            this.imageInterval = imageInterval;
        }

        public long getImageInterval() {
            return imageInterval;
        }

        @Override
        public void handleMessage(Message msg) {
            SingleImageWidget widget = widgetRef.get();
            // Messages for a collected widget or a non-animated config are dropped and not
            // rescheduled, which ends the chain.
            if (widget != null && widget.isAnimated()) {
                switch (msg.what) {
                    case MSG_SHOW_IMAGE:
                        boolean displayed= widget.displayNextImage();
                        if (displayed){
                            removeMessages(MSG_SHOW_IMAGE);
                            sendMessageDelayed(obtainMessage(MSG_SHOW_IMAGE), imageInterval);
                        }
                        break;
                }
            }
        }
    }

}
