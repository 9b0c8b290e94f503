/*
 * Checks that the launcher activity shows the app version label once created.
 */
package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void launcherShowsSplashWithVersion() {
        // Only create runs; the version label is set at that stage.
        SOPHiAndroidActivity activity = Robolectric.buildActivity(SOPHiAndroidActivity.class).create().get();
        TextView version = activity.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
