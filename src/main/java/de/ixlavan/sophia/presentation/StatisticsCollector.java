/*
 * Turns each playback callback into one statistics event and logs it for the document and
 * presentation given at construction. Logging goes through the shared DocumentStatistics instance.
 */
package de.ixlavan.sophia.presentation;

import android.content.Context;

import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentStatistics;
import de.ixlavan.sophia.document.DocumentStatistics.StatisticsEvent;

/**
 * Counts each playback event of a presentation in the document statistics.
 */
public class StatisticsCollector implements PlaybackStateListener {
	private final Context context;
	private final DocumentIdentifier documentIdentifier;
	private final String presentationId;

	public StatisticsCollector(Context context, DocumentIdentifier documentIdentifier, String presentationId) {
		this.context = context;
		this.documentIdentifier = documentIdentifier;
		this.presentationId = presentationId;
	}

	/**
	 * Every event carries the same document identifier and presentation id, so the exported counts
	 * group per presentation. DocumentStatistics.getInstance is called again for each event.
	 */
	private void log(StatisticsEvent event) {
		DocumentStatistics.getInstance(context).logEvent(event, documentIdentifier, presentationId);
	}

	@Override
	public void onPlaybackStarted() {
		log(StatisticsEvent.STARTED);
	}

	@Override
	public void onPlaybackComplete() {
		log(StatisticsEvent.COMPLETED);
	}

	@Override
	public void onPlaybackSkipped() {
		log(StatisticsEvent.SKIPPED);
	}

	@Override
	public void onPlaybackCanceled() {
		log(StatisticsEvent.CANCELED);
	}

	@Override
	public void onPlaybackError() {
		log(StatisticsEvent.ERROR);
	}

	/**
	 * A missing asset counts as an error of the playback.
	 */
	public void onAssetMissing() {
		// A missing asset adds an ERROR event, so in the counts it looks the same as any other
		// failure. In the export test it shows up in the Failed column.
		onPlaybackError();
	}
}
