/*
 * Splash screen that reads the app config, binds the content service and, once that service
 * connects, routes to the next screen after a minimum splash delay. In museum mode (local document
 * scanning enabled and an external config file present) it checks storage and documents and opens
 * the default document or the document selection, and a double tap on the splash opens admin
 * authentication. Otherwise it may offer a pending update, then installs referenced local tab
 * contents that are not yet available, behind a progress dialog, before opening the tabbed screen.
 * Delayed starts share one handler and a single queued runnable, and installs share a queue that
 * one monitor drains. onStop cancels any running installs and finishes the activity.
 */
package de.ixlavan.sophia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.AppConfig.DocumentTabConfig;
import de.ixlavan.sophia.app.AppConfig.HTMLTabConfig;
import de.ixlavan.sophia.app.AppConfig.TabConfig;
import de.ixlavan.sophia.app.AppConfig.TabContent;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.fragment.AlertDialogFragment;
import de.ixlavan.sophia.fragment.AlertDialogFragment.AlertDialogFragmentListener;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.service.Installer.InstallerState;
import de.ixlavan.sophia.service.InstallerMonitor;
import de.ixlavan.sophia.service.InstallerMonitorAdapter;
import de.ixlavan.sophia.service.InstallerService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.DoubleTapListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receives the content service through onServiceConnected and the update prompt's answer through
 * the two alert dialog button handlers, which carry on the startup flow.
 */
public class SOPHiAndroidActivity extends VolumeControlledActivity implements ServiceConsumer<ContentService>, AlertDialogFragmentListener {
	private static final String LOG_TAG = SOPHiAndroidActivity.class.getSimpleName();
	
	// Dialog IDs
	private static final int DIALOG_NO_DOCUMENTS = 0;
	private static final int DIALOG_NO_STORAGE = 1;
	/**
	 * Used as the request code of the update AlertDialogFragment rather than with showDialog, so
	 * onCreateDialog has no case for it.
	 */
	private static final int DIALOG_CONFIRM_APPLY_UPDATE = 2;
	
	/**
	 * Grows by the time elapsed since initStart on each startDelayed call, and is compared with
	 * the configured splash delay.
	 */
	private long totalDelay = 0;
	private long initStart;
	
	private Handler handler;
	/**
	 * The runnable last posted by startDelayed, kept so that a newer transition or the admin
	 * screen can remove it before it runs.
	 */
	private Runnable queuedAction;
	/**
	 * True between onSaveInstanceState and the next onResume. While it is set, the extract dialog
	 * is not dismissed, because a fragment transaction committed after the state is saved raises
	 * IllegalStateException.
	 */
	private boolean instanceStateSaved = false;
	
	private AppConfig config;

	private LocalServiceConnection<ContentService> contentServiceConnection;
	private InstallerService.InstallerServiceConnection installerServiceConnection;
	
	private ExtractDialog extractDialog;
	/**
	 * Installers still running. The monitor removes each one that completes or is cancelled, and
	 * null means no install is in progress.
	 */
	private ConcurrentLinkedQueue<Installer> installers;
	/**
	 * A cancelled installer counts as finished just like a completed one. For example, with two
	 * installers, the first COMPLETE leaves one and the second CANCELLED empties the queue, which
	 * triggers the transition to the tabbed screen.
	 */
	private final InstallerMonitor installerMonitor = new InstallerMonitorAdapter() {
		@Override
		public void onInstallerStateChanged(Installer installer, InstallerState state) {
			if(state == InstallerState.COMPLETE || state == InstallerState.CANCELLED) {
				installers.remove(installer);
				if(installers.isEmpty()) onContentExtractionComplete();
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	initStart = System.currentTimeMillis();
    	// readAppConfig returns null when the config cannot be read, and then nothing is bound and
    	// handler stays null.
    	config = readAppConfig();
    	
    	if(config == null) finish();
    	else {
    		contentServiceConnection = new LocalServiceConnection<ContentService>(this);
    		// Startup continues in onServiceConnected once the bind succeeds.
    		bindService(new Intent(this, ContentService.class), contentServiceConnection, BIND_AUTO_CREATE);
    		
	        setContentView(R.layout.splash);
	        
	        // Update the version text of the splash screen with the app's version number specified in the manifest
	        final TextView versionNumber = (TextView) findViewById(R.id.app_version);
	        try {
	            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	            // The manifest's versionName is inserted into the localized version format string.
	            // A missing package leaves the layout's text unchanged.
	            versionNumber.setText(String.format(getString(R.string.version), packageInfo.versionName));
	        } catch(final NameNotFoundException e) {}
	        
	        // Created on the UI thread, so the delayed transitions run there.
	        handler = new Handler();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	instanceStateSaved = false;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	instanceStateSaved = true;
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the splash screen for any reason cancels the installs and finishes the activity,
		// so it is never resumed later.
		onContentExtractionCancelled();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The null checks cover the case where the config failed and nothing was bound, and also
		// stop a second unbind.
		if(contentServiceConnection != null) {
			unbindService(contentServiceConnection);
			contentServiceConnection = null;
		}
		
		if(installerServiceConnection != null) {
			unbindService(installerServiceConnection);
			installerServiceConnection = null;
		}
	}
	
	private void validateMuseumState() {
		final String storageState = Environment.getExternalStorageState();
		// Is the external storage shared via USB?
		if(Environment.MEDIA_SHARED.equals(storageState)) showDialog(DIALOG_NO_STORAGE);
		else {
			final ContentService service = contentServiceConnection.getService();
			// Refreshes the document list before it is checked for being empty.
			service.updateAvailableDocuments();
			
			// Check that there was at least one SOPHiA document found
			if(service.getExternalDocumentInfos().size() == 0) showDialog(DIALOG_NO_DOCUMENTS);
			else {
				DocumentInfo info = null;
				
				final DocumentIdentifier defaultIdentifier = AppState.getDefaultDocumentIdentifier(SOPHiAndroidActivity.this);
				if(defaultIdentifier != null) {
					info = service.getDocumentInfo(defaultIdentifier);
					// The stored default can resolve to a document with a different identifier,
					// and the resolved one is then saved as the new default.
					if(info != null && !defaultIdentifier.equals(info.identifier)) AppState.setDefaultDocument(info, SOPHiAndroidActivity.this);
				}
				
				// Should the app attempt to show a default document?
				if(info != null && info.canBeOpened()) {
					// Final reference required for the runnable below
					final DocumentInfo documentInfo = info;
					startDelayed(new Runnable() {
						@Override
						public void run() {
							RoutingUtils.selectDocument(documentInfo, SOPHiAndroidActivity.this, service);
						}
					});
				}
				// Transition to the document selection screen
				else startDelayed(DocumentSelection.class);
			}
		}
	}
	
	private void startAdminAuthentication() {
		// Removes the pending transition so that it does not replace the admin screen once the
		// splash delay ends.
		if(queuedAction != null) {
			handler.removeCallbacks(queuedAction);
			queuedAction = null;
		}
		
		startActivity(new Intent(this, AdminAuthenticationActivity.class));
	}
	
	private void startDelayed(Runnable runnable) {
		if(queuedAction != null) handler.removeCallbacks(queuedAction);
		queuedAction = runnable;
		// The remainder keeps the splash visible for at least the configured delay. For example,
		// with a delay of 2000 ms and 700 ms elapsed, the post waits 1300 ms; with 2500 ms
		// elapsed, the remainder is clamped to 0 and the post runs at once.
		totalDelay += System.currentTimeMillis() - initStart;
		
		final int necessaryDelay = getResources().getInteger(R.integer.app_splash_delay);
		long remainder = necessaryDelay - totalDelay;
		if(remainder < 0) remainder = 0;
		handler.postDelayed(runnable, remainder);
	}
	
	private void startDelayed(final Class<? extends Activity> clazz) {
		// NEW_TASK with CLEAR_TOP starts the target as the top of its task, with any copy already
		// above it cleared.
		final Intent intent = new Intent(this, clazz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		
		// Any ID other than the two storage dialogs returns null. The no-documents dialog cannot
		// be cancelled, so its button is the only way out, and that button finishes the activity.
		switch(id) {
			case DIALOG_NO_DOCUMENTS:
				dialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("No content documents found")
					.setMessage("Please copy at least one content document on the device storage, in the 'SOPHiA' directory and the try again.")
					.setPositiveButton("Goodbye", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
				break;
			case DIALOG_NO_STORAGE:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Device storage is shared via USB")
					.setMessage("Please unmount the device's USB storage and start the application again.")
					.setPositiveButton("Goodbye", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
				break;
		}
		
		return dialog;
	}
	
	private AppConfig readAppConfig() {
		AppConfig config = null;
		
		try {
			// Any exception while reading results in a null config, which the callers treat as a
			// reason to finish.
			config = AppConfig.read(this, true);
		} catch(final Exception e) {
			return config;
		}
		
		final File localConfig = AppConfig.getExternalConfigFile(this);
		// Museum mode needs both the scan setting and an existing external config file, and only
		// then is the statistics export location set to the external documents directory.
		if(config.settings.scanForLocalDocuments && localConfig != null && localConfig.exists()) {
			AppState.setMuseumMode(this, config.settings.scanForLocalDocuments);
			AppState.setStatisticsExportLocation(this, AppConfig.getExternalDocumentsDir(this));
		}
		else AppState.setMuseumMode(this, false);
		
		return config;
	}

	@Override
	public void onServiceConnected(ContentService service) {
		// Checks the same file again when the service connects, so the mode matches the file as it
		// is at this point.
		service.updateAvailableDocuments();
		final File localConfig = AppConfig.getExternalConfigFile(SOPHiAndroidActivity.this);
		if(config.settings.scanForLocalDocuments && localConfig != null && localConfig.exists()) {
			AppState.setMuseumMode(this, true);
			// Only in museum mode does a double tap on the splash open admin authentication.
			findViewById(R.id.splash_screen).setOnTouchListener(new DoubleTapListener(this) {
				@Override
				public boolean onDoubleTap() {
					startAdminAuthentication();
					return true;
				}
			});
			validateMuseumState();
		}
		else {
			AppState.setMuseumMode(this, false);
			
			// When a pending update file exists, the store check waits for the user's answer in
			// handleAlertDialogPositiveButton or handleAlertDialogNegativeButton.
			if(AppConfig.getPendingUpdateFile(SOPHiAndroidActivity.this).exists()) {
				Bundle args = new Bundle();
				args.putString(AlertDialogFragment.ALERT_MESSAGE, "An update is available. Would you like to apply it?");
				args.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, getString(R.string.yes));
				args.putString(AlertDialogFragment.ALERT_NEGATIVE_BUTTON, getString(R.string.no));
				args.putInt(AlertDialogFragment.ALERT_DIALOG_ID, DIALOG_CONFIRM_APPLY_UPDATE);
				AlertDialogFragment alert = new AlertDialogFragment();
				alert.setArguments(args);
				alert.show(getSupportFragmentManager(), null);
			}
			else validateStoreState(service);
		}
	}

	@Override
	public void onServiceDisconnected() {}
	
	private void validateStoreState(ContentService service) {
		// Holds every content already seen, so a content referenced by several tabs (as found by
		// equals) is checked and installed only once.
		List<TabContent> referencedContents = new LinkedList<AppConfig.TabContent>();
		final List<TabContent> contentsToInstall = new LinkedList<TabContent>();
		
		ContentState contentState;
		ContentIdentifier identifier;
		
		// Scan through all available tabs and store/update their contents' states (not installation states!)
		for(TabConfig tabConfig : config.getTabConfigs()) {
			if(tabConfig instanceof HTMLTabConfig) {
				final TabContent htmlContent = ((HTMLTabConfig) tabConfig).htmlContent;
				
				if(htmlContent != null && !referencedContents.contains(htmlContent)) {
					referencedContents.add(htmlContent);
					
					identifier = htmlContent.getContentIdentifier();
					contentState = service.getContentState(identifier);
					
					// Only unavailable content with a local source is marked AVAILABLE with its
					// URL and queued for install. Remote content is left in its current state.
					if(contentState == ContentState.UNAVAILABLE && !htmlContent.hasRemoteSource()) {
						service.updateContentState(identifier, ContentState.AVAILABLE, htmlContent.url, null);
						contentsToInstall.add(htmlContent);
					}
				}
			}
			else if(tabConfig instanceof DocumentTabConfig) {
				TabContent htmlContent = ((DocumentTabConfig) tabConfig).htmlContent;
				
				if(htmlContent != null && !referencedContents.contains(htmlContent)) {
					referencedContents.add(htmlContent);
					
					identifier = htmlContent.getContentIdentifier();
					contentState = service.getContentState(identifier);
					
					if(contentState == ContentState.UNAVAILABLE && !htmlContent.hasRemoteSource()) {
						service.updateContentState(identifier, ContentState.AVAILABLE, htmlContent.url, null);
						contentsToInstall.add(htmlContent);
					}
				}
				
				TabContent documentContent = ((DocumentTabConfig) tabConfig).documentContent;
				
				if(documentContent != null && !referencedContents.contains(documentContent)) {
					referencedContents.add(documentContent);
					
					identifier = documentContent.getContentIdentifier();
					contentState = service.getContentState(identifier);
					
					if(contentState == ContentState.UNAVAILABLE && !documentContent.hasRemoteSource()) {
						service.updateContentState(identifier, ContentState.AVAILABLE, documentContent.url, null);
						contentsToInstall.add(documentContent);
					}
				}
			}
		}
		
		// With nothing to install, the tabbed screen opens after the splash delay. Otherwise the
		// install starts from the installer service's connect callback.
		if(!contentsToInstall.isEmpty()) {
			extractDialog = new ExtractDialog();
			extractDialog.show(getSupportFragmentManager(), null);
			installerServiceConnection = new InstallerService.InstallerServiceConnection(new ServiceConsumer<InstallerService>() {
				@Override
				public void onServiceConnected(InstallerService service) {
					onInstallerServiceConnected(service, contentsToInstall);
				}

				@Override
				public void onServiceDisconnected() {}
			});
			bindService(new Intent(this, InstallerService.class), installerServiceConnection, BIND_AUTO_CREATE);
		}
		else startDelayed(SOPHiATabbedActivity.class);
	}
	
	protected void onInstallerServiceConnected(InstallerService service, List<TabContent> contentsToInstall) {
		// Every installer is queued before any of them starts, so a fast first installer cannot
		// empty the queue and finish the extraction while others are still being added.
		installers = new ConcurrentLinkedQueue<Installer>();
		for(TabContent content : contentsToInstall) installers.add(service.createInstaller(content, false));

		for(Installer installer : installers) {
			// The monitor is attached before start, so that the installer's state changes from the
			// start are seen.
			installer.addInstallerMonitor(installerMonitor);
			installer.start();
		}
	}
	
	private void cancelExtraction() {
		if(extractDialog != null) {
			// Only the local reference is cleared when the state is already saved, and the dialog
			// itself is not dismissed.
			if(!instanceStateSaved && getSupportFragmentManager() != null) extractDialog.dismiss();
			extractDialog = null;
		}
	}
	
	void onContentExtractionCancelled() {
		// Running installers are cancelled without this screen's monitor, so they open no
		// further screen, and only once.
		if(installers != null) {
			for(Installer installer : installers) {
				installer.removeInstallerMonitor(installerMonitor);
				installer.cancel();
			}
			// Cleared so that a second call, such as onStop after a dialog cancel, finds no
			// installers to cancel.
			installers = null;
		}
		cancelExtraction();
		finish();
	}
	
	void onContentExtractionComplete() {
		extractDialog = null;
		// The tabbed screen opens once the remaining splash delay has passed.
		startDelayed(SOPHiATabbedActivity.class);
	}
	
	@Override
	public void handleAlertDialogPositiveButton(int requestCode) {
		switch(requestCode) {
			case DIALOG_CONFIRM_APPLY_UPDATE:
				try {
					// A failed update is only logged, and the config is read again either way.
					AppConfig.applyUpdate(this);
				} catch(final Exception e) {
					e.printStackTrace();
				}
				
				// Read the application config again
				this.config = readAppConfig();
				// Like at the start, a config that cannot be read ends the activity.
				if(this.config == null) {
					finish();
					break;
				}
				
				// Validate the now updated store state
				final ContentService service = contentServiceConnection.getService();
				// Refreshes the documents so that the store check runs against the updated
				// content.
				service.updateAvailableDocuments();
				validateStoreState(service);
			break;
		}
	}
	
	@Override
	public void handleAlertDialogNegativeButton(int requestCode) {
		switch(requestCode) {
			case DIALOG_CONFIRM_APPLY_UPDATE:
				// Declining the update carries on with the current config.
				validateStoreState(contentServiceConnection.getService());
			break;
		}
	}
	
	/**
	 * An indeterminate progress dialog shown while contents install. Cancelling it with back
	 * cancels every installer and finishes the activity.
	 */
	public static class ExtractDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			dialog.setMessage(getActivity().getString(R.string.extracting_content));
			
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			((SOPHiAndroidActivity) getActivity()).onContentExtractionCancelled();
		}
	}
}
