/*
 * Robolectric tests that open presentation screens through the app's routing and check what each
 * screen shows, which result code and PresentationState it finishes with, and what it writes to
 * the playback statistics. Each test first calls museum, optionally with extra SQL statements that
 * change the sample document, and only then routes, because route reads that document from
 * TestHost.contentService. Audio tests also call registerAudio before play so the shadow media
 * player knows the clip's length. route returns the intent the routing started, and play launches
 * it and lets the main looper run before any view is read.
 */
package de.ixlavan.sophia;

import static de.ixlavan.sophia.MuseumTest.SAMPLE;
import static de.ixlavan.sophia.MuseumTest.find;
import static de.ixlavan.sophia.MuseumTest.museum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.PlayerOverlay;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PresentationTest {
    /**
     * Length in milliseconds reported for the sample audio; the seek bar's maximum must equal it,
     * and tests idle for this long to reach the end of playback.
     */
    static final int AUDIO_MILLIS = 4000;

    /** Tells the media player the length of the sample's audio file, as a device's decoder would. */
    static void registerAudio() {
        // Resolved inside the installed document's content folder, so museum must have run first;
        // the error tests delete this same file.
        File audio = new File(TestHost.contentService.getDocumentInfo(SAMPLE).contentPath, "Audio/exhibit1.wav");
        // The shadow player finds media info by data source, so this Uri must match the one the
        // presentation hands to its player; MediaInfo(AUDIO_MILLIS, 0) gives a 4000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(audio)),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0));
    }

    /** The intent of the route that shows the presentation with the given id. */
    static Intent route(int presentationId) {
        // German is the default, the language whose display names the tests compare against, such
        // as "Audio: Exponat Eins".
        return route(presentationId, "de");
    }

    /**
     * The language is activated before the lookup, so finding and routing run with it active; the
     * presentation is looked up by its "id" column.
     */
    static Intent route(int presentationId, String language) {
        Document document = TestHost.contentService.getDocument(SAMPLE);
        document.activateLanguageByCode(language);
        SACOPresentation presentation = document.findFirst(SACOPresentation.class, "id", presentationId);
        // A bare activity that is only created serves as the caller, so whatever the routing
        // starts is recorded on it; Robolectric records started intents and does not launch them.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        RoutingUtils.displayPresentation(caller, SAMPLE, presentation);
        // The tests launch this intent themselves with play, and can first check its target class,
        // which the routing picks per presentation type.
        return TestHost.nextStarted(caller);
    }

    static <T extends Activity> ActivityController<T> play(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted before the test reads any view.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        TestHost.idle();
        return controller;
    }

    static PresentationState resultState(Activity activity) {
        // The screen reports its outcome as a PresentationInfo bundle in the result intent under
        // this extra key; only its state is compared.
        return PresentationInfo.fromBundle(shadowOf(activity).getResultIntent().getBundleExtra("BasePresentationActivity.presentationInfo")).state;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PlayerOverlay overlay(Activity activity) {
        // Searches the whole window, since the overlay sits somewhere inside the activity's view
        // tree.
        return (PlayerOverlay) find(activity.getWindow().getDecorView(), PlayerOverlay.class);
    }

    @Test
    public void playAnAudioPresentation() throws Exception {
        // Presentation 13 is the sample's audio presentation; the audio is registered before
        // routing so the player can prepare when the activity starts.
        museum();
        registerAudio();
        Intent intent = route(13);
        assertEquals(StandardPresentationActivity.class.getName(), intent.getComponent().getClassName());
        StandardPresentationActivity activity = play(StandardPresentationActivity.class, intent).get();
        PlayerOverlay overlay = overlay(activity);
        // The presentable of presentation 13 shows a single image behind the overlay.
        assertNotNull(find(activity.getWindow().getDecorView(), de.ixlavan.sophia.widget.SingleImageWidget.class));
        assertEquals("Audio: Exponat Eins", text(overlay, R.id.navbar_title));
        View playButton = overlay.findViewById(R.id.play_button);
        // The pause icon shows that playback started by itself when the activity came up.
        assertEquals(R.drawable.media_controls_pause_default, shadowOf(((android.widget.ImageView) playButton).getDrawable()).getCreatedFromResId());
        assertEquals(AUDIO_MILLIS, ((SeekBar) overlay.findViewById(R.id.seek_bar)).getMax());
        // Waits up to 5000 ms for the time labels to be filled; the remaining time is then shown
        // as a negative value.
        assertTrue(TestHost.waitFor(() -> text(overlay, R.id.time_elapsed).length() > 0, 5000));
        assertTrue(text(overlay, R.id.time_remaining).startsWith("-"));
        // Pressing the button while playing toggles to the play icon.
        playButton.performClick();
        assertEquals(R.drawable.media_controls_play_default, shadowOf(((android.widget.ImageView) playButton).getDrawable()).getCreatedFromResId());

        // the overlay hid itself while playing, but for the volume bar; a tap shows it, the next hides it again
        assertFalse(overlay.isVisible());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.volume_controls).getVisibility());
        overlay.performClick();
        // Each tap is given a second of looper time before the overlay's visibility is checked.
        TestHost.idleFor(1000);
        assertTrue(overlay.isVisible());
        overlay.performClick();
        TestHost.idleFor(1000);
        assertFalse(overlay.isVisible());

        // Back goes through onKeyDown rather than onBackPressed; the test expects a canceled
        // result whose state is CANCELED.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(PresentationState.CANCELED, resultState(activity));
    }

    /**
     * Adds a video asset 6 for the file Video/clip.mp4, a video presentable 104 linked to it, and
     * presentation 17 with autostart, autodismiss, UI and progress all switched on, so the clip
     * ends the screen by itself.
     */
    static final String VIDEO = "INSERT INTO sacoasset (id, type, identifier, documenturl) VALUES (6, 'SACOAVideoTrack', 'video_clip', '[\"Video/clip.mp4\"]');\n"
            + "INSERT INTO sacopresentable (id, type, identifier, sacopresentation_presentation_id, sacopvideo__sacoavideotrack_videotrack_id)"
            + " VALUES (104, 'SACOPVideo', 'pbl_video_de', 17, 6);\n"
            + "INSERT INTO sacoentity (id, type, identifier, displayname, sacolanguage_language_id, sacopresentation__autostart,"
            + " sacopresentation__autodismiss, sacopresentation__enableui, sacopresentation__showprogress, sacopresentation__sacopresentable_presentable_id)"
            + " VALUES (17, 'SACOStandardPresentation', 'pres_video_de', 'Film', 1, 1, 1, 1, 1, 104);\n";

    /**
     * Text presentations render into a web view; the first one in the window is taken.
     */
    static android.webkit.WebView webView(Activity activity) {
        return (android.webkit.WebView) find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    @Test
    public void playTextAndVideoPresentations() throws Exception {
        museum(VIDEO);
        // Presentation 14 is a text presentation, whose text is loaded as data into the web view.
        StandardPresentationActivity text = play(StandardPresentationActivity.class, route(14)).get();
        assertEquals("Dies ist der Text zu Exponat Zwei.", shadowOf(webView(text)).getLastLoadDataWithBaseURL().data);
        // The right navigation bar button skips: the expected result is RESULT_OK with state
        // SKIPPED.
        overlay(text).findViewById(R.id.navbar_right_button).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertEquals(PresentationState.SKIPPED, resultState(text));

        // The video file has to exist, because a presentation whose asset file is absent ends in
        // ERROR, as aMissingAssetEndsThePresentationWithAnError checks; the 2000 ms duration comes
        // from the registered media info.
        File video = new File(TestHost.contentService.getDocumentInfo(SAMPLE).contentPath, "Video/clip.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        StandardPresentationActivity film = play(StandardPresentationActivity.class, route(17)).get();
        de.ixlavan.sophia.widget.VideoSurface surface = (de.ixlavan.sophia.widget.VideoSurface)
                find(film.getWindow().getDecorView(), de.ixlavan.sophia.widget.VideoSurface.class);
        // the host creates the surface
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // 2500 ms covers the 2000 ms clip plus slack; with autodismiss on, reaching the end
        // finishes the screen with COMPLETE.
        TestHost.idleFor(2500);
        assertTrue(film.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(film).getResultCode());
        assertEquals(PresentationState.COMPLETE, resultState(film));
    }

    @Test
    public void aMissingAssetEndsThePresentationWithAnError() throws Exception {
        museum();
        // No registerAudio is needed here, since the file is deleted before presentation 13 is
        // played.
        new File(TestHost.contentService.getDocumentInfo(SAMPLE).contentPath, "Audio/exhibit1.wav").delete();
        StandardPresentationActivity activity = play(StandardPresentationActivity.class, route(13)).get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(PresentationState.ERROR, resultState(activity));
    }

    @Test
    public void theStateDecidesTheResult() throws Exception {
        museum();
        // A fresh activity per state, because handleState finishes the one it is given; the state
        // name is the assertion message, so a failure points at its state.
        for (PresentationState state : PresentationState.values()) {
            StandardPresentationActivity activity = play(StandardPresentationActivity.class, route(14)).get();
            activity.handleState(state);
            // Only COMPLETE and SKIPPED are expected to give RESULT_OK; every other state,
            // CANCELED and ERROR among them, gives RESULT_CANCELED.
            boolean ok = state == PresentationState.COMPLETE || state == PresentationState.SKIPPED;
            assertEquals(state.name(), ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals(state, resultState(activity));
            assertTrue(activity.isFinishing());
        }

        // back before the service has connected cancels the passed presentation
        StandardPresentationActivity early = Robolectric.buildActivity(StandardPresentationActivity.class, route(14)).create().get();
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());
        assertEquals(PresentationState.CANCELED, resultState(early));
    }

    /** Presentation 16 follows 13 in exhibit 11 and also belongs to exhibit 12. */
    static final String NEXT = "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id,"
            + " sacoastandardimage_image_id, sacopresentation__sacopresentable_presentable_id)"
            + " VALUES (16, 'SACOStandardPresentation', 'pres_next_de', 'Weiter', 2, 1, 2, 102);\n"
            + "INSERT INTO sacostandardpresentation_exhibits___sacoexhibit_presentations (sacostandardpresentation_id, sacoexhibit_id) VALUES (16, 11), (16, 12);\n";

    /** Presentation 17 is alone in room 18, whose next room 19 is still empty. */
    static final String ROOMS = "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id)"
            + " VALUES (18, 'SACOExhibitContainer', 'room_a', 'Raum A', 3, 1, 10), (19, 'SACOExhibitContainer', 'room_b', 'Raum B', 4, 1, 10);\n"
            + "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id,"
            + " sacopresentation__sacopresentable_presentable_id) VALUES (17, 'SACOStandardPresentation', 'pres_room_a', 'Raum A', 1, 1, 18, 105);\n"
            + "INSERT INTO sacopresentable (id, type, identifier, sacopresentation_presentation_id, sacoptranscription__transcriptiontext)"
            + " VALUES (105, 'SACOPTranscription', 'pbl_room_a', 17, 'Raum A');\n";

    @Test
    public void followUpOffersTheNextPresentation() throws Exception {
        // NEXT gives presentation 13 a successor in exhibit 11, and ROOMS adds the rooms that the
        // later route(17) uses.
        museum(NEXT, ROOMS);
        registerAudio();
        StandardPresentationActivity activity = play(StandardPresentationActivity.class, route(13)).get();
        PlayerOverlay overlay = overlay(activity);
        // The preview shows the name of presentation 16, "Weiter", the display name NEXT gives it.
        assertNotNull(overlay.findViewById(R.id.followup_preview_image));
        assertEquals("Weiter", text(overlay, R.id.followup_preview_name));
        // The condition never holds, so the result is not checked.
        TestHost.waitFor(() -> false, 2000);
        // Idling for the audio's 4000 ms reaches its end; instead of finishing, the screen then
        // shows the follow-up play button.
        TestHost.idleFor(AUDIO_MILLIS);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.followup_play_button).getVisibility());
        // Taking the follow-up finishes with RESULT_OK and starts another standard presentation
        // screen for id 16.
        overlay.findViewById(R.id.followup_play_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = TestHost.nextStarted(activity);
        assertEquals(StandardPresentationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, PresentationInfo.fromBundle(next.getBundleExtra("BasePresentationActivity.presentationInfo")).id);

        // without a next presentation the simple follow-up is offered
        StandardPresentationActivity last = play(StandardPresentationActivity.class, route(24, "en")).get();
        assertNull(overlay(last).findViewById(R.id.followup_preview_image));
        overlay(last).findViewById(R.id.followup_play_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
        assertNull(TestHost.nextStarted(last));
        // nor when the next room has no presentation yet
        assertNull(overlay(play(StandardPresentationActivity.class, route(17)).get()).findViewById(R.id.followup_preview_image));
    }

    @Test
    public void aNextExhibitWithoutPresentationsIsNoFollowUp() throws Exception {
        // Deletes every presentation link of exhibit 12, so that exhibit has none; presentation 13
        // is then expected to offer no follow-up preview.
        museum("DELETE FROM sacostandardpresentation_exhibits___sacoexhibit_presentations WHERE sacoexhibit_id = 12;");
        registerAudio();
        assertNull(overlay(play(StandardPresentationActivity.class, route(13)).get()).findViewById(R.id.followup_preview_image));
    }

    @Test
    public void aGuidingPresentationLeadsToItsContainer() throws Exception {
        // Builds on MuseumTest.GUIDE: autodismiss is switched off for guide 30, container 18 is
        // added under container 10, and presentation 19 in that container names 30 as its guiding
        // intro.
        museum(MuseumTest.GUIDE + "UPDATE sacoentity SET sacopresentation__autodismiss = 0 WHERE id = 30;\n"
                + "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id)"
                + " VALUES (18, 'SACOExhibitContainer', 'room_guided', 'Raum', 3, 1, 10);\n"
                + "INSERT INTO sacoentity (id, type, identifier, displayname, sorthint, sacolanguage_language_id, sacocontainer_parentcontainer_id,"
                + " sacostandardpresentation__sacoguidingpresentation_intro_id, sacopresentation__sacopresentable_presentable_id)"
                + " VALUES (19, 'SACOStandardPresentation', 'pres_guided_de', 'Geführt', 1, 1, 18, 30, 102);\n");
        Intent intent = route(30);
        // A guiding presentation is routed to its own activity class, not to the standard one.
        assertEquals(GuidingPresentationActivity.class.getName(), intent.getComponent().getClassName());
        GuidingPresentationActivity guide = play(GuidingPresentationActivity.class, intent).get();
        // The right button ends the guide with RESULT_OK and opens the container view for
        // container 18, the container whose presentation names the guide as intro.
        overlay(guide).findViewById(R.id.navbar_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        Intent next = TestHost.nextStarted(guide);
        assertEquals(ContainerViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(18, next.getIntExtra("SOPHiAndroid.containerId", -1));
    }

    @Test
    public void overlayConfigurationFromTheModel() throws Exception {
        // The configuration is a list of sections separated by semicolons, each with
        // comma-separated key=value options in parentheses, stored in the custom0 slot under the
        // name overlayConfiguration.
        museum("UPDATE sacoentity SET custom0name = 'overlayConfiguration', custom0value ="
                + " 'navigation(autoHide=no);controls(buttons=hidden,seekBar=disabled);followUp(type=simple,autoshow=no);label(size=large,maxLines=2)' WHERE id = 13;");
        Document document = TestHost.contentService.getDocument(SAMPLE);
        document.activateLanguageByCode("de");
        // getOverlayConfig reads the configuration from the presentation's custom properties.
        de.ixlavan.sophia.util.OverlayConfig config = de.ixlavan.sophia.util.ModelUtil.getOverlayConfig(
                document.findFirst(SACOPresentation.class, "id", 13));
        // Worked result: autoHide=no gives false; titleProperty, not set, stays "displayName";
        // volume, with no section, stays null.
        assertFalse(config.navigation.autoHide);
        assertEquals("displayName", config.navigation.titleProperty);
        assertNull(config.volume);
        // buttons=hidden and seekBar=disabled map to HIDDEN and DISABLED, while the controls'
        // autoHide, not given, is still true.
        assertEquals(de.ixlavan.sophia.util.OverlayConfig.ControlsButtonSetting.HIDDEN, config.controls.buttonSetting);
        assertEquals(de.ixlavan.sophia.util.OverlayConfig.SeekbarSetting.DISABLED, config.controls.seekbarSetting);
        assertTrue(config.controls.autoHide);
        // type=simple and autoshow=no give SIMPLE and false; the single label section yields one
        // label of size LARGE with maxLines 2.
        assertEquals(de.ixlavan.sophia.util.OverlayConfig.FollowUpType.SIMPLE, config.followUp.type);
        assertFalse(config.followUp.autoShow);
        assertEquals(1, config.labels.size());
        assertEquals(de.ixlavan.sophia.util.OverlayConfig.OverlayLabelSize.LARGE, config.labels.get(0).size);
        assertEquals(2, config.labels.get(0).maxLines);
        // Presentation 14 has no configuration, which gives null rather than a config filled with
        // defaults.
        assertNull(de.ixlavan.sophia.util.ModelUtil.getOverlayConfig(document.findFirst(SACOPresentation.class, "id", 14)));
    }

    /**
     * Reads the private index of the image in the centre by reflection, since the widget exposes
     * no getter for it.
     */
    static int shownImage(de.ixlavan.sophia.widget.SwipeDisplay display) throws Exception {
        java.lang.reflect.Field field = display.getClass().getDeclaredField("centerImageIndex");
        field.setAccessible(true);
        return field.getInt(display);
    }

    /** Runs the main looper with animation frames, as the host draws them. */
    static void frames(View view, long millis) {
        for (long t = 0; t < millis; t += 50) {
            TestHost.idleFor(50);
            view.computeScroll();
        }
    }

    /**
     * Down time 0 and a fixed y of 100; the event goes straight to onTouchEvent, bypassing
     * dispatch and any parent interception, and is recycled afterwards.
     */
    static void touch(View view, int action, float x) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, 100, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void imagesSwitchByTimeAndBySwipe() throws Exception {
        // Presentable 101 is made animated with a duration of 4, image 2 is added as its second
        // image, and presentation 13 gets swipe and zoom switched on through its custom
        // properties.
        museum("UPDATE sacopresentable SET sacopsingleimage__animated = 1, sacopsingleimage__animationduration = 4 WHERE id = 101;",
                "INSERT INTO sacoastandardimage_singleimagepresentations___sacopsingleimage_images (sacoastandardimage_id, sacopsingleimage_id) VALUES (2, 101);",
                "UPDATE sacoentity SET custom0name = 'imageSwipe', custom0value = 'yes', custom1name = 'imageZoom', custom1value = 'yes' WHERE id = 13;");
        registerAudio();
        StandardPresentationActivity activity = play(StandardPresentationActivity.class, route(13)).get();
        de.ixlavan.sophia.widget.SwipeDisplay display = (de.ixlavan.sophia.widget.SwipeDisplay)
                find(activity.getWindow().getDecorView(), de.ixlavan.sophia.widget.SwipeDisplay.class);
        assertEquals(0, shownImage(display));
        // two images in four seconds: the second shows after two
        frames(display, 1500);
        // 1500 ms of frames is before the 2000 ms switch point, and 1500 + 1200 = 2700 ms is after
        // it.
        assertEquals(0, shownImage(display));
        frames(display, 1200);
        assertEquals(1, shownImage(display));

        // a swipe to the left shows the next image, the first again
        touch(display, android.view.MotionEvent.ACTION_DOWN, 250);
        touch(display, android.view.MotionEvent.ACTION_MOVE, 200);
        touch(display, android.view.MotionEvent.ACTION_MOVE, 20);
        touch(display, android.view.MotionEvent.ACTION_UP, 20);
        frames(display, 700);
        assertEquals(0, shownImage(display));

        // zooming pauses the switching (the zoom gesture itself needs a decoded image: reported here)
        java.lang.reflect.Field field = display.getClass().getDeclaredField("zoomToggleListener");
        field.setAccessible(true);
        de.ixlavan.sophia.widget.SwipeDisplay.ZoomToggleListener zoom = (de.ixlavan.sophia.widget.SwipeDisplay.ZoomToggleListener) field.get(display);
        zoom.onZoomModeStarted();
        // 3000 ms while zoomed pass without a switch; after the zoom ends, 2700 ms are enough for
        // the next switch, to index 1.
        frames(display, 3000);
        assertEquals(0, shownImage(display));
        zoom.onZoomModeEnded();
        frames(display, 2700);
        assertEquals(1, shownImage(display));

        // a touch during the automatic switch ends it at once
        java.lang.reflect.Field autoScrolling = display.getClass().getDeclaredField("isAutoScrolling");
        autoScrolling.setAccessible(true);
        // Polls in 50 ms frames, at most 60 times, so up to 3000 ms, until an automatic switch is
        // under way.
        for (int i = 0; i < 60 && !autoScrolling.getBoolean(display); i++) {
            frames(display, 50);
        }
        touch(display, android.view.MotionEvent.ACTION_DOWN, 250);
        // The touch must both stop the running scroll and leave the image that was shown, index 0.
        assertFalse(autoScrolling.getBoolean(display));
        assertEquals(0, shownImage(display));
        touch(display, android.view.MotionEvent.ACTION_UP, 250);

        // while the presentation is paused, zooming in and out does not start the switching
        activity.getPresentableViewer().getContentPlayer().pause();
        zoom.onZoomModeStarted();
        zoom.onZoomModeEnded();
        frames(display, 4000);
        assertEquals(0, shownImage(display));
    }

    @Test
    public void volumeKeysStepTheMusicVolumeAndShowTheDialog() throws Exception {
        museum();
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum lets one volume-up key reach it and a second one
        // check that it stops there.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, max - 1, 0);
        ExhibitViewActivity view = MuseumTest.open(ExhibitViewActivity.class, MuseumTest.exhibit(11));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The activity consumes the volume key, returning true, and changes the music stream
        // itself; the dialog fragment appears only after the looper runs.
        assertTrue(view.dispatchKeyEvent(up));
        assertEquals(max, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        TestHost.idle();
        assertNotNull(view.getSupportFragmentManager().findFragmentByTag("custom volume dialog"));
        view.dispatchKeyEvent(up);
        assertEquals(max, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume down lowers by one step, back to max - 1; after 5000 ms idle the dialog is
        // expected to be gone.
        assertEquals(max - 1, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        TestHost.idleFor(5000);
        assertNull(view.getSupportFragmentManager().findFragmentByTag("custom volume dialog"));

        // inside a presentation the overlay's slider sets the volume
        registerAudio();
        StandardPresentationActivity activity = play(StandardPresentationActivity.class, route(13)).get();
        SeekBar slider = overlay(activity).findViewById(R.id.volume_control);
        // The slider's listener is called with progress 0 and fromUser true, and the music volume
        // follows to 0.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    static org.json.JSONObject statistics() throws Exception {
        // Statistics are kept as JSON in the app's files folder, keyed by document and then by
        // presentable identifier.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/stats.json");
        return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8))
                .getJSONObject("SOPHiA Sample").getJSONObject("presentables");
    }

    @Test
    public void playbackEventsAreCountedPerPresentation() throws Exception {
        museum(NEXT);
        registerAudio();
        // Three runs of presentation 13 feed the counts: back in the first, playing past the end
        // and taking the follow-up in the second, a deleted asset in the third; two starts are
        // expected across them.
        ActivityController<StandardPresentationActivity> first = play(StandardPresentationActivity.class, route(13));
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.pause().stop().destroy();
        StandardPresentationActivity second = play(StandardPresentationActivity.class, route(13)).get();
        // 4500 ms is 500 ms beyond the 4000 ms audio, so playback has ended before the follow-up
        // button is clicked.
        TestHost.idleFor(AUDIO_MILLIS + 500);
        overlay(second).findViewById(R.id.followup_play_button).performClick();
        new File(TestHost.contentService.getDocumentInfo(SAMPLE).contentPath, "Audio/exhibit1.wav").delete();
        play(StandardPresentationActivity.class, route(13));

        // pres_exhibit1_de is the identifier of presentation 13, under which all three runs are
        // counted.
        org.json.JSONObject counts = statistics().getJSONObject("pres_exhibit1_de");
        assertEquals(2, counts.getInt("started"));
        assertEquals(1, counts.getInt("completed"));
        assertEquals(1, counts.getInt("skipped"));
        assertEquals(1, counts.getInt("cancelled"));
        assertEquals(1, counts.getInt("error"));
    }
}
