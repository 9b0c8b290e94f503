package de.ixlavan.sophia.service.download;

/**
 * Life-cycle state of one download.
 */
public enum DownloadState {
	/**
	 * A download ends as COMPLETE or CANCELED. A failure has no state here and is reported through
	 * DownloadListener.onFail.
	 */
	QUEUED, STARTED, PAUSED, COMPLETE, CANCELED
}
