/*
 * Prepares a Robolectric test the way the device host would, so app code runs as it does on a
 * device. start() clears leftover singletons and the external SOPHiA folder, reports a connected
 * Wi-Fi network and free storage, and creates the content, download, web and installer services,
 * registering each for binding. Tests then drive asynchronous work with idle, idleFor and waitFor,
 * inspect started activities and dialogs, and lay content with museumFolder and buildDocument.
 * museumFolderLaid is the one state shared between calls: it lets a folder laid before start()
 * survive that one start.
 */
package de.ixlavan.sophia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.InstallerService;
import de.ixlavan.sophia.service.download.DownloadService;
import de.ixlavan.sophia.service.web.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Does what the Android host does on a device: binds the app's services, reports a Wi-Fi
 * network and storage space, and runs the main looper. Builds content documents from SQL.
 */
public final class TestHost {
    /** Robolectric keeps the external storage folder across tests: each test lays its own. */
    private static boolean museumFolderLaid;

    /**
     * Reassigned by each start() to the instance created for that test, so a test reads the
     * current one only after calling start.
     */
    public static ContentService contentService;
    public static File museumFolder;
    public static InstallerService installerService;

    private TestHost() {}

    public static Application start() {
        // The check comes before the flag is cleared: a museumFolder() call made ahead of this
        // start keeps its folder once, and the next start deletes it again.
        if (!museumFolderLaid) {
            deleteDir(new File(Environment.getExternalStorageDirectory(), "SOPHiA"));
        }
        museumFolderLaid = false;
        // each test runs as a new process of the app: no singleton of an earlier one is left
        resetSingleton(de.ixlavan.sophia.document.DocumentStatistics.class);
        resetSingleton(de.ixlavan.sophia.audio.SoundManager.class);
        Application app = RuntimeEnvironment.getApplication();
        // setNetwork only changes what ConnectivityManager reports; the sticky broadcast that
        // follows lets receivers registered later still receive the connectivity intent when they
        // register.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reports 10,000,000 blocks total, free and available for both the root and the app's
        // external files folder, so space checks see room to spare.
        ShadowStatFs.registerStats("/", 10_000_000, 10_000_000, 10_000_000);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 10_000_000, 10_000_000, 10_000_000);
        // The download and web services are kept only through their bind registration; their
        // instances are not stored.
        contentService = register(app, ContentService.class);
        register(app, DownloadService.class);
        register(app, WebService.class);
        installerService = register(app, InstallerService.class);
        // Runs whatever the services posted to the main looper while being created.
        idle();
        return app;
    }

    /**
     * Clears the static field named instance by reflection; a class without such a field makes
     * start fail with IllegalStateException instead of running on with an old instance.
     */
    private static void resetSingleton(Class<?> type) {
        try {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes a ConnectivityManager type such as TYPE_WIFI; it sends no broadcast itself.
     */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the service's onCreate but never starts it, then ties an explicit intent for the class
     * to the binder from onBind, so a bindService with an equal intent gets that instance.
     */
    private static <S extends Service> S register(Application app, Class<S> clazz) {
        S service = Robolectric.buildService(clazz).create().get();
        Intent intent = new Intent(app, clazz);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clazz), service.onBind(intent));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls the condition for at most the timeout, running the main looper in between and moving
     * its clock on with the real time.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Each round moves the looper clock 50 ms and sleeps 20 ms of real time; with a 1000 ms
        // timeout there are at most about 50 rounds.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it, and gives up with
                // false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last run and check after the deadline; a timeout of zero or less skips the loop and
        // lands here at once.
        idle();
        return condition.getAsBoolean();
    }

    /** The next activity started by the given one, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dialog fragment shown last by the activity, or null. */
    public static android.support.v4.app.DialogFragment shownDialog(android.support.v4.app.FragmentActivity activity) {
        // Idling first commits pending fragment transactions before the list is read; the loop
        // keeps the last added dialog fragment in list order, taken as the one shown last.
        idle();
        android.support.v4.app.DialogFragment found = null;
        java.util.List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                if (fragment instanceof android.support.v4.app.DialogFragment && fragment.isAdded()) {
                    found = (android.support.v4.app.DialogFragment) fragment;
                }
            }
        }
        return found;
    }

    /** Presses a button of the alert dialog the activity shows last. */
    public static void clickDialog(android.support.v4.app.FragmentActivity activity, int which) {
        ((android.app.AlertDialog) shownDialog(activity).getDialog()).getButton(which).performClick();
        // Runs what the click posted to the main looper before the test checks its effects; which
        // is a DialogInterface button constant such as BUTTON_POSITIVE.
        idle();
    }

    /** The external SOPHiA folder with its config file: museum mode. */
    public static File museumFolder() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "SOPHiA");
        deleteDir(dir);
        dir.mkdirs();
        // Set only after the old folder is gone and the new one made, so the next start() keeps
        // this folder; it must be called before start for the folder to survive it.
        museumFolderLaid = true;
        Files.write(new File(dir, "SOPHiA-Config.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; failures are ignored, and
     * a missing path does nothing since listFiles gives null.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Reads a resource from the classpath root as UTF-8; a missing resource gives a null stream,
     * so transferTo throws NullPointerException.
     */
    public static String resource(String name) throws IOException {
        try (InputStream in = TestHost.class.getResourceAsStream("/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds the sample document (sample_document.sql) in a "<folderName>" folder, with its
     * SOPHiAContent.json and asset files; extra SQL runs after the sample's.
     */
    public static File buildDocument(File parent, String folderName, String name, String... extraSql) throws IOException {
        // The sample SQL always runs before the extra statements, so extra SQL can change or add
        // to its rows.
        File dir = new File(parent, folderName);
        for (String sub : new String[]{"Audio", "Image", "Thumbnail"}) {
            new File(dir, sub).mkdirs();
        }
        // The header declares version 1, two languages and one tour, with name placed verbatim as
        // SODocumentName.
        Files.write(new File(dir, "SOPHiAContent.json").toPath(), String.format(
                "{\"SODocumentName\":\"%s\",\"SODocumentVersion\":1,\"SODocumentLanguageCount\":2,\"SODocumentTourCount\":1}", name)
                .getBytes(StandardCharsets.UTF_8));
        // The database file is opened if it already exists, so building twice into one folder runs
        // the sample SQL again on it.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "SOPHiAContent.sqlite"), null);
        for (String statement : statements(resource("sample_document.sql"))) {
            db.execSQL(statement);
        }
        for (String sql : extraSql) {
            for (String statement : statements(sql)) {
                db.execSQL(statement);
            }
        }
        db.close();
        // Two 64×64 exhibit images, a 320×80 banner and a 32×32 thumbnail; the audio file is only
        // 64 zero bytes with no WAV header.
        writePng(new File(dir, "Image/exhibit1.png"), 64, 64);
        writePng(new File(dir, "Image/exhibit2.png"), 64, 64);
        writePng(new File(dir, "Image/banner.png"), 320, 80);
        writePng(new File(dir, "Thumbnail/exhibit1_thumb.png"), 32, 32);
        Files.write(new File(dir, "Audio/exhibit1.wav").toPath(), new byte[64]);
        return dir;
    }

    private static String[] statements(String sql) {
        StringBuilder plain = new StringBuilder();
        for (String line : sql.split("\n")) {
            int comment = line.indexOf("--");
            plain.append(comment >= 0 ? line.substring(0, comment) : line).append('\n');
        }
        String[] parts = plain.toString().split(";\\s*\n");
        java.util.List<String> result = new java.util.ArrayList<>();
        for (String part : parts) {
            String s = part.trim();
            if (!s.isEmpty() && !s.equalsIgnoreCase("BEGIN") && !s.equalsIgnoreCase("COMMIT") && !s.startsWith("PRAGMA")) {
                result.add(s);
            }
        }
        return result.toArray(new String[0]);
    }

    private static void writePng(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one opaque color; the quality 100 below has no effect for
        // lossless PNG.
        bitmap.eraseColor(0xFF8040C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
