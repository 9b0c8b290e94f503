/*
 * Drives the app screen by screen under Robolectric and prints what each screen shows, with no
 * assertions. An optional folder is copied into the museum folder first. Then an AppServer on
 * stubs/server-data and the TestHost are started, and the launcher activity is built. From there
 * the loop follows each activity the current one starts and prints its visible texts. For tabbed
 * screens it also lists the visible tabs and runs the current tab's activity. Output goes to
 * standard output, and the loop ends after MAX_SCREENS steps or when no activity is started within
 * 10 s.
 */
package de.ixlavan.sophia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.ixlavan.sophia.app.AppConfig;

/**
 * Starts the app in its host, as the launcher does on a device, and prints each screen it
 * reaches with its visible texts. The app server stand-in serves stubs/server-data. Not a test of a job: run it with
 * {@code mvn -q test -Dtest=Launch}; {@code -Dsophia.museum=<folder>} copies that folder into
 * the external storage as SOPHiA/ (museum mode).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Caps the screens followed, so a chain of activities that keep starting each other still
     * ends; the launcher screen is printed before the loop and not counted, so at most 11 screens
     * print.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void launch() throws Exception {
        // An unset or empty property leaves the museum folder as it is; the copy runs before the
        // server and the host are started.
        String museum = System.getProperty("sophia.museum");
        if (museum != null && !museum.isEmpty()) {
            copyDir(new File(museum).toPath(), TestHost.museumFolder().toPath());
        }
        new AppServer(new File("stubs/server-data"), AppServer.PORT).start();
        TestHost.start();
        Activity activity = Robolectric.buildActivity(SOPHiAndroidActivity.class).setup().get();
        print(activity);
        for (int i = 0; i < MAX_SCREENS; i++) {
            final Activity current = activity;
            // waitFor polls the predicate for up to 10000 ms and returns false on timeout, which
            // ends the walk; peek leaves the intent queued, and getNextStartedActivity below
            // removes it, so the next round waits for a new start.
            if (!TestHost.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 10000)) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The started intent is passed on so its extras reach the new screen; setup runs
                // it through create, start and resume, and a class that cannot be loaded is
                // rethrown unchecked.
                activity = Robolectric.buildActivity(screen, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // A predicate that is never true makes waitFor simply wait the full 500 ms, so work
            // posted by the new screen can run before its texts are read.
            TestHost.waitFor(() -> false, 500);
            print(activity);
            if (activity instanceof SOPHiATabbedActivity) {
                printTabs((SOPHiATabbedActivity) activity);
            }
        }
    }

    /**
     * Robolectric's TabHost shows no indicators and starts no tab: the tabs are listed from their
     * specs, and the current tab's activity is started as the host would, with its parent set.
     */
    private static void printTabs(SOPHiATabbedActivity tabs) throws Exception {
        TabHost tabHost = tabs.getTabHost();
        // Taken once before the loop, so the shown tab is marked by comparing spec identity.
        TabHost.TabSpec current = shadowOf(tabHost).getCurrentTabSpec();
        // Tabs print in configuration order; a name with no spec or with a hidden indicator is
        // skipped.
        for (AppConfig.TabConfig tab : AppConfig.read(tabs, true).getTabConfigs()) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tab.tabName);
            if (spec != null && shadowOf(spec).getIndicatorAsView().getVisibility() == View.VISIBLE) {
                System.out.println("   [tab] " + tab.tabName + (spec == current ? " (shown)" : ""));
            }
        }
        Intent intent = shadowOf(current).getContentAsIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> child = Robolectric.buildActivity(screen, intent);
            // The parent is set before setup, so the child already has the tabbed activity as
            // parent while it is created.
            shadowOf(child.get()).setParent(tabs);
            child.setup();
            TestHost.waitFor(() -> false, 1000);
            print(child.get());
            // Read from the tabbed activity's nav bar only after the child has been set up and
            // given 1000 ms.
            System.out.println("   [title] " + ((TextView) tabs.findViewById(R.id.navbar_title)).getText());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Depth-first, parent before children, starting at the decor view, so texts print in
        // layout order.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Empty texts are skipped; a WebView is a ViewGroup, so its children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void copyDir(Path source, Path target) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Files.walk yields a directory before its contents, so folders exist before files
                // are copied into them; for example, source /m with path /m/a/b.txt gives
                // target/a/b.txt, and the root itself resolves to target.
                Path destination = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(destination);
                } else {
                    // Existing files are overwritten, and files already in the target but absent
                    // from the source stay.
                    Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
