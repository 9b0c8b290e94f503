package de.ixlavan.sophia.widget;

import android.os.Bundle;

import de.ixlavan.sophia.presentation.PlaybackStateListener;

/**
 * Basic content player interface.
 */
public interface ContentPlayer {
    /**
     * Starts the player.
     */
    void play();

    /**
     * Pauses the player.
     */
    void pause();

    /**
     * Stops the player.
     */
    void stop();

    /**
     * Cleans up the player.
     */
    void cleanup();

    /**
     * Suspends the player.
     *
     * @param state the state object to use
     * @return the player state
     */
    ContentPlayerState suspend(ContentPlayerState state);

    /**
     * Restores a player into a saved state.
     *
     * @param playerState the state the player should accept
     */
    void restore(ContentPlayerState playerState);

    void setPlaybackStateListener(PlaybackStateListener playbackStateListener);

    PlayerOverlay getPlayerOverlay();

    /**
     * Player state that can be carried across suspend and restore; isFresh stays true until any
     * value is set or restored.
     */
    public static class ContentPlayerState {
        private final static String PLAYER_POSITION = "ContentPlayerState.position";
        private final static String PLAYER_PAUSED = "ContentPlayerState.isPaused";

        private boolean isFresh = true;
        private boolean isPaused = false;
        private int position = 0;

        public ContentPlayerState setPosition(int position) {
            this.position = position;
            // Any setter marks the state as no longer fresh, even when it sets the default value.
            isFresh = false;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public ContentPlayerState setPaused(boolean paused) {
            isPaused = paused;
            isFresh = false;
            return this;
        }

        public boolean isPaused() {
            return isPaused;
        }

        public boolean isFresh() {
            return isFresh;
        }

        /**
         * Returns to the initial fresh state with position 0 and not paused.
         */
        public void reset() {
            isFresh = true;
            position = 0;
            isPaused = false;
        }


		/**
		 * The fresh flag is not saved; restoring always marks the state as not fresh.
		 */
		public void saveTo(Bundle bundle) {
			bundle.putInt(PLAYER_POSITION, position);
			bundle.putBoolean(PLAYER_PAUSED, isPaused);
		}

		public void restoreFrom(Bundle bundle) {
            isFresh = false;
			// Missing keys read as 0 and false, so a bundle without saved state restores to
			// position 0, playing.
			position = bundle.getInt(PLAYER_POSITION);
			isPaused = bundle.getBoolean(PLAYER_PAUSED);
		}
	}
}
