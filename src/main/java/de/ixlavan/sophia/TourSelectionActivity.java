/*
 * Lets the user pick a tour from the current document. On first creation a TourSelectionFragment
 * is added to the content container; once the content service connects, the document's top-level
 * containers are counted. No tours closes the screen, exactly one is opened directly and the
 * screen closed, and more leave the list for the user, whose choice arrives through
 * onTourSelected.
 */
package de.ixlavan.sophia;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.fragment.TourSelectionFragment;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.RoutingUtils;

import java.util.List;

/**
 * Activity class for selecting a SOPHiA tour.
 *
 */
public class TourSelectionActivity extends SOPHiABaseActivity implements
		TourSelectionFragment.TourSelectionListener {

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);
		displayBattery();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
			DocumentIdentifier documentId = getDocumentIdentifier();
			
			Bundle args = new Bundle();
			args.putBundle(TourSelectionFragment.DOCUMENT_IDENTIFIER, documentId.getBundle());
			
			Fragment tourSelector = new TourSelectionFragment();
			tourSelector.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content_container, tourSelector).commit();
		}
		
	}

	/**
	 * onServiceConnected
	 *
	 * @see de.ixlavan.sophia.SOPHiABaseActivity#onServiceConnected(de.ixlavan.sophia.service.ContentService)
	 */
	@Override
	public void onServiceConnected(ContentService contentService) {
		super.onServiceConnected(contentService);
		// The automatic skip runs only on the first lifecycle, so a recreated screen is not closed
		// or rerouted again.
		if (isInitialLifeCycle()) {
			DocumentIdentifier documentId = getDocumentIdentifier();
			Document document = contentService.getDocument(documentId);		
			// Top-level tours are the containers whose parent-container relation is null.
			List<SACOContainer> tours = document.find(SACOContainer.class, new Filter(SACOEntity.REL_PARENT_CONTAINER, null));
			if (tours.isEmpty()) {
				finish();
			} else if (tours.size() == 1) {
				onTourSelected(getDocumentIdentifier(), tours.get(0));
				finish();
			}
		}
	}
	
	

	/**
	 * onTourSelected
	 *
	 * @see de.ixlavan.sophia.fragment.TourSelectionFragment.TourSelectionListener#onTourSelected(de.ixlavan.sophia.document.DocumentIdentifier, de.ixlavan.sophia.model.SACOContainer)
	 */
	@Override
	public void onTourSelected(DocumentIdentifier documentId, SACOContainer tour) {
		// Routing uses the activity's own document identifier rather than the documentId argument.
		RoutingUtils.displayTour(this, getDocumentIdentifier(), tour);
	}

}
