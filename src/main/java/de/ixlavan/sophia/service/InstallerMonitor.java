package de.ixlavan.sophia.service;

import de.ixlavan.sophia.service.download.DownloadFailReason;
import de.ixlavan.sophia.service.download.DownloadState;
import de.ixlavan.sophia.util.task.ContentExtractor;

/**
 * Observes an {@link Installer}. Callbacks arrive on the installer or download worker thread.
 */
public interface InstallerMonitor {
	/**
	 * Callbacks arrive on worker threads, so any UI change must be posted to the main thread.
	 */
	void onInstallerStateChanged(Installer installer, Installer.InstallerState state);

	void onDownloadStateChanged(Installer installer, DownloadState state);

	void onDownloadProgress(Installer installer, long max, long progress, long progressIncrement);

	void onDownloadFailed(Installer installer, DownloadFailReason reason);

	/**
	 * Deployment follows the download. Its detailed progress comes through onDeploymentProgress.
	 */
	void onDeploymentStateChanged(Installer installer, Installer.DeploymentState state);

	void onDeploymentProgress(Installer installer, ContentExtractor.ContentExtractionProgress progress);

	/**
	 * @return true when the monitor takes the event and answers its callback later
	 */
	boolean handleEvent(Installer installer, Installer.InstallerEvent event);
}
