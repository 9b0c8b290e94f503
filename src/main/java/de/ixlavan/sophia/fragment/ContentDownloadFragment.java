/*
 * Shows one document's content download and install controls and drives a shared installer through
 * them. The fragment binds to InstallerService on attach, then attaches to the installer already
 * running for this content or creates one. It registers installerMonitor on that installer, and
 * each monitor callback switches the layout between the idle, download and deployment views. View
 * updates are posted to the UI thread and are skipped while no view exists. A single-thread
 * executor refreshes the speed label once a second while a download runs. The host activity is
 * told once content is installed and the fragment is resumed.
 */
package de.ixlavan.sophia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ixlavan.sophia.EmbeddedDocumentActivity;
import de.ixlavan.sophia.LocalizedActivity;
import de.ixlavan.sophia.R;
import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.service.InstallerMonitor;
import de.ixlavan.sophia.service.InstallerService;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.service.download.DownloadFailReason;
import de.ixlavan.sophia.service.download.DownloadState;
import de.ixlavan.sophia.util.ResourceUtil;
import de.ixlavan.sophia.util.TransferSpeedMeasurer;
import de.ixlavan.sophia.util.task.ContentExtractor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContentDownloadFragment extends Fragment implements AlertDialogFragment.AlertDialogFragmentListener
{

	public static final String DOCUMENT_CONTENT = "documentContent";
	public static final String HTML_FILE = "htmlFile";

	private static final String LOG_TAG = "ContentDownloadFragment";
	/**
	 * The progress bar runs from 0 to this value, so 25.00% is shown as 2500.
	 */
	private static final int MAX_PROGRESS = 10000; // 10000 => 2 digits

	private View controlsGroup, startButton, cancelButton;
	private ImageView pauseButton;
	private TextView progressLabel, mainLabel;
	private ProgressBar progressBar;
	private InstallerService.InstallerServiceConnection installerServiceConnection;
	private ScheduledFuture<?> scheduledUpdater;
	private ScheduledThreadPoolExecutor poolExecutor;
	private TransferSpeedMeasurer measurer;
	/**
	 * True only when onCreate received no saved state, meaning this is not a recreation after a
	 * configuration change or process restore.
	 */
	private boolean isInitialLifeCycle;
	/**
	 * Gates the onContentAvailable notification: set by onResume on first creation or by
	 * onPostResume, and cleared when state is saved.
	 */
	private boolean isResumed;
	/**
	 * Mirrors whether extraction is running, and decides which of the pause and cancel buttons
	 * updateDeployerControls enables.
	 */
	private boolean isDeploying = false;
	private Installer installer;
	/**
	 * Callback of the last installer event shown as a dialog, answered once by the dialog button
	 * handlers.
	 */
	private Installer.InstallerMessageCallback installerCallback;
	private AppConfig.TabContent tabContent;
	private boolean viewCreated = false;

	/**
	 * Posted to the UI thread by the scheduled task and writes the measurer's average speed into
	 * the progress label.
	 */
	private final Runnable downloadSpeedUpdater = new Runnable()
	{

		@Override
		public void run()
		{
			progressLabel.setText(measurer.getAverageSpeed());
		}
	};

	/**
	 * Receives installer, download and deployment events and forwards each known state to the
	 * matching handler below; states not listed in a switch are ignored.
	 */
	private final InstallerMonitor installerMonitor = new InstallerMonitor()
	{

		@Override
		public void onInstallerStateChanged(Installer installer, Installer.InstallerState state)
		{
			switch (state)
			{
			case STARTED:
				onInstallStarted();
				break;
			case DOWNLOADING:
				onInstallerDownloadStarted();
				break;
			case DEPLOYING:
				onInstallerDeploymentStarted();
				break;
			case COMPLETE:
				onInstallComplete();
				break;
			case CANCELLED:
				onInstallCancelled();
				break;
			}
		}

		@Override
		public void onDownloadStateChanged(Installer installer, DownloadState state)
		{
			switch (state)
			{
			case STARTED:
				onDownloadStarted();
				break;
			case PAUSED:
				onDownloadPaused();
				break;
			case CANCELED:
				onDownloadCancelled();
				break;
			}
		}

		@Override
		public void onDownloadProgress(Installer installer, long totalBytes, long availableBytes, long deltaBytes)
		{
			publishDownloadProgress(totalBytes, availableBytes, deltaBytes);
		}

		@Override
		public void onDownloadFailed(Installer installer, DownloadFailReason failReason)
		{
		}

		@Override
		public void onDeploymentStateChanged(Installer installer, Installer.DeploymentState state)
		{
			switch (state)
			{
			case CANCELLED:
				onDeploymentCancelled();
				break;
			case STARTED:
				onDeploymentStarted();
				break;
			case COMPLETE:
				// Only the flag is cleared here; the view is changed when the installer itself
				// reports COMPLETE.
				isDeploying = false;
				break;
			}
		}

		@Override
		public void onDeploymentProgress(Installer installer, ContentExtractor.ContentExtractionProgress extractionProgress)
		{
			publishDeploymentProgress(extractionProgress);
		}

		@Override
		public boolean handleEvent(Installer installer, Installer.InstallerEvent event)
		{
			// Kept so that handleAlertDialogPositiveButton or handleAlertDialogNegativeButton can
			// answer the dialog shown next; returning true marks the event as handled.
			installerCallback = event.callback;
			installer.displayUserDialog(ContentDownloadFragment.this, (LocalizedActivity) getActivity(), event);
			return true;
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be an EmbeddedDocumentActivity, because later code casts getActivity() to
		// it for strings and the content notification.
		if (!EmbeddedDocumentActivity.class.isInstance(activity))
		{
			throw new ClassCastException(activity.toString() + " must extend " + EmbeddedDocumentActivity.class.getName());
		}
		installerServiceConnection = new InstallerService.InstallerServiceConnection(new ServiceConsumer<InstallerService>()
		{

			@Override
			public void onServiceDisconnected()
			{
			}

			@Override
			public void onServiceConnected(InstallerService service)
			{
				// Once the service is bound, attach to any installer already running for this
				// content and rebuild the view from its state.
				retrieveExistingInstaller();
				initInstallerView();
			}
		});
		// When the activity is nested in a parent activity, the parent owns the binding;
		// unbindInstallerService picks the same activity so the unbind matches.
		Activity parent = activity.getParent();
		if (parent == null)
		{
			parent = activity;
		}
		parent.bindService(new Intent(activity, InstallerService.class), installerServiceConnection, Context.BIND_AUTO_CREATE);
		// The arguments must carry a bundle under DOCUMENT_CONTENT, or getBundle returns null
		// before fromBundle sees it.
		tabContent = AppConfig.TabContent.fromBundle(getArguments().getBundle(DOCUMENT_CONTENT));
		measurer = new TransferSpeedMeasurer();
		// One worker thread is enough because only the speed label task is scheduled on it.
		poolExecutor = new ScheduledThreadPoolExecutor(1);

	}

	protected void onDeploymentCancelled()
	{
		isDeploying = false;
		resetDeployerView();
	}

	protected void onInstallerDeploymentStarted()
	{
		initDeployerView();
		// Clears the bar to zero and shows the extracting label after the deployer controls are
		// set up.
		resetDeployerView();
	}

	protected void onDeploymentStarted()
	{
		isDeploying = true;
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// The controls exist only while the view does.
				if (viewCreated)
				{
					updateDeployerControls();
				}
			}
		});
	}

	protected void onInstallerDownloadStarted()
	{
		initDownloadView();
	}

	protected void onDownloadCancelled()
	{
		stopProgressUpdate();
		initDownloadView();
	}

	protected void publishDeploymentProgress(final ContentExtractor.ContentExtractionProgress extractionProgress)
	{
		if (progressBar != null)
		{
			// totalProgress is treated as a fraction, so 0.4567 becomes floor(10000 × 0.4567) =
			// 4567.
			progressBar.setProgress((int) Math.floor(MAX_PROGRESS * extractionProgress.totalProgress));
		}
	}

	protected void onInstallStarted()
	{
		initInstallerView();
	}

	protected void onInstallCancelled()
	{
		stopProgressUpdate();
		releaseInstaller();
		initIdleView();
	}

	protected void onDownloadPaused()
	{
		stopProgressUpdate();
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Shows the content size in MB in the "download_content_of_size" string and
					// switches the toggle to its resume icon.
					mainLabel.setText(String.format(getString("download_content_of_size"), tabContent.size / ResourceUtil.MB));
					pauseButton.setImageResource(R.drawable.download_resume);
					pauseButton.setContentDescription(getString(R.string.describe_button_resume_download));
					progressLabel.setText("");
					updateDownloadToggleButton();
				}
			});
		}
	}

	protected void onDownloadStarted()
	{
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					mainLabel.setText(String.format(getString("downloading_size"), tabContent.size / ResourceUtil.MB));
					pauseButton.setImageResource(R.drawable.download_pause);
					pauseButton.setContentDescription(getString(R.string.describe_button_pause_download));
					updateDownloadToggleButton();
				}
			});
		}
		// Runs even without a view; the scheduled task checks progressLabel itself.
		startProgressUpdate();
	}

	protected void onInstallComplete()
	{
		// Monitoring stops before the activity is told, so no further installer events reach this
		// fragment.
		releaseInstaller();
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Skipped while the fragment is not resumed; onPostResume calls initInstallerView
				// again, and that reaches this handler once more for a COMPLETE installer or
				// INSTALLED content.
				if (isResumed)
				{
					((EmbeddedDocumentActivity) getActivity()).onContentAvailable();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isInitialLifeCycle = savedInstanceState == null;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.content_download_fragment, null);
		mainLabel = (TextView) view.findViewById(R.id.download_main_label);
		startButton = view.findViewById(R.id.download_start_button);
		controlsGroup = view.findViewById(R.id.download_controls_group);
		pauseButton = (ImageView) controlsGroup.findViewById(R.id.download_pause_button);
		cancelButton = controlsGroup.findViewById(R.id.download_cancel_button);
		progressBar = (ProgressBar) controlsGroup.findViewById(R.id.download_progress);
		progressLabel = (TextView) controlsGroup.findViewById(R.id.download_progess_label);

		startButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startInstaller();
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With no installer yet, the toggle starts a new one; during deployment it calls
				// resume to begin extraction; otherwise it calls pause.
				boolean mustStartInstaller = installer == null;
				if (mustStartInstaller)
				{
					getOrCreateInstaller();
					installer.start();
				}
				else
				{
					if (installer.getCurrentState() == Installer.InstallerState.DEPLOYING)
					{
						installer.resume();
					}
					else
					{
						installer.pause();
					}
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (installer != null)
				{
					// During deployment cancel calls pause instead of cancel.
					if (installer.getCurrentState() == Installer.InstallerState.DEPLOYING)
					{
						installer.pause();
					}
					else
					{
						installer.cancel();
					}
				}
			}
		});
		WebView webView = (WebView) view.findViewById(R.id.download_info_view);
		// A transparent background lets the fragment's layout show behind the info page.
		webView.setBackgroundColor(0);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		WebSettings settings = webView.getSettings();
		// File access is enabled so the HTML_FILE argument can name a local file URL.
		settings.setAllowFileAccess(true);
		webView.loadUrl(getArguments().getString(HTML_FILE));
		// From here until onDestroyView the view fields may be touched by posted runnables.
		viewCreated = true;
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On recreation isResumed is left false here and set only by onPostResume, which also
		// re-syncs with the installer.
		if (isInitialLifeCycle)
		{
			isResumed = true;
		}
	}

	/**
	 * Not a Fragment callback, so the host activity has to call it; if the service is already
	 * bound it re-attaches and rebuilds the view.
	 */
	public void onPostResume()
	{
		isResumed = true;
		if (installerServiceConnection.isConnected())
		{
			retrieveExistingInstaller();
			initInstallerView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// After state is saved the activity must not be told that content is available, so the
		// flag is dropped.
		isResumed = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopProgressUpdate();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Posted view updates check viewCreated, and publish methods check progressBar for null,
		// so late installer events are ignored.
		viewCreated = false;
		startButton = null;
		pauseButton = null;
		cancelButton = null;
		progressBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The monitor is removed before unbinding, and the executor shutdown ends any pending
		// speed updates.
		releaseInstaller();
		unbindInstallerService();
		poolExecutor.shutdown();
	}

	private void releaseInstaller()
	{
		if (installer != null)
		{
			// Detaching the monitor leaves the installer running in the service while this
			// fragment stops listening.
			installer.removeInstallerMonitor(installerMonitor);
			installer = null;
		}
		installerCallback = null;
	}

	protected void getOrCreateInstaller()
	{
		if (installer == null)
		{
			// A running installer is reused first, so two installers are not created for the same
			// content identifier.
			retrieveExistingInstaller();
			if (installer == null)
			{
				InstallerService installerService = installerServiceConnection.getService();
				// The new installer gets the document's tab content, and the monitor is added
				// before start is called.
				installer = installerService.createInstaller(tabContent, true);
				installer.addInstallerMonitor(installerMonitor);
			}
		}
	}

	protected void startInstaller()
	{
		getOrCreateInstaller();
		installer.start();
	}

	private void retrieveExistingInstaller()
	{
		if (installer == null)
		{
			InstallerService installerService = installerServiceConnection.getService();
			installer = installerService.getInstaller(tabContent.getContentIdentifier());
			if (installer != null)
			{
				// An installer found in the service is marked as needing interaction, and then the
				// monitor is attached.
				if (!installer.requiresInteraction())
				{
					installer.setRequiresInteraction(true);
				}
				installer.addInstallerMonitor(installerMonitor);
			}
		}
	}

	/**
	 * Rebuilds the view from the installer state, or from the stored content state when no
	 * installer exists.
	 */
	private void initInstallerView()
	{
		if (installer != null)
		{
			switch (installer.getCurrentState())
			{
			case IDLE:
			case STARTED:
				initIdleView();
				break;
			case DOWNLOADING:
				initDownloadView();
				// PAUSED and QUEUED downloads show the paused layout; any other download state
				// shows the running layout and starts the speed updates.
				if (!isDownloadWaiting())
				{
					onDownloadStarted();
				}
				else
				{
					onDownloadPaused();
				}
				if (progressBar != null)
				{
					// Uses tabContent.size as the total, so 3 MB of 12 MB gives 10000 × 3 / 12 =
					// 2500.
					progressBar.setProgress((int) (MAX_PROGRESS * installer.getDownloadProgress() / tabContent.size));
				}
				break;
			case DEPLOYING:
				initDeployerView();
				resetDeployerView();
				break;
			case COMPLETE:
				onInstallComplete();
				break;
			case CANCELLED:
				onInstallCancelled();
				break;
			}
		}
		else
		{
			ContentIdentifier identifier = tabContent.getContentIdentifier();
			ContentService contentService = installerServiceConnection.getService().getContentService();
			ContentState contentState = contentService.getContentState(identifier);
			switch (contentState)
			{
			case INSTALLED:
				onInstallComplete();
				break;
			case AVAILABLE:
				// Content that is already downloaded but not extracted opens the deployer view so
				// extraction can be started.
				onInstallerDeploymentStarted();
				break;
			case DEPLOYING:
				// Verify state again
				contentState = contentService.verifyContentState(identifier);
				switch (contentState)
				{
				case AVAILABLE:
					onInstallerDeploymentStarted();
					break;
				case UNAVAILABLE:
					initIdleView();
					break;
				}
				break;
			default:
				initIdleView();
				break;
			}
		}
	}

	protected void publishDownloadProgress(long totalBytes, long availableBytes, long deltaBytes)
	{
		if (progressBar != null)
		{
			// The multiplication comes before the division in long arithmetic, so 2,500,000 of
			// 10,000,000 bytes gives 2500 rather than 0; totalBytes must be non-zero.
			progressBar.setProgress((int) (MAX_PROGRESS * availableBytes / totalBytes));
			measurer.updateFromProgressDelta(deltaBytes);
		}
	}

	private void unbindInstallerService()
	{
		if (installerServiceConnection != null)
		{
			Activity parent = getActivity().getParent();
			if (parent == null)
			{
				parent = getActivity();
			}
			// The reference is cleared afterwards, so the null check keeps a second call from
			// unbinding again.
			parent.unbindService(installerServiceConnection);
			installerServiceConnection = null;
		}
	}

	private void initIdleView()
	{
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The idle layout hides the download controls and shows only the start button
					// and the content size.
					controlsGroup.setVisibility(View.GONE);
					startButton.setVisibility(View.VISIBLE);
					mainLabel.setText(String.format(getString("download_content_of_size"), tabContent.size / ResourceUtil.MB));
				}
			});
		}
	}

	private void initDownloadView()
	{
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					controlsGroup.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.GONE);
					pauseButton.setEnabled(true);
					cancelButton.setEnabled(true);
					progressLabel.setVisibility(View.VISIBLE);
					mainLabel.setText(String.format(getString("downloading_size"), tabContent.size / ResourceUtil.MB));
					progressLabel.setText("");
					// The max is reset each time, so both download and deployment progress use the
					// 0..MAX_PROGRESS range.
					progressBar.setMax(MAX_PROGRESS);
					progressBar.setProgress(0);
					updateDownloadToggleButton();
				}
			});
		}
	}

	private boolean isDownloadWaiting()
	{
		boolean waiting = false;
		if (installer != null)
		{
			DownloadState downloadState = installer.getDownloadState();
			// QUEUED counts as waiting just like PAUSED, so the toggle then offers resume.
			waiting = downloadState == DownloadState.PAUSED || downloadState == DownloadState.QUEUED;
		}
		return waiting;
	}

	private void updateDownloadToggleButton()
	{
		if (isDownloadWaiting())
		{
			pauseButton.setImageResource(R.drawable.download_resume);
			pauseButton.setContentDescription(getString(R.string.describe_button_resume_download));
		}
		else
		{
			pauseButton.setImageResource(R.drawable.download_pause);
			pauseButton.setContentDescription(getString(R.string.describe_button_pause_download));
		}
	}

	private void initDeployerView()
	{
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					startButton.setVisibility(View.GONE);
					progressLabel.setVisibility(View.INVISIBLE);
					controlsGroup.setVisibility(View.VISIBLE);
					// Before extraction the toggle shows the resume icon and means "start
					// extraction", and cancel refers to extraction.
					pauseButton.setImageResource(R.drawable.download_resume);
					pauseButton.setContentDescription(getString(R.string.describe_button_start_extraction));
					cancelButton.setContentDescription(getString(R.string.describe_button_cancel_extraction));
					updateDeployerControls();
				}
			});
		}
	}

	private void updateDeployerControls()
	{
		// While extracting, only cancel is enabled; otherwise only the start toggle is enabled.
		if (isDeploying)
		{
			pauseButton.setEnabled(false);
			cancelButton.setEnabled(true);
		}
		else
		{
			pauseButton.setEnabled(true);
			cancelButton.setEnabled(false);
		}
	}

	private void resetDeployerView()
	{
		if (viewCreated)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					progressBar.setProgress(0);
					mainLabel.setText(getString("extracting"));
					updateDeployerControls();
				}
			});
		}
	}

	private void startProgressUpdate()
	{
		// The null check prevents a second task; measurer.reset keeps speeds from an earlier
		// download out of the new average.
		if (scheduledUpdater == null)
		{
			measurer.reset();
			scheduledUpdater = poolExecutor.scheduleWithFixedDelay(new Runnable()
			{

				@Override
				public void run()
				{
					if (progressLabel != null)
					{
						// The label is updated on the UI thread, and the label check skips updates
						// once it is cleared.
						getActivity().runOnUiThread(downloadSpeedUpdater);
					}
				}

			}, 0, 1, TimeUnit.SECONDS);
		}
	}

	private void stopProgressUpdate()
	{
		if (scheduledUpdater != null)
		{
			// The task is cancelled and interrupted, then purge removes the cancelled entries from
			// the executor's queue.
			scheduledUpdater.cancel(true);
			scheduledUpdater = null;
		}
		poolExecutor.purge();
	}

	private String getString(String key)
	{
		// Looks up strings by name through the host activity, whose type onAttach checked.
		return ((EmbeddedDocumentActivity) getActivity()).getString(key);
	}

	@Override
	public void handleAlertDialogPositiveButton(int requestCode)
	{
		if (installerCallback != null)
		{
			// The callback is cleared after its first answer, so a repeated button event does not
			// confirm twice.
			installerCallback.onConfirm();
			installerCallback = null;
		}
	}

	@Override
	public void handleAlertDialogNegativeButton(int requestCode)
	{
		if (installerCallback != null)
		{
			installerCallback.onCancel();
			installerCallback = null;
		}
	}
}
