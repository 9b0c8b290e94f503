/*
 * Base for document screens with a navigation bar. Once the content service connects, it settles
 * the document's active language. In museum mode it may turn the bar's left button into an imprint
 * button, and elsewhere it may hide it. A double tap on the battery view opens admin
 * authentication. The left button is updated from both setContentView and onServiceConnected,
 * because either the layout or the service may be ready first, and each path checks the other's
 * part before updating.
 */
package de.ixlavan.sophia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.DoubleTapListener;
import de.ixlavan.sophia.widget.NavigationBar;

import java.util.List;

public abstract class SOPHiABaseActivity extends SOPHiADocumentActivity {
    public static final String EXTRA_HIDE_NAVIGATION_BACK = "SOPHiABaseActivity.hideNavigationBack";

    private boolean hideBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Museum mode forces fullscreen before super.onCreate runs.
        if (AppState.inMuseumMode(this)) {
            forceFullscreen();
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On a fresh start the flag comes from the intent and defaults to false; after
            // recreation it comes from the saved bundle written in onSaveInstanceState.
            hideBackButton = getIntent().getBooleanExtra(EXTRA_HIDE_NAVIGATION_BACK, false);
        } else {
            hideBackButton = savedInstanceState.getBoolean(EXTRA_HIDE_NAVIGATION_BACK);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (navigationBar != null && isContentServiceAvailable()) {
            updateNavigationLeftButton();
        }
    }

    /**
     * Used when no language code was passed in. It tries the language code persisted in AppState.
     * If there is none, or the document lacks it, a document with several languages sends the user
     * to LanguageSelectionActivity and this activity finishes. A one-language document selects
     * that language directly. Example: the stored code is one the document lacks and the document
     * offers two languages, so activation fails and the selection screen opens.
     */
    private void restoreActiveLanguage(Document document) {
        String langCode = AppState.getActiveLanguageCode(this);
        if (langCode == null || !document.activateLanguageByCode(langCode)) {
            List<SACOLanguage> languages = document.getLanguages();
            if (languages.size() > 1) {
                // CLEAR_TOP removes activities above an existing LanguageSelectionActivity, and
                // the document identifier travels as its required bundle extra.
                startActivity(
                    new Intent(this, LanguageSelectionActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                        putExtra(LanguageSelectionActivity.DOCUMENT_IDENTIFIER, document.getInfo().identifier.getBundle()));
                finish();
            } else {
                RoutingUtils.selectLanguage(this, document, languages.get(0));
                return;
            }
        }
    }

    @Override
    public void onServiceConnected(ContentService service) {
        // When the service has no document for this identifier, the app returns to
        // SOPHiAndroidActivity in a cleared task, and the left button is not updated.
        Document document = service.getDocument(getDocumentIdentifier());
        if (document == null) {
            startActivity(new Intent(this, SOPHiAndroidActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        } else {
            String languageCode = getLanguageCode();
            // An explicitly passed language code takes precedence; otherwise the language is
            // restored or chosen.
            if (languageCode == null) {
                restoreActiveLanguage(document);
            } else {
                document.activateLanguageByCode(languageCode);
            }
        }
        if (navigationBar != null) {
            updateNavigationLeftButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_HIDE_NAVIGATION_BACK, hideBackButton);
    }

    /**
     * Applies only when the intent asked to hide the back button. In museum mode the left button
     * becomes an info icon that opens the imprint, but only if the document has an imprint string;
     * otherwise it is hidden. Outside museum mode it is simply hidden.
     */
    protected void updateNavigationLeftButton() {
        if (AppState.inMuseumMode(this)) {
            Document document = getContentService().getDocument(getDocumentIdentifier());
            if (navigationBar != null && hideBackButton) {
                if (document.hasString(ImprintActivity.IMPRINT_KEY)) {
                    navigationBar.setButtonIcon(
                            NavigationBar.LEFT_BUTTON,
                            R.drawable.list_item_decoration_info);
                    navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The imprint screen receives this document's identifier and language
                            // code, so it shows the same document in the same language.
                            startActivity(
                                    new Intent(SOPHiABaseActivity.this, ImprintActivity.class)
                                            .putExtra(
                                                    DOCUMENT_IDENTIFIER,
                                                    getDocumentIdentifier().getBundle())
                                    .putExtra(DOCUMENT_LANGUAGE, getLanguageCode()));
                        }
                    });
                    navigationBar.setButtonVisibility(NavigationBar.LEFT_BUTTON, true);
                } else {
                    navigationBar.setButtonVisibility(NavigationBar.LEFT_BUTTON, false);
                }
            }
        } else if (hideBackButton) {
            navigationBar.setButtonVisibility(NavigationBar.LEFT_BUTTON, false);
        }
    }

    @Override
    protected void displayBattery() {
        super.displayBattery();
        if (navigationBar != null) {
            View batteryView = navigationBar.getRightButton();
            // Replaces any touch handling on the battery view with a double-tap detector that
            // opens admin authentication.
            batteryView.setOnTouchListener(new DoubleTapListener(this) {
                @Override
                public boolean onDoubleTap() {
                    SOPHiABaseActivity.this.startActivity(new Intent(
                            SOPHiABaseActivity.this, AdminAuthenticationActivity.class));
                    return true;
                }
            });
        }
    }
}
