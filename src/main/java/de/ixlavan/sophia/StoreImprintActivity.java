/*
 * Shows the store imprint as an HTML fragment in the navigation layout. The URI comes from the
 * intent extra keyed by HTML_URI and is handed on under the fragment's own argument key.
 */
package de.ixlavan.sophia;

import android.os.Bundle;

import de.ixlavan.sophia.fragment.HTMLFragment;

/**
 * Shows the imprint file of the store inside the standard navigation layout.
 */
public class StoreImprintActivity extends VolumeControlledActivity {
	public static final String HTML_URI = "StoreImprintActivity.htmlURI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);
		setTitle(getString("imprint.nav.title"));
		// On re-creation the fragment manager restores the earlier fragment, so the fragment is
		// added only on first creation to avoid a second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(HTMLFragment.HTML_URI, getIntent().getStringExtra(HTML_URI));
			HTMLFragment fragment = new HTMLFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_container, fragment)
					.commit();
		}
	}
}
