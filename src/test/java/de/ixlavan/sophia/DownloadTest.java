/*
 * Drives content installs through a local AppServer, the installer service and the download
 * service, with the network type set through TestHost. mobileTabs writes a config holding one
 * sample document, switches to a mobile connection and opens the tab screen. startDownload and
 * confirmDownload then press the download button and answer the installer's question. The pauser
 * monitor is attached before confirming: it pauses the download at its first progress event and
 * hands the installer thread's Looper to the test through installerLooper, which confirmDownload
 * waits on. stopServer shuts the server down after each test.
 */
package de.ixlavan.sophia;

import static de.ixlavan.sophia.StoreTest.content;
import static de.ixlavan.sophia.StoreTest.row;
import static de.ixlavan.sophia.StoreTest.rowState;
import static de.ixlavan.sophia.StoreTest.settings;
import static de.ixlavan.sophia.StoreTest.storeTabs;
import static de.ixlavan.sophia.StoreTest.tabChild;
import static de.ixlavan.sophia.StoreTest.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.service.InstallerMonitorAdapter;
import de.ixlavan.sophia.service.download.DownloadState;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Name and version match the content entry built by sampleConfig, so this identifier addresses
     * that entry's installer and content state.
     */
    static final DocumentIdentifier SAMPLE = new DocumentIdentifier("SOPHiA Sample", 1);
    /**
     * Content URLs in the configs point here; each test that downloads starts an AppServer on
     * AppServer.PORT first.
     */
    static final String SERVER = "http://appserver.example:7674/";

    private AppServer server;

    /** Serves a copy of the stand-in server's data folder. */
    File serve() throws Exception {
        // A fresh temp copy lets a test change or add served files, as the pause-and-resume and
        // update tests do, without touching the file under stubs.
        File folder = Files.createTempDirectory("server").toFile();
        Files.copy(new File("stubs/server-data/Sample.sophia.zip").toPath(), new File(folder, "Sample.sophia.zip").toPath());
        server = new AppServer(folder, AppServer.PORT);
        server.start();
        return folder;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    static String sampleConfig(boolean allowMobile, int revision, String extraContent) {
        // extraContent goes right after the sample entry inside SAPPConfigContent, so a nonempty
        // value must start with a comma; the revision goes into SAPPConfigGlobal.
        return "{'SAPPConfigVersion':1,'SAPPConfigGlobal':{'SAPPGlobalScanDocuments':true,'SAPPGlobalImprintHTMLFileName':'imprint.html','SAPPGlobalConfigRevision':" + revision + "},"
                + "'SAPPConfigContent':{" + content("s", "sophia", "SOPHiA Sample", 1, SERVER + "Sample.sophia.zip", "Sample.sophia")
                .replace("7540", String.valueOf(new File("stubs/server-data/Sample.sophia.zip").length()))
                .replace("'SAPPContentWWANDownload':true", "'SAPPContentWWANDownload':" + allowMobile) + extraContent + "},"
                + "'SAPPConfigTabs':[{'SAPPTabType':'content','SAPPTabTitle':'Tour','SAPPTabNavigationTitle':'Tour','SAPPTabIconRemoteURL':'',"
                + "'SAPPTabContentID':'SOPHiA Sample'}]}";
    }

    static Fragment fragment(EmbeddedDocumentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(Fragment fragment, int id) {
        // The fragment must already have its view, and the view with that id must be a TextView.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The tab screen of a config with the sample document, on a mobile connection. */
    static SOPHiATabbedActivity mobileTabs(boolean allowMobile) throws Exception {
        // The config is written before TestHost.start; the mobile network is set afterwards,
        // before the tab screen is built.
        writeConfig(sampleConfig(allowMobile, 1, ""));
        TestHost.start();
        TestHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        return storeTabs().get();
    }

    /** Presses the download button and waits for the installer's question or alert. */
    static void startDownload(EmbeddedDocumentActivity tab) {
        fragment(tab, "downloadView").getView().findViewById(R.id.download_start_button).performClick();
        // Waits up to five seconds for a dialog: the confirmation question, or an alert such as
        // the one refusing a mobile download.
        assertTrue(TestHost.waitFor(() -> TestHost.shownDialog(tab) != null, 5000));
    }

    @Test
    public void downloadADocumentOverAMobileConnectionWithPauseAndResume() throws Exception {
        File served = serve();
        SOPHiATabbedActivity tabs = mobileTabs(true);
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        Fragment download = fragment(tab, "downloadView");
        // Before any download, the label carries the size, shown here as 0.1 MB.
        assertEquals("Download (0.1 MB)", text(download, R.id.download_main_label));
        startDownload(tab);
        Installer installer = TestHost.installerService.getInstaller(SAMPLE);
        // pause after the first chunk, as the pause button does
        installer.addInstallerMonitor(pauser);
        // Because the pauser is attached before confirming, the first progress event pauses the
        // download.
        confirmDownload(tab);
        ImageView pauseButton = download.getView().findViewById(R.id.download_pause_button);
        // While paused, the installer still reports DOWNLOADING, and the pause button has switched
        // to the resume drawable, which the later click uses.
        assertTrue(TestHost.waitFor(() -> installer.getDownloadState() == DownloadState.PAUSED
                && shadowOf(pauseButton.getDrawable()).getCreatedFromResId() == R.drawable.download_resume, 5000));
        assertEquals(Installer.InstallerState.DOWNLOADING, installer.getCurrentState());

        // The served file changes in its first bytes only: a resumed download keeps the bytes it has.
        File zip = new File(served, "Sample.sophia.zip");
        long modified = zip.lastModified();
        // Overwrites the first 100 bytes with zeros; restoring the modification time afterwards
        // leaves only the content changed.
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.write(new byte[100]);
        }
        zip.setLastModified(modified);

        // This click resumes the download; reaching the language selection, an INSTALLED state and
        // the document's SQLite file shows the install succeeded.
        pauseButton.performClick();
        assertTrue(TestHost.waitFor(() -> fragment(tab, "languageSelection") != null, 10000));
        assertEquals(ContentState.INSTALLED, TestHost.contentService.getContentState(SAMPLE));
        assertTrue(new File(TestHost.contentService.getContentPath(SAMPLE), "SOPHiAContent.sqlite").isFile());
    }

    @Test
    public void anHtmlTabWithoutContentWaitsForWifi() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        File zip = new File(folder, "news.zip");
        // The stream is closed by try-with-resources before zip.length() is read below, so the
        // config gets the finished archive's length.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            out.write("<html>News</html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        server = new AppServer(folder, AppServer.PORT);
        server.start();
        writeConfig("{'SAPPConfigVersion':1,'SAPPConfigGlobal':{'SAPPGlobalScanDocuments':true,'SAPPGlobalImprintHTMLFileName':'imprint.html','SAPPGlobalConfigRevision':1},"
                + "'SAPPConfigContent':{" + content("n", "HTML", "news", 1, SERVER + "news.zip", "news").replace("7540", String.valueOf(zip.length()))
                .replace("'SAPPContentWWANDownload':true", "'SAPPContentWWANDownload':false") + "},'SAPPConfigTabs':[{'SAPPTabType':'html',"
                + "'SAPPTabTitle':'News','SAPPTabNavigationTitle':'News','SAPPTabIconRemoteURL':'','SAPPTabHTMLContentID':'news','SAPPTabHTMLFileName':'index.html'}]}");
        TestHost.start();
        TestHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        tabChild(storeTabs().get(), "News", HTMLActivity.class);
        // Type, ID and version match the HTML content entry of this config.
        de.ixlavan.sophia.content.ContentIdentifier news = new de.ixlavan.sophia.content.ContentIdentifier("HTML", "news", 1);
        assertEquals(ContentState.UNAVAILABLE, TestHost.contentService.getContentState(news));
        TestHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        // After switching to Wi-Fi, the test sends the connectivity broadcast and waits up to ten
        // seconds for the content to install.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestHost.waitFor(() -> TestHost.contentService.getContentState(news) == ContentState.INSTALLED, 10000));
    }

    /**
     * The pauser writes this on the installer's thread and the test thread reads it, hence
     * volatile.
     */
    private volatile Looper installerLooper;

    /** Confirms the download; offline, the queued download waits until the installer thread listens to it. */
    void confirmDownload(EmbeddedDocumentActivity tab) {
        // The no-connectivity broadcast is sent before confirming, so the queued download waits;
        // the plain connectivity broadcast at the end releases it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        TestHost.clickDialog(tab, DialogInterface.BUTTON_POSITIVE);
        // installerLooper is set only once the installer reports DOWNLOADING; idling that looper
        // runs its pending messages before connectivity returns.
        assertTrue(TestHost.waitFor(() -> installerLooper != null, 5000));
        shadowOf(installerLooper).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final InstallerMonitorAdapter pauser = new InstallerMonitorAdapter() {
        // Limits the pause to the first progress event; after the resume, further progress events
        // would otherwise pause the download again. JUnit builds a new instance for each test, so
        // each test starts unpaused.
        private boolean paused;

        @Override
        public void onInstallerStateChanged(Installer installer, Installer.InstallerState state) {
            if (state == Installer.InstallerState.DOWNLOADING) {
                // Looper.myLooper returns the looper of the thread reporting the state change.
                installerLooper = Looper.myLooper();
            }
        }

        @Override
        public void onDownloadProgress(Installer installer, long max, long progress, long progressIncrement) {
            if (!paused) {
                paused = true;
                installer.pause();
            }
        }
    };

    @Test
    public void wifiOnlyContentIsNotDownloadedOverAMobileConnection() throws Exception {
        serve();
        SOPHiATabbedActivity tabs = mobileTabs(false);
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        startDownload(tab);
        // With mobile downloads off, the alert is the too-big-for-mobile message, and the
        // installer is removed without installing anything.
        assertEquals(tab.getString("the_is_file_too_big_for_mobile_connection"),
                TestHost.shownDialog(tab).getArguments().getString("alertMessage"));
        assertTrue(TestHost.waitFor(() -> TestHost.installerService.getInstaller(SAMPLE) == null, 5000));
        assertEquals(ContentState.UNAVAILABLE, TestHost.contentService.getContentState(SAMPLE));

        // a second start before the installer thread has run is ignored
        Installer installer = TestHost.installerService.createInstaller(de.ixlavan.sophia.app.AppConfig.read(RuntimeEnvironment.getApplication(), true)
                .getTabContents().stream().filter(content -> content.id.equals(SAMPLE.id)).findFirst().get(), false);
        installer.start();
        // Even when started twice in a row, the installer must be gone from the service within
        // five seconds.
        installer.start();
        assertTrue(TestHost.waitFor(() -> TestHost.installerService.getInstaller(SAMPLE) == null, 5000));
    }

    @Test
    public void cancelARunningInstallFromTheSettings() throws Exception {
        serve();
        SOPHiATabbedActivity tabs = mobileTabs(true);
        EmbeddedDocumentActivity tab = tabChild(tabs, "Tour", EmbeddedDocumentActivity.class);
        startDownload(tab);
        Installer installer = TestHost.installerService.getInstaller(SAMPLE);
        // The pauser holds the download in the DOWNLOADING state, so the settings row can be read
        // while it runs.
        installer.addInstallerMonitor(pauser);
        confirmDownload(tab);
        assertTrue(TestHost.waitFor(() -> installer.getCurrentState() == Installer.InstallerState.DOWNLOADING, 5000));

        StoreSettingsActivity settings = settings(tabs);
        assertEquals("Downloading…", rowState(settings, "SOPHiA Sample"));
        // Cancelling needs the confirmation; afterwards the row reads Not installed and the
        // service holds no installer for SAMPLE.
        row(settings, "SOPHiA Sample").findViewById(R.id.cancel_content_button).performClick();
        TestHost.clickDialog(settings, DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.waitFor(() -> "Not installed".equals(rowState(settings, "SOPHiA Sample")), 5000));
        assertEquals(null, TestHost.installerService.getInstaller(SAMPLE));
    }

    @Test
    public void updateOutdatedContentFromTheSettings() throws Exception {
        File served = serve();
        // The v2 package is a byte copy of the sample served under its own name; the config then
        // names version 2 at that URL.
        Files.copy(new File(served, "Sample.sophia.zip").toPath(), new File(served, "Sample-v2.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        writeConfig(sampleConfig(true, 1, "").replace("'SAPPContentRemoteVersion':1", "'SAPPContentRemoteVersion':2")
                .replace("Sample.sophia.zip", "Sample-v2.zip"));
        TestHost.start();
        // Version 1 is built locally and registered as INSTALLED, so the settings row sees an
        // older version than the config offers.
        File installed = TestHost.buildDocument(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SOPHiA"), "Sample.sophia", "SOPHiA Sample");
        TestHost.contentService.updateContentState(SAMPLE, ContentState.INSTALLED, installed.getPath(), null);
        SOPHiATabbedActivity tabs = storeTabs().get();
        StoreSettingsActivity settings = settings(tabs);
        assertTrue(rowState(settings, "SOPHiA Sample").startsWith("An update is available"));
        row(settings, "SOPHiA Sample").findViewById(R.id.update_content_button).performClick();
        TestHost.clickDialog(settings, DialogInterface.BUTTON_POSITIVE);
        DocumentIdentifier v2 = new DocumentIdentifier("SOPHiA Sample", 2);
        // After the update, version 2 is installed and version 1 is UNAVAILABLE, and the new
        // content folder holds SOPHiAContent.json.
        assertTrue(TestHost.waitFor(() -> "Installed".equals(rowState(settings, "SOPHiA Sample")), 10000));
        assertEquals(ContentState.INSTALLED, TestHost.contentService.getContentState(v2));
        assertEquals(ContentState.UNAVAILABLE, TestHost.contentService.getContentState(SAMPLE));
        assertTrue(new File(TestHost.contentService.getContentPath(v2), "SOPHiAContent.json").isFile());
    }

    @Test
    public void downloadCompletesOnlyAtTheConfiguredSize() throws Exception {
        serve();
        long size = new File("stubs/server-data/Sample.sophia.zip").length();
        TestHost.start();
        de.ixlavan.sophia.service.download.DownloadService downloads = TestHost.installerService.getDownloadService();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wrong.download");
        // Both requests fetch the same file: one expects one byte more than it has, the other its
        // exact length, and the ?exact query keeps their URLs apart.
        de.ixlavan.sophia.service.download.DownloadProxy wrong = downloads.queue(
                new de.ixlavan.sophia.util.RemoteFileInfo(SERVER + "Sample.sophia.zip", target, size + 1, ""));
        File exactTarget = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exact.download");
        de.ixlavan.sophia.service.download.DownloadProxy exact = downloads.queue(
                new de.ixlavan.sophia.util.RemoteFileInfo(SERVER + "Sample.sophia.zip?exact", exactTarget, size, ""));
        // The exact download arrives at the served length, while the one expecting size + 1 has no
        // target file even though its progress equals size.
        assertTrue(TestHost.waitFor(exactTarget::isFile, 5000));
        assertEquals(size, exactTarget.length());
        assertFalse(target.exists());
        assertTrue(wrong.getDownloadProgress() == size);
    }

    @Test
    public void anInterruptedDeploymentIsAvailableAgainFromItsPackage() throws Exception {
        TestHost.start();
        // No server is needed here: the package already sits in the external cache under a
        // .download name.
        File zip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Sample.sophia.download");
        Files.copy(new File("stubs/server-data/Sample.sophia.zip").toPath(), zip.toPath());
        TestHost.contentService.updateContentState(SAMPLE, ContentState.DEPLOYING, zip.getPath(), null);
        // A content left in DEPLOYING is verified back to AVAILABLE, and its path still points at
        // the package.
        assertEquals(ContentState.AVAILABLE, TestHost.contentService.verifyContentState(SAMPLE));
        assertEquals(zip.getPath(), TestHost.contentService.getContentPath(SAMPLE));
    }
}
