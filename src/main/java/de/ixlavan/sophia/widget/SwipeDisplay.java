/*
 * Shows a list of images one at a time and lets the user swipe between them, with an optional
 * pinch zoom and an optional row of page dots. Three SubsamplingScaleImageView instances sit side
 * by side as left, center and right, and all three move together through one Scroller whose X
 * value is the center view's translation. Touch events reach onTouchEvent, which first gives them
 * to the center view for zooming and then to a GestureDetector that starts and feeds drags. On
 * release, endDrag picks a target, computeScroll animates toward it, and finishScroll rotates the
 * three views and their indices so the visible image is always centerView. Reflection on the image
 * view's private fields detects a zoom in progress, so swiping is blocked while the user zooms.
 */
package de.ixlavan.sophia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.ixlavan.sophia.util.LayoutUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Swipable image display widget
 * that supports the following modes:
 * - simple image display
 * - swipe gestures over multiple images (left/right)
 * - zoom/pan
 */
@SuppressLint("ViewConstructor")
public class SwipeDisplay extends FrameLayout {

    /**
     * Duration in milliseconds of the animated scroll that scrollToIndex starts.
     */
    public static final int DEFAULT_SCROLL_DURATION = 500;
    /**
     * Percentage the image must have beeen scrolled away
     * to start the scroll to the next image
     */
    private static final float SNAP_THRESHOLD = .5f;

    private final GestureDetectorCompat gestureDetector;
    /**
     * Drives both finger drags and animated switches; the value it reports is applied to all three
     * views by applyTranslation.
     */
    private final Scroller scroller;
    /**
     * Lets PlayerOverlay pass its touches into this view and tell it when the overlay is shown.
     */
    private final PlayerOverlay.InputOverride inputOverride;

    /**
     * Indices of images in the view.
     * These point into the
     * global list of image URIs
     */
    private int leftImageIndex = NONE, centerImageIndex = NONE, rightImageIndex = NONE;

    /**
     * Placed at translations -width, 0 and +width. finishScroll swaps the references, so each name
     * always refers to a position on screen, not to a fixed view object.
     */
    private SubsamplingScaleImageView leftView, centerView, rightView;
    /**
     * Last URI given to each view, so that a view is not told to load the same image again after a
     * rotation.
     */
    private String leftUri, centerUri, rightUri;

    private Direction currentScrollDirection = Direction.NONE;
    private final List<String> imageUris;
    private boolean isDragging, isZoomInProgress, isFinishingScroll, isAutoScrolling, isInZoomMode, zoomEnabled;
    /**
     * Finger offset added up since the last startDrag; a positive value means the content moves to
     * the right.
     */
    private float currentDragDelta;
    private ImageSwitchController imageSwitchController;

    //reflection members, usaed for zoom level check
    private Field isZoomingField, isQuickScalingField, animationField, scaleStartField, scaleEndField;
    private PageIndicator pageIndicator;
    private DragGestureListener dragGestureListener;
    private ZoomToggleListener zoomToggleListener;

    public interface DragGestureListener {

        /**
         * Called when a drag gesture starts
         */
        void onDragStarted();

        /**
         * Called when the currently shown image has changed due to a drag gesture
         *
         * @param index index of image that is now visible
         */
        void onDragComplete(int index);

    }

    public interface ZoomToggleListener {

        /**
         * Called when we start zooming in
         * or zoom in progress is detected
         */
        void onZoomModeStarted();

        /**
         * Called after we stop zooming
         */
        void onZoomModeEnded();

    }

    /**
     * Views are created before setZoomEnabled because that method calls into them. The first image
     * and its right neighbour are loaded here; the left one is loaded when a drag or a scroll
     * first needs it.
     */
    public SwipeDisplay(Context context, List<String> imageUris, float maxScale) {

        super(context);

        this.imageUris = imageUris;
        this.scroller = new Scroller(context);

        this.leftView = new SubsamplingScaleImageView(context);
        this.centerView = new SubsamplingScaleImageView(context);
        this.rightView = new SubsamplingScaleImageView(context);

        //disable zoom by default but set max zoom level
        setZoomEnabled(false);
        leftView.setMaxScale(maxScale);
        centerView.setMaxScale(maxScale);
        rightView.setMaxScale(maxScale);

        addView(leftView);
        addView(centerView);
        addView(rightView);

        setImageIndex(0);
        initRightImage();

        // Only onScroll drives a drag. A release is not handled here, because onFling and
        // onSingleTapUp keep their default false, so onTouchEvent ends the drag itself.
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {

                //on touch start abort any pending scrolls
                if (isDragging || isFinishingScroll || isAutoScrolling) {
                    // A touch during an animation jumps straight to where that animation was
                    // going: endDrag picks the target if a drag was active, and finishScroll then
                    // swaps the views and resets the translations at once. Returning true keeps
                    // the detector tracking the gesture.
                    scroller.abortAnimation();
                    endDrag();
                    finishScroll();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                //ignore scroll gestures if we are in zoom mode
                if (isInZoomMode || isZoomInProgress || e1 == null || e2 == null || distanceX == 0)
                    return false;

                // e1 is the down event. For example, starting at x=300 and now at x=200 gives 100,
                // which is LEFT, so the right image must be revealed.
                Direction dragDirection = getDirection(e1.getX() - e2.getX());
                // A change of direction restarts the drag so the other side image gets loaded;
                // startDrag also resets currentDragDelta to 0.
                if (currentScrollDirection != dragDirection || !isDragging) {
                    currentScrollDirection = dragDirection;
                    startDrag();
                }

                dragBy(-distanceX);//invert delta so the image follows the finger
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //let player overlay handle tap
                final PlayerOverlay playerOverlay = inputOverride.getPlayerOverlay();
                if (playerOverlay != null) {
                    playerOverlay.show();
                }
                return false;
            }

        });

        // The overlay forwards touches through here so that swiping still works while it covers
        // this view; the dots are hidden while the overlay is visible.
        inputOverride = new PlayerOverlay.InputOverride() {

            @Override
            boolean onTouchEvent(MotionEvent event) {
                return SwipeDisplay.this.onTouchEvent(event);
            }

            @Override
            void onToggleOverlay(boolean show) {
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(show ? GONE : VISIBLE);
                }
            }
        };

        // A field that is not found stays null, and checkZoomInProgress then returns without doing
        // anything.
        try {
            isZoomingField = SubsamplingScaleImageView.class.getDeclaredField("isZooming");
            isZoomingField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }

        try {
            isQuickScalingField = SubsamplingScaleImageView.class.getDeclaredField("isQuickScaling");
            isQuickScalingField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }

        try {
            animationField = SubsamplingScaleImageView.class.getDeclaredField("anim");
            animationField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }

    }

    public void setDragGestureListener(DragGestureListener dragGestureListener) {
        this.dragGestureListener = dragGestureListener;
    }

    public void setZoomToggleListener(ZoomToggleListener zoomToggleListener) {
        this.zoomToggleListener = zoomToggleListener;
        // Zoom is active only while a listener is set, which is why onZoomStateChanged can call
        // the listener without a null check.
        setZoomEnabled(zoomToggleListener != null);
    }

    private void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        leftView.setZoomEnabled(enabled);
        centerView.setZoomEnabled(enabled);
        rightView.setZoomEnabled(enabled);
    }

    public void setImageSwitchController(final ImageSwitchController imageSwitchController) {
        this.imageSwitchController = imageSwitchController;
    }

    public void setPageIndicatorEnabled(boolean enabled) {

        if (enabled) {
            if (pageIndicator == null) {
                pageIndicator = new PageIndicator(getContext());
                FrameLayout.LayoutParams params = generateDefaultLayoutParams();
                // The default FrameLayout parameters fill the parent, and PageIndicator draws its
                // dots at the bottom of its own height, so this margin lifts them off the lower
                // edge.
                params.bottomMargin = LayoutUtil.toPixel(PAGE_INDICATOR_BOTTOM_MARGIN, this);
                addView(pageIndicator, params);
            }
        } else if (pageIndicator != null) {
            removeView(pageIndicator);
            pageIndicator = null;
        }
    }

    private static Direction getDirection(float deltaX) {
        // A positive delta (finger moved left) gives LEFT, a negative one gives RIGHT, and zero
        // gives NONE.
        return deltaX > 0 ? Direction.LEFT : deltaX < 0 ? Direction.RIGHT : Direction.NONE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is skipped, because all three views would end up at translation 0
        // on top of each other.
        if (w * h > 0) {
            resetViewTranslations(w);
        }
    }

    private void resetViewTranslations(int width) {
        centerView.setTranslationX(0);
        leftView.setTranslationX(-width);
        rightView.setTranslationX(width);
    }

    public void scrollToIndex(int index) {

        // Indices wrap, so -1 or size both resolve to valid positions before they are compared.
        int imageIndex = getImageIndex(index);
        if (imageIndex == centerImageIndex)
            return;

        // With two images, the next and previous indices are the same; this branch is checked
        // first, so the scroll always goes to the left.
        if (imageIndex == getImageIndex(centerImageIndex + 1)) {
            //scroll to right image
            isAutoScrolling = true;
            if (imageSwitchController != null) {
                imageSwitchController.pauseImageSwitch();
            }
            currentScrollDirection = Direction.LEFT;
            initRightImage();
            // Moves the center from its current offset to -width, which brings the right view in.
            // computeScroll then calls finishScroll because isAutoScrolling is set.
            scroller.startScroll((int) centerView.getTranslationX(), 0, -getWidth(), 0, DEFAULT_SCROLL_DURATION);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (imageIndex == getImageIndex(centerImageIndex - 1)) {
            //scroll to left image
            isAutoScrolling = true;
            if (imageSwitchController != null) {
                imageSwitchController.pauseImageSwitch();
            }
            currentScrollDirection = Direction.RIGHT;
            initLeftImage();
            scroller.startScroll((int) centerView.getTranslationX(), 0, getWidth(), 0, DEFAULT_SCROLL_DURATION);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            //switch images immediately
            resetViewTranslations(getWidth());
            setImageIndex(imageIndex);
        }

    }

    public void setImageIndex(int index) {

        centerImageIndex = getImageIndex(index);
        // Marks both sides as unloaded so that initLeftImage and initRightImage load them again
        // relative to the new center.
        rightImageIndex = leftImageIndex = NONE;

        String uri = imageUris.get(centerImageIndex);
        // A null URI leaves the view showing its previous image.
        if (uri != null && !uri.equals(centerUri)) {
            centerUri = uri;
            centerView.setImage(ImageSource.uri(uri));
        }

        if (pageIndicator != null) {
            pageIndicator.invalidate();
        }

    }

    private int getImageIndex(int index) {
        // Wraps into 0..size-1. With 5 images, 7 gives 2 and -1 gives -1 % 5 = -1, plus 5 = 4. The
        // list must not be empty, because modulo by zero throws ArithmeticException.
        index %= imageUris.size();
        if (index < 0) {
            index += imageUris.size();
        }
        return index;
    }

    private void initRightImage() {
        // Does nothing if the slot is already filled, so it can be called again and again during a
        // drag.
        if (rightImageIndex == NONE) {
            rightImageIndex = getImageIndex(centerImageIndex + 1);
            String uri = imageUris.get(rightImageIndex);
            if (uri != null && !uri.equals(rightUri)) {
                rightUri = uri;
                rightView.setImage(ImageSource.uri(uri));
            }
        }
    }

    private void initLeftImage() {
        if (leftImageIndex == NONE) {
            leftImageIndex = getImageIndex(centerImageIndex - 1);
            String uri = imageUris.get(leftImageIndex);
            if (uri != null && !uri.equals(leftUri)) {
                leftUri = uri;
                leftView.setImage(ImageSource.uri(uri));
            }
        }
    }

    private void startDrag() {

        //check drag direction and initialize the corresponding image
        switch (currentScrollDirection) {
            case RIGHT:
                initLeftImage();
                break;
            case LEFT:
                initRightImage();
                break;
            default:
                // With no horizontal direction there is nothing to reveal, so no drag begins.
                return;
        }

        isDragging = true;
        currentDragDelta = 0;

        if (dragGestureListener != null) {
            dragGestureListener.onDragStarted();
        }

    }

    private void endDrag() {

        if (!isDragging)
            return;

        final int targetX;
        // The ratio keeps its sign, so the absolute value is used; a drag past half the width in
        // either direction completes the switch.
        if (Math.abs(currentDragDelta / getWidth()) > SNAP_THRESHOLD) {
            //scroll to finish the scroll gesture
            switch (currentScrollDirection) {
                case RIGHT:
                    targetX = getWidth();
                    break;
                case LEFT:
                    targetX = -getWidth();
                    break;
                default:
                    targetX = 0;
                    break;
            }
        } else {
            //scroll back to center
            targetX = 0;
            // Resetting the direction makes finishScroll keep the current views in place.
            currentScrollDirection = Direction.NONE;
        }

        // If the drag smoothing scroll is still running, only its end point is changed, so the
        // motion continues without a jump.
        if (!scroller.isFinished()) {
            scroller.setFinalX(targetX);
        } else {
            int currentTranslation = (int) centerView.getTranslationX();
            scroller.startScroll(currentTranslation, 0, targetX - currentTranslation, 0);
        }

        isDragging = false;
        currentDragDelta = 0;
        // computeScroll sees this flag once the scroller finishes and then calls finishScroll.
        isFinishingScroll = true;

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * For RIGHT, the view on the left slides to center. With 5 images and center 2, the result is
     * right=2, center=1 and left=NONE; finishImageSwitch then loads index 0 into the view that was
     * on the right. NONE leaves every view in place.
     */
    private void finishScroll() {

        switch (currentScrollDirection) {
            case RIGHT: {
                SubsamplingScaleImageView shiftHelper = rightView;
                rightView = centerView;
                centerView = leftView;
                leftView = shiftHelper;
                String shiftHelperUri = rightUri;
                rightUri = centerUri;
                centerUri = leftUri;
                leftUri = shiftHelperUri;
                rightImageIndex = centerImageIndex;
                centerImageIndex = leftImageIndex;
                leftImageIndex = NONE;
            }
            break;
            case LEFT: {
                SubsamplingScaleImageView shiftHelper = leftView;
                leftView = centerView;
                centerView = rightView;
                rightView = shiftHelper;
                String shiftHelperUri = leftUri;
                leftUri = centerUri;
                centerUri = rightUri;
                rightUri = shiftHelperUri;
                leftImageIndex = centerImageIndex;
                centerImageIndex = rightImageIndex;
                rightImageIndex = NONE;
            }
            break;
        }
        // Moves the rotated views back to -width, 0 and +width, and fills whichever side was set
        // to NONE.
        finishImageSwitch();
        isFinishingScroll = false;

        if (dragGestureListener != null) {
            // Called after every finished scroll, including a snap back or a programmatic scroll,
            // so the index may be unchanged.
            dragGestureListener.onDragComplete(centerImageIndex);
        }
        if (imageSwitchController != null) {
            imageSwitchController.resumeImageSwitch();
        }

        if (pageIndicator != null) {
            pageIndicator.invalidate();
        }

        isAutoScrolling = false;

    }

    private void finishImageSwitch() {
        resetViewTranslations(getWidth());
        initLeftImage();
        initRightImage();
        currentScrollDirection = Direction.NONE;
    }

    /**
     * The delta is added up even when the call returns early, so movement made before a direction
     * is known still counts.
     */
    private void dragBy(float dx) {

        currentDragDelta += dx;
        if (dx == 0 || currentScrollDirection == Direction.NONE)
            return;

        //scroll by delta
        if (!scroller.isFinished()) {
            // With a running scroll only the target moves. For example, if the delta grows from
            // -40 to -55, the animation now heads for -55.
            scroller.setFinalX((int) currentDragDelta);
        } else {
            int scrollStart = (int) centerView.getTranslationX();
            // startScroll without a duration uses the Scroller default, so the image eases toward
            // the finger instead of jumping to it.
            scroller.startScroll(scrollStart, 0, (int) currentDragDelta - scrollStart, 0);
        }

        ViewCompat.postInvalidateOnAnimation(this);

    }

    @Override
    public void computeScroll() {

        // A zoom animation takes priority over scrolling. This keeps polling until the zoom
        // settles, then updates the zoom mode.
        if (zoomEnabled && isZoomInProgress) {
            //animate zoom
            checkZoomInProgress();
            if (!isZoomInProgress) {
                checkZoomStateChanged();
            }
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (scroller.computeScrollOffset()) {
            applyTranslation(scroller.getCurrX());//animate scroll
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!isDragging && isFinishingScroll
                || isAutoScrolling) {//done with scroll animation -> finish up
            finishScroll();
        }

    }

    /**
     * The side views stay exactly one width away from the center, so the neighbour slides in next
     * to it.
     */
    private void applyTranslation(float currentTranslation) {
        int width = getWidth();
        centerView.setTranslationX(currentTranslation);
        rightView.setTranslationX(width + currentTranslation);
        leftView.setTranslationX(currentTranslation - width);
    }

    private void onZoomStateChanged() {

        //hide page indicator when zooming
        if (pageIndicator != null) {
            pageIndicator.setVisibility(isInZoomMode ? GONE : VISIBLE);
        }

        //notify listeners
        if (isInZoomMode) {
            // Only reached while zoomEnabled is true, which setZoomToggleListener allows only with
            // a non-null listener.
            zoomToggleListener.onZoomModeStarted();
            //stop autoscroll when we start zooming
            isAutoScrolling = false;
        } else {
            zoomToggleListener.onZoomModeEnded();
        }

    }

    /**
     * Reads the image view's private state: a pinch (isZooming), a quick scale (isQuickScaling),
     * or a running animation whose start and end scales differ. If none of these holds, the flag
     * ends false.
     */
    private void checkZoomInProgress() {

        //reflectively check for zoom animation or pinch zoom in progress

        if (isZoomingField == null || isQuickScalingField == null || animationField == null)
            return;

        try {
            isZoomInProgress = isZoomingField.getBoolean(centerView) || isQuickScalingField.getBoolean(centerView);
            if (!isZoomInProgress) {
                Object animation = animationField.get(centerView);
                if (animation != null) {
                    try {
                        if (scaleStartField == null) {
                            // Looked up once from the runtime class of the first animation object
                            // and then reused.
                            scaleStartField = animation.getClass().getDeclaredField("scaleStart");
                            scaleStartField.setAccessible(true);
                        }
                        if (scaleEndField == null) {
                            scaleEndField = animation.getClass().getDeclaredField("scaleEnd");
                            scaleEndField.setAccessible(true);
                        }
                        isZoomInProgress = scaleStartField.getFloat(animation) != scaleEndField.getFloat(animation);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
        } catch (IllegalAccessException ignored) {
        }

    }

    private void checkZoomStateChanged() {

        // Zoom mode means the center image is scaled above its minimum. The state flips only when
        // this differs from the stored flag, so listeners hear each change once.
        boolean zoomStateChanged = isInZoomMode != (centerView.getScale() > centerView.getMinScale());
        if (zoomStateChanged) {
            isInZoomMode = !isInZoomMode;
            onZoomStateChanged();
        }

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        //handle zoom gestures
        centerView.onTouchEvent(event);
        if (zoomEnabled) {
            checkZoomInProgress();
            if (isZoomInProgress) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                checkZoomStateChanged();
            }
        }

        boolean handled = gestureDetector.onTouchEvent(event);

        //check if touch gesture ended
        if (!handled && !isInZoomMode) {
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isDragging) {
                        endDrag();
                        // Consumes the release once a settle animation has been started, so it is
                        // not passed on to the parent.
                        if (isFinishingScroll) {
                            //consume the event
                            return true;
                        }
                    }
                    break;
            }
        }

        return handled || super.onTouchEvent(event);
    }

    PlayerOverlay.InputOverride getInputOverride() {
        return inputOverride;
    }

    /**
     * Draws one dot per image, with the dot for centerImageIndex drawn larger. Its size is
     * measured from the image count and the pixel sizes converted from dp.
     */
    private class PageIndicator extends View {

        private static final int INDICATOR_RADIUS_DP = 5, INDICATOR_SELECTED_RADIUS_DP = 7,
                INDICATOR_SPACING_DP = 10, INDICATOR_SHADOW_RADIUS_DP = 2;

        private static final int INDICATOR_COLOR = 0xccdddddd, INDICATOR_SELECTED_COLOR = 0xffffffff;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorSelectedRadius, indicatorRadius, indicatorSpacing, indicatorShadowRadius;

        private int contentWidth;

        public PageIndicator(Context context) {
            super(context);

            setClickable(false);

            indicatorSelectedRadius = LayoutUtil.toPixel(INDICATOR_SELECTED_RADIUS_DP, this);
            indicatorRadius = LayoutUtil.toPixel(INDICATOR_RADIUS_DP, this);
            indicatorSpacing = LayoutUtil.toPixel(INDICATOR_SPACING_DP, this);
            indicatorShadowRadius = LayoutUtil.toPixel(INDICATOR_SHADOW_RADIUS_DP, this);
            paint.setShadowLayer(indicatorShadowRadius, 0, 0, 0xff000000);

            //have to disable HW acceleration to make the shadow work
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int numberOfImages = imageUris.size();
            // Every slot is as wide as a selected dot, plus spacing between slots and room for the
            // shadow on each side. For example, 3 images with 7, 10 and 2 px give 42 + 20 + 4 = 66
            // px.
            contentWidth = indicatorSelectedRadius * numberOfImages * 2 + (numberOfImages - 1) * indicatorSpacing + 2 * indicatorShadowRadius;
            setMeasuredDimension(getDefaultSize(getPaddingLeft() + getPaddingRight() + contentWidth, widthMeasureSpec),
                    getDefaultSize(getPaddingTop() + getPaddingBottom() + 2 * (indicatorSelectedRadius + indicatorShadowRadius), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {

            final int numberOfImages = imageUris.size();
            final int selectedIndex = centerImageIndex;
            // Centers the row horizontally and starts at the middle of the first slot. The dots
            // sit on a line one selected radius plus the shadow above the bottom edge.
            int x = (canvas.getWidth() - contentWidth) / 2 + indicatorSelectedRadius, y = canvas.getHeight() - indicatorSelectedRadius - indicatorShadowRadius;

            for (int i = 0; i < numberOfImages; i++) {
                final float radius;
                if (selectedIndex == i) {
                    paint.setColor(INDICATOR_SELECTED_COLOR);
                    radius = indicatorSelectedRadius;
                } else {
                    paint.setColor(INDICATOR_COLOR);
                    radius = indicatorRadius;
                }
                canvas.drawCircle(x, y, radius, paint);
                x += indicatorSelectedRadius * 2 + indicatorSpacing;
            }

        }

    }

    private enum Direction {
        NONE,
        LEFT,
        RIGHT
    }

    /**
     * Marks a side slot whose image still has to be loaded; it is never a valid list index.
     */
    private static final int NONE = -1;
    /**
     * In dp, converted to pixels with LayoutUtil.toPixel.
     */
    private static final short PAGE_INDICATOR_BOTTOM_MARGIN = 10;

}
