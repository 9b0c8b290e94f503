/*
 * Hosts a LanguageSelectionFragment for the document whose identifier bundle arrives in the
 * launching intent, and passes the language the fragment reports to RoutingUtils.selectLanguage.
 * The fragment is created only on a fresh start; after recreation the fragment manager restores
 * the one already added.
 */
package de.ixlavan.sophia;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.fragment.LanguageSelectionFragment;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.util.RoutingUtils;

public class LanguageSelectionActivity extends VolumeControlledActivity implements LanguageSelectionFragment.LanguageSelectionListener {

    public static String DOCUMENT_IDENTIFIER = "LanguageSelectionActivity.documentIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In museum mode fullscreen is requested before super.onCreate runs.
        if (AppState.inMuseumMode(this)) {
            forceFullscreen();
        }
        super.onCreate(savedInstanceState);
        // Skipped after recreation so a second fragment is not stacked on top of the restored one.
        if (savedInstanceState == null) {
            Bundle identifierBundle = getIntent().getBundleExtra(DOCUMENT_IDENTIFIER);
            if (identifierBundle == null) {
                // A missing identifier fails at once instead of starting a fragment with no
                // document.
                throw new IllegalArgumentException(getClass().getName()
                        + " requires a document identifier argument.");
            }
            Bundle arguments = new Bundle();
            // The same bundle is stored again under the fragment's own key, which differs from
            // this activity's extra key.
            arguments.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER, identifierBundle);
            Fragment fragment = new LanguageSelectionFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onLanguageSelected(Document document, SACOLanguage language) {
        RoutingUtils.selectLanguage(this, document, language);
    }
}
