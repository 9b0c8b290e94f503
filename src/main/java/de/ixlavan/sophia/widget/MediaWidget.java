/*
 * Base view that plays a media URI through a platform MediaPlayer, with a display view from the
 * subclass below a PlayerOverlay of controls. restore builds the player and display, loads the
 * source and queues play, pause and a start position. The queue is applied when the subclass
 * reports the display ready through displayInited. While playing, a background thread polls the
 * position every 500 ms and feeds the overlay, and a PlaybackStateListener hears of start,
 * completion, errors, skips and cancels. suspend records the paused state and position into a
 * ContentPlayerState and releases the player, so a later restore can continue.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import de.ixlavan.sophia.presentation.PlaybackStateListener;

import java.io.IOException;

public abstract class MediaWidget extends RelativeLayout implements ContentPlayer {

    /**
     * Mirrors the player's lifecycle so calls are made only in states where MediaPlayer allows
     * them; NONE means no player exists, and END follows cleanup.
     */
    protected enum PlayerState {
        NONE,
        IDLE,
        INITIALIZED,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        ERROR,
        END
    }

    private static final String LOG_TAG = "MediaWidget";
    private MediaPlayer mediaPlayer;
    private PlayerOverlay overlay;

    private View display;
    /**
     * Set by displayInited and cleared when the display is removed; queued play waits until it is
     * true.
     */
    private boolean isDisplayInited = false;

    /**
     * True while the user drags the overlay's seek control; the progress thread skips its updates
     * then.
     */
    private boolean isSeeking = false;

    private Uri mediaSource;
    /**
     * Background thread running progressUpdater; interrupted whenever playback stops, restarts or
     * fails.
     */
    private Thread updateThread;

    private PlayerState currentState = PlayerState.NONE;

    private PlaybackStateListener playbackStateListener = null;

    /**
     * Requests made before the display is ready, applied together by applyQueuedStates.
     */
    protected boolean isPlayQueued = false;
    protected boolean isPauseQueued = false;

    /**
     * Start position, in milliseconds as MediaPlayer uses, waiting for playback to begin; 0 means
     * none.
     */
    private int seekPosition = 0;

    /**
     * True when restoring a non-fresh state, which suppresses onPlaybackStarted.
     */
    private boolean isResumed = false;

    public MediaWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverlay();
        this.setKeepScreenOn(true);
    }

    public MediaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlay();
        this.setKeepScreenOn(true);
    }

    public MediaWidget(Context context) {
        super(context);
        initOverlay();
        this.setKeepScreenOn(true);
    }

    private LayoutParams createLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Called by initMediaPlayer for each new player; the subclass must then call displayInited
     * once the view is usable.
     */
    protected abstract View createDisplay();

    protected void displayInited() {
        // A VideoSurface display receives the video through its holder and follows size changes;
        // other displays only mark readiness.
        if (display instanceof VideoSurface) {
            mediaPlayer.setDisplay(((VideoSurface) display).getHolder());
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    ((VideoSurface) display).setVideoSize(width, height);
                }
            });
        }
        isDisplayInited = true;
        applyQueuedStates();
    }

    private void applyQueuedStates() {
        // A queued pause also starts playback first, so the player is prepared and at its position
        // before it is paused.
        if (isPlayQueued || isPauseQueued) {
            // Cleared first so that later seekTo calls go to the player instead of into
            // seekPosition.
            isPlayQueued = false;
            startPlayback();

            if (isPauseQueued) {
                isPauseQueued = false;
                pause();
                invalidate();
            }
        }
    }

    public boolean isDisplayInited() {
        return isDisplayInited;
    }

    private void initOverlay() {
        // Skipped in the layout editor preview, where no overlay is built.
        if (isInEditMode()) {
            return;
        }

        if (overlay == null) {
            overlay = new PlayerOverlay(getContext());
            overlay.setTogglePlayListener(new PlayerOverlay.OnTogglePlayListener() {
                @Override
                public boolean onTogglePlay() {
                    // Returns whether playback runs afterwards. States not listed are ignored and
                    // report false; from INITIALIZED, play only queues, yet true is returned.
                    boolean isPlaying = false;
                    switch (currentState) {
                        case INITIALIZED:
                        case PAUSED:
                            play();
                            isPlaying = true;
                            break;
                        case STARTED:
                            pause();
                            break;
                        case PLAYBACK_COMPLETED:
                            // A replay after completion goes through startPlayback, which skips
                            // prepare because the state is no longer INITIALIZED, and starts a new
                            // progress thread.
                            isPlayQueued = true;
                            applyQueuedStates();
                            isPlaying = true;
                            break;
                    }
                    return isPlaying;
                }
            });
            overlay.setSeekListener(new PlayerOverlay.OnSeekListener() {
                boolean wasPlaying = false;
                @Override
                public void startSeek() {
                    // The player is paused directly without changing currentState, so STARTED
                    // stays in place during the drag and endSeek can resume.
                    isSeeking = true;
                    if (currentState == PlayerState.STARTED) {
                        wasPlaying = true;
                        mediaPlayer.pause();
                    }
                }
                @Override
                public void seekTo(int progress) {
                    // Seeks only in states where MediaPlayer allows it; elsewhere the drag is
                    // dropped.
                    if (currentState == PlayerState.STARTED || currentState == PlayerState.PAUSED || currentState == PlayerState.PLAYBACK_COMPLETED) {
                        mediaPlayer.seekTo(progress);
                    }
                }
                @Override
                public void endSeek() {
                    isSeeking = false;
                    if (wasPlaying) {
                        wasPlaying = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                }
            });
            overlay.setOnPlaybackSkippedListener(new PlayerOverlay.OnPlaybackSkippedListener() {
                @Override
                public void onPlaybackSkipped() {
                    if (playbackStateListener != null) {
                        playbackStateListener.onPlaybackSkipped();
                    }
                    // Releases the player and sets END, after which stop does nothing.
                    cleanup();
                }
            });
            overlay.setOnPlaybackCancelledListener(new PlayerOverlay.OnPlaybackCancelledListener() {
                @Override
                public void onPlaybackCancelled() {
                    stop();
                }
            });
            overlay.setOnPlaybackRestartedListener(new PlayerOverlay.OnPlaybackRestartedListener() {
                @Override
                public void onPlaybackRestarted() {
                    // Restart seeks to 0 and plays; in PAUSED or PLAYBACK_COMPLETED this resumes
                    // at once.
                    seekTo(0);
                    play();
                }
            });
        }

    }

    protected PlayerOverlay.InputOverride getInputOverride() {
        return null;
    }

    private void initMediaPlayer() {
        // Any earlier player and display are released first, so restore can be called repeatedly.
        cleanupMediaPlayer();

        display = createDisplay();
        display.setLayoutParams(createLayoutParams());

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops the progress thread, marks ERROR and notifies; returning true tells
                // MediaPlayer the error is handled, so the completion listener is not called as
                // well.
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                currentState = PlayerState.ERROR;
                if (playbackStateListener != null) {
                    playbackStateListener.onPlaybackError();
                }
                Log.e(LOG_TAG, "Media player error while playing " + mediaSource.toString());
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The progress loop ends on its next poll because the state has left STARTED.
                currentState = PlayerState.PLAYBACK_COMPLETED;
                overlay.onPlaybackCompleted();
                if (playbackStateListener != null) {
                    playbackStateListener.onPlaybackComplete();
                }
            }
        });

        addView(display);
        // The overlay is removed and added again after the new display, so it is the last child
        // and draws above it.
        if (overlay.getParent() == this) {
            removeView(overlay);
        }
        addView(overlay);
        overlay.setInputOverride(getInputOverride());
    }

    @Override
    public void setPlaybackStateListener(PlaybackStateListener playbackStateListener) {
        this.playbackStateListener = playbackStateListener;
    }

    public void setMediaSource(Uri source) {
        mediaSource = source;
    }

    private void initMediaSource() {
        // reset returns the player to idle so a data source can be set; a null source leaves it
        // IDLE, where play does nothing.
        mediaPlayer.reset();
        currentState = PlayerState.IDLE;
        if (mediaSource != null) {
            try {
                mediaPlayer.setDataSource(getContext(), mediaSource);
                currentState = PlayerState.INITIALIZED;
            } catch (IOException err) {
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                currentState = PlayerState.ERROR;
                err.printStackTrace();
                if (playbackStateListener != null) {
                    playbackStateListener.onPlaybackError();
                }
            }
        }
    }

    @Override
    public void play() {
        // Paused or completed players resume at once; an INITIALIZED player is queued until
        // applyQueuedStates prepares it; other states are ignored.
        if ((currentState == PlayerState.PAUSED) || (currentState == PlayerState.PLAYBACK_COMPLETED)) {
            // The progress thread ended with the completed playback, so a replay starts a new one.
            boolean restarted = currentState == PlayerState.PLAYBACK_COMPLETED;
            mediaPlayer.start();
            currentState = PlayerState.STARTED;
            if (restarted) {
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                updateThread = new Thread(progressUpdater);
                updateThread.start();
            }
            overlay.setIsPlaying(true);
        } else if (currentState == PlayerState.INITIALIZED) {
            isPlayQueued = true;
            if (isDisplayInited) {
                applyQueuedStates();
            }
        }
    }

    private void startPlayback() {
        try {
            // prepare blocks until the source is ready; it runs only from INITIALIZED, so a replay
            // after completion reuses the prepared player.
            if (currentState == PlayerState.INITIALIZED) {
                mediaPlayer.prepare();
                currentState = PlayerState.PREPARED;
                overlay.setPlayDuration(mediaPlayer.getDuration());
            }

            // A position stored by seekTo while playback was queued is applied before starting,
            // then cleared so it is used once.
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
                overlay.updateProgress(seekPosition, true);
                seekPosition = 0;
            }

            mediaPlayer.start();
            currentState = PlayerState.STARTED;
            if (!isResumed && playbackStateListener != null) {
                playbackStateListener.onPlaybackStarted();
            }

            // Any previous poller is interrupted so only one thread feeds the overlay.
            if (updateThread != null) {
                updateThread.interrupt();
            }
            updateThread = new Thread(progressUpdater);
            updateThread.start();

            overlay.setIsPlaying(true);
        } catch (Exception err) {
            if (updateThread != null) {
                updateThread.interrupt();
            }
            currentState = PlayerState.ERROR;
            err.printStackTrace();
            if (playbackStateListener != null) {
                playbackStateListener.onPlaybackError();
            }
        }
    }

    @Override
    public void stop() {
        // Repeated stop calls, or stop after cleanup, notify the listener only once.
        if ((currentState != PlayerState.STOPPED) && (currentState != PlayerState.END)) {
            currentState = PlayerState.STOPPED;

            stopPlayback();
            if (playbackStateListener != null) {
                playbackStateListener.onPlaybackCanceled();
            }
        }
    }

    private void stopPlayback() {
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Queued requests are dropped so a later displayInited does not start playback.
        isPlayQueued = false;
        isPauseQueued = false;
    }

    @Override
    public void cleanup() {
        cleanupMediaPlayer();
        currentState = PlayerState.END;
    }

    /**
     * Sets NONE only if a player existed; the display is removed and its readiness cleared, so
     * queued states wait for the next display.
     */
    private void cleanupMediaPlayer() {
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = PlayerState.NONE;
        }
        if (display != null) {
            removeView(display);
            display = null;
            isDisplayInited = false;
        }
    }

    @Override
    public PlayerOverlay getPlayerOverlay() {
        return overlay;
    }

    @Override
    public void pause() {
        if (currentState == PlayerState.STARTED) {
            mediaPlayer.pause();
            currentState = PlayerState.PAUSED;
            overlay.setIsPlaying(false);
            overlay.show();
        } else {
            // not started yet: start playback and pause it right away once possible
            isPlayQueued = true;
            isPauseQueued = true;
        }
    }

    private void seekTo(int position) {
        // Seeks directly only once the player is prepared and no start is queued; otherwise the
        // position waits in seekPosition for startPlayback.
        if (!isPlayQueued && (currentState == PlayerState.PREPARED || currentState == PlayerState.STARTED || currentState == PlayerState.PAUSED || currentState == PlayerState.PLAYBACK_COMPLETED)) {
            mediaPlayer.seekTo(position);
            overlay.updateProgress(position, true);
        } else {
            // remembered and applied when playback starts
            if (isPlayQueued) {
                seekPosition = position;
            } else {
                seekPosition = position;
            }
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            // The thread keeps the player it started with; once the UI thread releases it, the
            // next poll ends the loop.
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                int lastPosition = 0;

                // Runs while this player is still current and playback is started or paused, only
                // sleeping while paused; an interrupt or an IllegalStateException from a released
                // player ends it.
                while ((mediaPlayer == player) && ((currentState == PlayerState.STARTED) || (currentState == PlayerState.PAUSED))) {
                    try {
                        if (currentState == PlayerState.STARTED) {
                            if (!isSeeking) {
                                int newPosition = player.getCurrentPosition();
                                // Example: lastPosition 0 and newPosition 600 give a jump of 600,
                                // reported with false; newPosition 1100 gives 1100, so
                                // lastPosition becomes 1100 and the report carries true.
                                int jump = newPosition - lastPosition;

                                if (jump >= 1000) {
                                    lastPosition = newPosition;
                                }

                                overlay.updateProgress(newPosition, jump >= 1000);
                            }
                        }

                        Thread.sleep(500);
                    } catch (InterruptedException | IllegalStateException err) {
                        break;
                    }
                }
            }
        }
    };

    private boolean isPaused() {
        // A queued pause counts as paused, so suspending before the display is ready keeps the
        // pause.
        return (mediaPlayer != null) && ((currentState == PlayerState.PAUSED) || isPauseQueued);
    }

    private boolean isStarted() {
        // Counts a player that is playing, paused or queued to play as started.
        return (mediaPlayer != null) && (mediaPlayer.isPlaying() || isPaused() || isPlayQueued);
    }

    private int getPosition() {
        // A queued play has not applied its pending position to the player yet.
        return isStarted() && !isPlayQueued ? mediaPlayer.getCurrentPosition() : seekPosition;
    }

    @Override
    public void restore(ContentPlayerState previousState) {
        // A state that is not fresh marks a resumed session, which suppresses the started
        // callback.
        isResumed = !previousState.isFresh();
        initMediaPlayer();
        initMediaSource();
        // pause queues both flags on the new INITIALIZED player, and play then applies them only
        // if the display is already initialized.
        if (previousState.isPaused()) {
            pause();
        }
        play();
        // With play queued, seekTo stores the position for startPlayback instead of seeking an
        // unprepared player.
        if (previousState.getPosition() > 0) {
            seekTo(previousState.getPosition());
        }
    }

    @Override
    public ContentPlayerState suspend(ContentPlayerState saveToState) {
        if (saveToState == null) {
            saveToState = new ContentPlayerState();
        }
        // The state is read before release; cleanupMediaPlayer then leaves the widget at NONE
        // until the next restore.
        saveToState.setPaused(isPaused()).setPosition(getPosition());
        cleanupMediaPlayer();
        return saveToState;
    }
}
