/*
 * Base for full-screen presentation activities. It reads the presentation info from the intent or
 * from saved state, and builds a viewer for the subclass's presentation only after both the
 * content service connection and onResume have happened. Any state reported by the playback
 * adapter finishes the activity with a result carrying that state. Player position is suspended
 * into one ContentPlayerState on pause or save and restored by startOrResumePlayback. Flags record
 * whether onResume has run and whether the viewer must be rebuilt after recreation. Subclasses
 * supply the presentation and its playback adapter.
 */
package de.ixlavan.sophia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOPVideo;
import de.ixlavan.sophia.model.SACOPresentable;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.presentation.AssetNotAvailableException;
import de.ixlavan.sophia.presentation.PlaybackStateAdapter;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.presentation.PresentationStateListener;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.ContentPlayer;
import de.ixlavan.sophia.widget.PresentableViewer;

public abstract class BasePresentationActivity extends SOPHiADocumentActivity {

    private static final String LOG_TAG = BasePresentationActivity.class.getName();

    /**
     * Extra key for the presentation info bundle, used in the starting intent, the saved state and
     * the result intent.
     */
    public static final String PRESENTATION_INFO = "BasePresentationActivity.presentationInfo";

    private static final String STATE_RECREATE_VIEWER = "recreateViewer";

    private PresentationInfo presentationInfo;

    private PresentationStateListener presentationStateListener;

    private PresentableViewer viewer;
    private ContentPlayer.ContentPlayerState playerState;

    /**
     * reCreateViewer is set from saved state that had a viewer; onResumeCalled tells the service
     * callback whether onResume already ran; savePlayerState makes the player suspend only once
     * between a resume and the next pause or save.
     */
    private boolean reCreateViewer = false;
    private boolean onResumeCalled = false;
    private boolean savePlayerState = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppState.inMuseumMode(this)) {
            forceFullscreen();
        }

        // Black placeholder shown until createPresentableViewer replaces it; the setContentView
        // override also keeps the screen on for it.
        final View dummyView = new View(this);
        dummyView.setBackgroundColor(Color.BLACK);
        setContentView(dummyView);

        if (savedInstanceState == null) {
            presentationInfo = PresentationInfo.fromBundle(getIntent().getBundleExtra(PRESENTATION_INFO));
            // A negative id marks invalid info; the activity finishes at once with ERROR and skips
            // setting up the listener and player state.
            if (presentationInfo.id < 0) {
                handleState(PresentationState.ERROR);
                return;
            }
        } else {
            // After recreation, the info bundle written in onSaveInstanceState is used and the id
            // check is not repeated.
            presentationInfo = PresentationInfo.fromBundle(savedInstanceState.getBundle(PRESENTATION_INFO));
        }

        presentationStateListener = new PresentationStateListener() {

            @Override
            public void onStateChange(final PresentationState currentState) {
                if (currentState == PresentationState.ERROR) {
                    Log.e(LOG_TAG, String.format("An error occured while presenting '%s'", getPresentation().getIdentifier()));
                }

                handleState(currentState);
            }
        };

        playerState = new ContentPlayer.ContentPlayerState();
        if (savedInstanceState != null) {
            // Restores the suspended player position and the recreate flag, so the viewer built
            // later can resume where it stopped.
            playerState.restoreFrom(savedInstanceState);
            reCreateViewer = savedInstanceState.getBoolean(STATE_RECREATE_VIEWER);
        }
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        // Every content view, whether the placeholder or the viewer, keeps the screen on.
        view.setKeepScreenOn(true);
    }

    @Override
    public void onServiceConnected(final ContentService contentService) {
        final Document document = contentService.getDocument(getDocumentIdentifier());
        // The document language is activated before any viewer is created.
        document.activateLanguageByCode(getLanguageCode());

        // The viewer is built only when both onResume and the service connection have happened;
        // whichever comes second creates it.
        if (onResumeCalled) {
            initContentViewer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isContentServiceAvailable()) {
            initContentViewer();
        }

        onResumeCalled = true;
        savePlayerState = true;
    }

    private void initContentViewer() {
        // Builds the viewer at most once per need; reCreateViewer is cleared before creation so a
        // later resume does not build it again.
        if (reCreateViewer || viewer == null) {
            reCreateViewer = false;

            createPresentableViewer();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Suspends only if this has not happened since the last resume; onPause and
        // onSaveInstanceState may both run, and the first capture is kept.
        if (viewer != null && savePlayerState) {
            final ContentPlayer player = viewer.getContentPlayer();
            player.suspend(playerState);
            savePlayerState = false;
        }

        playerState.saveTo(outState);
        // Records whether a viewer existed, so the recreated activity rebuilds it once it resumes
        // with the service connected.
        outState.putBoolean(STATE_RECREATE_VIEWER, viewer != null);
        outState.putBundle(PRESENTATION_INFO, presentationInfo.getBundle());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (viewer != null && savePlayerState) {
            final ContentPlayer player = viewer.getContentPlayer();
            player.suspend(playerState);
            savePlayerState = false;
        }

        // Cleared so that a service connection arriving while paused does not build the viewer.
        onResumeCalled = false;
    }

    @Override
    protected void onDestroy() {
        // Releases the player and resets the stored player state.
        super.onDestroy();

        cleanupPresentableViewer();
    }

    /**
     * Requests landscape orientation if the specified presentation forces it, or, in museum mode with auto-rotation
     * disabled, if the presentation shows a video.
     * 
     * @param presentation
     *            The presentation model to adjust to.
     */
    protected void adjustOrientationToPresentation(final SACOPresentation presentation) {
        // Forced landscape takes precedence; otherwise, in museum mode with auto-rotation
        // disabled, only video presentables switch to landscape, and every other case requests no
        // orientation.
        final boolean forceLandscapeOrientation = ModelUtil.isLandscapeOrientationForced(presentation);
        if (forceLandscapeOrientation) {
            requestOrientation(ActivityOrientation.LANDSCAPE);
        } else if (AppState.inMuseumMode(this) && !ModelUtil.isAutoRotationEnabled(presentation)) {
            final SACOPresentable presentable = presentation.getPresentable();
            if (presentable instanceof SACOPVideo) {
                requestOrientation(ActivityOrientation.LANDSCAPE);
            }
        }
    }

    protected int handleState(final PresentationState state) {
        int resultCode;

        // COMPLETE and SKIPPED count as success; any other state, such as ERROR or CANCELED, gives
        // RESULT_CANCELED.
        switch (state) {
            case COMPLETE:
            case SKIPPED:
                resultCode = Activity.RESULT_OK;
                break;
            default:
                resultCode = Activity.RESULT_CANCELED;
                break;
        }

        Intent resultIntent = new Intent();
        // The result info is built from the presentation model rather than from the passed-in
        // info, then stamped with the final state.
        PresentationInfo info = new PresentationInfo(getPresentation());
        info.state = state;

        resultIntent.putExtra(PRESENTATION_INFO, info.getBundle());

        setResult(resultCode, resultIntent);
        finish();

        return resultCode;
    }

    protected PresentableViewer getPresentableViewer() {
        return viewer;
    }

    protected abstract SACOPresentation getPresentation();

    protected abstract PlaybackStateAdapter getPlaybackStateAdapter();

    protected void initPlaybackStateAdapter() {
        final PlaybackStateAdapter playbackStateAdapter = getPlaybackStateAdapter();
        playbackStateAdapter.setPresentationStateListener(presentationStateListener);
    }

    protected void createPresentableViewer() {
        if (viewer == null) {
            PlaybackStateAdapter playbackStateAdapter = getPlaybackStateAdapter();

            try {
                // The state listener is attached before the viewer exists, so states reported
                // during creation already reach handleState.
                initPlaybackStateAdapter();
                viewer = PresentableViewer.createViewer(this, getPresentation().getPresentable(), playbackStateAdapter);
                setContentView(viewer);
            } catch (AssetNotAvailableException ex) {
                Log.e(LOG_TAG, "Failed to create the presentable viewer.", ex);
                // A missing asset is reported to the adapter instead of being thrown, and viewer
                // stays null.
                playbackStateAdapter.onAssetMissing();
            }
        }
    }

    protected void cleanupPresentableViewer() {
        if (viewer != null) {
            viewer.getContentPlayer().cleanup();
            viewer = null;
            // Resetting the player state means a viewer built afterwards starts without the old
            // position.
            playerState.reset();
        }
    }

    protected void startOrResumePlayback() {
        if (viewer != null) {
            final ContentPlayer player = viewer.getContentPlayer();
            // Restores the position captured by the last suspend or read from saved state; without
            // a viewer this does nothing.
            player.restore(playerState);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean keyHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed; the adapter reports the cancellation, and the listener
                // then finishes the activity. Before the presentation is resolved, the passed
                // info reports it.
                if (getPresentation() == null) {
                    presentationInfo.state = PresentationState.CANCELED;
                    setResult(Activity.RESULT_CANCELED, new Intent().putExtra(PRESENTATION_INFO, presentationInfo.getBundle()));
                    finish();
                } else {
                    getPlaybackStateAdapter().onPlaybackCanceled();
                }
                keyHandled = true;
                break;
            default:
                keyHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return keyHandled;
    }

    protected PresentationInfo getPresentationInfo() {
        return presentationInfo;
    }

    protected boolean wasOnResumeCalled() {
        return onResumeCalled;
    }
}
