package de.ixlavan.sophia.service.download;

/**
 * Observes a download; called on the download worker thread.
 */
public interface DownloadListener {
	/**
	 * Runs on the download worker thread, so UI updates must be posted to the main thread.
	 */
	void onProgress(long max, long progress, long progressIncrement);

	void onFail(DownloadFailReason reason);

	void onDownloadStateChanged(DownloadState state);
}
