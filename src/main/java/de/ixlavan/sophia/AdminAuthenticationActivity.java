/*
 * Guards the admin screen behind a keypad limited to four digits. The keypad controller accepts
 * every code as valid, so any confirmed entry reaches onSelect. onSelect opens the admin screen
 * only for the expected code and otherwise finishes this activity. Sound effects are initialised
 * on resume and cleaned up on pause.
 */
package de.ixlavan.sophia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import de.ixlavan.sophia.audio.SoundManager;
import de.ixlavan.sophia.widget.Keypad;

/**
 * The Admin's Authentication consists of a single keypad (PIN at the moment).
 */
public class AdminAuthenticationActivity extends VolumeControlledActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_with_content);
        setTitle(getString("admin.nav.title"));

        displayBattery();

        FrameLayout container = (FrameLayout) findViewById(R.id.content_container);
        Keypad.KeypadConfig config = new Keypad.KeypadConfig(getResources());
        // Entry is capped at four digits.
        config.setMaxDigitCount(4);

        Keypad keypad = new Keypad(this);
        keypad.setConfig(config);
        keypad.setController(new Keypad.KeypadController() {

            @Override
            public String getDetailText(final String code) {
                return null;
            }

            @Override
            public void onStartEntering() {
            }

            @Override
            public void onDigitEntered(final String code) {
            }

            @Override
            public boolean isValidCode(final String code) {
                // Every code passes validation, so a wrong entry is not rejected on the keypad; it
                // reaches onSelect and closes the screen.
                return true;
            }

            @Override
            public void onSelect(final String code) {
                // Compares against a fixed code; any other entry, including a shorter one, simply
                // finishes the activity.
                if ("0512".equals(code)) {
                    startAdminView();
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onMaxDigitsEntered(final int count) {
            }
        });

        container.addView(keypad);
    }

    private void startAdminView() {
        Intent adminIntent = new Intent(this, AdminActivity.class);
        startActivity(adminIntent);
        // Finishing removes the authentication screen from the back stack, so leaving the admin
        // screen does not return to the keypad.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each init on resume is paired with a cleanup on pause, so the sound manager is set up
        // only while this activity is in front.
        SoundManager.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().cleanup();
    }
}
