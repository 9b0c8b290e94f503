/*
 * Robolectric tests of museum mode that run the app against a sample document. Most tests call
 * museum(), which builds the document through TestHost, sometimes with extra SQL that changes its
 * database, then starts the host and switches museum mode on. A test opens one activity with
 * intent extras and drives it with clicks. It asserts on rows, views and the next activity
 * started, and answer feeds a presentation's result back into the activity that started it. The
 * static helpers here are package-visible so other tests can reuse them.
 */
package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.model.SophiaModelValidator;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.BatteryView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MuseumTest {
    /**
     * Has the name and version 1 of the document museum() builds; intents pass it as a bundle to
     * identify that document.
     */
    static final DocumentIdentifier SAMPLE = new DocumentIdentifier("SOPHiA Sample", 1);
    /** A guiding presentation (id 30, text only) of the German language. */
    static final String GUIDE = "INSERT INTO sacoentity (id, type, identifier, displayname, sacolanguage_language_id, sacopresentation__autostart,"
            + " sacopresentation__autodismiss, sacopresentation__enableui, sacopresentation__sacopresentable_presentable_id)"
            + " VALUES (30, 'SACOGuidingPresentation', 'guide_de', 'Guide', 1, 0, 1, 1, 103);\n"
            + "INSERT INTO sacopresentable (id, type, identifier, sacopresentation_presentation_id, sacoptranscription__transcriptiontext)"
            + " VALUES (103, 'SACOPTranscription', 'pbl_guide_de', 30, 'Welcome');\n";

    /** Lays the sample document, with extra SQL, in museum mode and starts the host. */
    static void museum(String... extraSql) throws Exception {
        // The field is set as well as used, so the statistics export location below points at the
        // same folder; the document list is refreshed last, once the folder holds the document and
        // museum mode is on.
        TestHost.museumFolder = TestHost.museumFolder();
        TestHost.buildDocument(TestHost.museumFolder, "Sample.sophia", "SOPHiA Sample", extraSql);
        TestHost.start();
        AppState.setMuseumMode(RuntimeEnvironment.getApplication(), true);
        AppState.setStatisticsExportLocation(RuntimeEnvironment.getApplication(), TestHost.museumFolder);
        TestHost.contentService.updateAvailableDocuments();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component on the given intent, so callers pass only extras; idle
        // runs pending work so assertions see the loaded screen.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestHost.idle();
        return activity;
    }

    static Intent document() {
        return new Intent().putExtra("SOPHiADocumentActivity.documentIdentifier", SAMPLE.getBundle())
                .putExtra("SOPHiABaseActivity.documentLanguage", "de");
    }

    static String started(Activity activity) {
        Intent next = TestHost.nextStarted(activity);
        // Strips the package prefix, e.g. de.ixlavan.sophia.LanguageSelectionActivity becomes
        // LanguageSelectionActivity; null when nothing was started.
        return next == null ? null : next.getComponent().getClassName().replace("de.ixlavan.sophia.", "");
    }

    /**
     * Depth-first search that returns the first ListView, the root included, or null when the
     * screen has none yet.
     */
    static android.widget.ListView list(View root) {
        if (root instanceof android.widget.ListView) {
            return (android.widget.ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static android.widget.ListView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    static String rowTitle(android.widget.ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, which must contain an item_title
        // TextView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    static void clickRow(android.widget.ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The click goes through the list's item click listener with a freshly built row and the
        // adapter's item id, as a tap would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        TestHost.idle();
    }

    static void answer(Activity activity, Intent started, PresentationState state) {
        // The presentation info is read from the started intent, given the new state and sent
        // back; CANCELED maps to RESULT_CANCELED and every other state to RESULT_OK, e.g. COMPLETE
        // returns RESULT_OK carrying state COMPLETE.
        PresentationInfo info = PresentationInfo.fromBundle(started.getBundleExtra("BasePresentationActivity.presentationInfo"));
        info.state = state;
        shadowOf(activity).receiveResult(started, state == PresentationState.CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("BasePresentationActivity.presentationInfo", info.getBundle()));
        TestHost.idle();
    }

    @Test
    public void chooseADocument() throws Exception {
        // Beta is built before Alpha, so the expected row order shows the list is sorted by name
        // and not by build order.
        File folder = TestHost.museumFolder();
        TestHost.buildDocument(folder, "b.sophia", "Beta");
        TestHost.buildDocument(folder, "a.sophia", "Alpha");
        File broken = new File(folder, "broken.sophia");
        broken.mkdirs();
        // A single brace is not valid JSON, so this folder has no readable document name.
        Files.write(new File(broken, "SOPHiAContent.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));
        TestHost.start();
        AppState.setMuseumMode(RuntimeEnvironment.getApplication(), true);

        DocumentSelection selection = open(DocumentSelection.class, new Intent());
        android.widget.ListView list = list(selection);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alpha", rowTitle(list, 0));
        assertEquals("Beta", rowTitle(list, 1));
        // The unreadable document is listed last, under its folder name.
        assertEquals("broken.sophia", rowTitle(list, 2));

        clickRow(list, 2);
        assertEquals(selection.getString("document.selection.obsolete.dialog.message"),
                TestHost.shownDialog(selection).getArguments().getString("alertMessage"));
        // Choosing the unreadable row only shows the obsolete dialog and keeps the selection open.
        assertFalse(selection.isFinishing());

        clickRow(list, 0);
        assertEquals("LanguageSelectionActivity", started(selection));
        assertTrue(selection.isFinishing());
        // The active document is stored by its name, the id of its identifier.
        assertEquals("Alpha", AppState.getActiveDocumentIdentifier(selection).id);

        // a single document that cannot be opened is listed, not left behind a closed screen
        TestHost.deleteDir(new File(folder, "a.sophia"));
        TestHost.deleteDir(new File(folder, "b.sophia"));
        DocumentSelection single = open(DocumentSelection.class, new Intent());
        assertFalse(single.isFinishing());
        // With only the unreadable folder left, the screen stays open and lists it.
        assertEquals("broken.sophia", rowTitle(list(single), 0));
    }

    @Test
    public void documentInfoTellsValidObsoleteAndOtherFolders() throws Exception {
        File folder = TestHost.museumFolder();
        File valid = TestHost.buildDocument(folder, "valid.sophia", "Valid");
        // The second argument is passed as null in every call here.
        DocumentInfo info = DocumentInfo.readInfo(valid, null);
        assertEquals("Valid", info.getDocumentName());
        assertEquals(new DocumentIdentifier("Valid", 1), info.identifier);
        assertTrue(info.canBeOpened());

        File missingKey = TestHost.buildDocument(folder, "missing.sophia", "Missing");
        // Only name and version are rewritten, so the other keys the builder wrote are gone; that
        // is enough for the document to count as obsolete and not openable.
        Files.write(new File(missingKey, "SOPHiAContent.json").toPath(), "{\"SODocumentName\":\"Missing\",\"SODocumentVersion\":1}".getBytes(StandardCharsets.UTF_8));
        DocumentInfo obsolete = DocumentInfo.readInfo(missingKey, null);
        assertTrue(obsolete.isObsolete());
        assertFalse(obsolete.canBeOpened());
        Files.write(new File(missingKey, "SOPHiAContent.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));
        // Invalid JSON leaves the identifier null, yet toString still names the folder.
        assertNull(DocumentInfo.readInfo(missingKey, null).identifier);
        assertTrue(DocumentInfo.readInfo(missingKey, null).toString().contains("missing.sophia"));

        File plain = new File(folder, "plain");
        plain.mkdirs();
        // A folder without the .sophia suffix, and a .sophia folder that does not exist, both give
        // null instead of an info.
        assertNull(DocumentInfo.readInfo(plain, null));
        assertNull(DocumentInfo.readInfo(new File(folder, "nojson.sophia"), null));
    }

    @Test
    public void chooseALanguage() throws Exception {
        // the English tour is no top-level container any more
        museum("UPDATE sacoentity SET sacocontainer_parentcontainer_id = 10 WHERE id = 20;");
        LanguageSelectionActivity languages = open(LanguageSelectionActivity.class,
                new Intent().putExtra("LanguageSelectionActivity.documentIdentifier", SAMPLE.getBundle()));
        android.widget.ListView list = list(languages);
        assertEquals("Deutsch", rowTitle(list, 0));
        assertEquals("English", rowTitle(list, 1));
        assertTrue(list.getAdapter().isEnabled(0));
        // Only the English row is disabled; the row is still listed.
        assertFalse(list.getAdapter().isEnabled(1));
        clickRow(list, 0);
        assertEquals("ContainerViewActivity", started(languages));
        // Choosing a row also stores its code as the active language.
        assertEquals("de", AppState.getActiveLanguageCode(languages));
    }

    @Test
    public void aSingleLanguageIsChosenByItself() throws Exception {
        museum("DELETE FROM sacolanguage WHERE id = 2;");
        LanguageSelectionActivity languages = open(LanguageSelectionActivity.class,
                new Intent().putExtra("LanguageSelectionActivity.documentIdentifier", SAMPLE.getBundle()));
        assertEquals("ContainerViewActivity", started(languages));
        // With one language left, the screen starts the container view itself and finishes without
        // waiting for a click.
        assertTrue(languages.isFinishing());
    }

    @Test
    public void languageInfoOpensItsImprint() throws Exception {
        // The imprint text is set on every language, and the decoration of row 1 is clicked.
        museum("UPDATE sacolanguage SET uistrings = '{\"listCellStyle\":\"classic\",\"imprint.content.html\":\"<p>Imprint</p>\"}';");
        LanguageSelectionActivity languages = open(LanguageSelectionActivity.class,
                new Intent().putExtra("LanguageSelectionActivity.documentIdentifier", SAMPLE.getBundle()));
        android.widget.ListView list = list(languages);
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_decoration).performClick();
        Intent imprint = TestHost.nextStarted(languages);
        assertEquals(ImprintActivity.class.getName(), imprint.getComponent().getClassName());
        // The imprint gets the language of the clicked row, English, not a language stored as
        // active.
        assertEquals("en", imprint.getStringExtra("SOPHiABaseActivity.documentLanguage"));
    }

    @Test
    public void languageStartPageWithHelp() throws Exception {
        // Presentation 30 becomes the help of language 1, Deutsch.
        museum(GUIDE + "UPDATE sacolanguage SET sacoguidingpresentation_helppresentation_id = 30 WHERE id = 1;");
        LanguageViewActivity start = open(LanguageViewActivity.class, document());
        assertEquals("Deutsch", ((TextView) start.findViewById(R.id.navbar_title)).getText().toString());
        start.findViewById(R.id.help_button).performClick();
        Intent help = TestHost.nextStarted(start);
        assertEquals(GuidingPresentationActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("de", help.getStringExtra("SOPHiABaseActivity.documentLanguage"));
        answer(start, help, PresentationState.CANCELED);
        // A canceled help starts nothing; only a completed one goes on to the container view, as
        // the start button does directly.
        assertNull(TestHost.nextStarted(start));
        answer(start, help, PresentationState.COMPLETE);
        assertEquals("ContainerViewActivity", started(start));
        start.findViewById(R.id.start_button).performClick();
        assertEquals("ContainerViewActivity", started(start));
    }

    @Test
    public void chooseATourAndStartItWithItsIntro() throws Exception {
        // Adds tour 15 with access code 9, sort hint 2 and presentation 30 as its intro; it sorts
        // after the sample's tour, so it is row 1.
        museum(GUIDE + "INSERT INTO sacoentity (id, type, identifier, displayname, accesscode, sorthint, sacolanguage_language_id,"
                + " sacocontainer__sacoguidingpresentation_intropresentation_id) VALUES (15, 'SACOTourContainer', 'tour_second', 'Zweiter Rundgang', '9', 2, 1, 30);");
        TourSelectionActivity tours = open(TourSelectionActivity.class, document());
        android.widget.ListView list = list(tours);
        assertEquals(2, list.getAdapter().getCount());
        clickRow(list, 1);
        Intent tourIntent = TestHost.nextStarted(tours);
        assertEquals(TourViewActivity.class.getName(), tourIntent.getComponent().getClassName());

        TourViewActivity tour = open(TourViewActivity.class, tourIntent.putExtra("SOPHiABaseActivity.documentLanguage", "de"));
        // The help button is invisible here.
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.help_button).getVisibility());
        tour.findViewById(R.id.start_button).performClick();
        Intent intro = TestHost.nextStarted(tour);
        assertEquals(GuidingPresentationActivity.class.getName(), intro.getComponent().getClassName());
        answer(tour, intro, PresentationState.CANCELED);
        // As with the language help, a canceled intro starts nothing and a completed one opens the
        // tour's container, id 15.
        assertNull(TestHost.nextStarted(tour));
        answer(tour, intro, PresentationState.COMPLETE);
        Intent container = TestHost.nextStarted(tour);
        assertEquals(ContainerViewActivity.class.getName(), container.getComponent().getClassName());
        assertEquals(15, container.getIntExtra("SOPHiAndroid.containerId", -1));
    }

    static Intent container(int id) {
        return document().putExtra("SOPHiAndroid.containerId", id);
    }

    @Test
    public void browseAContainer() throws Exception {
        // The custom field makes the keypad the secondary access module of container 10, which the
        // nav bar toggle switches to.
        museum("UPDATE sacoentity SET custom0name = 'secondaryAccessModule', custom0value = 'keypad' WHERE id = 10;");
        ContainerViewActivity view = open(ContainerViewActivity.class, container(10));
        android.widget.ListView list = list(view);
        assertEquals("Exponat Eins", rowTitle(list, 0));
        assertEquals("Exponat Zwei", rowTitle(list, 1));
        // a row bound again to an exhibit without thumbnail gets no late icon of the one before
        org.robolectric.android.util.concurrent.PausedExecutorService background = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        background.runAll();
        TestHost.idle();
        assertNull(((de.ixlavan.sophia.widget.ListItem) row).getIconDrawable());
        clickRow(list, 1);
        Intent exhibit = TestHost.nextStarted(view);
        assertEquals(ExhibitViewActivity.class.getName(), exhibit.getComponent().getClassName());
        // Row 1 is exhibit 12 and row 0 exhibit 11, as the keypad code 1 below confirms.
        assertEquals(12, exhibit.getIntExtra("SOPHiAndroid.exhibitId", -1));

        // the nav bar toggle switches to the secondary module, the keypad
        View toggle = view.findViewById(R.id.navbar_right_button);
        assertEquals(R.drawable.navbar_keypad, shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId());
        toggle.performClick();
        TestHost.idle();
        assertNotNull(view.findViewById(R.id.keypad_text));
        // After the switch, the toggle shows the list icon for the way back.
        assertEquals(R.drawable.navbar_list, shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.keypad_one).performClick();
        view.findViewById(R.id.keypad_select).performClick();
        // Keypad input is handled after a delay, so a second of looper time passes before the
        // started exhibit is checked.
        TestHost.idleFor(1000);
        assertEquals(11, TestHost.nextStarted(view).getIntExtra("SOPHiAndroid.exhibitId", -1));

        // after recreation, e.g. a rotation, the toggle still switches the modules
        org.robolectric.android.controller.ActivityController<ContainerViewActivity> controller = Robolectric.buildActivity(
                ContainerViewActivity.class, container(10).setClass(RuntimeEnvironment.getApplication(), ContainerViewActivity.class)).setup();
        TestHost.idle();
        // The screen is recreated after setup, and the toggle must still switch to the keypad.
        controller.recreate();
        TestHost.idle();
        controller.get().findViewById(R.id.navbar_right_button).performClick();
        TestHost.idle();
        assertNotNull(controller.get().findViewById(R.id.keypad_text));
    }

    @Test
    public void keypadContainerOpensTheEntityOfAValidCode() throws Exception {
        // With the keypad as primary module, the container opens straight on the keypad.
        museum("INSERT INTO sacoaccess (id, type, identifier) VALUES (40, 'SACOKeypadAccess', 'keypad');",
                "UPDATE sacoentity SET sacocontainer__sacoaccess_primaryaccessmodule_id = 40 WHERE id = 10;");
        ContainerViewActivity view = open(ContainerViewActivity.class, container(10));
        view.findViewById(R.id.keypad_seven).performClick();
        TestHost.idleFor(1000);
        // Code 7 matches no entity, so select stays disabled; after clear, code 2 enables it and
        // opens exhibit 12.
        assertFalse(view.findViewById(R.id.keypad_select).isEnabled());
        view.findViewById(R.id.keypad_clear).performClick();
        view.findViewById(R.id.keypad_two).performClick();
        TestHost.idleFor(1000);
        assertTrue(view.findViewById(R.id.keypad_select).isEnabled());
        view.findViewById(R.id.keypad_select).performClick();
        assertEquals(12, TestHost.nextStarted(view).getIntExtra("SOPHiAndroid.exhibitId", -1));
    }

    @Test
    public void containerIntroPlaysFirst() throws Exception {
        // Presentation 30 becomes the intro of container 10, so it is started as soon as the
        // container opens.
        museum(GUIDE + "UPDATE sacoentity SET sacocontainer__sacoguidingpresentation_intropresentation_id = 30 WHERE id = 10;");
        ContainerViewActivity view = open(ContainerViewActivity.class, container(10));
        Intent intro = TestHost.nextStarted(view);
        assertTrue(intro.getBooleanExtra(GuidingPresentationActivity.EXTRA_INTRO_MODE, false));
        // No list exists while the intro runs; unlike the tour intro, even a canceled intro then
        // shows the container's two rows.
        assertNull(list(view));
        answer(view, intro, PresentationState.CANCELED);
        assertEquals(2, list(view).getAdapter().getCount());
    }

    static Intent exhibit(int id) {
        return document().putExtra("SOPHiAndroid.exhibitId", id);
    }

    @Test
    public void viewAnExhibit() throws Exception {
        museum();
        ExhibitViewActivity view = open(ExhibitViewActivity.class, exhibit(11));
        assertEquals("Exponat Eins", ((TextView) view.findViewById(R.id.navbar_title)).getText().toString());
        android.widget.ListView list = list(view);
        // Exhibit 11 has one presentation, and clicking it starts a StandardPresentationActivity.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Audio: Exponat Eins", rowTitle(list, 0));
        clickRow(list, 0);
        assertEquals("StandardPresentationActivity", started(view));
    }

    @Test
    public void anExhibitStartsItsFirstPresentationAndHidesIt() throws Exception {
        // Exhibit 11 autostarts its first presentation; a second one, 16, is linked to it with
        // sort hint 2 and reuses presentable 102.
        museum("UPDATE sacoentity SET sacoexhibit__autostartfirstpresentation = 1 WHERE id = 11;",
                "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id, sacopresentation__sacopresentable_presentable_id)"
                        + " VALUES (16, 'SACOStandardPresentation', 'pres_exhibit1_more_de', 'Mehr zu Exponat Eins', 2, 1, 102);",
                "INSERT INTO sacostandardpresentation_exhibits___sacoexhibit_presentations (sacostandardpresentation_id, sacoexhibit_id) VALUES (16, 11);");
        org.robolectric.android.controller.ActivityController<ExhibitViewActivity> controller =
                Robolectric.buildActivity(ExhibitViewActivity.class, exhibit(11).setClass(RuntimeEnvironment.getApplication(), ExhibitViewActivity.class)).setup();
        TestHost.idle();
        ExhibitViewActivity view = controller.get();
        Intent first = TestHost.nextStarted(view);
        assertEquals(StandardPresentationActivity.class.getName(), first.getComponent().getClassName());
        // Presentation 13 is started automatically on opening.
        assertEquals(13, PresentationInfo.fromBundle(first.getBundleExtra("BasePresentationActivity.presentationInfo")).id);
        answer(view, first, PresentationState.COMPLETE);
        controller.pause().resume();
        TestHost.idle();
        android.widget.ListView list = list(view);
        assertEquals(1, list.getAdapter().getCount());
        // After completion and a resume, the autostarted presentation is hidden, leaving only
        // presentation 16.
        assertEquals("Mehr zu Exponat Eins", rowTitle(list, 0));
        controller.pause().resume();
        TestHost.idle();
        // A second pause and resume must still leave exactly one non-null fragment.
        assertEquals(1, view.getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
    }

    @Test
    public void entitiesWithoutCodesSortAlikeBothWays() throws Exception {
        // Containers 18 and 19 have no name or access code and the same sort hint 5, so only other
        // fields can tell them apart.
        museum("INSERT INTO sacoentity (id, type, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id)"
                + " VALUES (18, 'SACOTourContainer', 5, 1, 10), (19, 'SACOTourContainer', 5, 1, 10);");
        de.ixlavan.sophia.document.Document document = TestHost.contentService.getDocument(SAMPLE);
        document.activateLanguageByCode("de");
        de.ixlavan.sophia.model.SACOContainer a = document.findFirst(de.ixlavan.sophia.model.SACOContainer.class, "id", 18);
        de.ixlavan.sophia.model.SACOContainer b = document.findFirst(de.ixlavan.sophia.model.SACOContainer.class, "id", 19);
        // Checks antisymmetry: the sign of compare(b, a) must be minus the sign of compare(a, b),
        // e.g. -1 against 1, or 0 against 0 when they are equal.
        assertEquals(-Integer.signum(ModelUtil.DEFAULT_ENTITY_COMPARATOR.compare(a, b)), Integer.signum(ModelUtil.DEFAULT_ENTITY_COMPARATOR.compare(b, a)));
        assertEquals(-Integer.signum(ModelUtil.TOUR_COMPARATOR.compare(a, b)), Integer.signum(ModelUtil.TOUR_COMPARATOR.compare(b, a)));
    }

    @Test
    public void theBatteryShowsTheReportedLevel() throws Exception {
        museum();
        ExhibitViewActivity view = open(ExhibitViewActivity.class, exhibit(11));
        // Level 42 of scale 100 must show as 42 %, and idle lets the registered receiver handle
        // the broadcast first.
        view.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestHost.idle();
        View battery = find(view.findViewById(R.id.navigation_bar), BatteryView.class);
        assertEquals("42 %", ((TextView) find(battery, TextView.class)).getText().toString());
    }

    /**
     * Depth-first search for the first view of the given type, the root included; null if none
     * matches.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theModelVersionTablesMustMatch() throws Exception {
        File document = TestHost.buildDocument(TestHost.museumFolder(), "Sample.sophia", "SOPHiA Sample");
        File db = new File(document, "SOPHiAContent.sqlite");
        // The empty change is the control case; each other change breaks one version table.
        String[] breaks = {"", "UPDATE _sophia_model_versions SET version = '1.0'",
                "UPDATE _sophia_entity_versions SET version = 'x' WHERE name = 'SACOExhibit'",
                "DELETE FROM _sophia_entity_versions WHERE name = 'SACOExhibit'",
                "DROP TABLE _sophia_model_versions"};
        for (String change : breaks) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // The transaction is never marked successful, so endTransaction rolls the change back
            // and each case starts from the unchanged database.
            database.beginTransaction();
            if (!change.isEmpty()) {
                database.execSQL(change);
            }
            // Valid only for the unchanged database; the change text is the failure message.
            assertEquals(change, change.isEmpty(), new SophiaModelValidator().isValid(database));
            database.endTransaction();
            database.close();
        }
    }
}
