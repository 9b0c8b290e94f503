/*
 * A FrameLayout widget that inflates the navigation_bar layout, which has a title, an optional
 * detail line and three button slots. Button visibility is kept in the bit mask buttonFlags. The
 * mask is seeded in init from how the inflated views start out, changed by setVisibleButtons and
 * setButtonVisibility, and each time pushed to the views by applyButtonFlags. setButton swaps a
 * view both in the layout and in its field, so later getters, visibility changes, setEnabled and
 * setButtonIcon act on the new view.
 */
package de.ixlavan.sophia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import de.ixlavan.sophia.R;

public class NavigationBar extends FrameLayout {
    private static final String LOG_TAG = "NavigationBar";

    /**
     * Each id is a distinct power of two, so ids can be ORed together; ALL_BUTTONS is 1|2|4 = 7.
     */
    public final static int LEFT_BUTTON    = 1;
    public final static int MIDDLE_BUTTON  = 2;
    public final static int RIGHT_BUTTON   = 4;
    public final static int ALL_BUTTONS    = LEFT_BUTTON | MIDDLE_BUTTON | RIGHT_BUTTON;

    /**
     * These fields hold the views currently in the layout; setButton replaces them.
     */
    private View    leftButton;
    private View    middleButton;
    private View    rightButton;
    /**
     * use together with {@link #LEFT_BUTTON} | {@link #MIDDLE_BUTTON} | {@link #RIGHT_BUTTON} to determine which button is currently visible
     */
    private int buttonFlags = 0;

    public NavigationBar(Context context) {
        super(context);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        View.inflate(context, R.layout.navigation_bar, this);

        leftButton = findViewById(R.id.navbar_left_button);
        // The finish handler is attached only when the context is an Activity. A view that later
        // replaces the left button through setButton does not get this listener.
        if (context instanceof Activity) {
            leftButton.setClickable(true);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }
        middleButton = findViewById(R.id.navbar_middle_button);
        rightButton = findViewById(R.id.navbar_right_button);

        // The mask is seeded from the layout XML. A button that is INVISIBLE or GONE there counts
        // as hidden.
        if (leftButton.getVisibility() == View.VISIBLE) {
            this.buttonFlags |= LEFT_BUTTON;
        }
        if (middleButton.getVisibility() == View.VISIBLE) {
            this.buttonFlags |= MIDDLE_BUTTON;
        }
        if (rightButton.getVisibility() == View.VISIBLE) {
            this.buttonFlags |= RIGHT_BUTTON;
        }

        // This can change what the XML set. For example, if only the left button is visible, the
        // middle one becomes INVISIBLE here.
        applyButtonFlags();
    }

    /**
     * set a new title (text only)
     */
    public void setTitle(CharSequence text) {
        // A null text clears the title rather than being passed on.
        if (text == null) {
            text = "";
        }
        TextView textview = (TextView)findViewById(R.id.navbar_title);
        textview.setText(text);
        // Removes any drawable left by the image variant, so a text title never shows next to an
        // old image.
        textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * set a new title (image only)
     */
    public void setTitle(int titleResourceId) {
        TextView textview = (TextView)findViewById(R.id.navbar_title);
        textview.setText("");
        // The drawable goes in the left compound slot; an id of 0 shows no image.
        textview.setCompoundDrawablesWithIntrinsicBounds(titleResourceId, 0, 0, 0);
    }

    /**
     * set a new title (image) using different rsources for portrait and landscape orientation
     */
    public void setTitle(int portraitResourceId, int landscapeResourceId) {
        // Orientation is read only when this is called, so a later rotation does not switch the
        // image. Any non-portrait value, including undefined, picks the landscape resource.
        setTitle(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? portraitResourceId : landscapeResourceId);
    }

    /**
     * set a new subtitle text, which might be displayed below the title
     */
    public void setDetailText(final String text) {
        TextView details = findViewById(R.id.navbar_details);

        // Null hides the line, while an empty string leaves it visible but blank.
        if (text == null) {
            details.setVisibility(View.GONE);
        } else {
            details.setText(text);
            details.setVisibility(View.VISIBLE);
        }
    }

    /**
     * provide access to the NavigationBar's left button
     */
    public View getLeftButton() {
        return this.leftButton;
    }

    /**
     * provide access to the NavigationBar's middle button (if present)
     */
    public View getMiddleButton() {
        return this.middleButton;
    }

    /**
     * provide access the   NavigationBar's right button (if present)
     */
    public View getRightButton() {
        return this.rightButton;
    }

    /**
     * @param whichButtons can be any combination of {@link #LEFT_BUTTON} | {@link #MIDDLE_BUTTON} | {@link #RIGHT_BUTTON} or {@link #ALL_BUTTONS}
     */
    public NavigationBar setVisibleButtons(final int whichButtons) {
        // Bits outside ALL_BUTTONS are dropped. For example, 13 (8|4|1) becomes 5, which shows the
        // left and right buttons.
        this.buttonFlags = whichButtons & ALL_BUTTONS;
        applyButtonFlags();
        return this;
    }

    /**
     * @param whichButton can be any one of {@link #LEFT_BUTTON} | {@link #MIDDLE_BUTTON} | {@link #RIGHT_BUTTON}
     * @param setVisible to set if the whichButton should be visible or hidden
     */
    public NavigationBar setButtonVisibility(final int whichButton, boolean setVisible) {
        if (setVisible) {
            // whichButton may hold several bits. For example, (LEFT_BUTTON|RIGHT_BUTTON, false)
            // clears both bits in one call.
            this.buttonFlags |= (whichButton & ALL_BUTTONS);
        } else {
            this.buttonFlags &= ~(whichButton & ALL_BUTTONS);
        }
        applyButtonFlags();
        return this;
    }
    /**
     * Maps the mask to visibilities. Mask 1 gives left VISIBLE, middle INVISIBLE, right GONE. Mask
     * 4 gives left INVISIBLE, middle GONE, right VISIBLE. Mask 0 makes all three GONE.
     */
    private void applyButtonFlags() {
        boolean isL = (buttonFlags & LEFT_BUTTON) != 0;
        boolean isM = (buttonFlags & MIDDLE_BUTTON) != 0;
        boolean isR = (buttonFlags & RIGHT_BUTTON) != 0;

        int l = isL ? View.VISIBLE : View.GONE;
        int m = isM ? View.VISIBLE : View.GONE;
        int r = isR ? View.VISIBLE : View.GONE;

        // in these combinations a hidden button keeps its space (INVISIBLE instead of GONE)
        if (isL && !isM && !isR) {
            m = View.INVISIBLE;
        }
        // A hidden left button keeps its space whenever middle or right is shown, so those buttons
        // do not move into its place.
        if ((isM || isR) && !isL) {
            l = View.INVISIBLE;
        }

        leftButton.setVisibility(l);
        middleButton.setVisibility(m);
        rightButton.setVisibility(r);
    }

    public NavigationBar setButton(int whichButton, View newButton, boolean fitContent) {
        // Only a single-bit id is handled; a combined or unknown value leaves everything unchanged
        // and still returns this.
        if (whichButton == LEFT_BUTTON || whichButton == MIDDLE_BUTTON || whichButton == RIGHT_BUTTON) {
            final View oldButton;
            switch (whichButton) {
                case LEFT_BUTTON:
                    oldButton = leftButton;
                    leftButton = newButton;
                    break;
                case MIDDLE_BUTTON:
                    oldButton = middleButton;
                    middleButton = newButton;
                    break;
                case RIGHT_BUTTON:
                default:
                    oldButton = rightButton;
                    rightButton = newButton;
                    break;
            }

            final ViewGroup parent;
            // The left button sits in navbar_container and the others in navbar_extra_buttons. The
            // old view is expected to be a child of the chosen parent, so the new one takes its
            // index there.
            if (whichButton == LEFT_BUTTON) {
                parent = findViewById(R.id.navbar_container);
            } else {
                parent = findViewById(R.id.navbar_extra_buttons);
            }

            // The new button takes the old one's place among its siblings.
            int index = parent.indexOfChild(oldButton);
            parent.removeView(oldButton);
            // The old view's layout params are reused. When fitContent is false their width is set
            // to WRAP_CONTENT; when true the old width stays.
            ViewGroup.LayoutParams layout = oldButton.getLayoutParams();

            if (!fitContent) {
                layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            parent.addView(newButton, index, layout);

            // The new view copies the old one's visibility, which matches the current buttonFlags;
            // the mask itself is not touched.
            newButton.setVisibility(oldButton.getVisibility());
        }

        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Clickability is applied to whichever views the fields hold now, including any replaced
        // through setButton.
        super.setEnabled(enabled);
        leftButton.setClickable(enabled);
        middleButton.setClickable(enabled);
        rightButton.setClickable(enabled);
    }

    public NavigationBar setButtonIcon(int button, int drawableId) {
        final View imageButton;
        switch (button) {
            case LEFT_BUTTON:
                imageButton = leftButton;
                break;
            case MIDDLE_BUTTON:
                imageButton = middleButton;
                break;
            case RIGHT_BUTTON:
                imageButton = rightButton;
                break;
            default:
                imageButton = null;
                Log.w(LOG_TAG, "Invalid button id: " + button);
        }
        // Only an ImageButton gets the icon. Any other view, and an invalid id (which logs a
        // warning and leaves the view null), is left unchanged.
        if (imageButton instanceof ImageButton) {
            ((ImageButton) imageButton).setImageResource(drawableId);
        }
        return this;
    }
}
