/*
 * Opens an installed sample document inside the Tour tab of the tab screen and walks through its
 * access modules: the list, the keypad, and an attach bundle shown in a WebView. installSample
 * builds the document from SQL, with extra statements appended, and registers it as installed
 * before the tab screen is created. top, icon and enter read and drive whatever fragment fills the
 * tab's content view; top idles TestHost first so the fragment it returns is current. The tab
 * screen's navigation bar and tab widget are checked as screens are pushed and popped with back.
 */
package de.ixlavan.sophia;

import static de.ixlavan.sophia.MuseumTest.clickRow;
import static de.ixlavan.sophia.MuseumTest.list;
import static de.ixlavan.sophia.MuseumTest.rowTitle;
import static de.ixlavan.sophia.StoreTest.storeTabs;
import static de.ixlavan.sophia.StoreTest.tabChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import de.ixlavan.sophia.access.AttachAccessModule;
import de.ixlavan.sophia.access.KeypadAccessModule;
import de.ixlavan.sophia.access.ListAccessModule;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.widget.NavigationBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedTest {

    /** Installs the sample document, with extra SQL, as the document of the bundled config. */
    static void installSample(String... extraSql) throws Exception {
        TestHost.start();
        // The document goes to SOPHiA under the external files folder; any extraSql runs on top of
        // the sample data.
        File document = TestHost.buildDocument(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA"),
                "Sample.sophia", "SOPHiA Sample", extraSql);
        // Marking it INSTALLED with its path lets the Tour tab open the document without a
        // download.
        TestHost.contentService.updateContentState(MuseumTest.SAMPLE, ContentState.INSTALLED, document.getPath(), null);
    }

    static Fragment top(EmbeddedDocumentActivity tab) {
        TestHost.idle();
        // Idling first lets pending fragment transactions finish, so the fragment in
        // android.R.id.content is the one now shown.
        return tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static int icon(View button) {
        // Returns the resource ID the button's drawable was created from, for example
        // R.drawable.navbar_keypad.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    static void enter(EmbeddedDocumentActivity tab, int... keys) {
        for (int key : keys) {
            top(tab).getView().findViewById(key).performClick();
        }
        // Idles for one second after the digits, then presses select.
        TestHost.idleFor(1000);
        top(tab).getView().findViewById(R.id.keypad_select).performClick();
    }

    @Test
    public void browseADocumentInItsTab() throws Exception {
        // Gives container 10 the keypad as its secondary access module, and the middle
        // navigation-bar button is visible at the list.
        installSample("UPDATE sacoentity SET custom0name = 'secondaryAccessModule', custom0value = 'keypad' WHERE id = 10;");
        SOPHiATabbedActivity tabs = storeTabs().get();
        tabs.getTabHost().setCurrentTabByTag("Tour");
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        NavigationBar navBar = tabs.getNavigationBar();
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("languageSelection"));
        // The first row of the language selection opens the list module with the exhibits.
        clickRow(list(top(tab).getView()), 0);
        assertTrue(top(tab) instanceof ListAccessModule);
        android.widget.ListView children = list(top(tab).getView());
        assertEquals("Exponat Eins", rowTitle(children, 0));
        assertEquals(View.VISIBLE, navBar.getLeftButton().getVisibility());
        assertEquals(View.VISIBLE, navBar.getMiddleButton().getVisibility());

        clickRow(children, 0);
        assertEquals("exhibitView", top(tab).getTag());
        assertEquals(View.VISIBLE, navBar.getLeftButton().getVisibility());
        clickRow(list(top(tab).getView()), 0);
        assertEquals(StandardPresentationActivity.class.getName(), TestHost.nextStarted(tab).getComponent().getClassName());

        // Back goes from the list to the language selection, where the left button is hidden; one
        // more back switches to the Welcome tab.
        tabs.onBackPressed();
        assertTrue(top(tab) instanceof ListAccessModule);
        tabs.onBackPressed();
        assertEquals("languageSelection", top(tab).getTag());
        assertEquals(View.INVISIBLE, navBar.getLeftButton().getVisibility());
        // the container's switch does not stay on the language selection
        assertFalse(navBar.getMiddleButton().getVisibility() == View.VISIBLE);
        tabs.onBackPressed();
        assertEquals("Welcome", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void helpPageAndTourListOfALanguage() throws Exception {
        // GUIDE plus help presentation 30 for language 1 and a second tour container, 15, give the
        // language a help button and a tour list of two.
        installSample(MuseumTest.GUIDE + "UPDATE sacolanguage SET sacoguidingpresentation_helppresentation_id = 30 WHERE id = 1;\n"
                + "INSERT INTO sacoentity (id, type, identifier, displayname, accesscode, sorthint, sacolanguage_language_id)"
                + " VALUES (15, 'SACOTourContainer', 'tour_second', 'Zweiter Rundgang', '9', 2, 1);");
        SOPHiATabbedActivity tabs = storeTabs().get();
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        clickRow(list(top(tab).getView()), 0);
        assertNotNull(top(tab).getView().findViewById(R.id.help_button));
        top(tab).getView().findViewById(R.id.start_button).performClick();
        assertEquals("tourSelection", top(tab).getTag());
        assertEquals(2, list(top(tab).getView()).getAdapter().getCount());
    }

    static String keypadConfig(String tabOption) {
        // tabOption names a tab flag that is set to true, such as SAPPTabKeypadOverride or
        // SAPPTabKeypadSwitch; otherwise the config holds just the sample document in one Tour
        // tab.
        return "{'SAPPConfigVersion':1,'SAPPConfigGlobal':{'SAPPGlobalScanDocuments':true,'SAPPGlobalImprintHTMLFileName':'imprint.html','SAPPGlobalConfigRevision':1},"
                + "'SAPPConfigContent':{" + StoreTest.content("s", "sophia", "SOPHiA Sample", 1, "http://appserver.example:7674/Sample.sophia.zip", "Sample.sophia") + "},"
                + "'SAPPConfigTabs':[{'SAPPTabType':'content','SAPPTabTitle':'Tour','SAPPTabNavigationTitle':'Tour','SAPPTabIconRemoteURL':'',"
                + "'SAPPTabContentID':'SOPHiA Sample','" + tabOption + "':true}]}";
    }

    @Test
    public void aKeypadTabCoversTheWholeDocument() throws Exception {
        // The config is written before installSample, which starts TestHost.
        StoreTest.writeConfig(keypadConfig("SAPPTabKeypadOverride"));
        installSample();
        SOPHiATabbedActivity tabs = storeTabs().get();
        assertEquals(View.VISIBLE, StoreTest.indicator(tabs, "Tour").getVisibility());
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        assertTrue(top(tab) instanceof KeypadAccessModule);
        // With the override, the tab starts on a keypad whose container is null, instead of the
        // language selection.
        assertNull(((KeypadAccessModule) top(tab)).getContainer());
        // the codes of all containers are known
        enter(tab, R.id.keypad_two);
        assertEquals("exhibitView", top(tab).getTag());
    }

    @Test
    public void theNavBarSwitchesBetweenListAndKeypad() throws Exception {
        StoreTest.writeConfig(keypadConfig("SAPPTabKeypadSwitch"));
        installSample();
        SOPHiATabbedActivity tabs = storeTabs().get();
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        clickRow(list(top(tab).getView()), 0);
        View toggle = tabs.getNavigationBar().getMiddleButton();
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The toggle shows the keypad icon while the list is on top and the list icon while the
        // keypad is on top.
        assertEquals(R.drawable.navbar_keypad, icon(toggle));
        toggle.performClick();
        assertTrue(top(tab) instanceof KeypadAccessModule);
        assertEquals(R.drawable.navbar_list, icon(toggle));

        // a code pushes the exhibit; back returns to the list, with the switch to the keypad
        enter(tab, R.id.keypad_one);
        assertEquals("exhibitView", top(tab).getTag());
        tabs.onBackPressed();
        assertTrue(top(tab) instanceof ListAccessModule);
        // The list comes back attached, and two more toggles swap to the keypad and back again.
        assertFalse(top(tab).isDetached());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(R.drawable.navbar_keypad, icon(toggle));
        toggle.performClick();
        assertTrue(top(tab) instanceof KeypadAccessModule);
        toggle.performClick();
        assertTrue(top(tab) instanceof ListAccessModule);
    }

    /**
     * Adds attach bundle asset 7 at Attach/bundle and attach access module 41 using it. It also
     * adds container Raum, 18, under container 10 with module 41 as its primary access, and moves
     * entity 12 into Raum.
     */
    static final String ATTACH = "INSERT INTO sacoasset (id, type, identifier, documenturl) VALUES (7, 'SACOAAttachBundle', 'bundle', '[\"Attach/bundle\"]');\n"
            + "INSERT INTO sacoaccess (id, type, identifier, sacoattachaccess__sacoaattachbundle_attachbundle_id) VALUES (41, 'SACOAttachAccess', 'attach', 7);\n"
            + "INSERT INTO sacoentity (id, type, identifier, displayname, accesscode, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id,"
            + " sacocontainer__sacoaccess_primaryaccessmodule_id) VALUES (18, 'SACOExhibitContainer', 'room_attach', 'Raum', '5', 3, 1, 10, 41);\n"
            + "UPDATE sacoentity SET sacocontainer_parentcontainer_id = 18 WHERE id = 12;\n";

    @Test
    public void anAttachContainerRunsItsBundle() throws Exception {
        installSample(ATTACH);
        File bundle = new File(TestHost.contentService.getContentPath(MuseumTest.SAMPLE), "Attach/bundle");
        // The bundle folder and its index.html are created under the installed content path, since
        // the SQL only names the path.
        bundle.mkdirs();
        Files.write(new File(bundle, "index.html").toPath(), "<html></html>".getBytes(StandardCharsets.UTF_8));
        SOPHiATabbedActivity tabs = storeTabs().get();
        tabs.getTabHost().setCurrentTabByTag("Tour");
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        clickRow(list(top(tab).getView()), 0);
        android.widget.ListView rooms = list(top(tab).getView());
        // The test does not rely on Raum's position in the list, so the row is chosen by its
        // title.
        clickRow(rooms, "Raum".equals(rowTitle(rooms, 0)) ? 0 : 1);
        assertTrue(top(tab) instanceof AttachAccessModule);
        // The attach module takes the whole screen: the tab widget and navigation bar are gone and
        // the orientation is landscape.
        assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
        assertEquals(View.GONE, tabs.getNavigationBar().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tab.getRequestedOrientation());

        WebView web = (WebView) MuseumTest.find(top(tab).getView(), WebView.class);
        assertEquals(android.net.Uri.fromFile(new File(bundle, "index.html")).toString(), shadowOf(web).getLastLoadedUrl());
        // a pause before the page has loaded does not lose the bundle's start
        top(tab).onPause();
        top(tab).onResume();
        // the host reports the loaded page
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // After onPageFinished, the module loads a javascript: URL into the page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // presentExhibit pushes the exhibit view and shows the tab widget again; back returns to
        // the full-screen attach module.
        client.shouldOverrideUrlLoading(web, "sa://presentExhibit/exhibit_2");
        assertEquals("exhibitView", top(tab).getTag());
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        tabs.onBackPressed();
        assertTrue(top(tab) instanceof AttachAccessModule);
        assertEquals(View.GONE, tabs.getTabWidget().getVisibility());

        // The settings button starts StoreSettingsActivity, and the keypad button pushes the
        // keypad module.
        client.shouldOverrideUrlLoading(web, "sa://didPressSettingsButton");
        assertEquals(StoreSettingsActivity.class.getName(), TestHost.nextStarted(tabs).getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "sa://didPressKeyPadButton");
        assertTrue(top(tab) instanceof KeypadAccessModule);
        tabs.onBackPressed();
        // After back, the client is taken again from the WebView under the current top fragment.
        client = shadowOf((WebView) MuseumTest.find(top(tab).getView(), WebView.class)).getWebViewClient();
        // The nav-back button leaves the attach module for the list, restores both bars and drops
        // the landscape orientation.
        client.shouldOverrideUrlLoading(web, "sa://didPressNavBackButton");
        assertTrue(top(tab) instanceof ListAccessModule);
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        assertEquals(View.VISIBLE, tabs.getNavigationBar().getVisibility());
        assertFalse(tab.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
