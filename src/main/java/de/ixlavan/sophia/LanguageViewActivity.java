/*
 * Shows a LanguageViewFragment for this activity's document inside the navigation layout, with the
 * battery shown, and routes to the document's root containers when the fragment reports a
 * selection.
 */
package de.ixlavan.sophia;

import android.os.Bundle;

import de.ixlavan.sophia.fragment.LanguageViewFragment;
import de.ixlavan.sophia.fragment.TourFragment;
import de.ixlavan.sophia.util.RoutingUtils;

public class LanguageViewActivity extends SOPHiABaseActivity implements LanguageViewFragment.LanguageViewListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_with_content);
        displayBattery();
        // The fragment is added only when isInitialLifeCycle() is true, so a recreated activity
        // does not add a duplicate.
        if (isInitialLifeCycle()) {
            Bundle args = new Bundle();
            // The identifier bundle is passed under TourFragment's key.
            args.putBundle(TourFragment.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle());
            LanguageViewFragment fragment = new LanguageViewFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment).commit();
        }
    }

    @Override
    public void onLanguageViewSelection() {
        RoutingUtils.displayRootContainers(this, getContentService().getDocument(getDocumentIdentifier()));
    }
}
