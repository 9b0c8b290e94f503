/*
 * Shows one document's metadata and offers two actions on it: making it the default document, or
 * opening it. The view is filled from the content service's DocumentInfo by setupView. That
 * happens at once in onCreateView if the service is already bound, or later in onServiceConnected
 * while a view exists. setupView also stores the info that both button handlers later read.
 * Missing or obsolete info shows a toast and disables the buttons, and onDestroyView drops the
 * view and info so a late connection leaves no stale layout behind.
 */
package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlavan.sophia.DocumentManagementActivity;
import de.ixlavan.sophia.R;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.RoutingUtils;

public class DocumentInfoFragment extends BaseDocumentFragment
{
	private View infoView;
	/**
	 * Set by setupView and read by setAsDefaultDocument and openDocument; it stays null until the
	 * service has delivered the info.
	 */
	private DocumentInfo info = null;

	//------------------------------------------------------------------------

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the layout is returned as-is and attached by the fragment
		// machinery.
		this.infoView = inflater.inflate(R.layout.document_info, null);

		// When the service is not bound yet, onServiceConnected fills the view once the connection
		// arrives.
		if (this.isContentServiceAvailable())
			this.setupView (this.getContentService());

		return this.infoView;
	}

	//------------------------------------------------------------------------

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// With infoView null, a later onServiceConnected skips setupView instead of filling a
		// layout that is gone.
		this.infoView = null;
		this.info = null;
	}

	//------------------------------------------------------------------------

	@Override
	public void onServiceConnected (ContentService service)
	{
		super.onServiceConnected (service);

		// The service can connect before onCreateView or after onDestroyView, so only a live view
		// is filled.
		if (this.infoView != null)
			this.setupView(service);
	}

	//------------------------------------------------------------------------

	private void setupView (ContentService service)
	{
		DocumentIdentifier identifier = this.getDocumentIdentifier();
		this.info = service.getDocumentInfo (identifier);
		// An unknown or obsolete document gets no labels or values. Disabling the buttons keeps
		// either action from running with this info.
		if ((this.info == null) || this.info.isObsolete())
		{
			String msg = String.format ("Document %s (%d) seems to be invalid.", identifier.id, identifier.version);
			Toast.makeText (this.getActivity(), msg, Toast.LENGTH_LONG).show();
			this.disableButtons();
			return;
		}

		// Label texts come from this.getString with a text key rather than from Android resource
		// ids.
		TextView labelView = (TextView) this.infoView.findViewById (R.id.info_label_file_name);
		labelView.setText (this.getString ("Dateiname"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_doc_name);
		labelView.setText (this.getString ("Name"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_info);
		labelView.setText (this.getString ("Info"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_doc_version);
		labelView.setText (this.getString ("Dokument-Version"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_lang_count);
		labelView.setText (this.getString ("Sprachen"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_tour_count);
		labelView.setText (this.getString ("Touren"));
		labelView = (TextView) this.infoView.findViewById (R.id.info_label_actions);
		labelView.setText (this.getString ("Operationen"));

		TextView view = (TextView) this.infoView.findViewById (R.id.info_file_name);
		view.setText (info.getFileName());
		view = (TextView) this.infoView.findViewById (R.id.info_doc_name);
		view.setText (info.getDocumentName());
		view = (TextView) this.infoView.findViewById (R.id.info_doc_version);
		// String.valueOf turns the numbers into text; a bare int passed to TextView.setText would
		// be looked up as a string resource instead.
		view.setText (String.valueOf (info.getDocumentVersion()));
		view = (TextView) this.infoView.findViewById (R.id.info_lang_count);
		view.setText (String.valueOf (info.getLanguageCount()));
		view = (TextView) this.infoView.findViewById (R.id.info_tour_count);
		view.setText (String.valueOf (info.getTourCount()));

		Button button = (Button) this.infoView.findViewById (R.id.button_set_default);
		button.setText (this.getString ("Als Standard setzen"));
		button.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				DocumentInfoFragment.this.setAsDefaultDocument();
			}
		});

		button = (Button) this.infoView.findViewById (R.id.button_open);
		button.setText (this.getString ("\u00d6ffnen"));
		button.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				DocumentInfoFragment.this.openDocument();
			}
		});
	}

	//------------------------------------------------------------------------

	private void disableButtons()
	{
		// getView() is still null while onCreateView is running
		View view = this.infoView;

		Button button = (Button) view.findViewById (R.id.button_set_default);
		button.setEnabled (false);
		button = (Button) view.findViewById (R.id.button_open);
		button.setEnabled (false);
	}

	//------------------------------------------------------------------------

	private void setAsDefaultDocument()
	{
		Activity activity = this.getActivity();
		// After the default is stored, a fresh DocumentManagementActivity is started and the
		// current activity finished, so the management screen is rebuilt around the new default.
		AppState.setDefaultDocument (this.info, activity);
		this.startActivity (new Intent (activity, DocumentManagementActivity.class));
		activity.finish();
	}

	//------------------------------------------------------------------------

	private void openDocument()
	{
		// The currently active document is closed first, even if it is the one shown here.
		// RoutingUtils.selectDocument then opens this document through the same service.
		DocumentIdentifier activeDocIdentifier = AppState.getActiveDocumentIdentifier (this.getActivity());
		ContentService service = this.getContentService();
		Document activeDocument = service.getDocument (activeDocIdentifier);
		activeDocument.close();

		RoutingUtils.selectDocument (this.info, this.getActivity(), service);
	}
}
