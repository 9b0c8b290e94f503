/*
 * Runs as a child of a SOPHiATabbedActivity, reached through getParent(), and shows an HTML file
 * from a content package in an HTMLFragment. After ContentService connects,
 * verifyContentAvailability loads the requested content if it is installed. If not, it may show
 * the best matching older content and bind InstallerService to run a silent upgrade, which waits
 * for a suitable connection through a connectivity receiver. When the installer reports COMPLETE,
 * the requested file is loaded and both the installer binding and the receiver are released. The
 * display flags survive recreation, and contentVerified is reset on pause so that each resume
 * checks again.
 */
package de.ixlavan.sophia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.fragment.HTMLFragment;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.service.InstallerMonitor;
import de.ixlavan.sophia.service.InstallerMonitorAdapter;
import de.ixlavan.sophia.service.InstallerService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;

import java.io.File;

public class HTMLActivity extends VolumeControlledActivity implements SOPHiATabbedActivity.BackButtonHandler, HTMLFragment.HistoryChangedListener {

	/**
	 * Intent extra keys read in onCreate, initHTMLFragment and when building the file URI.
	 */
	public static final String TAB_NAME = "HTMLActivity.tabName";
	public static final String TAB_TITLE = "HTMLActivity.tabTitle";
	public static final String HTML_FILE_NAME = "HTMLActivity.htmlFileName";
	public static final String HTML_LINK_BEHAVIOUR = "HTMLActivity.linkBehaviour";
	public static final String HTML_TAB_CONTENT = "HTMLActivity.htmlTabContent";

	/**
	 * Saved-state keys for the three display flags.
	 */
	private static final String IS_DISPLAYING_OUTDATED_CONTENT = "HTMLActivity.isDisplayingOutdatedContent";
	private static final String IS_VIEW_INITIALIZED = "HTMLActivity.isViewInitialized";
	private static final String IS_DISPLAYING_BACK_BUTTON = "HTMLActivity.isDisplayingBackButton";

	private static final String HTML_FRAGMENT_TAG = "htmlFragment";

	private static final String LOG_TAG = "HTMLActivity";

	/**
	 * Bound through the parent activity, so it is also unbound through getParent().
	 */
	private LocalServiceConnection<ContentService> contentServiceConnection;
	/**
	 * Non-null only while registered; released in onPause and in initAndReleaseResources.
	 */
	private ConnectivityBroadcastReceiver connectivityReceiver;
	private InstallerService.InstallerServiceConnection installerServiceConnection;
	/**
	 * Created on the first silent upgrade of an installer binding and reused until
	 * unbindInstallerService drops it.
	 */
	private InstallerMonitor installerMonitor;

	private String tabName;
	private String tabTitle;

	private AppConfig.TabContent tabContent;

	/**
	 * Set whenever a check finds the requested content not installed, so a later check reloads the
	 * view once it is installed.
	 */
	private boolean isDisplayingOutdatedContent;
	/**
	 * Set once the fragment has been given a URI; it keeps a best-match page from being reloaded
	 * on every check.
	 */
	private boolean isViewInitialized;
	private boolean isDisplayingBackButton;
	/**
	 * True after a check during the current resumed period; reset in onPause.
	 */
	private boolean contentVerified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabName = getIntent().getStringExtra(TAB_NAME);
		tabTitle = getIntent().getStringExtra(TAB_TITLE);
		tabContent = AppConfig.TabContent.fromBundle(getIntent().getBundleExtra(HTML_TAB_CONTENT));

		if (tabContent == null) {
			Log.e(LOG_TAG, "You must supply a valid tab content");
			// Without tab content, nothing is bound or registered, so onResume and onDestroy
			// find no connection.
			return;
		} else {

			// The fragment is added only on fresh creation. On recreation the fragment manager
			// restores it under the tag, and the flags come from saved state.
			if (savedInstanceState == null) {

				//
				// Initialize HTMLFragment
				//
				HTMLFragment fragment = new HTMLFragment();
				// An empty arguments bundle is set so that initHTMLFragment can later fill it
				// through getArguments().
				fragment.setArguments(new Bundle());
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, fragment, HTML_FRAGMENT_TAG)
						.commit();
			} else {
				isDisplayingOutdatedContent = savedInstanceState.getBoolean(IS_DISPLAYING_OUTDATED_CONTENT);
				isViewInitialized = savedInstanceState.getBoolean(IS_VIEW_INITIALIZED);
				isDisplayingBackButton = savedInstanceState.getBoolean(IS_DISPLAYING_BACK_BUTTON);
			}

			//
			// Bind to ContentService
			//
			contentServiceConnection = new LocalServiceConnection<ContentService>(new ServiceConsumer<ContentService>() {
				public void onServiceConnected(final ContentService service) {
					verifyContentAvailability(service);
				}

				public void onServiceDisconnected() {
				}
			});
			Activity parentActivity = getParent();
			// Binding goes through the parent, so this activity must be hosted inside a parent
			// activity.
			parentActivity.bindService(new Intent(this, ContentService.class), contentServiceConnection,
					BIND_AUTO_CREATE);

			//
			// Register as back button listener
			//
			if (tabName != null) {
				((SOPHiATabbedActivity) parentActivity).addBackButtonHandler(tabName, this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		getParent().setTitle(tabTitle);

		// Handles a resume with an already connected service; a connection arriving later is
		// handled by the consumer callback.
		if (!contentVerified && contentServiceConnection != null && contentServiceConnection.isConnected()) {
			verifyContentAvailability(contentServiceConnection.getService());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_DISPLAYING_OUTDATED_CONTENT, isDisplayingOutdatedContent);
		outState.putBoolean(IS_VIEW_INITIALIZED, isViewInitialized);
		outState.putBoolean(IS_DISPLAYING_BACK_BUTTON, isDisplayingBackButton);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Forces the content to be checked again on the next resume.
		contentVerified = false;

		// Connectivity is watched only while this activity is resumed.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (contentServiceConnection != null) {
			getParent().unbindService(contentServiceConnection);
			contentServiceConnection = null;
		}

		// Also drops the installer monitor.
		unbindInstallerService();

		if (tabName != null) {
			((SOPHiATabbedActivity) getParent()).removeBackButtonListener(tabName);
		}
	}

	private void bindToInstallerService() {
		// The null check keeps a second call from binding the installer twice.
		if (installerServiceConnection == null) {
			installerServiceConnection = new InstallerService.InstallerServiceConnection(new ServiceConsumer<InstallerService>() {
				public void onServiceConnected(InstallerService service) {
					onInstallerServiceConnected();
				}

				public void onServiceDisconnected() {
				}
			});
			getParent().bindService(new Intent(this, InstallerService.class), installerServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	private void unbindInstallerService() {
		// Dropping the monitor makes the next binding build a fresh one.
		installerMonitor = null;

		if (installerServiceConnection != null) {
			getParent().unbindService(installerServiceConnection);
			installerServiceConnection = null;
		}
	}

	private HTMLFragment getHTMLFragment() {
		return (HTMLFragment) getSupportFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
	}

	/**
	 * Writes the URI and the link behaviour into the fragment's arguments, then has the fragment
	 * re-read them. runOnUiThread runs the update at once on the UI thread and posts it otherwise,
	 * while isViewInitialized is set right away either way.
	 */
	private void initHTMLFragment(String htmlURI) {
		final HTMLFragment fragment = getHTMLFragment();
		Bundle arguments = fragment.getArguments();
		arguments.putString(HTMLFragment.HTML_URI, htmlURI);
		arguments
				.putString(HTMLFragment.HTML_LINK_BEHAVIOUR, getIntent().getStringExtra(HTMLActivity.HTML_LINK_BEHAVIOUR));

		runOnUiThread(new Runnable() {
			public void run() {
				fragment.initFromArguments();
			}
		});
		isViewInitialized = true;
	}

	private void initAndReleaseResources() {
		// The URI is the content path of the requested content joined with the file name from the
		// intent, as a file URI.
		String htmlUri = Uri.fromFile(new File(contentServiceConnection.getService()
				.getContentPath(tabContent.getContentIdentifier()), getIntent().getStringExtra(HTML_FILE_NAME)))
				.toString();
		initHTMLFragment(htmlUri);
		// Once the requested content is shown, neither the installer binding nor the connectivity
		// receiver is needed.
		unbindInstallerService();
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	protected void verifyContentAvailability(ContentService contentService) {
		ContentIdentifier requestedContent = tabContent.getContentIdentifier();
		ContentState contentState = contentService.getContentState(requestedContent);
		if (contentState == ContentState.INSTALLED) {
			// Installed content is loaded only if nothing is shown yet or an outdated page is
			// shown; otherwise the current page stays.
			if (!isViewInitialized || isDisplayingOutdatedContent) {
				initAndReleaseResources();
			}
			isDisplayingOutdatedContent = false;
		} else {
			// May be null when no related content exists at all.
			ContentIdentifier displayedContent = contentService.findBestMatch(requestedContent);
			// A best match is shown only if nothing is shown yet, so one already on screen is not
			// replaced by another.
			if (!isViewInitialized && displayedContent != null) {
				String contentPath = contentService.getContentPath(displayedContent);
				String htmlUri = Uri.fromFile(new File(contentPath, getIntent().getStringExtra(HTML_FILE_NAME)))
						.toString();
				initHTMLFragment(htmlUri);
			}
			// The installer is bound for a hidden tab or when nothing can be shown. A visible tab
			// that shows a best match releases it instead.
			if (tabContent.isHidden || displayedContent == null) {
				bindToInstallerService();
			} else {
				unbindInstallerService();
			}
			isDisplayingOutdatedContent = true;
			// Only the stored flag is cleared here; the parent's back button is not updated.
			isDisplayingBackButton = false;
		}
		contentVerified = true;
	}

	private void onInstallerServiceConnected() {
		ContentService contentService = contentServiceConnection.getService();
		ContentState contentState = contentService.getContentState(tabContent.getContentIdentifier());
		// AVAILABLE and DEPLOYING upgrade at once, and UNAVAILABLE waits for connectivity. Any
		// other state does nothing.
		switch (contentState) {
			case AVAILABLE:
			case DEPLOYING:
				startSilentUpgrade();
				break;

			case UNAVAILABLE:
				checkConnectionState();
				break;
		}
	}

	private void checkConnectionState() {
		// Mobile data is used only when the tab allows it. Otherwise the upgrade waits for a
		// connection, or for Wi-Fi.
		if (ConnectivityBroadcastReceiver.hasConnection(this)
				&& (tabContent.allowWWANDownload || ConnectivityBroadcastReceiver.hasWifiConnection(this))) {
			startSilentUpgrade();
		} else if (connectivityReceiver == null) {
			// Created only once; while it exists, further checks that lack a suitable connection
			// just keep waiting on it.
			connectivityReceiver = new ConnectivityBroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The previous state is read before super.onReceive updates it.
					boolean wasConnected = getLastKnownConnectionState();
					super.onReceive(context, intent);
					// Wi-Fi that takes over from mobile data leaves the connection state as it
					// was, so it is checked here.
					if (wasConnected && ConnectivityBroadcastReceiver.hasWifiConnection(context)) {
						checkConnectionState();
					}
				}

				@Override
				public void onConnectionStateChanged(boolean hasConnection) {
					// Losing the connection does nothing. Gaining it re-runs the check, which may
					// still wait for Wi-Fi.
					if (hasConnection) {
						checkConnectionState();
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, intentFilter);
		}
	}

	private void startSilentUpgrade() {
		// Requires the installer service to be connected already; it is reached only from its
		// connect callback or a later connectivity change.
		InstallerService installerService = installerServiceConnection.getService();
		if (installerMonitor == null) {
			installerMonitor = new InstallerMonitorAdapter() {
				@Override
				public void onInstallerStateChanged(Installer installer, Installer.InstallerState newState) {
					// Only COMPLETE is handled; any other installer state is ignored.
					if (newState == Installer.InstallerState.COMPLETE) {
						isDisplayingOutdatedContent = false;
						initAndReleaseResources();
					}
				}
			};
		}
		installerService.upgradeSilently(tabContent, installerMonitor);
	}

	private void setBackButtonVisibility(boolean isVisible) {
		// The stored flag is saved with the instance state, while the parent shows or hides the
		// actual button.
		isDisplayingBackButton = isVisible;
		((SOPHiATabbedActivity) getParent()).setBackButtonVisible(isVisible);
	}

	// Back button implementation

	public boolean handleBackButtonPressed() {
		// Before any page is loaded, it returns false; after that, it returns the fragment's
		// navigateBack result.
		return isViewInitialized ? getHTMLFragment().navigateBack() : false;
	}

	public boolean isDisplayingBackButton() {
		return isDisplayingBackButton;
	}

	/**
	 * The fragment reports its history, and the back button is shown only when it can go back.
	 */
	public void onHistoryChanged(boolean canGoBack) {
		setBackButtonVisibility(canGoBack);
	}

	/**
	 * The back key is handed to the tabbed parent, which acts on it for the whole tab host.
	 */
	@Override
	public void onBackPressed() {
		((SOPHiATabbedActivity) getParent()).onBackPressed();
	}
}
