/*
 * Robolectric tests of the store mode: the tab screen and its indicators, HTML tabs with their
 * back history and link handling, the settings list with install states and deletion, and the
 * imprint. storeTabs waits for the splash to finish installing and opens the tab screen; tabChild
 * and settings open the screens reached from it, each from an intent the parent recorded. Every
 * test calls TestHost.start first, and writeConfig, where used, must run before it, so the app
 * reads the replaced configuration.
 */
package de.ixlavan.sophia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.widget.NavigationBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Content id of the bundled welcome pages, used for the Welcome tab, its settings row and its
     * install state.
     */
    static final String WELCOME = "de.ixlavan.sophia.welcome";

    /** Starts the app in store mode and returns the tab screen the splash leads to. */
    static ActivityController<SOPHiATabbedActivity> storeTabs() {
        // The splash needs up to 20000 ms to install the bundled content before it starts the tab
        // screen.
        SOPHiAndroidActivity splash = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        ActivityController<SOPHiATabbedActivity> tabs = Robolectric.buildActivity(SOPHiATabbedActivity.class, TestHost.nextStarted(splash)).setup();
        TestHost.idle();
        return tabs;
    }

    /** Starts a tab's activity as the host does: from the tab's intent, with the tab screen as parent. */
    static <T extends Activity> T tabChild(SOPHiATabbedActivity tabs, String tag, Class<T> type) {
        // Robolectric does not run the activities of a TabHost, so the tab's content intent is
        // read from its shadow spec and launched here.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The parent is set before setup, so the child finds the tab screen as its parent while it
        // is created.
        shadowOf(controller.get()).setParent(tabs);
        controller.setup();
        TestHost.idle();
        return controller.get();
    }

    static View indicator(SOPHiATabbedActivity tabs, String tag) {
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
    }

    /** Replaces the working copy of the config before the first start. */
    static void writeConfig(String json) throws Exception {
        // The configuration is written under the app's files folder; single quotes become double
        // quotes, so the JSON can be written in Java strings without escapes.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "en_SOPHiA-Config.json").toPath(),
                json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The content id also serves as display name; size 7540, an empty hash and WWAN download are
     * the same for every entry, and the single quotes become double quotes in writeConfig.
     */
    static String content(String key, String type, String id, int version, String url, String localName) {
        return String.format("'%s':{'SAPPContentType':'%s','SAPPContentID':'%s','SAPPContentDisplayName':'%s','SAPPContentRemoteVersion':%d,"
                + "'SAPPContentRemoteURL':'%s','SAPPContentRemoteSize':7540,'SAPPContentRemoteHash':'','SAPPContentWWANDownload':true,"
                + "'SAPPContentLocalFileName':'%s'}", key, type, id, id, version, url, localName);
    }

    static WebView webView(HTMLActivity activity) {
        // The HTML activity holds its page in the fragment tagged "htmlFragment".
        return webView(activity.getSupportFragmentManager().findFragmentByTag("htmlFragment"));
    }

    /** The support library wraps a fragment's own view in a frame. */
    static WebView webView(android.support.v4.app.Fragment fragment) {
        return (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    static StoreSettingsActivity settings(SOPHiATabbedActivity tabs) {
        // The right navigation bar button opens the settings; the started intent is launched by
        // hand and the looper run so its list is filled.
        tabs.getNavigationBar().getRightButton().performClick();
        StoreSettingsActivity settings = Robolectric.buildActivity(StoreSettingsActivity.class, TestHost.nextStarted(tabs)).setup().get();
        TestHost.idle();
        return settings;
    }

    static View row(StoreSettingsActivity settings, String id) {
        // Each content row is tagged with its content id.
        return settings.findViewById(R.id.content_list).findViewWithTag(id);
    }

    static String rowState(StoreSettingsActivity settings, String id) {
        return ((TextView) row(settings, id).findViewById(R.id.content_state_label)).getText().toString();
    }

    @Test
    public void tabScreenShowsAnIndicatorPerTab() {
        // Any earlier file is removed first, so the check below sees only what this start creates.
        new File(".nomedia").delete();
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        // no external SOPHiA folder in store mode: nothing is created in the working directory
        assertFalse(new File(".nomedia").exists());
        // The Welcome tab is shown first; the Tour tab's indicator carries the headphones icon.
        assertEquals("Welcome", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());
        assertEquals("Welcome", ((TextView) indicator(tabs, "Welcome").findViewById(R.id.indicator_label)).getText().toString());
        ImageView icon = indicator(tabs, "Tour").findViewById(R.id.indicator_icon);
        assertEquals(R.drawable.tab_icon_headphones, shadowOf(icon.getDrawable()).getCreatedFromResId());
        NavigationBar navBar = tabs.getNavigationBar();
        // The right navigation button is visible and shows the settings icon.
        assertEquals(View.VISIBLE, navBar.getRightButton().getVisibility());
        assertEquals(R.drawable.navbar_settings, shadowOf(((ImageView) navBar.getRightButton()).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keypadTabShowsOnceInstalledAndOutdatedContentIsAnnounced() throws Exception {
        // Content "w" offers welcome pages with remote version 2 and "s" a document with version
        // 1; the Welcome tab names an icon file the tests do not install, and the Keypad tab shows
        // the document's content with a keypad override.
        writeConfig("{'SAPPConfigVersion':1,'SAPPConfigGlobal':{'SAPPGlobalScanDocuments':true,'SAPPGlobalImprintHTMLFileName':'imprint.html','SAPPGlobalConfigRevision':1},"
                + "'SAPPConfigContent':{" + content("w", "HTML", WELCOME, 2, "http://appserver.example:7674/welcome-v2.zip", "welcome") + ","
                + content("s", "sophia", "SOPHiA Sample", 1, "http://appserver.example:7674/Sample.sophia.zip", "Sample.sophia") + "},"
                + "'SAPPConfigTabs':[{'SAPPTabType':'html','SAPPTabTitle':'Welcome','SAPPTabNavigationTitle':'Welcome','SAPPTabIconRemoteURL':'',"
                + "'SAPPTabHTMLContentID':'" + WELCOME + "','SAPPTabHTMLFileName':'index.html','SAPPTabIconFileName':'unknown_icon'},"
                + "{'SAPPTabType':'content','SAPPTabTitle':'Keypad','SAPPTabNavigationTitle':'Keypad','SAPPTabIconRemoteURL':'',"
                + "'SAPPTabContentID':'SOPHiA Sample','SAPPTabKeypadOverride':true}]}");
        TestHost.start();
        File installed = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA");
        installed.mkdirs();
        // Welcome is marked installed in version 1 while the config offers version 2, so the start
        // is expected to announce an update in a toast.
        TestHost.contentService.updateContentState(new ContentIdentifier("HTML", WELCOME, 1), ContentState.INSTALLED, installed.getPath(), null);
        ActivityController<SOPHiATabbedActivity> controller = storeTabs();
        SOPHiATabbedActivity tabs = controller.get();
        assertEquals("There are content updates available to download. Please check the app settings.", ShadowToast.getTextOfLatestToast());
        ImageView icon = indicator(tabs, "Welcome").findViewById(R.id.indicator_icon);
        // An icon file the app does not have gives the list icon.
        assertEquals(R.drawable.tab_icon_list, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The Keypad tab stays hidden while its document is not installed.
        assertEquals(View.GONE, indicator(tabs, "Keypad").getVisibility());

        // After the document is built and marked installed, pause and resume make the tab screen
        // check again, and the Keypad tab shows.
        File document = TestHost.buildDocument(installed, "Sample.sophia", "SOPHiA Sample");
        TestHost.contentService.updateContentState(new DocumentIdentifier("SOPHiA Sample", 1), ContentState.INSTALLED, document.getPath(), null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, indicator(tabs, "Keypad").getVisibility());
    }

    @Test
    public void htmlTabShowsItsPageAndBackWalksTheHistory() {
        TestHost.start();
        ActivityController<SOPHiATabbedActivity> controller = storeTabs();
        SOPHiATabbedActivity tabs = controller.get();
        HTMLActivity html = tabChild(tabs, "Welcome", HTMLActivity.class);
        // The navigation bar belongs to the tab screen, so the title is read there, not in the
        // child activity.
        assertEquals("Welcome", ((TextView) tabs.findViewById(R.id.navbar_title)).getText().toString());
        WebView webView = webView(html);
        File page = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA/welcome/index.html");
        // The page is loaded from the installed welcome folder as a file URL.
        assertEquals("file://" + page.getPath(), shadowOf(webView).getLastLoadedUrl());
        // a page's script cannot reach other files or origins
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        NavigationBar navBar = tabs.getNavigationBar();
        // On the first page there is no history, so the back button is hidden.
        assertEquals(View.INVISIBLE, navBar.getLeftButton().getVisibility());

        // an internal link was followed
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file://" + page.getParent() + "/imprint.html");
        assertEquals(View.VISIBLE, navBar.getLeftButton().getVisibility());
        // With history, the back button steps back in the web view once and leaves the tab screen
        // open.
        navBar.getLeftButton().performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(tabs.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.toURI().toString());
        assertEquals(View.INVISIBLE, navBar.getLeftButton().getVisibility());
        // Without history, back finishes the tab screen.
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void backGoesToThePreviouslyShownTab() {
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        // Back after switching tabs returns to the tab shown before, and does not finish the
        // screen.
        tabs.getTabHost().setCurrentTabByTag("Tour");
        tabs.onBackPressed();
        assertEquals("Welcome", tabs.getTabHost().getCurrentTabTag());
        assertFalse(tabs.isFinishing());

        // a press the page uses up keeps the shown tab in the history
        WebView webView = webView(tabChild(tabs, "Welcome", HTMLActivity.class));
        // With history in the Welcome page, the back press goes to the web view, which steps back
        // once.
        shadowOf(webView).setCanGoBack(true);
        tabs.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        tabs.getTabHost().setCurrentTabByTag("Tour");
        tabs.onBackPressed();
        assertEquals("Welcome", tabs.getTabHost().getCurrentTabTag());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void linksFollowTheTabsLinkBehaviour() {
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        HTMLActivity html = tabChild(tabs, "Welcome", HTMLActivity.class);
        WebView webView = webView(html);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // INTERNAL: pages stay in the web view, mail, phone and map links open outside
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.org/"));
        assertNull(shadowOf(html).getNextStartedActivity());
        // A mailto link is handled outside: the client returns true and the started intent carries
        // the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
        assertEquals("mailto:info@example.org", shadowOf(html).getNextStartedActivity().getDataString());
        // with no app for the link on the device the tap is dropped
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // exthttp links always open outside, as http
        assertTrue(client.shouldOverrideUrlLoading(webView, "exthttp://example.org/"));
        assertEquals("http://example.org/", shadowOf(html).getNextStartedActivity().getDataString());

        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Welcome")).getContentAsIntent();
        // The tab's own intent is reused with the behaviour extra replaced; putExtra with null
        // stores an extra whose value is null.
        for (String behaviour : new String[]{"OFF", null}) {
            intent.putExtra(HTMLActivity.HTML_LINK_BEHAVIOUR, behaviour);
            ActivityController<HTMLActivity> other = Robolectric.buildActivity(HTMLActivity.class, intent);
            shadowOf(other.get()).setParent(tabs);
            other.setup();
            TestHost.idle();
            WebView view = webView(other.get());
            // In both cases the client takes over the link; only with no setting is a view intent
            // started.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/"));
            // OFF swallows the link, no setting means EXTERNAL
            Intent opened = shadowOf(other.get()).getNextStartedActivity();
            assertEquals(behaviour == null, opened != null && Intent.ACTION_VIEW.equals(opened.getAction()));
        }
    }

    @Test
    public void settingsListContentsWithTheirStates() {
        TestHost.start();
        // before the service connects there is nothing to list yet
        SOPHiATabbedActivity early = Robolectric.buildActivity(SOPHiATabbedActivity.class).create().get();
        early.getNavigationBar().getRightButton().performClick();
        assertNull(shadowOf(early).getNextStartedActivity());
        TestHost.idle();

        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.navbar_title)).getText().toString());
        View welcome = row(settings, WELCOME);
        View sample = row(settings, "SOPHiA Sample");
        ViewGroup list = settings.findViewById(R.id.content_list);
        // The document row is the first child of the list.
        assertEquals(sample, list.getChildAt(0));
        // Installed content shows its cancel group; content that is not installed shows neither
        // cancel nor update.
        assertEquals("Installed", rowState(settings, WELCOME));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.content_cancel_group).getVisibility());
        assertEquals("Not installed", rowState(settings, "SOPHiA Sample"));
        assertEquals(View.GONE, sample.findViewById(R.id.content_cancel_group).getVisibility());
        assertEquals(View.GONE, sample.findViewById(R.id.content_update_group).getVisibility());
        // The left navigation button closes the settings.
        settings.findViewById(R.id.navbar_left_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteInstalledContentFromTheSettings() {
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        File welcome = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA/welcome");
        assertTrue(welcome.isDirectory());
        // Deletion asks first: the positive button of the dialog confirms, and the row turns "Not
        // installed" within 5000 ms once the folder is gone.
        row(settings, WELCOME).findViewById(R.id.cancel_content_button).performClick();
        TestHost.clickDialog(settings, DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.waitFor(() -> "Not installed".equals(rowState(settings, WELCOME)), 5000));
        assertFalse(welcome.exists());

        // the screen is recreated, e.g. by a rotation, while a deletion runs
        TestHost.contentService.updateContentState(new ContentIdentifier("HTML", WELCOME, 1), ContentState.INSTALLED, welcome.getPath(), null);
        // The paused executor holds every async task until runAll, so the deletion is still
        // pending when the screen is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        tabs.getNavigationBar().getRightButton().performClick();
        ActivityController<StoreSettingsActivity> rotated = Robolectric.buildActivity(StoreSettingsActivity.class, TestHost.nextStarted(tabs)).setup();
        TestHost.idle();
        row(rotated.get(), WELCOME).findViewById(R.id.cancel_content_button).performClick();
        TestHost.clickDialog(rotated.get(), DialogInterface.BUTTON_POSITIVE);
        // The screen is recreated before the held deletion runs; afterwards the content is
        // expected to be UNAVAILABLE.
        rotated.recreate();
        background.runAll();
        TestHost.idle();
        assertEquals(ContentState.UNAVAILABLE, TestHost.contentService.getContentState(new ContentIdentifier("HTML", WELCOME, 1)));
        assertEquals(ContentState.UNAVAILABLE, TestHost.contentService.getContentState(new ContentIdentifier("HTML", WELCOME, 1)));
    }

    @Test
    public void installerAlertsDoNotTriggerTheSettingsOwnActions() {
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        // Every installer message's ordinal is passed as a dialog id; none may delete the
        // installed welcome content or show a dialog.
        for (Installer.InstallerMessage message : Installer.InstallerMessage.values()) {
            settings.handleAlertDialogPositiveButton(message.ordinal());
        }
        TestHost.idle();
        assertEquals("Installed", rowState(settings, WELCOME));
        assertNull(TestHost.shownDialog(settings));
    }

    @Test
    public void storeImprintShowsTheImprintFile() {
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        // The imprint button opens the imprint screen, launched here from the intent the settings
        // recorded.
        settings.findViewById(R.id.imprint_button).performClick();
        StoreImprintActivity imprint = Robolectric.buildActivity(StoreImprintActivity.class, TestHost.nextStarted(settings)).setup().get();
        TestHost.idle();
        assertEquals("Imprint", ((TextView) imprint.findViewById(R.id.navbar_title)).getText().toString());
        // The imprint screen's first fragment holds the web view, which loads imprint.html from
        // the installed welcome folder.
        WebView webView = webView(imprint.getSupportFragmentManager().getFragments().get(0));
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA/welcome/imprint.html");
        assertEquals("file://" + file.getPath(), shadowOf(webView).getLastLoadedUrl());
        // The left navigation button closes the imprint.
        imprint.findViewById(R.id.navbar_left_button).performClick();
        assertTrue(imprint.isFinishing());
    }
}
