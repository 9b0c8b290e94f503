/*
 * Robolectric tests of app start through the splash activity: store mode installing its bundled
 * content and moving on to the tab screen, museum mode with no document or with one, and logging
 * of a crash on a background thread. Each test prepares the museum folder or documents first, then
 * calls TestHost.start, and only then builds the splash. Follow-up screens are launched by hand
 * from the intents the splash records.
 */
package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void storeStartInstallsBundledContentThenShowsTabs() {
        // In store mode the install runs in the background, so the test waits up to 20000 ms for
        // the splash to start its next screen.
        Application app = TestHost.start();
        SOPHiAndroidActivity splash = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup().get();
        // Bundled content is unpacked under the external files folder; the welcome page and the
        // imprint beside it must both exist.
        File welcome = new File(app.getExternalFilesDir(null), "SOPHiA/welcome/index.html");
        assertTrue(TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        assertTrue(welcome.isFile());
        assertTrue(new File(welcome.getParentFile(), "imprint.html").isFile());
        // peekNextStartedActivity leaves the intent in place, so nextStarted still finds it here.
        assertEquals(SOPHiATabbedActivity.class.getName(), TestHost.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void museumStartWithoutDocumentsSaysGoodbye() throws Exception {
        // A museum folder with no documents in it, prepared before the app starts.
        TestHost.museumFolder();
        TestHost.start();
        ActivityController<SOPHiAndroidActivity> controller = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup();
        TestHost.idle();
        SOPHiAndroidActivity splash = controller.get();
        // Robolectric's showDialog asks only onCreateDialog(int): the host's part is done here.
        AlertDialog dialog = (AlertDialog) splash.onCreateDialog(shadowOf(splash).getLastShownDialogId(), null);
        dialog.show();
        assertEquals("No content documents found", shadowOf(dialog).getTitle().toString());
        // The positive button ends the app: after idling, the splash is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void museumStartWithOneDocumentOpensItsLanguageSelection() throws Exception {
        // A single document in the museum folder; 3000 ms idle gives the splash time to find it
        // and start the document selection.
        TestHost.buildDocument(TestHost.museumFolder(), "Sample.sophia", "SOPHiA Sample");
        TestHost.start();
        SOPHiAndroidActivity splash = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup().get();
        TestHost.idleFor(3000);
        Intent next = TestHost.nextStarted(splash);
        assertEquals(DocumentSelection.class.getName(), next.getComponent().getClassName());
        // With one document the selection goes straight on to that document's language selection.
        DocumentSelection selection = Robolectric.buildActivity(DocumentSelection.class, next).setup().get();
        TestHost.idle();
        next = TestHost.nextStarted(selection);
        assertEquals(LanguageSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void crashOnBackgroundThreadIsLogged() throws Exception {
        Application app = TestHost.start();
        // The exception is not caught anywhere, so the thread's uncaught exception handler
        // receives it.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("background failure");
        });
        thread.start();
        // join waits until the thread has died, and so until its failure has been handled.
        thread.join();
        // listFiles gives null when the log folder does not exist, which the next assertion
        // catches.
        File[] logs = new File(app.getExternalFilesDir(null), "log").listFiles();
        assertNotNull(logs);
        boolean logged = false;
        for (File log : logs) {
            // Any one log file with the message passes the check.
            logged |= new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("background failure");
        }
        assertTrue(logged);
    }
}
