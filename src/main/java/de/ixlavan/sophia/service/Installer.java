/*
 * Runs the installation of one content item as a chain of steps on its own HandlerThread. Each
 * step method does its work and posts the message for the next step, and InstallHandler maps each
 * message code back to its method. The path goes from the content-state check and the disk-space
 * check to either a connectivity check and download, or straight to deployment, and then to
 * extraction and completion. Failures before deployment post the cancel-install message, while an
 * extraction error only cancels deployment. States and progress fan out to weakly held monitors,
 * and cleanupInstaller ends each run by releasing the download and extractor, deleting the
 * temporary file and quitting the thread.
 */
package de.ixlavan.sophia.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import de.ixlavan.sophia.LocalizedActivity;
import de.ixlavan.sophia.R;
import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.fragment.AlertDialogFragment;
import de.ixlavan.sophia.service.download.DownloadFailReason;
import de.ixlavan.sophia.service.download.DownloadListener;
import de.ixlavan.sophia.service.download.DownloadProxy;
import de.ixlavan.sophia.service.download.DownloadState;
import de.ixlavan.sophia.util.RemoteFileInfo;
import de.ixlavan.sophia.util.ResourceUtil;
import de.ixlavan.sophia.util.task.ContentExtractor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An instance serves one run only, because its HandlerThread can be started once and throws if
 * started again.
 */
public class Installer {
	private static final String LOG_TAG = "Installer";

	/**
	 * Definition of possible installer messages that are published via
	 * {@link InstallerMonitor} objects. Depending on each message, the
	 * {@link InstallerEvent#messageValue} field may be set to a specific value.
	 */
	public static enum InstallerMessage {
		/**
		 * Only NOT_ENOUGH_SPACE sets messageValue, to the required bytes; the others pass 0. Only
		 * CONFIRM_DOWNLOAD carries a callback.
		 */
		NOT_ENOUGH_SPACE, NO_CONNECTION, NO_WFI, CONFIRM_DOWNLOAD, DOWNLOAD_FAILED, EXTRACT_ERROR
	}

	/**
	 * Definition of possible installer states that are published when they
	 * occur via an {@link InstallerMonitor}.
	 */
	public static enum InstallerState {
		/**
		 * A typical run goes STARTED, DOWNLOADING (remote content only), DEPLOYING, then COMPLETE
		 * or CANCELLED, and cleanup finally publishes IDLE.
		 */
		IDLE, STARTED, DOWNLOADING, DEPLOYING, CANCELLED, COMPLETE
	}

	/**
	 * Definition of possible deployment states that are published when they
	 * occur via an {@link InstallerMonitor}.
	 */
	public static enum DeploymentState {
		STARTED, CANCELLED, COMPLETE
	}

	/**
	 * A listener that is notified of an {@link InstallerEvent}.
	 */
	public interface InstallerMessageCallback {
		/**
		 * Both implementations in this class only post a step message, so either method may be
		 * called from any thread.
		 */
		void onConfirm();

		void onCancel();
	}

	/**
	 * Stores data about a single {@link InstallerEvent}.
	 */
	public static class InstallerEvent {
		public final InstallerMessage message;
		public final long messageValue;
		public final InstallerMessageCallback callback;
		/**
		 * Decides which callback method publishEvent calls by itself when no interaction is
		 * required: true calls onConfirm, false calls onCancel.
		 */
		public final boolean confirmOnSilentInstall;

		private InstallerEvent(InstallerMessage message, long messageValue,
				InstallerMessageCallback callback,
				boolean confirmOnSilentInstall) {
			this.message = message;
			this.messageValue = messageValue;
			this.callback = callback;
			this.confirmOnSilentInstall = confirmOnSilentInstall;
		}
	}

	// Handler messages
	private static final int MESSAGE_CHECK_CONTENT_STATE = 1;
	private static final int MESSAGE_CHECK_DISK_SPACE = 2;
	private static final int MESSAGE_CHECK_CONNECTIVITY = 3;
	private static final int MESSAGE_START_DOWNLOAD = 4;
	private static final int MESSAGE_COMPLETE_DOWNLOAD = 5;
	private static final int MESSAGE_START_DEPLOYMENT = 6;
	private static final int MESSAGE_START_INSTALL = 0;
	private static final int MESSAGE_CANCEL_INSTALL = 7;
	private static final int MESSAGE_COMPLETE_INSTALL = 8;
	private static final int MESSAGE_CANCEL_DEPLOYMENT = 9;

	/**
	 * Monitors are held weakly, so one that is never removed can still be collected; cleared
	 * references are skipped during dispatch and are only dropped in cleanup.
	 */
	private final ConcurrentLinkedQueue<WeakReference<InstallerMonitor>> monitorRefs = new ConcurrentLinkedQueue<WeakReference<InstallerMonitor>>();
	private final AppConfig.TabContent tabContent;
	private final ContentIdentifier identifier;
	private final InstallerService installerService;
	private final HandlerThread thread;
	private final File downloadFile;
	private final File deployPath;
	/**
	 * Read by publishEvent to choose between asking monitors and answering the callback
	 * automatically.
	 */
	private boolean requiresInteraction;
	/**
	 * Written only by dispatchInstallerState, so it always matches the last state sent to
	 * monitors.
	 */
	private InstallerState currentState = InstallerState.IDLE;
	/**
	 * Null before start() and after cleanup; start() and cleanupInstaller use it to tell whether a
	 * run is active.
	 */
	private InstallHandler handler;
	/**
	 * Set by startDownload and cleared by releaseDownloadResources; the progress getters return
	 * null or 0 while it is unset.
	 */
	private DownloadProxy downloadProxy;
	private ContentExtractor extractor;

	public Installer(AppConfig.TabContent tabContent,
			InstallerService installerService, boolean requiresInteraction) {
		this.tabContent = tabContent;
		this.identifier = tabContent.getContentIdentifier();
		this.installerService = installerService;
		// The thread is only started by start().
		this.thread = new HandlerThread("Installer for " + identifier.id);
		// For example, a localPath of "docs" gives "docs.download" in the external cache dir; that
		// directory is also where checkDiskSpace measures free space.
		this.downloadFile = new File(installerService.getExternalCacheDir(),
				tabContent.localPath + ".download");
		this.deployPath = ResourceUtil.getContentDestination(installerService,
				tabContent.localPath);
		this.requiresInteraction = requiresInteraction;
	}

	/**
	 * Compares by identity and returns null when the monitor is absent or its reference was
	 * cleared; the lock is reentrant, so callers that already hold it can call this.
	 */
	private WeakReference<InstallerMonitor> findMonitorReference(
			InstallerMonitor monitor) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				if (monitor == ref.get()) {
					return ref;
				}
			}
		}
		return null;
	}

	/**
	 * Adding the same monitor twice keeps a single reference; null is ignored.
	 */
	public void addInstallerMonitor(InstallerMonitor monitor) {
		if (monitor == null) {
			return;
		}
		synchronized (monitorRefs) {
			WeakReference<InstallerMonitor> ref = findMonitorReference(monitor);
			if (ref == null) {
				monitorRefs.add(new WeakReference<InstallerMonitor>(monitor));
			}
		}
	}

	public void removeInstallerMonitor(InstallerMonitor monitor) {
		if (monitor == null) {
			return;
		}
		synchronized (monitorRefs) {
			WeakReference<InstallerMonitor> ref = findMonitorReference(monitor);
			if (ref != null) {
				monitorRefs.remove(ref);
			}
		}
	}

	public boolean requiresInteraction() {
		return requiresInteraction;
	}

	public void setRequiresInteraction(boolean requiresInteraction) {
		this.requiresInteraction = requiresInteraction;
	}

	public AppConfig.TabContent getTabContent() {
		return tabContent;
	}

	public ContentIdentifier getContentIdentifier() {
		return this.identifier;
	}

	public InstallerState getCurrentState() {
		return currentState;
	}

	public DownloadState getDownloadState() {
		return downloadProxy != null ? this.downloadProxy.getDownloadState()
				: null;
	}

	public long getDownloadProgress() {
		return downloadProxy != null ? this.downloadProxy.getDownloadProgress()
				: 0;
	}

	public void start() {
		// Either condition skips, so a second call before the STARTED state is dispatched does not
		// start the thread again; an installer that reached IDLE again after cleanup has a null
		// handler and would try to start the quit thread a second time.
		if (currentState != InstallerState.IDLE || handler != null) {
			return; // already started
		}

		// getLooper blocks until the new thread has prepared its looper, so the handler is bound
		// to a running looper.
		thread.start();
		handler = new InstallHandler(thread.getLooper(), this);
		handler.sendEmptyMessage(MESSAGE_START_INSTALL);
	}

	/**
	 * Runs on the caller's thread. During download it toggles the proxy's pause, so it must
	 * alternate with resume. During deployment it cancels extraction outright, and resume restarts
	 * it from the beginning.
	 */
	public void pause() {
		switch (currentState) {
		case DOWNLOADING:
			if (downloadProxy != null) {
				downloadProxy.togglePauseDownload();
			}
			break;
		case DEPLOYING:
			cancelDeployment();
			break;
		default:
			break;
		}
	}

	public void resume() {
		switch (currentState) {
		case DOWNLOADING:
			if (downloadProxy != null) {
				downloadProxy.togglePauseDownload();
			}
			break;
		case DEPLOYING:
			// cancelDeployment leaves currentState at DEPLOYING, which is what sends this branch
			// after a paused deployment.
			handler.sendEmptyMessage(MESSAGE_START_DEPLOYMENT);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels the installer immediately and releases its resources without
	 * publishing a cancelled state.
	 * 
	 * @see #cancel()
	 */
	void cancelImmediately() {
		// Runs on the caller's thread and still publishes IDLE through cleanup.
		cleanupInstaller();
	}

	/**
	 * Drops all pending handler messages and cancels the installer, publishing
	 * the cancelled state.
	 */
	public void cancel() {
		// Pending step messages are dropped first so that no queued step runs after the
		// cancellation, which runs on the installer thread once its current step is done.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
	}

	/**
	 * Monitors are called on the calling thread with the lock held; a monitor that adds or removes
	 * itself from the same thread neither deadlocks, since the lock is reentrant, nor breaks
	 * iteration, since the queue's iterator tolerates changes.
	 */
	private void dispatchInstallerState(InstallerState state) {
		currentState = state;
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onInstallerStateChanged(this, state);
				}
			}
		}
	}

	private void dispatchDeploymentState(DeploymentState state) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onDeploymentStateChanged(this, state);
				}
			}
		}
	}

	private void dispatchDeploymentProgress(
			ContentExtractor.ContentExtractionProgress progress) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onDeploymentProgress(this, progress);
				}
			}
		}
	}

	private void dispatchDownloadState(DownloadState state) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onDownloadStateChanged(this, state);
				}
			}
		}
	}

	/**
	 * The values are passed through unchanged from the download listener.
	 */
	private void dispatchDownloadProgress(long max,
			long progress, long progressIncrement) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onDownloadProgress(this, max, progress,
							progressIncrement);
				}
			}
		}
	}

	private void dispatchDownloadFailed(DownloadFailReason reason) {
		synchronized (monitorRefs) {
			for (WeakReference<InstallerMonitor> ref : monitorRefs) {
				InstallerMonitor monitor = ref.get();
				if (monitor != null) {
					monitor.onDownloadFailed(this, reason);
				}
			}
		}
	}

	void startInstall() {
		dispatchInstallerState(InstallerState.STARTED);
		handler.sendEmptyMessage(MESSAGE_CHECK_CONTENT_STATE);
	}

	/**
	 * INSTALLED finishes at once, AVAILABLE deploys from the recorded source, and an item already
	 * DEPLOYING cancels this run. Every other state goes on to the disk check.
	 */
	void checkContentState() {
		ContentService contentService = installerService.getContentService();
		ContentState state = contentService.getContentState(identifier);

		switch (state) {
		case INSTALLED:
			handler.sendEmptyMessage(MESSAGE_COMPLETE_INSTALL);
			break;
		case AVAILABLE:
			handler.sendEmptyMessage(MESSAGE_START_DEPLOYMENT);
			break;
		case DEPLOYING:
			handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
			break;
		default:
			handler.sendEmptyMessage(MESSAGE_CHECK_DISK_SPACE);
			break;
		}
	}

	void checkDiskSpace() {
		int nextMessage;
        // Allocate 10% of the download file size for extraction.
		boolean isRemoteContent = this.tabContent.hasRemoteSource();
		// For a remote item of 1000 bytes this gives 1000 + 100 + 1000 = 2100 bytes; a local one
		// needs 1100. The cast truncates, so a size of 15 adds 1, not 1.5.
		long requiredDiskSpace = this.tabContent.size
				+ (long) (this.tabContent.size * 0.1);

		if (isRemoteContent) {
			// Reserve 100% of the content size for download.
			requiredDiskSpace += this.tabContent.size;
		}

		// Free space is always measured in the download file's directory, even for local content.
		if (!ResourceUtil.isStorageSpaceAvailable(
				this.downloadFile.getParent(), requiredDiskSpace)) {
			publishEvent(new InstallerEvent(
					InstallerMessage.NOT_ENOUGH_SPACE, requiredDiskSpace, null, false));
			nextMessage = MESSAGE_CANCEL_INSTALL;
		} else if (isRemoteContent) {
			nextMessage = MESSAGE_CHECK_CONNECTIVITY;
		} else {
			ContentService contentService = installerService.getContentService();
			// Local content records tabContent.url as its source path, so startDeployment extracts
			// straight from it.
			contentService.updateContentState(identifier,
					ContentState.AVAILABLE, this.tabContent.url, null);
			nextMessage = MESSAGE_START_DEPLOYMENT;
		}

		handler.sendEmptyMessage(nextMessage);
	}

	void checkConnectivity() {
		boolean hasConnection = ConnectivityBroadcastReceiver
				.hasConnection(installerService);
		boolean isWIFIConnection = ConnectivityBroadcastReceiver
				.hasWifiConnection(installerService);

		// On Wi-Fi it downloads. On another connection it refuses when WWAN downloads are not
		// allowed, or asks for confirmation when they are. With no connection it cancels.
		if (hasConnection) {
			if (isWIFIConnection) {
				handler.sendEmptyMessage(MESSAGE_START_DOWNLOAD);
			} else {
				// Since this is probably a WWAN connection, we don't download
				// the content when the user has explicitly disallowed it.
				if (!tabContent.allowWWANDownload) {
					publishEvent(new InstallerEvent(
							InstallerMessage.NO_WFI, 0L, null, false));
					handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
				} else {
					// With requiresInteraction false, publishEvent calls onConfirm at once because
					// confirmOnSilentInstall is true, so silent installs go ahead over mobile data
					// when it is allowed.
					publishEvent(new InstallerEvent(
							InstallerMessage.CONFIRM_DOWNLOAD, 0L, new InstallerMessageCallback() {
								@Override
								public void onConfirm() {
									handler.sendEmptyMessage(MESSAGE_START_DOWNLOAD);
								}
								@Override
								public void onCancel() {
									handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
								}
							}, true));
				}
			}
		} else {
			publishEvent(new InstallerEvent(
					InstallerMessage.NO_CONNECTION, 0L, null, false));
			handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
		}
	}

	void startDownload() {
		// DOWNLOADING is published before queuing, so a malformed URL shows DOWNLOADING followed
		// by CANCELLED.
		dispatchInstallerState(InstallerState.DOWNLOADING);

		try {
			RemoteFileInfo remoteFile = new RemoteFileInfo(
					this.tabContent.url, this.downloadFile,
					this.tabContent.size, this.tabContent.hash);
			this.downloadProxy = this.installerService.getDownloadService()
					.queue(remoteFile);
			// From here on, progress and the outcome arrive only through downloadListener.
			this.downloadProxy.addDownloadListener(this.downloadListener);
		} catch (MalformedURLException ex) {
			Log.e(LOG_TAG, "Invalid content URL.", ex);
			publishEvent(new InstallerEvent(
					InstallerMessage.DOWNLOAD_FAILED, 0L, null, false));
			handler.sendEmptyMessage(MESSAGE_CANCEL_INSTALL);
		}
	}

	void completeDownload() {
		// Detaches from the finished proxy before the file path is recorded as the content source;
		// the file itself stays until cleanup deletes it.
		releaseDownloadResources();
		ContentService contentService = installerService.getContentService();
		contentService.updateContentState(identifier,
				ContentState.AVAILABLE, downloadFile.getAbsolutePath(), null);
		handler.sendEmptyMessage(MESSAGE_START_DEPLOYMENT);
	}

	void startDeployment() {
		final ContentService contentService = installerService
				.getContentService();
		String sourcePath = contentService.getContentPath(identifier);
		// Marking the item DEPLOYING before extraction makes another run's checkContentState for
		// the same content cancel instead of deploying as well.
		contentService.updateContentState(identifier,
				ContentState.DEPLOYING, sourcePath, null);

		dispatchInstallerState(InstallerState.DEPLOYING);
		dispatchDeploymentState(DeploymentState.STARTED);

		// A fresh extractor is made on each deployment, including a resume, and its results come
		// back through extractorListener.
		extractor = new ContentExtractor(installerService,
				extractorListener);
		extractor.extractEntries(new ContentExtractor.ContentEntry(
				sourcePath, deployPath, identifier));
	}

	void cancelDeployment() {
		// extractor is null if no deployment was started or it was already released.
		if (extractor != null) extractor.cancel();
		// Release may delete the partially filled deploy directory, and the content reverts to
		// AVAILABLE with the same source path so a later resume or run can deploy again.
		releaseDeploymentResources();
		final ContentService contentService = installerService
				.getContentService();
		contentService.updateContentState(identifier,
				ContentState.AVAILABLE,
				contentService.getContentPath(identifier), null);
		dispatchDeploymentState(DeploymentState.CANCELLED);
	}

	void completeInstall() {
		ContentService contentService = installerService.getContentService();
		contentService.updateContentState(identifier,
				ContentState.INSTALLED, deployPath.getAbsolutePath(), null);
		dispatchInstallerState(InstallerState.COMPLETE);
		cleanupInstaller();
	}

	void cancelInstall() {
		dispatchInstallerState(InstallerState.CANCELLED);
		cleanupInstaller();
	}

	/**
	 * Often runs on the installer thread itself, where quit lets the current message finish and
	 * drops the rest. IDLE is dispatched before the monitors are cleared, so they still receive
	 * it.
	 */
	private void cleanupInstaller() {
		releaseDownloadResources();
		releaseDeploymentResources();
		if (this.downloadFile.exists()) {
			ResourceUtil.delete(this.downloadFile);
		}
		dispatchInstallerState(InstallerState.IDLE);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
			thread.quit();
		}
		monitorRefs.clear();
	}

	private void releaseDownloadResources() {
		if (downloadProxy != null) {
			// The listener is detached first so downloadListener does not react to whatever the
			// cancellation reports.
			downloadProxy.removeDownloadListener(downloadListener);
			downloadProxy.cancelDownload();
			downloadProxy = null;
		}
	}

	private void releaseDeploymentResources() {
		if (extractor != null) {
			// The deploy directory is deleted only while extraction is running or cancelled; a
			// finished extraction is kept.
			if (extractor.isRunning() || extractor.isCancelled()) {
				extractor.cancel();
				if (this.deployPath.exists()) {
					ResourceUtil.delete(this.deployPath);
				}
			}
			extractor = null;
		}
	}

	/**
	 * Silent mode answers the callback by itself and drops events without one. Interactive mode
	 * stops at the first monitor that returns true, which then owns the callback; if none does,
	 * the callback is cancelled, so an unanswered confirmation cancels the install.
	 */
	protected void publishEvent(InstallerEvent event) {
		if (!requiresInteraction) {
			if (event.callback != null) {
				if (event.confirmOnSilentInstall) {
					event.callback.onConfirm();
				} else {
					event.callback.onCancel();
				}
			}
		}
		else {
			boolean handled = false;
			synchronized (monitorRefs) {
				// Give each monitor a chance to handle the event.
				for (WeakReference<InstallerMonitor> ref : monitorRefs) {
					InstallerMonitor monitor = ref.get();
					if (monitor == null) {
						continue;
					}
					handled = monitor.handleEvent(this, event);
					if (handled) {
						break;
					}
				}
			}
			if (!handled && event.callback != null) {
				event.callback.onCancel();
			}
		}
	}

    /**
     * Runs on whichever thread the download proxy reports from, so it only dispatches to monitors
     * and posts step messages.
     */
    final private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(long max, long progress, long progressIncrement) {
        	Installer.this.dispatchDownloadProgress(max, progress,
                    progressIncrement);
        }

        @Override
        public void onFail(DownloadFailReason failEvent) {
        	Installer.this.dispatchDownloadFailed(failEvent);
        	// The failure reaches monitors twice: once as a raw reason, and once as an event that
        	// can show a dialog.
        	Installer.this.publishEvent(new InstallerEvent(
					InstallerMessage.DOWNLOAD_FAILED, 0L, null, false));
        	Installer.this.handler
                    .sendEmptyMessage(Installer.MESSAGE_CANCEL_INSTALL);
        }

        @Override
        public void onDownloadStateChanged(DownloadState
                downloadState) {
        	Installer.this.dispatchDownloadState(downloadState);
            switch (downloadState) {
            case CANCELED:
            	// Skipped when the installer itself was already cancelled.
        		if (Installer.this.currentState != InstallerState.CANCELLED) {
                    Installer.this.handler.sendEmptyMessage(
                            Installer.MESSAGE_CANCEL_INSTALL);
        		}
                break;
            case COMPLETE:
            	// Skipped when the installer itself was already cancelled.
        		if (Installer.this.currentState != InstallerState.CANCELLED) {
        			Installer.this.handler.sendEmptyMessage(
                            Installer.MESSAGE_COMPLETE_DOWNLOAD);
        		}
                break;
            default: break;
            }
        }
    };

	final private ContentExtractor.ContentExtractorListener extractorListener
			= new ContentExtractor.ContentExtractorListener() {
	
		// Left empty because cancelDeployment already reverts the content state and publishes
		// CANCELLED.
		@Override
		public void onExtractionCancelled() {}
	
		@Override
		public void onEntryExtractProgress(
				ContentExtractor.ContentExtractionProgress progress) {
			dispatchDeploymentProgress(progress);
			// Progress reports come in until extraction is complete; a completed extraction whose
			// entry was not extracted counts as a failure.
			if (progress.isExtractionComplete()) {
				if (progress.isEntryExtracted()) {
					dispatchDeploymentState(DeploymentState.COMPLETE);
					handler.sendEmptyMessage(MESSAGE_COMPLETE_INSTALL);
				} else {
					publishEvent(new InstallerEvent(
							InstallerMessage.EXTRACT_ERROR, 0L, null, false));
					handler.sendEmptyMessage(MESSAGE_CANCEL_DEPLOYMENT);
				}
			}
		}
	};

	/**
	 * Holds the installer weakly, so messages for a collected installer are ignored; unknown codes
	 * are ignored as well.
	 */
	private static class InstallHandler extends Handler {
		private final WeakReference<Installer> installerRef;

		public InstallHandler(Looper looper, Installer installer) {
			super(looper);
			this.installerRef = new WeakReference<Installer>(installer);
		}

		@Override
		public void handleMessage(Message msg) {
			Installer installer = this.installerRef.get();
			if (installer == null) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_CHECK_CONTENT_STATE:
				installer.checkContentState();
				break;
			case MESSAGE_CHECK_DISK_SPACE:
				installer.checkDiskSpace();
				break;
			case MESSAGE_CHECK_CONNECTIVITY:
				installer.checkConnectivity();
				break;
			case MESSAGE_START_DOWNLOAD:
				installer.startDownload();
				break;
			case MESSAGE_COMPLETE_DOWNLOAD:
				installer.completeDownload();
				break;
			case MESSAGE_START_DEPLOYMENT:
				installer.startDeployment();
				break;
			case MESSAGE_COMPLETE_INSTALL:
				installer.completeInstall();
				break;
			case MESSAGE_CANCEL_INSTALL:
				installer.cancelInstall();
				break;
			case MESSAGE_CANCEL_DEPLOYMENT:
				installer.cancelDeployment();
				break;
			case MESSAGE_START_INSTALL:
				installer.startInstall();
				break;
			}
		}
	}

	/**
	 * The dialog id is the message ordinal, so the target fragment can tell which message an
	 * answer belongs to; reordering InstallerMessage changes these ids. The default branch leaves
	 * the bundle empty, so no dialog is shown.
	 */
	public void displayUserDialog(Fragment callee, LocalizedActivity activity,
			InstallerEvent event) {
		Bundle alertArgs = new Bundle();
		switch (event.message) {
		case NO_CONNECTION:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					activity
							.getString("no_suitable_network_connection_available"));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
					activity.getString(R.string.ok));
			break;
		case DOWNLOAD_FAILED:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					activity.getString("download_failed"));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
					activity.getString(R.string.ok));
			break;
		case NO_WFI:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					activity.getString("the_is_file_too_big_for_mobile_connection"));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
					activity.getString(R.string.ok));
			break;
		case EXTRACT_ERROR:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					activity.getString("could_not_extract_doc_archive"));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
					activity.getString(R.string.ok));
			break;
		case NOT_ENOUGH_SPACE:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					String.format(activity.getString("insufficient_space_for_dl_and_install"), ResourceUtil
							.bytesToMb(event.messageValue)));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
					activity.getString(R.string.ok));
			break;
		case CONFIRM_DOWNLOAD:
			alertArgs.putString(AlertDialogFragment.ALERT_MESSAGE,
					String.format(activity.getString("you_are_going_to_download_much_via_mobile_continue"), ResourceUtil
							.getHumanReadableSize(this.tabContent.size)));
			alertArgs.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, activity.getString("yes"));
			alertArgs.putString(AlertDialogFragment.ALERT_NEGATIVE_BUTTON, activity.getString("no"));
			break;
		default:
			Log.e(LOG_TAG, "Unhandled installer message: " + event.message);
			break;
		}
		if (!alertArgs.isEmpty()) {
			alertArgs.putInt(AlertDialogFragment.ALERT_DIALOG_ID, event.message.ordinal());
			AlertDialogFragment alert = new AlertDialogFragment();
			alert.setArguments(alertArgs);
			if (callee != null) {
				alert.setTargetFragment(callee, 0);
			}
			alert.show(activity.getSupportFragmentManager(), null);
		}
	}
}
