/*
 * Keeps a toggle button at a fixed width: the wider of its on and off texts plus its horizontal
 * padding. Each setter that can change that width measures the width again, so the button does not
 * resize when it switches state.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ToggleButton extends android.widget.ToggleButton {

	private float buttonWidth = -1;

	public ToggleButton(Context context) {
		super(context);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setTextOff(CharSequence textOff) {
		super.setTextOff(textOff);
		updateButtonWidth();
	}

	@Override
	public void setTextOn(CharSequence textOn) {
		super.setTextOn(textOn);
		updateButtonWidth();
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		updateButtonWidth();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		updateButtonWidth();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateButtonWidth();
	}

	private void updateButtonWidth() {

		CharSequence textOn = getTextOn(), textOff = getTextOff();
		// Both texts are needed to compare widths; until then the width is left alone.
		if (textOn == null || textOff == null)
			return;

		Paint paint = getPaint();
		float newWidth = Math.max(paint.measureText(textOn.toString()), paint.measureText(textOff.toString()));
		newWidth += (float) (getPaddingLeft() + getPaddingRight());
		ViewGroup.LayoutParams params = getLayoutParams();
		// Before the button has layout params nothing is stored. After that, a layout is requested
		// only when the measured width changes.
		if (params != null) {
			if (newWidth != buttonWidth) {
				buttonWidth = newWidth;
				params.width = (int) buttonWidth;
				requestLayout();
			}
		}

	}

}
