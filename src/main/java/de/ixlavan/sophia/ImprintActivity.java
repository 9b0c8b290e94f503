/*
 * Shows the imprint in an HTMLFragment, which is added under a tag only on fresh creation and
 * found by that tag when the content service connects. On connection, the title and the HTML text
 * are both set from getString lookups with string keys.
 */
package de.ixlavan.sophia;

import android.os.Bundle;

import de.ixlavan.sophia.fragment.HTMLFragment;
import de.ixlavan.sophia.service.ContentService;

public class ImprintActivity extends SOPHiABaseActivity {
	public static final String IMPRINT_KEY = "imprint.content.html";
	private static final String FRAGMENT_TAG = "ImprintActivity.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);
		displayBattery();
		if (savedInstanceState == null) {
			HTMLFragment fragment = new HTMLFragment();
			getSupportFragmentManager().beginTransaction()
												.add(R.id.content_container, fragment, FRAGMENT_TAG)
												.commit();
		}
	}

	@Override
	public void onServiceConnected(ContentService contentService) {
		super.onServiceConnected(contentService);
		setTitle(getString("imprint.nav.title"));
		HTMLFragment fragment = (HTMLFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		// The fragment gets the imprint text itself through setHtmlText rather than a file URI.
		fragment.setHtmlText(getString(IMPRINT_KEY));
	}
}
