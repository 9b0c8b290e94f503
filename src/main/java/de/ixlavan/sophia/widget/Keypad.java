/*
 * A numeric code-entry widget: digit buttons append to a code display, and a KeypadController
 * decides whether the code is valid and supplies its detail text. The display colour and the
 * select button follow the controller's answer. Validation runs at once or, with a positive
 * latency in KeypadConfig, on a Handler message that is re-armed on each digit, so only the last
 * keystroke of a burst triggers it. The controller also hears start, digit, full-length, cancel
 * and select events. reset returns the view to its clean state and drops any pending validation.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.audio.SoundManager;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.util.ModelUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Keypad extends FrameLayout {
	private static final int MSG_VALIDATE = 1;

	public interface KeypadController {
		boolean isValidCode(String code);

		String getDetailText(String code);

		void onStartEntering();

		void onDigitEntered(String value);

		void onMaxDigitsEntered(int value);

		void onCancel();

		void onSelect(String code);
	}

	/**
	 * Colours for the code text: normal while typing or after reset, valid once the controller
	 * accepts the code, and invalid when a full-length code is rejected. The constructor takes
	 * them in the order normal, valid, invalid.
	 */
	public static class KeypadColors {
		public static final KeypadColors DEFAULT_COLORS = new KeypadColors(
				Color.WHITE, 0xFF0099FF, 0xFFCC0000);

		public KeypadColors(int normal, int valid, int invalid) {
			this.invalid = invalid;
			this.normal = normal;
			this.valid = valid;
		}

		public final int invalid;
		public final int normal;
		public final int valid;
	}

	/**
	 * Reads the colours, latency, key-sound, activity and item-title settings from an optional
	 * SACOContainer through ModelUtil, with defaults of 0, true, false and false. maxDigitCount is
	 * not read and stays 0 until setMaxDigitCount is called, and while it is 0 no digit is
	 * accepted.
	 */
	public static class KeypadConfig {
		public KeypadConfig(Resources res) {
			this(res, null);
		}

		public KeypadConfig(Resources res, SACOContainer config) {
			configureFrom(res, config);
		}

		private void configureFrom(Resources res, SACOContainer config) {
			colors = ModelUtil.getKeypadColors(config);
			validationLatency = ModelUtil.getKeypadLookupLatency(config, 0);
			keySoundsEnabled = ModelUtil.getKeypadPlaysKeySound(config, true);
			displayActivity = ModelUtil.getKeypadIndicatesActivity(config,
					false);

			displayItemTitle = ModelUtil.getKeypadDisplaysItemTitle(config,
					false);

		}

		public void setMaxDigitCount(int maxDigitCount) {
			this.maxDigitCount = maxDigitCount;
		}

		public void setValidationLatency(int validationLatency) {
			this.validationLatency = validationLatency;
		}

		public void setKeySoundsEnabled(boolean keySoundsEnabled) {
			this.keySoundsEnabled = keySoundsEnabled;
		}

		public boolean getKeySoundsEnabled() {
			return keySoundsEnabled;
		}

		public void setDisplayActivity(boolean displayActivity) {
			this.displayActivity = displayActivity;
		}

		public void setDisplayItemTitle(boolean displayItemTitle) {
			this.displayItemTitle = displayItemTitle;
		}

		private boolean displayActivity;
		private boolean displayItemTitle;
		private boolean keySoundsEnabled;
		private int validationLatency;
		private KeypadColors colors;
		private int maxDigitCount;

	}

	/**
	 * Holds the keypad weakly so that a delayed validation message still queued does not keep the
	 * keypad alive; if the keypad has been collected, the message is dropped.
	 */
	private static class ValidationHandler extends Handler {

		private final WeakReference<Keypad> keypadRef;

		public ValidationHandler(Keypad keypad) {
			this.keypadRef = new WeakReference<Keypad>(keypad);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VALIDATE:
				Keypad keypad = keypadRef.get();
				if (keypad != null) {
					keypad.validateInput();
				}
				break;
			default:
				break;
			}
		}
	}

	public Keypad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Falls back to a config built without a container when none was set, which init relies on
	 * because config is null during construction. The detail line is made visible only here, in
	 * the normal colour.
	 */
	private void initFromConfig() {
		if (config == null) {
			config = new KeypadConfig(getResources());
		}
		if (config.displayItemTitle) {
			detailTextView.setTextColor(config.colors.normal);
			detailTextView.setVisibility(View.VISIBLE);
		}
	}

	public Keypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Keypad(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Replacing the config does not recolour the current code or re-run validation; those use the
	 * new values at the next reset or digit.
	 */
	public void setConfig(KeypadConfig config) {
		this.config = config;
		initFromConfig();
	}

	/**
	 * Views are found and listeners set before initFromConfig and reset, because both of those
	 * touch the views. numericButtons is filled in digit order, so a button's index is its digit.
	 */
	private void init(Context context) {
		inflate(context, R.layout.keypad, this);

		OnClickListener clickHandler = new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClick(v);
			}
		};
		codeTextView = (TextView) findViewById(R.id.keypad_text);
		detailTextView = (TextView) findViewById(R.id.keypad_details);
		activityIndicator = findViewById(R.id.keypad_indicator);

		numericButtons = new ArrayList<View>(10);
		View view = findViewById(R.id.keypad_zero);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_one);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_two);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_three);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_four);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_five);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_six);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_seven);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_eight);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		view = findViewById(R.id.keypad_nine);
		view.setOnClickListener(clickHandler);
		numericButtons.add(view);

		selectButton = findViewById(R.id.keypad_select);
		selectButton.setOnClickListener(clickHandler);

		clearButton = findViewById(R.id.keypad_clear);
		clearButton.setOnClickListener(clickHandler);

		handler = new ValidationHandler(this);

		initFromConfig();

		reset();
	}

	public KeypadConfig getKeypadConfig() {
		return config;
	}

	public void setController(KeypadController keypadCallback) {
		this.controller = keypadCallback;
	}

	/**
	 * The key sound plays for every button, including clear and select. Example: a tap on
	 * keypad_seven finds index 7 in numericButtons and enters "7"; taps once the code already has
	 * maxDigitCount digits are ignored.
	 */
	private void handleClick(View v) {

		if (config.keySoundsEnabled) {
			SoundManager.getInstance().playSound(0);
		}

		switch (v.getId()) {
		case R.id.keypad_zero:
		case R.id.keypad_one:
		case R.id.keypad_two:
		case R.id.keypad_three:
		case R.id.keypad_four:
		case R.id.keypad_five:
		case R.id.keypad_six:
		case R.id.keypad_seven:
		case R.id.keypad_eight:
		case R.id.keypad_nine:
			if ((codeTextView.getText().length()) < config.maxDigitCount) {
				int id = numericButtons.indexOf(v);
				handleDigitEntered(String.valueOf(id));
			}
			break;
		case R.id.keypad_clear:
			reset();
			if (controller != null) {
				controller.onCancel();
			}
			break;

		// Select passes the displayed code as it is; the button itself is enabled only after a
		// valid result.
		case R.id.keypad_select:
			if (controller != null) {
				controller.onSelect(codeTextView.getText().toString());
			}
		default:
			break;
		}
	}

	/**
	 * isClean, which reset sets, makes onStartEntering fire once per entry, before the first
	 * onDigitEntered. Events go out in the order start, digit, full length, then validation.
	 */
	private void handleDigitEntered(String value) {
		// handle the event. Record the number and display the output.
		StringBuffer text = new StringBuffer(codeTextView.getText());

		if (isClean) {
			isClean = false;
			if (controller != null) {
				controller.onStartEntering();
			}
		}

		text.append(value);
		codeTextView.setText(text);

		updateButtonStates();

		if (controller != null) {
			controller.onDigitEntered(value);
		}
		if ((text.length()) == config.maxDigitCount) {
			if (controller != null) {
				controller.onMaxDigitsEntered(config.maxDigitCount);
			}
		}

		// Example with latency 300: digits at 0 ms and 100 ms cancel the first message, so
		// validation runs once, at 400 ms, for the two-digit code.
		if (config.validationLatency > 0) {
			handler.removeMessages(MSG_VALIDATE);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_VALIDATE),
					config.validationLatency);
		} else {
			validateInput();
		}
	}

	/**
	 * Digit buttons turn off once the code reaches maxDigitCount, and clear becomes usable as soon
	 * as any digit exists.
	 */
	private void updateButtonStates() {
		if (codeTextView.getText().length() == config.maxDigitCount) {
			setNumericButtonsEnabled(false);
		} else {
			setNumericButtonsEnabled(true);
		}
		clearButton.setEnabled(true);
	}

	/**
	 * Package-private so ValidationHandler can call it. With no controller or an empty code,
	 * nothing changes. A rejected code keeps the normal colour while it is shorter than
	 * maxDigitCount; with 4 digits, a rejected "12" stays normal but a rejected "1234" turns the
	 * invalid colour.
	 */
	void validateInput() {
		String text = codeTextView.getText().toString();
		if (controller != null && text.length() != 0) {
			boolean isValid = controller.isValidCode(text.toString());
			selectButton.setEnabled(isValid);

			if (isValid) {
				codeTextView.setTextColor(config.colors.valid);
				if (config.displayItemTitle) {
					detailTextView.setText(controller.getDetailText(text));
				}
			} else {
				if (text.length() == config.maxDigitCount) {
					codeTextView.setTextColor(config.colors.invalid);
				} else {
					codeTextView.setTextColor(config.colors.normal);
				}
				detailTextView.setText("");
			}
		}
	}

	private void setNumericButtonsEnabled(boolean status) {
		for (View button : numericButtons) {
			button.setEnabled(status);
		}
	}

	/**
	 * The pending validation is removed so that a delayed message cannot recolour the cleared
	 * display. Setting isClean makes the next digit fire onStartEntering again.
	 */
	public void reset() {
		setNumericButtonsEnabled(true);
		clearButton.setEnabled(false);
		selectButton.setEnabled(false);
		codeTextView.setText("");
		codeTextView.setTextColor(config.colors.normal);
		detailTextView.setText("");

		if (config.validationLatency > 0) {
			handler.removeMessages(MSG_VALIDATE);
		}
		isClean = true;
	}

	private ArrayList<View> numericButtons;
	private View clearButton;
	private View selectButton;
	private TextView detailTextView;
	private TextView codeTextView;
	private View activityIndicator;
	private KeypadConfig config;
	private Handler handler;
	private KeypadController controller;
	private boolean isClean;

}
