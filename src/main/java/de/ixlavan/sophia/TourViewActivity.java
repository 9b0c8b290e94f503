package de.ixlavan.sophia;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.fragment.TourFragment;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.util.RoutingUtils;

/**
 * Activity class displaying a tour.
 *
 */
public class TourViewActivity extends SOPHiABaseActivity implements
		TourFragment.TourListener {

	/**
	 * Key for <code>int</code> Intent extras containing the value for the
	 * (local) {@link SACOContainer} identifier of the {@link SACOContainer} for
	 * which to display a {@link TourFragment}. 
	 */
	public static final String EXTRA_KEY_TOUR_ID = "SOPHiAndroid.tourId";
	
	/**
	 * The identifier of the tour to display.
	 */
	private int tourId;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);
		displayBattery();
		if (savedInstanceState == null) {

			// -1 is the default when the extra is missing. Any negative id closes the activity
			// before a fragment is created.
			this.tourId = getIntent().getIntExtra(EXTRA_KEY_TOUR_ID, -1);
			if (tourId < 0) {
				finish();
			} else {
		
				DocumentIdentifier documentId = getDocumentIdentifier();
			
				Bundle args =  new Bundle();
				args.putBundle(TourFragment.DOCUMENT_IDENTIFIER, documentId.getBundle());
				// Passed under a literal key, which must match the key TourFragment reads.
				args.putInt(TourFragment.TOUR_ID, tourId);
			
				Fragment tourFragment = new TourFragment();
				tourFragment.setArguments(args);
			
				getSupportFragmentManager().beginTransaction().add(R.id.content_container, tourFragment).commit();
			}
		} else {
			// The fragment restores itself. Only tourId needs reading back, saved under the extra
			// key in onSaveInstanceState.
			tourId = savedInstanceState.getInt(EXTRA_KEY_TOUR_ID);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_KEY_TOUR_ID, tourId);
	}

	/**
	 * onTourStarted
	 *
	 * @see de.ixlavan.sophia.fragment.TourFragment.TourListener#onTourStarted(de.ixlavan.sophia.document.DocumentIdentifier, de.ixlavan.sophia.model.SACOContainer)
	 */
	@Override
	public void onTourStarted(DocumentIdentifier documentId, SACOContainer tourContainer) {
		// The tour is opened as a container view for the document passed in by the fragment.
		RoutingUtils.displayContainer(this, documentId, tourContainer);
		
	}

	

}
