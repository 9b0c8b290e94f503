/*
 * Robolectric tests of the admin functions: getting into admin by a double tap and a keypad code,
 * key sounds, reset and quit, statistics export, document management and document details. Most
 * tests first set up museum mode through MuseumTest, and TestHost supplies the content service,
 * idling and the intent started next. The static helpers produce taps, read the key sound from the
 * sound pool, enter codes, answer managed dialogs and shorten started class names. Several tests
 * go on to open further activities within a single test, so the order of their steps matters.
 */
package de.ixlavan.sophia;

import static de.ixlavan.sophia.MuseumTest.SAMPLE;
import static de.ixlavan.sophia.MuseumTest.clickRow;
import static de.ixlavan.sophia.MuseumTest.list;
import static de.ixlavan.sophia.MuseumTest.museum;
import static de.ixlavan.sophia.MuseumTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.presentation.StatisticsCollector;
import de.ixlavan.sophia.widget.ListItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Sends down, up, down and up at one point, 60 ms apart, so the views see a double tap. Idling
     * afterwards lets any posted work run before the asserts.
     */
    static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The events are stamped now, now+60, now+120 and now+180, and all share the same down
            // time.
            MotionEvent event = MotionEvent.obtain(now, now + i * 60, actions[i], 10, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        TestHost.idle();
    }

    /** Whether the shared sound manager's pool played the key sound. */
    static boolean keySoundPlayed() throws Exception {
        // Reads the private soundPool field of the SoundManager singleton by reflection, because
        // the shadow of that pool records which resources were played.
        java.lang.reflect.Field pool = de.ixlavan.sophia.audio.SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        android.media.SoundPool soundPool = (android.media.SoundPool) pool.get(de.ixlavan.sophia.audio.SoundManager.getInstance());
        // A null pool counts as no sound played.
        return soundPool != null && shadowOf(soundPool).wasResourcePlayed(R.raw.tock);
    }

    static void code(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        // Lets one second of scheduled work run after the digits and before select is pressed.
        TestHost.idleFor(1000);
        activity.findViewById(R.id.keypad_select).performClick();
    }

    /** Answers a managed dialog, which Robolectric's showDialog does not create: the host's part. */
    static void confirm(AdminActivity admin, int button) {
        // Robolectric records the id given to showDialog but does not build the dialog. So the
        // test builds it through onCreateDialog, shows it and clicks the chosen button.
        AlertDialog dialog = (AlertDialog) admin.onCreateDialog(shadowOf(admin).getLastShownDialogId(), null);
        dialog.show();
        dialog.getButton(button).performClick();
        TestHost.idle();
    }

    static String started(Activity activity) {
        Intent next = TestHost.nextStarted(activity);
        // Strips the package so the asserts compare short class names. Returns null when nothing
        // was started.
        return next == null ? null : next.getComponent().getClassName().replace("de.ixlavan.sophia.", "");
    }

    /** Opens the admin screen in museum mode with the sample document active and German chosen. */
    static AdminActivity admin() throws Exception {
        museum();
        // Makes the sample document and its first language active, so reset and quit have a state
        // to clear.
        AppState.setActiveDocument(TestHost.contentService.getDocumentInfo(SAMPLE), RuntimeEnvironment.getApplication());
        AppState.setActiveLanguage(TestHost.contentService.getDocument(SAMPLE).getLanguages().get(0), RuntimeEnvironment.getApplication());
        return open(AdminActivity.class, new Intent());
    }

    @Test
    public void enterAdminWithTheCodeFromTheBattery() throws Exception {
        museum();
        ExhibitViewActivity exhibit = open(ExhibitViewActivity.class, MuseumTest.exhibit(11));
        doubleTap(exhibit.navigationBar.getRightButton());
        assertEquals("AdminAuthenticationActivity", started(exhibit));

        AdminAuthenticationActivity wrong = open(AdminAuthenticationActivity.class, new Intent());
        code(wrong, R.id.keypad_one, R.id.keypad_two);
        assertTrue(wrong.isFinishing());
        assertNull(TestHost.nextStarted(wrong));

        AdminAuthenticationActivity right = open(AdminAuthenticationActivity.class, new Intent());
        assertEquals("Administration", ((TextView) right.findViewById(R.id.navbar_title)).getText().toString());
        right.findViewById(R.id.keypad_zero).performClick();
        // This single press checks the key sound. The zero also stays part of the entered digits.
        assertTrue(keySoundPlayed());
        code(right, R.id.keypad_five, R.id.keypad_one, R.id.keypad_two);
        assertEquals("AdminActivity", started(right));
        assertTrue(right.isFinishing());

        AdminActivity admin = open(AdminActivity.class, new Intent());
        assertEquals("Administration", ((TextView) admin.findViewById(R.id.navbar_title)).getText().toString());
        assertEquals("Sophia v1.0 (1)", ((TextView) admin.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void theSplashAndTheLanguageBannerOpenAdminOnADoubleTap() throws Exception {
        museum();
        SOPHiAndroidActivity splash = open(SOPHiAndroidActivity.class, new Intent());
        doubleTap(splash.findViewById(R.id.splash_screen));
        assertEquals("AdminAuthenticationActivity", started(splash));

        LanguageSelectionActivity languages = open(LanguageSelectionActivity.class,
                new Intent().putExtra("LanguageSelectionActivity.documentIdentifier", SAMPLE.getBundle()));
        de.ixlavan.sophia.widget.ListView<?> list = (de.ixlavan.sophia.widget.ListView<?>)
                MuseumTest.find(languages.getWindow().getDecorView(), de.ixlavan.sophia.widget.ListView.class);
        doubleTap(list.getImageBanner());
        assertEquals("AdminAuthenticationActivity", started(languages));
        // a banner taken away and given again still answers
        list.setImageBanner(null);
        list.setImageBanner(android.graphics.Bitmap.createBitmap(32, 8, android.graphics.Bitmap.Config.ARGB_8888));
        doubleTap(list.getImageBanner());
        assertEquals("AdminAuthenticationActivity", started(languages));
    }

    @Test
    public void keySoundsPlayOnAKeypadLeftOpenWhileTheCodeScreenCameAndWent() throws Exception {
        // Adds a keypad access module to container 10 with the key sound flag set.
        museum("INSERT INTO sacoaccess (id, type, identifier) VALUES (40, 'SACOKeypadAccess', 'keypad');",
                "UPDATE sacoentity SET sacocontainer__sacoaccess_primaryaccessmodule_id = 40,"
                        + " custom0name = 'keypadShouldPlayKeySound', custom0value = 'yes' WHERE id = 10;");
        ContainerViewActivity container = open(ContainerViewActivity.class, MuseumTest.container(10));
        org.robolectric.android.controller.ActivityController<AdminAuthenticationActivity> code =
                org.robolectric.Robolectric.buildActivity(AdminAuthenticationActivity.class).setup();
        code.get().findViewById(R.id.keypad_one).performClick();
        // The code screen's keypad was used and then paused while the container's keypad stayed
        // open. A key on the container must still sound after that.
        code.pause();
        container.findViewById(R.id.keypad_two).performClick();
        assertTrue(keySoundPlayed());
    }

    @Test
    public void resetAndQuitBringUpTheLanguageSelection() throws Exception {
        AdminActivity admin = admin();
        admin.findViewById(R.id.app_reset).performClick();
        confirm(admin, DialogInterface.BUTTON_POSITIVE);
        assertNull(AppState.getActiveLanguageCode(admin));
        Intent languages = TestHost.nextStarted(admin);
        assertEquals(LanguageSelectionActivity.class.getName(), languages.getComponent().getClassName());
        assertEquals(SAMPLE, new DocumentIdentifier(languages.getBundleExtra("LanguageSelectionActivity.documentIdentifier")));

        admin.findViewById(R.id.app_end).performClick();
        confirm(admin, DialogInterface.BUTTON_POSITIVE);
        assertEquals("LanguageSelectionActivity", started(admin));
        assertTrue(shadowOf(admin).isTaskMovedToBack());
    }

    @Test
    public void exportTheStatistics() throws Exception {
        AdminActivity admin = admin();
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "SOPHiA");
        // pres_a starts twice, completes once and is skipped once, which gives the row 2;1;1;0;0
        // (total plays counts STARTED events).
        StatisticsCollector first = new StatisticsCollector(admin, SAMPLE, "pres_a");
        first.onPlaybackStarted();
        first.onPlaybackComplete();
        first.onPlaybackStarted();
        first.onPlaybackSkipped();
        // pres_b belongs to version 2 of a document with the same name. Started once, cancelled
        // once and with a missing asset logged as an error, it gives 1;0;0;1;1, and its row shows
        // only the document name.
        StatisticsCollector second = new StatisticsCollector(admin, new DocumentIdentifier("SOPHiA Sample", 2), "pres_b");
        second.onPlaybackStarted();
        second.onPlaybackCanceled();
        second.onAssetMissing();

        admin.findViewById(R.id.export_stats).performClick();
        confirm(admin, DialogInterface.BUTTON_POSITIVE);
        // The export file is named with a timestamp of date and time, and exactly one such file
        // must exist.
        File[] exported = folder.listFiles((dir, name) -> name.matches("SOPHiA_stats_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"));
        assertEquals(1, exported.length);
        List<String> lines = Files.readAllLines(exported[0].toPath(), StandardCharsets.UTF_8);
        assertEquals("\"Document\";\"Presentation\";\"Total Plays\";\"Completed\";\"Skipped\";\"Cancelled\";\"Failed\";\"Start Date\";\"End Date\"", lines.get(0));
        // The export has a header line plus one row per presentation, two in all, so three lines.
        assertEquals(3, lines.size());
        assertTrue(lines.contains(lines.stream().filter(l -> l.startsWith("\"SOPHiA Sample\";\"pres_a\";2;1;1;0;0;\"")).findFirst().orElse("missing a")));
        assertTrue(lines.contains(lines.stream().filter(l -> l.startsWith("\"SOPHiA Sample\";\"pres_b\";1;0;0;1;1;\"")).findFirst().orElse("missing b")));
        // After the export the stored statistics file no longer exists.
        assertFalse(new File(admin.getFilesDir(), "data/stats.json").exists());
    }

    /**
     * Builds the row view and returns the resource id the icon bitmap was decoded from, which
     * tells the bulb colour.
     */
    static int bulb(android.widget.ListView list, int position) {
        ListItem item = (ListItem) list.getAdapter().getView(position, null, list);
        return shadowOf(((BitmapDrawable) item.getIconDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void manageDocuments() throws Exception {
        File folder = TestHost.museumFolder();
        // Three documents are built. Alpha becomes active and Beta the default, and the rows then
        // show yellow, blue and grey in that order.
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            TestHost.buildDocument(folder, name + ".sophia", name);
        }
        TestHost.start();
        AppState.setMuseumMode(RuntimeEnvironment.getApplication(), true);
        TestHost.contentService.updateAvailableDocuments();
        DocumentInfo alpha = TestHost.contentService.getDocumentInfo(new DocumentIdentifier("Alpha", 1));
        DocumentInfo beta = TestHost.contentService.getDocumentInfo(new DocumentIdentifier("Beta", 1));
        AppState.setActiveDocument(alpha, RuntimeEnvironment.getApplication());
        AppState.setDefaultDocument(beta, RuntimeEnvironment.getApplication());

        org.robolectric.android.controller.ActivityController<DocumentManagementActivity> controller =
                org.robolectric.Robolectric.buildActivity(DocumentManagementActivity.class).setup();
        TestHost.idle();
        DocumentManagementActivity documents = controller.get();
        android.widget.ListView list = list(documents);
        assertEquals(R.drawable.icon_bulb_yellow, bulb(list, 0));
        assertEquals(R.drawable.icon_bulb_blue, bulb(list, 1));
        assertEquals(R.drawable.icon_bulb_grey, bulb(list, 2));
        de.ixlavan.sophia.widget.ToggleButton toggle = (de.ixlavan.sophia.widget.ToggleButton)
                MuseumTest.find(documents.findViewById(R.id.navigation_bar), de.ixlavan.sophia.widget.ToggleButton.class);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // a replaced middle button keeps its place in the bar
        de.ixlavan.sophia.widget.NavigationBar bar = documents.findViewById(R.id.navigation_bar);
        android.view.ViewGroup buttons = (android.view.ViewGroup) bar.getMiddleButton().getParent();
        int place = buttons.indexOfChild(bar.getMiddleButton());
        View replacement = new View(documents);
        // Index 2 addresses the middle button. Its replacement must take over the same child
        // index.
        bar.setButton(2, replacement, true);
        assertEquals(place, buttons.indexOfChild(replacement));

        // in edit mode the default document is deleted after confirmation, and the active one becomes the default
        toggle.performClick();
        // a row view bound again to another document offers the delete control
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list).findViewById(R.id.item_decoration);
        assertEquals(R.drawable.decoration_delete, shadowOf(((ImageView) reused).getDrawable()).getCreatedFromResId());
        // Row 1 is Beta, the default document. Its delete asks for confirmation first.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_decoration).performClick();
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // After the confirmation the file is gone, two rows remain, and Alpha is now both active
        // and default, which the green bulb marks.
        assertFalse(new File(folder, "Beta.sophia").exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(new DocumentIdentifier("Alpha", 1), AppState.getDefaultDocumentIdentifier(documents));
        assertEquals(R.drawable.icon_bulb_green, bulb(list, 0));

        // the active document is not deleted
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_decoration).performClick();
        // Deleting the active document opens no new dialog, so the latest dialog is still the one
        // from before.
        assertTrue(dialog == org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        // with one document left there is nothing to edit
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_decoration).performClick();
        // Deleting Gamma leaves one document, so the edit toggle is hidden.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(View.GONE, toggle.getVisibility());

        clickRow(list, 0);
        assertEquals("LanguageSelectionActivity", started(documents));
    }

    @Test
    public void documentDetails() throws Exception {
        // The sample file shows name, version 1, two languages and one tour. Set default makes it
        // the default and opens document management.
        museum();
        DocumentInfoActivity details = open(DocumentInfoActivity.class,
                new Intent().putExtra(DocumentInfoActivity.DOCUMENT_IDENTIFIER, SAMPLE.getBundle()));
        assertEquals("Sample.sophia", ((TextView) details.findViewById(R.id.info_file_name)).getText().toString());
        assertEquals("SOPHiA Sample", ((TextView) details.findViewById(R.id.info_doc_name)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.info_doc_version)).getText().toString());
        assertEquals("2", ((TextView) details.findViewById(R.id.info_lang_count)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.info_tour_count)).getText().toString());
        details.findViewById(R.id.button_set_default).performClick();
        assertEquals(SAMPLE, AppState.getDefaultDocumentIdentifier(details));
        assertEquals("DocumentManagementActivity", started(details));

        AppState.setActiveDocument(TestHost.contentService.getDocumentInfo(SAMPLE), details);
        DocumentInfoActivity again = open(DocumentInfoActivity.class,
                new Intent().putExtra(DocumentInfoActivity.DOCUMENT_IDENTIFIER, SAMPLE.getBundle()));
        // Once the sample document is active, open leads to the language selection.
        again.findViewById(R.id.button_open).performClick();
        assertEquals("LanguageSelectionActivity", started(again));

        DocumentInfoActivity invalid = open(DocumentInfoActivity.class,
                new Intent().putExtra(DocumentInfoActivity.DOCUMENT_IDENTIFIER, new DocumentIdentifier("Unknown", 1).getBundle()));
        // An unknown document gives an error toast and disables both buttons.
        assertEquals("Document Unknown (1) seems to be invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(((Button) invalid.findViewById(R.id.button_set_default)).isEnabled());
        assertFalse(((Button) invalid.findViewById(R.id.button_open)).isEnabled());
    }
}
