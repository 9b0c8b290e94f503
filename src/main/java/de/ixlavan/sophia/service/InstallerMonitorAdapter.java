/*
 * Gives each InstallerMonitor method an empty body, so a monitor can override only the callbacks
 * it needs.
 */
package de.ixlavan.sophia.service;

import de.ixlavan.sophia.service.download.DownloadFailReason;
import de.ixlavan.sophia.service.download.DownloadState;
import de.ixlavan.sophia.util.task.ContentExtractor;

/**
 * Provides a default implementation for all {@link InstallerMonitor} methods.
 */
public class InstallerMonitorAdapter implements InstallerMonitor {
	public InstallerMonitorAdapter() {}

	@Override
	public void onInstallerStateChanged(Installer installer,
			Installer.InstallerState state) {}

	@Override
	public void onDownloadStateChanged(Installer installer,
			DownloadState state) {}

	@Override
	public void onDownloadProgress(Installer installer, long max,
			long progress, long progressIncrement) {}

	@Override
	public void onDownloadFailed(Installer installer, DownloadFailReason reason) {}

	@Override
	public void onDeploymentStateChanged(Installer installer,
			Installer.DeploymentState state) {}

	@Override
	public void onDeploymentProgress(Installer installer,
			ContentExtractor.ContentExtractionProgress progress) {}

	/**
	 * Returning false makes publishEvent move on to the next monitor, and it cancels the callback
	 * when no monitor handles the event.
	 */
	@Override
	public boolean handleEvent(Installer installer, Installer.InstallerEvent event) {
		return false;
	}
}
