/*
 * Binds to ContentService on creation and, once it connects, decides where the user goes from the
 * list of linked external documents. With no documents it starts SOPHiAndroidActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes. With exactly one document that RoutingUtils.selectDocument
 * accepts, it just finishes. Otherwise it shows every document in a ListView whose taps route to
 * the chosen one. The back key sends the whole task to the background instead of finishing.
 */
package de.ixlavan.sophia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.fragment.AlertDialogFragment;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.adapter.DocumentInfoAdapter;

import java.util.List;

public class DocumentSelection extends VolumeControlledActivity implements ServiceConsumer<ContentService> {
	/**
	 * Created in onCreate and set to null after unbinding in onDestroy; the click listener reads
	 * the bound service through it.
	 */
	private LocalServiceConnection<ContentService> serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//
		// Bind to ContentService
		//
		serviceConnection = new LocalServiceConnection<ContentService>(this);
		bindService(new Intent(this, ContentService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void onServiceConnected(ContentService service) {
		// The update runs before the list is read, so the count and the routing below work on the
		// refreshed list.
		service.updateAvailableDocuments();
		final List<DocumentInfo> documentInfos = service.getExternalDocumentInfos();
		int documentCount = documentInfos.size();
		if (documentCount == 0) {
			//
			// No linked documents: return to the start activity
			//
			Intent intent = new Intent(this, SOPHiAndroidActivity.class);
			// With CLEAR_TOP, an instance of the start activity already in the task is brought
			// forward and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// finish() follows startActivity, so this activity does not stay behind the start
			// screen.
			finish();
			return;
		} else if (documentCount > 1 || !RoutingUtils.selectDocument(documentInfos.get(0), this, service)) {
			//
			// Show list of linked documents; a single document that cannot be opened is
			// listed too, so that tapping it explains why
			//
			ListView list = new ListView(this);
			// Reached with two or more documents, or with one that selectDocument refused; the ||
			// short-circuits, so selectDocument is tried only when there is exactly one.
			final DocumentInfoAdapter listAdapter = new DocumentInfoAdapter(this, documentInfos);
			list.setAdapter(listAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final DocumentInfo selectedDocument = listAdapter.getItem(position);
					// An obsolete document only shows an alert and is never routed, so the list
					// stays on screen.
					if (selectedDocument.isObsolete()) {
						Bundle arguments = new Bundle();
						arguments.putString(AlertDialogFragment.ALERT_MESSAGE, getString("document.selection.obsolete.dialog.message"));
						arguments.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON, getString("document.selection.obsolete.dialog.button"));
						AlertDialogFragment alertFragment = new AlertDialogFragment();
						alertFragment.setArguments(arguments);
						alertFragment.show(getSupportFragmentManager(), "alert");
						return;
					}

					DocumentInfo info = listAdapter.getItem(position);
					// finish() runs only when routing succeeds; if selectDocument returns false,
					// the list stays up.
					if(RoutingUtils.selectDocument(info, DocumentSelection.this, serviceConnection.getService())) {
						finish();
					}
				}
			});
			setContentView(list);
			return;
		} else {
			//
			// The only linked document has been opened directly
			//
			finish();
			return;
		}
	}

	/**
	 * Nothing is held from the service, so there is nothing to clear.
	 */
	public void onServiceDisconnected() {}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the result of moveTaskToBack(true), which works even if this is not the
		// task root; any other key goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK ? moveTaskToBack(true) : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unbinding keeps unbindService from running twice on the same
		// connection.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
}
