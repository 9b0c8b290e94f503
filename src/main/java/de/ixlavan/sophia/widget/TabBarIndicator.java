/*
 * Shows a tab label with an optional icon, which can also act as a checkbox. Each click toggles
 * the checked state, but only in checkbox mode, and then swaps between the normal icon and the
 * checked icon and reports the new state to a listener under a string tag.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlavan.sophia.R;

public class TabBarIndicator extends FrameLayout {

    private ImageView icon;
    private TextView label;

    private CheckboxListener checkboxListener;
    private boolean checkboxMode = false, checked = false;
    /**
     * -1 means no icon has been set; updateIcon leaves the icon alone while iconResourceId is
     * negative.
     */
    private int iconResourceId = -1, iconCheckedResourceId = -1;
    private String checkboxTag;

    public TabBarIndicator(Context context) {
        super(context);
        init(context);
    }

    public TabBarIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {

        // Inflates the layout into this frame, so the two child ids must exist in that layout.
        inflate(context, R.layout.tab_indicator, this);

        icon = (ImageView) findViewById(R.id.indicator_icon);
        label = (TextView) findViewById(R.id.indicator_label);

        setClickable(true);

    }

    public TabBarIndicator setText(final String text) {
        label.setText(text);
        // The tag defaults to the first text given, unless a tag was already set; a later setText
        // does not change it.
        if (checkboxTag == null) {
            checkboxTag = text;
        }
        return this;
    }

    public TabBarIndicator setIconResource(final int resId) {
        iconResourceId = resId;
        setIconVisible(true);
        updateIcon();
        return this;
    }

    public TabBarIndicator setIconVisible(final boolean visible) {
        if (visible) {
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public boolean performClick() {
        // The state is toggled before super.performClick, so click listeners already see the new
        // state.
        toggle();
        return super.performClick();
    }

    public TabBarIndicator setCheckboxModeEnabled(final boolean checkboxMode) {
        this.checkboxMode = checkboxMode;
        updateIcon();
        return this;
    }

    public TabBarIndicator setCheckedIconResource(final int checkedResId) {
        this.iconCheckedResourceId = checkedResId;
        updateIcon();
        return this;
    }

    public TabBarIndicator setCheckboxListener(final CheckboxListener checkboxListener) {
        this.checkboxListener = checkboxListener;
        return this;
    }

    public TabBarIndicator setCheckboxTag(final String checkboxTag) {
        this.checkboxTag = checkboxTag;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // The listener is called only when the value actually changes, and only in checkbox
            // mode.
            applyCheckedState();
        }
    }

    private void toggle() {
        if (checkboxMode) {
            checked = !checked;
            applyCheckedState();
        }
    }

    private void applyCheckedState() {
        updateIcon();
        if (checkboxMode && checkboxListener != null) {
            checkboxListener.onCheckboxChanged(checkboxTag, checked);
        }
    }

    private void updateIcon() {
        if (iconResourceId >= 0) {
            // The checked icon is used only if checkbox mode is on, the item is checked and a
            // checked resource was set; in every other case the normal icon is shown.
            if (checkboxMode && checked && iconCheckedResourceId >= 0) {
                icon.setImageResource(iconCheckedResourceId);
            } else {
                icon.setImageResource(iconResourceId);
            }
        }
    }

    public interface CheckboxListener {
        void onCheckboxChanged(String tag, boolean checked);
    }

}
