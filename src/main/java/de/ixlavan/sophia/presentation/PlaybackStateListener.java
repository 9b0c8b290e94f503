package de.ixlavan.sophia.presentation;

/**
 * Receives the playback events of a content player.
 */
public interface PlaybackStateListener {
	/**
	 * StatisticsCollector counts each of these events, and also reports a missing asset as an
	 * error.
	 */
	void onPlaybackStarted();

	void onPlaybackComplete();

	void onPlaybackSkipped();

	void onPlaybackCanceled();

	void onPlaybackError();
}
