/*
 * A list row whose layout and text sizes come from a ListItemStyle and a ListItemSize fixed at
 * construction: classic rows get one layout with a fixed height, other rows get a layout chosen by
 * size. Setters fill the title, subtitle, icon, decoration and background. applyTextStyles sets
 * text sizes and colours and can swap which view is styled as the headline. For non-classic rows
 * the title's vertical arrangement depends on its line count, so it is settled in a global layout
 * callback after each setTitle.
 */
package de.ixlavan.sophia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.drawable.BorderDrawable;
import de.ixlavan.sophia.drawable.GradientBackground;
import de.ixlavan.sophia.drawable.RoundedCornerDrawable;
import de.ixlavan.sophia.util.ColorPair;
import de.ixlavan.sophia.util.ImageFrameSettings;
import de.ixlavan.sophia.util.LayoutUtil;

@SuppressLint("ViewConstructor")
public class ListItem extends FrameLayout implements StyledIconView {

	private static final int TITLE_MAX_LINES = 2;

	/**
	 * setSwapTextStyles runs before init, while the text views are still null, so it only records
	 * the flag; init then applies the styles with it.
	 */
	public ListItem(Context context, ListItemStyle style, ListItemSize size) {
		super(context);
		this.style = style;
		this.size = size;

		setSwapTextStyles(style.isReverse);
		init(context);
	}

	private void init(Context context) {

		int layoutID = 0;
		if (style.isClassic) {
			layoutID = R.layout.list_item_classic;
		} else {
			switch (size) {
			case MINI:
				layoutID = R.layout.list_item_mini;
				break;
			case LARGE:
				layoutID = R.layout.list_item_large;
				break;
			case JUMBO:
				layoutID = R.layout.list_item_jumbo;
				break;
			default:
				layoutID = R.layout.list_item_normal;
				break;
			}
		}
		inflate(context, layoutID, this);
		title = (TextView) findViewById(R.id.item_title);
		subTitle = (TextView) findViewById(R.id.item_subtitle);
		icon = (ImageView) findViewById(R.id.item_icon);
		decoration = (ImageView) findViewById(R.id.item_decoration);
		innerContainer = findViewById(R.id.list_item_container);

		// Classic title sizes are 14, 15, 16 and 18 sp from MINI to JUMBO, and the subtitle is two
		// smaller, so LARGE gives 16 and 14. Non-classic rows keep the field defaults of 15 and
		// 13.
		if (style.isClassic) {
			innerContainer.getLayoutParams().height = LayoutUtil.toPixel(
					size.cellHeight, this);
			switch (size) {
			case MINI:
				titleTextSize = 14;
				break;
			case NORMAL:
				titleTextSize = 15;
				break;
			case LARGE:
				titleTextSize = 16;
				break;
			case JUMBO:
				titleTextSize = 18;
				break;
			}
			subtitleTextSize = titleTextSize - 2;
		}

		applyBackground();
		applyTextStyles(isEnabled());
	}

	// Line count is only known after layout, so the title arrangement is decided in a global
	// layout pass. titleLayoutUpdated limits this to once per setTitle. The listener is held only
	// while the row is attached, so a discarded row is not kept by the window.
	private final ViewTreeObserver.OnGlobalLayoutListener titleLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					updateTitleLayout();
				}
			};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(titleLayoutListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(titleLayoutListener);
	}

	@SuppressWarnings("deprecation")
	public void setTitle(CharSequence text) {
		if (text != null) {
			title.setText(text);
		} else {
			title.setText("");
		}
		titleLayoutUpdated = false;
		requestLayout();
	}

	final void updateTitleLayout() {

		// Classic rows keep their inflated title layout. Example: a one-line title with the
		// subtitle hidden fills the height and is centred, while a two-line title, or any title
		// with a visible subtitle, wraps its content at the top.
		if (style.isClassic == false && titleLayoutUpdated == false) {

			// a single-line title without subtitle is centered vertically
			if (title.getLineCount() == 1
					&& subTitle.getVisibility() != VISIBLE) {
				title.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				title.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				title.setGravity(Gravity.TOP);
				title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}

			// The flag is set before title.requestLayout so that the layout pass this triggers
			// does not rearrange the title again.
			titleLayoutUpdated = true;
			title.requestLayout();

		}
	}

	/**
	 * subTitle may be absent from the inflated layout, and then the call is ignored. A null text
	 * hides the subtitle with GONE, which lets updateTitleLayout centre a one-line title.
	 */
	public void setSubTitle(CharSequence text) {
		if (subTitle != null) {
			if (text != null) {
				subTitle.setText(text);
				subTitle.setVisibility(View.VISIBLE);
			} else {
				subTitle.setText("");
				subTitle.setVisibility(View.GONE);
			}
			requestLayout();
		}
	}

	/**
	 * Only stores the pairs; they reach the text views at the next applyTextStyles, that is, on
	 * setEnabled or on a change through setSwapTextStyles.
	 */
	public void setTextColors(ColorPair normalText, ColorPair disabledText) {
		enabledTextColors = normalText;
		disabledTextColors = disabledText;
	}

	public void setIcon(Bitmap bmp) {
		setIcon(new BitmapDrawable(getResources(), bmp));
	}

	/**
	 * The field keeps the unwrapped drawable, so getIconDrawable returns what was passed in, not
	 * the rounded or bordered wrapper. The title's left margin is 10 for MINI and NORMAL and 12
	 * for LARGE and JUMBO, and the non-classic top margin is 4, 7 or 9 by size, all converted with
	 * LayoutUtil.toPixel.
	 */
	public void setIcon(Drawable icon) {
		iconDrawable = icon;
		if (icon != null) {
			int padding = 0;
			int titlePadding = 0;
			switch (size) {
			case MINI:
				titlePadding = LayoutUtil.toPixel(10, this);
				padding = LayoutUtil.toPixel(4, this);
				break;
			case NORMAL:
				titlePadding = LayoutUtil.toPixel(10, this);
				padding = LayoutUtil.toPixel(7, this);
				break;
			case JUMBO:
			case LARGE:
				titlePadding = LayoutUtil.toPixel(12, this);
				padding = LayoutUtil.toPixel(9, this);
				break;
			}

			MarginLayoutParams layoutParams = (MarginLayoutParams) title
					.getLayoutParams();
			layoutParams.leftMargin = titlePadding;
			if (style.isClassic == false) {

				layoutParams.topMargin = padding;
			} else {
				if (subTitle != null) {
					MarginLayoutParams subTitleLayoutParams = (MarginLayoutParams) subTitle
							.getLayoutParams();
					subTitleLayoutParams.leftMargin = titlePadding;
				}
				// fixed size
				ViewGroup.LayoutParams params = this.icon.getLayoutParams();
				// Classic icons get a fixed square: an icon whose intrinsic width is at most the
				// converted 40 is shown at 40, and a wider one at 50.
				int tooBig = LayoutUtil.toPixel(40, this);
				if (icon.getIntrinsicWidth() <= tooBig) {
					params.width = tooBig;
					params.height = tooBig;
				} else {
					int bigger = LayoutUtil.toPixel(50, this);
					params.width = bigger;
					params.height = bigger;
				}
			}

			Drawable iconDrawable = icon;
			if (iconSettings.cornerRadius != 0) {
				iconDrawable = new RoundedCornerDrawable(icon,
						new RoundedCornerDrawable.Config(
								RoundedCornerDrawable.FitMode.CROP_TO_FIT,
								iconSettings.cornerRadius));
			}

			// The border wraps the rounded drawable, so it is drawn around the already clipped
			// icon.
			if (iconSettings.borderWidth > 0) {
				iconDrawable = new BorderDrawable(iconDrawable, iconSettings);
			}

			this.icon.setImageDrawable(iconDrawable);

			this.icon.setVisibility(View.VISIBLE);

		} else {
			int padding = 0;
			if (style.isClassic == false) {
				switch (size) {
				case MINI:
					padding = LayoutUtil.toPixel(4, this);
					break;
				case NORMAL:
					padding = LayoutUtil.toPixel(7, this);
					break;
				case JUMBO:
				case LARGE:
					padding = LayoutUtil.toPixel(9, this);
					break;
				}
				MarginLayoutParams layoutParams = (MarginLayoutParams) title
						.getLayoutParams();
				layoutParams.topMargin = padding;
			}

			this.icon.setVisibility(View.GONE);
		}

		requestLayout();
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setDecoration(int identifier) {
		if (decoration != null) {
			decoration.setImageResource(identifier);
		}
	}

	/**
	 * Takes effect only at the next setIcon, which reads cornerRadius and borderWidth.
	 */
	@Override
	public void setIconStyle(ImageFrameSettings iconSettings) {
		this.iconSettings = iconSettings;
	}

	public ImageView getDecorator() {
		return decoration;
	}

	/**
	 * Ignored for non-classic rows and when the layout has no decoration view.
	 */
	public void setEnableDecoration(boolean status) {
		if (decoration != null) {
			if (style.isClassic) {
				if (status) {
					decoration.setVisibility(View.VISIBLE);
				} else {
					decoration.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setBackground(GradientBackground background) {
		this.background = background;
		applyBackground();
	}

	/**
	 * background must not be null; init is called on it each time before it becomes the inner
	 * container's background.
	 */
	private void applyBackground() {
		background.init();
		innerContainer.setBackgroundDrawable(background);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setEnabled(boolean status) {
		super.setEnabled(status);
		applyTextStyles(status);
	}

	/**
	 * Does nothing until init has found both text views. With swapTitleStyles true, the subtitle
	 * view gets the title size and the first colour of each pair, and the title view gets the
	 * detail style. Non-classic headlines may wrap to TITLE_MAX_LINES while classic ones stay on
	 * one line, and the detail view is set to a single line.
	 */
	private void applyTextStyles(boolean status) {
		if (title != null && subTitle != null) {

			TextView headline = (swapTitleStyles) ? subTitle : title;
			TextView details = (swapTitleStyles) ? title : subTitle;

			headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);

			details.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize);

			if (status) {
				headline.setTextColor(enabledTextColors.first);
				details.setTextColor(enabledTextColors.second);
			} else {
				headline.setTextColor(disabledTextColors.first);
				details.setTextColor(disabledTextColors.second);
			}
			if (style.isClassic == false) {
				headline.setSingleLine(false);
				headline.setMaxLines(TITLE_MAX_LINES);
			} else {
				headline.setSingleLine(true);
			}
			details.setSingleLine();
		}
	}

	/**
	 * Restyles only when the value changes, using the current enabled state.
	 */
	public void setSwapTextStyles(boolean status) {
		if (swapTitleStyles != status) {
			swapTitleStyles = status;
			applyTextStyles(isEnabled());
		}
	}

	private final ListItemStyle style;
	private final ListItemSize size;
	private ImageView icon;
	private TextView title;
	private TextView subTitle;
	private ImageView decoration;

	private View innerContainer;
	private Drawable iconDrawable;

	private ColorPair enabledTextColors = ColorPair.DEFAULT_TEXT_COLORS;
	private ColorPair disabledTextColors = ColorPair.DEFAULT_DISABLED_TEXT_COLORS;
	private GradientBackground background = new GradientBackground();
	private boolean swapTitleStyles = false;
	private float titleTextSize = 15f;
	private float subtitleTextSize = 13f;
	private ImageFrameSettings iconSettings = ImageFrameSettings.DEFAULT_SETTINGS;
	private boolean titleLayoutUpdated = false;

}
