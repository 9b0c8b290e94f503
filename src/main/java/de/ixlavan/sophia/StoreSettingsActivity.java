/*
 * Shows a settings screen with one row per configured tab content and its install state, plus
 * buttons to check for content updates, toggle automatic update checks and open the imprint. It
 * binds to InstallerService in onCreate and fills the rows only once that service is connected,
 * and again on each resume while bound. Each row's state is read from ContentService, and
 * installerMonitor is attached to any running Installer so its state changes reach the row on the
 * UI thread. Row actions store their target in contentToModify and ask for confirmation; the
 * positive-button handler then cancels, deletes or upgrades that content.
 */
package de.ixlavan.sophia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.AppConfig.TabContent;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.fragment.AlertDialogFragment;
import de.ixlavan.sophia.fragment.AlertDialogFragment.AlertDialogFragmentListener;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.ContentService.OnConfigUpdateCompletedCallback;
import de.ixlavan.sophia.service.Installer;
import de.ixlavan.sophia.service.Installer.InstallerEvent;
import de.ixlavan.sophia.service.Installer.InstallerMessageCallback;
import de.ixlavan.sophia.service.Installer.InstallerState;
import de.ixlavan.sophia.service.InstallerMonitorAdapter;
import de.ixlavan.sophia.service.InstallerService;
import de.ixlavan.sophia.service.InstallerService.InstallerServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.ResourceUtil;
import de.ixlavan.sophia.widget.ContentSetting;
import de.ixlavan.sophia.widget.ContentSetting.ContentSettingController;
import de.ixlavan.sophia.widget.ContentSetting.ContentSettingState;
import de.ixlavan.sophia.widget.NavigationBar;

import java.util.ArrayList;

public class StoreSettingsActivity extends VolumeControlledActivity implements ContentSettingController, AlertDialogFragmentListener {
	
	/**
	 * Saved-state key for contentToModify, so a confirmation dialog that survives recreation still
	 * knows which content it applies to.
	 */
	private static final String CONTENT_TO_MODIFY = "StoreSettingsActivity.contentToModify";
	/**
	 * Intent extra and saved-state key for a list of Bundles, each parsed with
	 * TabContent.fromBundle; onCreate dereferences the list, so it must be present.
	 */
	public static final String TAB_CONTENTS = "StoreSettingsActivity.tabContents"; 
	/**
	 * Intent extra and saved-state key for the URI handed on to StoreImprintActivity.
	 */
	public static final String IMPRINT_URI = "StoreSettingsActivity.imprintURI";
	
	private static final String TAG_CONNECTION_DIALOG = "connectionDialog";
	
	// Installer alerts use InstallerMessage ordinals as their ids, so these start above them.
	private static final int DIALOG_CONFIRM_CANCEL_CONTENT = 101;
	private static final int DIALOG_CONFIRM_UPDATE_CONTENT = 102;
	private static final int DIALOG_CONFIRM_APPLY_UPDATE = 103;
	private static final int DIALOG_INFO_UPDATE_FAILED = 104;
	private static final int DIALOG_INFO_NO_CONNECTION = 105;
	private static final int DIALOG_INFO_NO_UPDATES_AVAILABLE = 106;
	
	/**
	 * The activity's navigation bar.
	 */
	private NavigationBar navBar;
	
	/**
	 * The container used to display the content settings.
	 */
	private ViewGroup contentList;
	
	private TextView contentSectionLabel;
	
	private TextView updateButton;

	private TextView imprintButton;
	
	/**
	 * The bundles as received, kept so onSaveInstanceState can write them back unchanged;
	 * tabContents is rebuilt from them on every onCreate.
	 */
	private ArrayList<Bundle> tabContentBundles;
	
	/**
	 * Parsed contents in list order; initContentList creates one row per entry, tagged with its
	 * id, and both updateContentSetting overloads find rows by that tag.
	 */
	private ArrayList<TabContent> tabContents;
	
	private String imprintURI;
	/**
	 * The tab content to be modified by various user actions.
	 * A <code>null</code> value indicates none.
	 */
	private TabContent contentToModify;
	
		
	/**
	 * Created and bound in onCreate; onDestroy unbinds it and sets it to null, which the removal
	 * task's onPostExecute checks before touching the UI.
	 */
	private InstallerService.InstallerServiceConnection installerServiceConnection;
	
	/**
	 * Callback of the Installer prompt currently shown. While set, the next positive or negative
	 * button press goes to it instead of the activity's own dialog ids, and it is cleared after
	 * that single use.
	 */
	private InstallerMessageCallback installerCallback;

	/**
	 * The {@link ContentService.OnConfigUpdateCompletedCallback} instance to be used by
	 * the activity instance.
	 */
	private final OnConfigUpdateCompletedCallback updateCompletedCallback = new OnConfigUpdateCompletedCallback() {

		@Override
		public void onSuccess(boolean hasUpdates) {
			// Updates found: ask to restart, and the answer comes back through
			// handleAlertDialogPositiveButton with DIALOG_CONFIRM_APPLY_UPDATE, which runs
			// AppConfig.applyUpdate.
			if (hasUpdates) {
				Bundle args = new Bundle();
				args.putString(AlertDialogFragment.ALERT_MESSAGE, "The app needs to be restarted in order to apply the update. Would you like to restart now?");
				args.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, getString(R.string.ok));
				args.putString(AlertDialogFragment.ALERT_NEGATIVE_BUTTON, getString("Cancel"));
				args.putInt(AlertDialogFragment.ALERT_DIALOG_ID, DIALOG_CONFIRM_APPLY_UPDATE);
				AlertDialogFragment newFragment = new AlertDialogFragment();
				newFragment.setArguments(args);			
				newFragment.show(getSupportFragmentManager(), null);
				}
			else {
				// Nothing new: a plain notice whose id has no case in
				// handleAlertDialogPositiveButton's switch.
				AlertDialogFragment dialog = AlertDialogFragment.makeAlert("The content is up to date.", DIALOG_INFO_NO_UPDATES_AVAILABLE, StoreSettingsActivity.this);				
				dialog.show(getSupportFragmentManager(), null);
			}
		}

		@Override
		public void onFail() {
			// A failed check gets the same kind of plain notice, with its own id.
			AlertDialogFragment dialog = AlertDialogFragment.makeAlert("There was a problem while checking for updates. Please try again later", DIALOG_INFO_UPDATE_FAILED, StoreSettingsActivity.this);				
			dialog.show(getSupportFragmentManager(), null);			
		}
		
	};	

	/**
	 * The monitor to be registered with an {@link Installer} while it is
	 * in progress.
	 */
	private final InstallerMonitorAdapter installerMonitor = new InstallerMonitorAdapter() {


		@Override
		public void onInstallerStateChanged(final Installer installer, final InstallerState state) {
			// May be called from the installer's thread; the two-argument updateContentSetting
			// posts the row change to the UI thread itself.
			StoreSettingsActivity.this.updateContentSetting(installer.getTabContent(), state);
		}

		@Override
		public boolean handleEvent(final Installer installer, final InstallerEvent ev) {
			// The callback is stored before the dialog is shown, so the user's answer, delivered
			// to the alert button handlers, can be routed back to this installer.
			installerCallback = ev.callback;
			installer.displayUserDialog(null, StoreSettingsActivity.this, ev);
			return true;
		}
	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initializing immediately
		installerServiceConnection = new InstallerServiceConnection(new ServiceConsumer<InstallerService>() {

			@Override
			public void onServiceConnected(InstallerService service) {
				StoreSettingsActivity.this.onInstallerServiceConnected();
			}

			@Override
			public void onServiceDisconnected() {
				
			}
		});
		// Bound before the views exist, but configureUI only runs from onInstallerServiceConnected
		// or onResume; BIND_AUTO_CREATE creates the service if it is not running.
		bindService(new Intent(this, InstallerService.class), installerServiceConnection, Context.BIND_AUTO_CREATE);
		
		// On a first start the data comes from the launching Intent; after recreation it comes
		// from the saved state, along with any contentToModify still awaiting confirmation.
		if (isInitialLifeCycle()) {
			tabContentBundles = getIntent().getParcelableArrayListExtra(TAB_CONTENTS);
			
			imprintURI = getIntent().getStringExtra(IMPRINT_URI);
		} else {
			tabContentBundles = savedInstanceState.getParcelableArrayList(TAB_CONTENTS);
			
			imprintURI = savedInstanceState.getString(IMPRINT_URI);
			
			Bundle tabContentState = savedInstanceState.getBundle(CONTENT_TO_MODIFY);
			if (tabContentState != null) {
				contentToModify = TabContent.fromBundle(tabContentState);
			}
		}
		
		tabContents = new ArrayList<TabContent>(tabContentBundles.size());
		for (Bundle tabContentBundle : tabContentBundles) {
			tabContents.add(TabContent.fromBundle(tabContentBundle));
		}
		
		setContentView(R.layout.navigation_with_content);
		
		navBar = (NavigationBar) findViewById(R.id.navigation_bar);
		// Only the left button is shown, and it simply finishes the screen.
		navBar.setVisibleButtons(NavigationBar.LEFT_BUTTON);
		navBar.getLeftButton().setContentDescription(getString(R.string.describe_button_back_to_the_main_menu));
		navBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ViewGroup contentContainer = (ViewGroup) findViewById(R.id.content_container);
		
		// Inflated with attachToRoot false and then added explicitly, so layout params are
		// generated for contentContainer while the inflated layout itself is returned for the
		// lookups below.
		ViewGroup displayLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.store_settings_content, contentContainer, false);
		contentContainer.addView(displayLayout);
		
		updateButton = (TextView) displayLayout.findViewById(R.id.update_button);
		
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkForUpdates();
			}
		});
		
		CheckBox automaticUpdateCheck = (CheckBox) displayLayout.findViewById(R.id.auto_update_checkbox);
		
		// The box starts from the stored preference; the listener is attached afterwards, so this
		// initial setChecked does not trigger toggleAutoCheckForUpdates.
		automaticUpdateCheck.setChecked(AppState.getAutoCheckForUpdates(this));
		
		automaticUpdateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleAutoCheckForUpdates(isChecked);
			}
		});
		contentList = (ViewGroup) displayLayout.findViewById(R.id.content_list);
		imprintButton = (TextView) displayLayout.findViewById(R.id.imprint_button);
		imprintButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayImprint();
			}
			
		});
		
		contentSectionLabel = (TextView) findViewById(R.id.content_section_label);
		// Rows are created now but show no state until configureUI runs after the service
		// connects.
		initContentList();
	}

	/* (non-Javadoc)
	 * @see de.ixlavan.sophia.VolumeControlledActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(TAB_CONTENTS, tabContentBundles);
		outState.putString(IMPRINT_URI, imprintURI);
		
		// Only a pending target is saved; no key means no confirmation is outstanding.
		if (contentToModify != null) {
			outState.putBundle(CONTENT_TO_MODIFY, contentToModify.createBundle());
		}
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (installerServiceConnection != null) {
			// The field is nulled after unbinding, which lets a still-running removal task see
			// that the activity is gone.
			unbindService(installerServiceConnection);
			installerServiceConnection = null;
		}	
		installerCallback = null;
		
	}

	public void onInstallerServiceConnected() {
			configureUI();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes rows only when already bound; if not, onInstallerServiceConnected calls
		// configureUI later, so it always has a service to query.
		if (installerServiceConnection.isConnected()) {
			configureUI();
		}

	}

	private void initContentList() {
		// Cleared first, so rebuilding never leaves duplicate rows.
		contentList.removeAllViews();
		for (TabContent tabContent : tabContents) {
			ContentSetting setting = new ContentSetting(this, tabContent);
			// The tag is the content id, the key both updateContentSetting overloads use with
			// findViewWithTag.
			setting.setTag(tabContent.id);
			setting.setContentSettingControler(this);
			contentList.addView(setting);
		}
	}

	private void configureUI() {
		navBar.setTitle(getString("settings.nav.title"));
		
		imprintButton.setText(getString("imprint"));

		contentSectionLabel.setText(getString("content"));
		updateButton.setText(getString("content_update"));
		
		// Go through content items and update their information
		for (TabContent tabContent : tabContents) {
			// Refreshes each row from the service; for contents with a running installer this also
			// attaches installerMonitor.
			updateContentSetting(tabContent);
		}
		
	}

	/**
	 * Starts a new {@link StoreImprintActivity} instance in order
	 * to display the legal texts.
	 * 
	 */
	private void displayImprint() {
		startActivity(new Intent(this, StoreImprintActivity.class).putExtra(StoreImprintActivity.HTML_URI, imprintURI));
	}

	/**
	 * Maps an Installer state to a row state and texts. It may run on a progress-reporting thread,
	 * so the work is posted with runOnUiThread. Only four states are handled and any other leaves
	 * the row as it is; CANCELLED switches the row to unavailable without setting button text.
	 */
	private void updateContentSetting(final TabContent content,	final InstallerState installerState) {
		/*
		 * This code may run in a separate thread handling the download progress reports. 
		 */
		runOnUiThread(new Runnable() {
			/*
			 * The code below runs on the UI thread.
			 */
			@Override
			public void run() {
				ContentSetting setting = (ContentSetting) contentList.findViewWithTag(content.id);
				switch (installerState) {
				case DOWNLOADING:
					setting.updateContentState(ContentSettingState.DOWNLOADING, getString(R.string.downloading_content));
					setting.setCancelButtonInformation(getString(R.string.global_cancel));
					break;
				case DEPLOYING: 
					setting.updateContentState(ContentSettingState.INSTALLING, getString(R.string.install_in_progress));
					setting.setCancelButtonInformation(getString(R.string.cancel_install_and_cleanup));
					break;
				case CANCELLED:
					setting.updateContentState(ContentSettingState.UNAVAILABLE, getString(R.string.not_installed));
					break;
				case COMPLETE:
					setting.updateContentState(ContentSettingState.INSTALLED, getString(R.string.doc_installed));
					setting.setCancelButtonInformation(getString(R.string.delete_the_doc));
					break;
				}
				
			}
		});
		
	}
	

	/**
	 * Updates the {@link ContentSetting} instance used for the given <code>content</code>
	 * in order to reflect its current state. 
	 * 
	 * @param content A SOPHiA {@link TabContent}.
	 */
	private void updateContentSetting(final TabContent content) {
		ContentIdentifier contentId = content.getContentIdentifier();

		// Uses the bound service directly, so callers run this only after the connection has
		// delivered it.
		InstallerService installerService = this.installerServiceConnection.getService();
		ContentService contentService = installerService.getContentService();

		ContentSetting setting = (ContentSetting) contentList.findViewWithTag(content.id);
		
		// AVAILABLE and DEPLOYING both show the installing state; only UNAVAILABLE looks for a
		// running Installer or a pending update.
		switch(contentService.getContentState(contentId)) {
		case AVAILABLE:
		case DEPLOYING:
			setting.updateContentState(ContentSettingState.INSTALLING, getString(R.string.install_in_progress));
			setting.setCancelButtonInformation(getString(R.string.cancel_install_and_cleanup));
			break;
		case INSTALLED:
			setting.updateContentState(ContentSettingState.INSTALLED, getString(R.string.doc_installed));
			setting.setCancelButtonInformation(getString(R.string.delete_the_doc));
			break;
		case UNAVAILABLE:			
			// A running installer for this content drives the row: its current state is shown, its
			// requires-interaction flag is set, and installerMonitor is added for further changes
			// and prompts.
			Installer installer = installerService.getInstaller(contentId);
			if (installer != null) {
				updateContentSetting(content, installer.getCurrentState());
				if (!installer.requiresInteraction()) {
					installer.setRequiresInteraction(true);
				}
				installer.addInstallerMonitor(installerMonitor);
			} else {

				// No installer: the row shows either not installed or, when needsUpdate is true,
				// outdated with both delete and update buttons and the content's size formatted by
				// ResourceUtil.
				if (!contentService.needsUpdate(contentId)) {
					setting.updateContentState(ContentSettingState.UNAVAILABLE, getString(R.string.not_installed));
				} else {
					setting.updateContentState(ContentSettingState.OUTDATED, String.format("An update is available (%1$s)", ResourceUtil.getHumanReadableSize(content.size)));
					setting.setCancelButtonInformation(getString(R.string.delete_the_doc));
					setting.setUpdateButtonInformation(getString(R.string.update));
				}
			}
			break;
		}
	}

	@Override
	public void cancelContent(TabContent content) {
		ContentIdentifier contentId = content.getContentIdentifier();
		InstallerService outerInstaller = this.installerServiceConnection.getService();
		
		Installer installer = outerInstaller.getInstaller(contentId);
		// The message depends on whether an installer exists: cancelling a download or install
		// versus deleting installed content; the chosen string fills the continue_ template.
		String cancelMessageKey = "delete_the_doc";
		if (installer != null) {
			cancelMessageKey = "cancel_install_and_cleanup";
		}

		// Kept, and saved across recreation, until the user confirms; removeContent reads it and
		// clears it.
		contentToModify = content;
		
		Bundle args = new Bundle();
		args.putString(AlertDialogFragment.ALERT_TITLE, getString("warning"));
		args.putString(AlertDialogFragment.ALERT_MESSAGE, String.format(getString("continue_"), getString(cancelMessageKey)));
		args.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, getString("global.ok"));
		args.putString(AlertDialogFragment.ALERT_NEGATIVE_BUTTON, getString("global.cancel"));
		// This id makes the positive answer call removeContent.
		args.putInt(AlertDialogFragment.ALERT_DIALOG_ID, DIALOG_CONFIRM_CANCEL_CONTENT);
		AlertDialogFragment newFragment = new AlertDialogFragment();
		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Either {@link Installer#cancel() cancels} the {@link Installer} instance that has been 
	 * registered for the {@link #contentToModify} content or
	 * removes the content represented by {@link #contentToModify}.
	 * 
	 * @see #contentToModify
	 */
	private void removeContent() {
		/* 
		 * The contentToModify field is reset right away, so the AsyncTask
		 * works on the local copy.
		 */
		final TabContent content = contentToModify;
		contentToModify = null;
		ContentIdentifier contentId = content.getContentIdentifier();
		InstallerService outerInstaller = this.installerServiceConnection.getService();
		
		Installer installer = outerInstaller.getInstaller(contentId);
		// The same check as in cancelContent, repeated at confirm time: a running installer is
		// cancelled; otherwise the installed content is removed off the UI thread.
		if (installer != null) {
			installer.cancel();
		} else {
			final ContentService contentService = this.installerServiceConnection.getService().getContentService();
			
			final DeleteDialog deleteDialog = new DeleteDialog();
			// Not cancelable, so the user cannot dismiss it while deletion runs; onPostExecute
			// dismisses it.
			deleteDialog.setCancelable(false);
			deleteDialog.show(getSupportFragmentManager(), null);
			
			AsyncTask<Void, Void, Void> removalTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					contentService.removeContent(content.getContentIdentifier());
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// The dialog and the view are refreshed only while the activity is still alive
					// and bound, because they need its fragment manager, the service and the
					// content list. Allowing state loss lets the dismiss succeed even if the
					// activity state was already saved when the task finished.
					if (!isFinishing() && installerServiceConnection != null) {
						deleteDialog.dismissAllowingStateLoss();
						// Re-reads the state from ContentService so the row reflects the removal.
						updateContentSetting(content);
					}
				}
			};
			removalTask.execute();
		}
		
	}

	@Override
	public void updateContent(final TabContent content) {
		// Kept until confirmation; updateContent() later passes it to InstallerService.upgrade and
		// clears it.
		contentToModify = content;
		Bundle args = new Bundle();
		args.putString(AlertDialogFragment.ALERT_MESSAGE, String.format("Would you like to update '%1$s'?", content.name));
		args.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, getString(R.string.ok));
		args.putString(AlertDialogFragment.ALERT_NEGATIVE_BUTTON, "Cancel");
		args.putInt(AlertDialogFragment.ALERT_DIALOG_ID, DIALOG_CONFIRM_UPDATE_CONTENT);
		AlertDialogFragment newFragment = new AlertDialogFragment();
		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void handleAlertDialogPositiveButton(final int requestCode) {
		// A pending installer prompt takes precedence over requestCode: its callback is confirmed
		// and cleared, and the activity's own dialog ids are not looked at for that press.
		if (installerCallback != null)  {
			installerCallback.onConfirm();
			installerCallback = null;
		} else {
			switch (requestCode) {
			case DIALOG_CONFIRM_CANCEL_CONTENT:
				removeContent();
				break;
			case DIALOG_CONFIRM_UPDATE_CONTENT:
				updateContent();
				break;
			case DIALOG_CONFIRM_APPLY_UPDATE:
				try {
					// Apply update, restart
					if (AppConfig.applyUpdate(this)) {
						startActivity(new Intent(this, SOPHiAndroidActivity.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.ixlavan.sophia.fragment.AlertDialogFragmentListener#handleAlertDialogNegativeButton(int)
	 */
	@Override
	public void handleAlertDialogNegativeButton(int requestCode) {
		// Declining matters only for installer prompts; for the activity's own confirmations
		// contentToModify stays set until the next row action overwrites it.
		if (installerCallback != null) {
			installerCallback.onCancel();
			installerCallback = null;
		}
		
	}
	
	/**
	 * Sets the flag that controls if auto-update checks are to be performed
	 * and notifies the {@link ContentService} about the changed setting. The
	 * update callback is passed only while a connection is available.
	 * 
	 * @param autoCheckForUpdates the new flag value
	 */
	private void toggleAutoCheckForUpdates(final boolean autoCheckForUpdates) {
		// The preference is stored first, regardless of binding; ContentService is told only while
		// bound, and it receives the result callback only when online, otherwise null.
		AppState.setAutoCheckForUpdates(this, autoCheckForUpdates);
		if (installerServiceConnection.isConnected()) {
			ContentService contentService = installerServiceConnection.getService().getContentService();
			
			if (ConnectivityBroadcastReceiver.hasConnection(this)) {
				contentService.onConfigUpdateSettingChanged(updateCompletedCallback);
			} else {
				contentService.onConfigUpdateSettingChanged(null);
			}
		}
	}

	private void checkForUpdates() {
		// Offline shows the connection alert; online but not yet bound does nothing, so a tap
		// before the service connects has no effect.
		if (ConnectivityBroadcastReceiver.hasConnection(this)) {
			if (installerServiceConnection.isConnected()) {
				installerServiceConnection.getService().getContentService().checkForConfigUpdates(updateCompletedCallback);
			}
		} else {
			displayConnectionDialog();
		}
	}

	/**
	 * Displays an alert dialog asking the user to connect to the internet.
	 */
	private void displayConnectionDialog() {
		AlertDialogFragment dialog = AlertDialogFragment.makeAlert("You are not connected to the internet. Please connect to the internet and try again.", DIALOG_INFO_NO_CONNECTION, this);			
		dialog.show(getSupportFragmentManager(), TAG_CONNECTION_DIALOG);	
	}
	
	/**
	 * Initiates an update operation for the {@link #contentToModify} content.
	 */
	private void updateContent() {
		// installerMonitor is passed so the row follows the upgrade's progress; contentToModify
		// must have been set by updateContent(TabContent).
		this.installerServiceConnection.getService().upgrade(this, contentToModify, installerMonitor);
		contentToModify = null;
	}
	
	/**
	 * Extension of {@link DialogFragment} that creates a {@link ProgressDialog}
	 * that displays a message about the deletion progress.
	 *
	 */
	public static class DeleteDialog extends DialogFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A recreated screen no longer has the removal task that dismisses this dialog.
			setShowsDialog(savedInstanceState == null);
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A non-cancelable indeterminate spinner showing the deleting message; removeContent
			// also makes the fragment itself non-cancelable.
			final ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setProgress(0);
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.setMessage(getActivity().getString(R.string.deleting_doc_ellipse));
			return progress;
		}
	}

}
