/*
 * Shows one exhibit, chosen by an int id taken from the launching intent or from saved state. When
 * the content service connects on the initial life cycle, the exhibit is looked up in the
 * document. An exhibit with no presentations finishes the activity. One set to auto-start and hide
 * its first presentation launches that presentation for a result. Otherwise an ExhibitFragment is
 * added. A RESULT_OK from that presentation sets a flag that onResume consumes to add the
 * fragment, while RESULT_CANCELED finishes the activity.
 */
package de.ixlavan.sophia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.fragment.ExhibitFragment;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;

import java.util.Collections;
import java.util.List;

public class ExhibitViewActivity extends SOPHiABaseActivity {

	/**
	 * Used both as the intent extra key and as the saved-state key for the exhibit id.
	 */
	public static final String EXTRA_EXHIBIT_ID = "SOPHiAndroid.exhibitId";

	/**
	 * Matched in onActivityResult to tell the intro presentation's result from any other.
	 */
	private static final int REQUEST_EXHIBIT_INTRO = 1;

	private int exhibitId;
	/**
	 * Set on RESULT_OK from the intro presentation; onResume clears it and attaches the fragment.
	 */
	private boolean shouldAttachFragment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);

		if (savedInstanceState == null) {
			// -1 is the default when the extra is missing, and it leads to finish().
			exhibitId = getIntent().getIntExtra(EXTRA_EXHIBIT_ID, -1);
			if (exhibitId == -1) {
				finish();
			}
		} else {
			exhibitId = savedInstanceState.getInt(EXTRA_EXHIBIT_ID);
		}

		displayBattery();
	}

	@Override
	public void onServiceConnected(ContentService service) {
		super.onServiceConnected(service);
		// Lookup and routing run only when isInitialLifeCycle() reports true, so a recreated
		// activity does not launch the presentation or add the fragment a second time.
		if (isInitialLifeCycle()) {
			DocumentIdentifier documentIdentifier = getDocumentIdentifier();
			Document document = service.getDocument(documentIdentifier);
			SACOExhibit exhibit = document.findFirst(SACOExhibit.class, ModelProxy.ATTR_ID, exhibitId);
			List<SACOStandardPresentation> presentations = exhibit.getPresentations();
			if (presentations.size() == 0) {

				//
				// Exhibit without presentations
				//
				finish();
			} else {
				// Both the exhibit's auto-start flag and ModelUtil.getHideFirstPresentation must
				// be true; either alone shows the fragment.
				boolean hidePresentationsInExhibit = exhibit.getAutoStartFirstPresentation() && ModelUtil.getHideFirstPresentation(exhibit);
				if (hidePresentationsInExhibit) {

					//
					// Start the first presentation directly
					//

					Collections.sort(presentations, ModelUtil.DEFAULT_ENTITY_COMPARATOR);

					// The list was sorted in place with DEFAULT_ENTITY_COMPARATOR, so index 0 is
					// the first presentation in that order.
					SACOStandardPresentation firstPresentation = presentations.get(0);
					// The intent carries the document identifier bundle, the exhibit's language
					// code and the first presentation's info bundle.
					Intent presentationIntent = new Intent(this, StandardPresentationActivity.class).putExtra(
							SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, documentIdentifier.getBundle())
							.putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, exhibit.getLanguage().getLangCode())
							.putExtra(BasePresentationActivity.PRESENTATION_INFO, new PresentationInfo(firstPresentation).getBundle());

					startActivityForResult(presentationIntent, REQUEST_EXHIBIT_INTRO);

					// With exactly one presentation (1 - 1 == 0), nothing is left to list, so the
					// activity finishes right after starting it. With three, it stays and waits
					// for the result.
					if (presentations.size() - 1 == 0) {
						finish();
					}
				} else {
					attachExhibitFragment();
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_EXHIBIT_INTRO) {
			// Result codes other than OK and CANCELED neither attach the fragment nor finish.
			switch (resultCode) {
				case Activity.RESULT_OK:

					//
					// OK (finished)
					//
					shouldAttachFragment  = true;
					break;

				case Activity.RESULT_CANCELED:

					//
					// Cancelled (exit)
					//
					finish();
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (shouldAttachFragment) {
			// The flag is cleared before attaching, so a later resume does not add a second
			// fragment.
			shouldAttachFragment = false;
			attachExhibitFragment();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_EXHIBIT_ID, exhibitId);
	}

	private void attachExhibitFragment() {
		Bundle exhibitFragmentArguments = new Bundle();
		exhibitFragmentArguments.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle());
		exhibitFragmentArguments.putInt(ExhibitFragment.EXHIBIT_ID, exhibitId);
		Fragment exhibitFragment = new ExhibitFragment();
		exhibitFragment.setArguments(exhibitFragmentArguments);
		// add() puts the fragment into content_container without removing anything already there.
		getSupportFragmentManager().beginTransaction().add(R.id.content_container, exhibitFragment).commit();
	}
}
