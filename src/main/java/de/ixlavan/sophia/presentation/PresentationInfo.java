/*
 * Carries a presentation's id, optional state and skip-to-contents flag through an Android Bundle.
 * getBundle writes the fields under fixed keys and fromBundle rebuilds them, so the two must agree
 * on keys and value types.
 */
package de.ixlavan.sophia.presentation;

import android.os.Bundle;

import de.ixlavan.sophia.model.SACOPresentation;

public class PresentationInfo {

	private static final String EXTRA_PRESENTATION_ID = "SOPHiAndroid.presentationId";
	private static final String EXTRA_PRESENTATION_STATE = "SOPHiAndroid.presentationState";
	private static final String EXTRA_SKIP_TO_CONTENT = "SOPHiAndroid.skipToContent";

	public int id = -1;
	public PresentationState state = null;
	public boolean skipToContents = false;

	private PresentationInfo() {
	}

	public PresentationInfo(SACOPresentation presentation) {
		id = presentation.getId();
	}

	/**
	 * The state is stored by its enum name and left out when null, so fromBundle reads it back as
	 * null.
	 */
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		if (state != null) {
			bundle.putString(EXTRA_PRESENTATION_STATE, state.name());
		}
		bundle.putInt(EXTRA_PRESENTATION_ID, id);
		bundle.putBoolean(EXTRA_SKIP_TO_CONTENT, skipToContents);
		return bundle;
	}

	/**
	 * A null bundle or missing keys give the defaults: id -1, no state and no skipping. An unknown
	 * state name makes valueOf throw IllegalArgumentException.
	 */
	public static PresentationInfo fromBundle(Bundle bundle) {
		PresentationInfo info = new PresentationInfo();
		if (bundle != null) {
			info.id = bundle.getInt(EXTRA_PRESENTATION_ID, -1);
			String state = bundle.getString(EXTRA_PRESENTATION_STATE);
			if (state != null) {
				info.state = PresentationState.valueOf(state);
			} else {
				info.state = null;
			}
			info.skipToContents = bundle.getBoolean(EXTRA_SKIP_TO_CONTENT, false);
		}
		return info;
	}

	
}
