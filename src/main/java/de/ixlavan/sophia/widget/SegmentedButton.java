/*
 * Shows a button built from an inflated layout: a text label, an optional icon and a separator
 * image beside it, over a background chosen by Style. XML attributes set the style, icon and text
 * at construction, and callers change them later through setStyle, setIcon, setText and
 * setTextColors. Every change to the text or icon repositions the label, because its placement
 * depends on whether an icon is shown and how long the text is. Icon frame settings only take
 * effect on the next setIcon call, so setIconStyle must come before the icon it should shape.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.drawable.BorderDrawable;
import de.ixlavan.sophia.drawable.RoundedCornerDrawable;
import de.ixlavan.sophia.util.ColorPair;
import de.ixlavan.sophia.util.ImageFrameSettings;
import de.ixlavan.sophia.util.LayoutUtil;

/**
 * A View that display a segmented button, that behaves like a button.
 */
public class SegmentedButton extends FrameLayout implements StyledIconView {

    /**
     * Each constant pairs a container background with its matching separator image. The XML
     * button_style value is read as the ordinal, so DARK is 0 and BLUE is 1.
     */
    public enum Style {
        DARK(R.drawable.sb_background, R.drawable.sb_line), BLUE(R.drawable.sb_background_blue, R.drawable.sb_line_blue);

        public final int background;
        public final int separator;

        Style(int background, int separator) {
            this.background = background;
            this.separator = separator;
        }
    }

    /**
     * Starts as DARK, so setStyle(DARK) leaves the inflated layout's own background and separator
     * untouched.
     */
    private Style currentStyle = Style.DARK;

    private TextView label;
    private ImageView icon;
    private ImageView separator;

    private Drawable iconDrawable;

    /**
     * Texts up to this length stay centered even with an icon; from 17 characters on they move to
     * the right of the separator.
     */
    private static final int MAX_CHARS_CENTERED_WITH_ICON = 16;
    private ImageFrameSettings iconSettings = ImageFrameSettings.DEFAULT_SETTINGS;

    /**
     * Field initializers run before the constructor body, so init already sees these defaults.
     */
    private int enabledTextColor = ColorPair.DEFAULT_TEXT_COLORS.first;
    private int disabledTextColor = ColorPair.DEFAULT_DISABLED_TEXT_COLORS.first;

    public SegmentedButton(Context context) {
        super(context);
        init(context);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttributes(context, attrs);
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        applyAttributes(context, attrs);
    }

    private void init(Context context) {
        inflate(context, R.layout.segmented_button, this);

        label = (TextView) findViewById(R.id.button_label);
        icon = (ImageView) findViewById(R.id.icon);
        separator = (ImageView) findViewById(R.id.separator);

        // Only the left edge gets padding: 8, converted by LayoutUtil.toPixel.
        this.setPadding(LayoutUtil.toPixel(8,this),0,0,0);

        label.setTextColor(enabledTextColor);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SegmentedButton);

        // The value indexes Style.values(), so anything other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        final int backgroundStyle = styledAttributes.getInt(
                R.styleable.SegmentedButton_button_style, Style.DARK.ordinal());
        setStyle(Style.values()[backgroundStyle]);

        final int iconId = styledAttributes.getResourceId(R.styleable.SegmentedButton_button_icon, 0);
        // Resource id 0 is the default for a missing attribute. The null branch still hides the
        // icon and separator and lays out the label for the no-icon case.
        if (iconId > 0){
            setIcon(BitmapFactory.decodeResource(getResources(), iconId));
        } else {
            setIcon((Drawable) null);
        }

        final CharSequence buttonText = styledAttributes.getText(R.styleable.SegmentedButton_text);
        // Without a text attribute the label keeps the text from the inflated layout.
        if (buttonText != null) {
            setText(buttonText.toString());
        }

        // Returns the TypedArray to the system's pool, so it must not be read afterwards.
        styledAttributes.recycle();
    }

    /**
     * Set the text for this button.
     * A longer text will be placed to the right of an icon
     * @param text for this button
     */
    public void setText(String text) {
        label.setText(text);
        updateTextLabelLayout();
    }

    private void updateTextLabelLayout() {
        // The cast requires the label to sit inside a RelativeLayout in segmented_button. Passing
        // 0 to addRule clears a rule, so each branch removes the rule another branch set before
        // adding its own.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        if ( iconDrawable != null){
            if (label.getText().length() > MAX_CHARS_CENTERED_WITH_ICON) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.separator);
                int margin = LayoutUtil.toPixel(24,this);
                // Long text is anchored right of the separator with a top margin of 20 and a right
                // margin of 24, both converted to pixels.
                layoutParams.setMargins(0,LayoutUtil.toPixel(20,this),margin,0);
            }else { // center label
                layoutParams.addRule(RelativeLayout.RIGHT_OF,0);
                layoutParams.setMargins(0,LayoutUtil.toPixel(20,this),0,0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            }
        }else {
            // Without an icon the label is centered with a margin of 24 on both sides.
            layoutParams.addRule(RelativeLayout.RIGHT_OF,0);
            int margin = LayoutUtil.toPixel(24,this);
            layoutParams.setMargins(margin,LayoutUtil.toPixel(20,this),margin,0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        }

        // Changed LayoutParams only apply after a new layout pass.
        label.requestLayout();
    }

    @Override
    public void setIcon(Bitmap image) {
        if (image == null){
            setIcon((Drawable)null);
        } else {
            setIcon(new BitmapDrawable(image));
        }
    }

    @Override
    public void setIcon(Drawable drawable) {
        int visibility =  View.GONE;

        // The unwrapped drawable is stored, so getIconDrawable returns what the caller passed
        // rather than the rounded or bordered wrapper.
        iconDrawable = drawable;

        if (drawable != null) {
            visibility = View.VISIBLE;
            // Any nonzero radius, including a negative one, wraps the icon in rounded corners. The
            // border is added afterwards, so it encloses the rounded image.
            if (iconSettings.cornerRadius != 0) {
                drawable = new RoundedCornerDrawable(drawable, new RoundedCornerDrawable.Config(RoundedCornerDrawable.FitMode.CROP_TO_FIT, iconSettings.cornerRadius));
            }
            if (iconSettings.borderWidth > 0) {
                drawable = new BorderDrawable(drawable, iconSettings);
            }
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageDrawable(null);
        }

        icon.setVisibility(visibility);
        // The separator shares the icon's visibility: both are GONE without an icon and both are
        // VISIBLE with one.
        separator.setVisibility(visibility);

        updateTextLabelLayout();
    }

    @Override
    public void setIconStyle(ImageFrameSettings imageFrameSettings) {
        // Only stored; the current icon keeps its old frame until setIcon runs again.
        iconSettings = imageFrameSettings;
    }

    @Override
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setStyle(Style style) {
        // null and the already active style are ignored.
        if (style != null && currentStyle != style) {
            currentStyle = style;
            findViewById(R.id.sb_container).setBackgroundResource(style.background);
            separator.setImageResource(style.separator);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Switches the label between the enabled and disabled color to match the new state.
        applyTextColors(enabled);
    }

    private void applyTextColors(boolean enabled) {
        if (enabled) {
            label.setTextColor(enabledTextColor);
        } else {
            label.setTextColor(disabledTextColor);
        }
    }

    public void setTextColors(int enabledColor, int disabledColor) {
        enabledTextColor = enabledColor;
        disabledTextColor = disabledColor;
        // New colors apply at once to the current state, without waiting for setEnabled.
        applyTextColors(isEnabled());
    }
}
