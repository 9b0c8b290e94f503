/*
 * Checks how a config update reaches the app: a local AppServer offers it, the settings screen
 * fetches it, the splash screen applies a pending update, and AppConfig merges it. serve must run
 * before offerUpdate, because serve sets the served folder that offerUpdate writes into.
 * stopServer shuts the server down after each test. Two helpers do the probing: alertAfter returns
 * the message of the next alert dialog, and tabNames returns the tab names of a freshly read
 * config.
 */
package de.ixlavan.sophia;

import static de.ixlavan.sophia.StoreTest.settings;
import static de.ixlavan.sophia.StoreTest.storeTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import appserver.AppServer;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    /** An update that adds a tab showing the bundled HTML content. */
    static final String UPDATE = "{'SAPPConfigGlobal':{'SAPPGlobalConfigRevision':%d},'SAPPConfigTabs':[{'SAPPTabType':'html',"
            + "'SAPPTabTitle':'News','SAPPTabNavigationTitle':'News','SAPPTabIconRemoteURL':'','SAPPTabHTMLContentID':'de.ixlavan.sophia.welcome',"
            + "'SAPPTabHTMLFileName':'imprint.html','SAPPTabEnableLinks':'OFF'}]}";

    private AppServer server;
    private File served;

    void serve() throws Exception {
        served = Files.createTempDirectory("server").toFile();
        // Each test gets its own empty temp folder, so the server offers no update file until
        // offerUpdate writes one.
        server = new AppServer(served, AppServer.PORT);
        server.start();
    }

    void offerUpdate(int revision) throws Exception {
        // Each call overwrites the previous file, so a later call with a higher revision replaces
        // what the server offers.
        Files.write(new File(served, AppServer.UPDATE_CONFIG).toPath(),
                String.format(UPDATE, revision).replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reads the config through AppConfig.read with true and collects tabName in tab order, for
     * example Welcome, Tour, News after an applied update.
     */
    static List<String> tabNames(Context context) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        for (AppConfig.TabConfig tab : AppConfig.read(context, true).getTabConfigs()) {
            names.add(tab.tabName);
        }
        return names;
    }

    String alertAfter(StoreSettingsActivity settings, Runnable action) {
        // A null fragment list counts as zero, so the wait below succeeds on the first fragment
        // added after the action.
        int before = settings.getSupportFragmentManager().getFragments() == null ? 0 : settings.getSupportFragmentManager().getFragments().size();
        action.run();
        // Waits up to ten seconds for one more fragment than before, then reads the alertMessage
        // argument of the dialog now shown.
        assertTrue(TestHost.waitFor(() -> settings.getSupportFragmentManager().getFragments() != null
                && settings.getSupportFragmentManager().getFragments().size() > before, 10000));
        return TestHost.shownDialog(settings).getArguments().getString("alertMessage");
    }

    @Test
    public void checkForConfigUpdatesFromTheSettings() throws Exception {
        serve();
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the alert starts with the not-connected message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(alertAfter(settings, () -> settings.findViewById(R.id.update_button).performClick()).startsWith("You are not connected"));

        // Online but with no update file served yet, the check reports a problem rather than
        // saying it is up to date.
        TestHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(alertAfter(settings, () -> settings.findViewById(R.id.update_button).performClick()).startsWith("There was a problem"));

        // Revision 1 is not newer than the installed config, so nothing is offered.
        offerUpdate(1);
        assertEquals("The content is up to date.", alertAfter(settings, () -> settings.findViewById(R.id.update_button).performClick()));

        // Revision 2 is newer: the alert asks for a restart, and confirming starts
        // SOPHiAndroidActivity with News after the bundled Welcome and Tour tabs.
        offerUpdate(2);
        assertTrue(alertAfter(settings, () -> settings.findViewById(R.id.update_button).performClick()).contains("restart"));
        TestHost.clickDialog(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SOPHiAndroidActivity.class.getName(), TestHost.nextStarted(settings).getComponent().getClassName());
        assertEquals(List.of("Welcome", "Tour", "News"), tabNames(settings));
    }

    @Test
    public void autoUpdateSettingPersistsAndChecksAtOnce() throws Exception {
        serve();
        offerUpdate(1);
        TestHost.start();
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        CheckBox checkBox = settings.findViewById(R.id.auto_update_checkbox);
        // The setting starts off; turning it on stores it and runs a check straight away, which
        // shows the up-to-date alert and records a nonzero last-update timestamp.
        assertFalse(checkBox.isChecked());
        assertEquals("The content is up to date.", alertAfter(settings, checkBox::performClick));
        assertTrue(AppState.getAutoCheckForUpdates(settings));
        assertTrue(AppState.getLastUpdateTimestamp(settings) > 0);
        checkBox.performClick();
        assertFalse(AppState.getAutoCheckForUpdates(settings));
        // A new settings screen reads the stored value, so an unchecked box there shows that the
        // off state was saved.
        StoreSettingsActivity again = settings(tabs);
        assertFalse(((CheckBox) again.findViewById(R.id.auto_update_checkbox)).isChecked());
    }

    /**
     * Shared by the two splash tests: apply set to true answers the pending-update dialog with the
     * positive button, false with the negative one.
     */
    void answerPendingUpdateAtStart(boolean apply) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.read(app, true);
        // A revision-2 update is written straight into the pending file, so the splash finds it at
        // start without any server.
        Files.write(AppConfig.getPendingUpdateFile(app).toPath(), String.format(UPDATE, 2).replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        TestHost.start();
        SOPHiAndroidActivity splash = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> TestHost.shownDialog(splash) != null, 5000));
        TestHost.clickDialog(splash, apply ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        // The splash starts its next activity whichever answer is given; up to twenty seconds are
        // allowed for that.
        assertTrue(TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        // Applying adds News and deletes the pending file; declining keeps the old tabs and leaves
        // the file in place.
        assertEquals(apply, tabNames(app).contains("News"));
        assertEquals(!apply, AppConfig.getPendingUpdateFile(app).exists());
    }

    @Test
    public void splashAppliesAPendingUpdate() throws Exception {
        answerPendingUpdateAtStart(true);
    }

    @Test
    public void splashKeepsTheConfigWhenThePendingUpdateIsDeclined() throws Exception {
        answerPendingUpdateAtStart(false);
    }

    @Test
    public void onlyHigherRevisionsAreKeptAndMerged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject update = new JSONObject(String.format(UPDATE, 1).replace('\'', '"'));
        // savePendingUpdate keeps an update only when its revision is higher: 1 is refused, 3 is
        // kept, then 2 is refused because it is lower than the pending 3.
        assertFalse(AppConfig.savePendingUpdate(app, update));
        update.getJSONObject("SAPPConfigGlobal").put("SAPPGlobalConfigRevision", 3);
        assertTrue(AppConfig.savePendingUpdate(app, update));
        update.getJSONObject("SAPPConfigGlobal").put("SAPPGlobalConfigRevision", 2);
        assertFalse(AppConfig.savePendingUpdate(app, update));

        // Applying consumes the pending file and merges News after the existing tabs; a second
        // apply returns false because nothing is pending.
        assertTrue(AppConfig.applyUpdate(app));
        assertFalse(AppConfig.getPendingUpdateFile(app).exists());
        AppConfig config = AppConfig.read(app, true);
        assertEquals(List.of("Welcome", "Tour", "News"), tabNames(app));
        assertEquals("imprint.html", config.settings.imprintFileName);
        assertFalse(AppConfig.applyUpdate(app));

        // the bundled config of a newer app replaces the tabs of the same name
        JSONObject older = new JSONObject(ResourceUtil.readStream(app.getAssets().open("en_SOPHiA-Config.json")));
        // With its revision set to 0, the written bundled config leaves exactly Welcome and Tour,
        // so the merged News tab does not survive.
        older.getJSONObject("SAPPConfigGlobal").put("SAPPGlobalConfigRevision", 0);
        StoreTest.writeConfig(older.toString());
        assertEquals(List.of("Welcome", "Tour"), tabNames(app));
    }

    @Test
    public void aWrittenConfigReadsAsBefore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = "file:///android_asset/content/welcome-v1.zip";
        // Two content entries share the ID page, with versions 2 and 1, and only the second tab
        // sets SAPPTabEnableLinks, so the round trip must keep both entries and an absent link
        // setting.
        StoreTest.writeConfig("{'SAPPConfigVersion':1,'SAPPConfigGlobal':{'SAPPGlobalScanDocuments':true,'SAPPGlobalImprintHTMLFileName':'imprint.html',"
                + "'SAPPGlobalConfigRevision':9},'SAPPConfigContent':{" + StoreTest.content("new", "HTML", "page", 2, url, "page") + ","
                + StoreTest.content("old", "HTML", "page", 1, url, "page") + "},'SAPPConfigTabs':["
                + "{'SAPPTabType':'html','SAPPTabTitle':'One','SAPPTabNavigationTitle':'One','SAPPTabIconRemoteURL':'','SAPPTabHTMLContentID':'page'},"
                + "{'SAPPTabType':'html','SAPPTabTitle':'Two','SAPPTabNavigationTitle':'Two','SAPPTabIconRemoteURL':'','SAPPTabHTMLContentID':'page',"
                + "'SAPPTabEnableLinks':'internal'}]}");
        Locale locale = Locale.getDefault();
        // Under the Turkish default locale, Java's case conversion maps i to a dotted capital I,
        // so locale-dependent case handling would change values like internal; the finally
        // restores the locale for later tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AppConfig.write(app, AppConfig.read(app, true));
        } finally {
            Locale.setDefault(locale);
        }
        AppConfig config = AppConfig.read(app, true);
        // After the round trip, both versions of page survive, the first tab's unset link
        // behaviour stays null, and internal reads back as INTERNAL.
        assertEquals(2, config.getTabContents().size());
        assertEquals(null, ((AppConfig.HTMLTabConfig) config.getTabConfigs().get(0)).htmlLinkBehaviour);
        assertEquals(AppConfig.HTMLLinkBehaviour.INTERNAL, ((AppConfig.HTMLTabConfig) config.getTabConfigs().get(1)).htmlLinkBehaviour);
    }
}
