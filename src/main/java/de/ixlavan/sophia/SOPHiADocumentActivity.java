/*
 * Base for activities tied to one document. It binds ContentService from onCreate to onDestroy and
 * keeps the document identifier, a requested language code and an orientation to return to. All
 * three survive recreation through the saved-state bundle. Strings are looked up in the connected
 * document first, with the resource lookup as fallback. requestOrientation and restoreOrientation
 * work as a pair: the first remembers the orientation in effect before the first change, and the
 * second reapplies it once.
 */
package de.ixlavan.sophia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;

public abstract class SOPHiADocumentActivity extends VolumeControlledActivity implements ServiceConsumer<ContentService> {

    public static final String DOCUMENT_LANGUAGE = "SOPHiABaseActivity.documentLanguage";

    public static final String DOCUMENT_IDENTIFIER = "SOPHiADocumentActivity.documentIdentifier";
    private static final String PREVIOUS_ORIENTATION =
            "SOPHiADocumentActivity.previousOrientation";

    /**
     * Sentinel meaning no orientation to restore, kept apart from the ActivityInfo values, which
     * include -1 for unspecified.
     */
    private static final int ORIENTATION_UNCHANGED = -2;
    private static final String LOG_TAG = "SOPHiADocumentActivity";

    protected enum ActivityOrientation {
        PORTRAIT,
        LANDSCAPE
    };

    private LocalServiceConnection<ContentService> contentServiceConnection;
    private DocumentIdentifier identifier;
    private String languageCode;
    private int previousOrientation = ORIENTATION_UNCHANGED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindContentService();
        initDocumentIdentifier(savedInstanceState);
        if (savedInstanceState == null) {
            // On a fresh start the language comes from the intent and may be null, which tells
            // subclasses to restore or choose one.
            languageCode = getIntent().getStringExtra(DOCUMENT_LANGUAGE);
        } else {
            languageCode = savedInstanceState.getString(DOCUMENT_LANGUAGE);
            // A bundle without the key yields the sentinel, so nothing is restored.
            previousOrientation = savedInstanceState.getInt(
                    PREVIOUS_ORIENTATION, ORIENTATION_UNCHANGED);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are left out, so after recreation they read back as null, the same state as
        // before.
        if (identifier != null) {
            outState.putBundle(DOCUMENT_IDENTIFIER, identifier.getBundle());
        }
        if (languageCode != null) {
            outState.putString(DOCUMENT_LANGUAGE, languageCode);
        }
        outState.putInt(PREVIOUS_ORIENTATION, previousOrientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindContentService();
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public String getString(String key) {
        // Before the service connects, or when it has no document for the identifier, the lookup
        // falls back to the resource strings.
        if (contentServiceConnection != null && contentServiceConnection.isConnected()) {
            Document doc = contentServiceConnection.getService().getDocument(identifier);
            if (doc != null) {
                return doc.getString(key);
            }
        }
        return super.getString(key);
    }

    protected String getLanguageCode() {
        return languageCode;
    }

    protected void initDocumentIdentifier(Bundle savedInstanceState) {
        // An identifier already held is kept; only an empty field is filled from the intent or the
        // saved state.
        if (identifier == null) {
            Bundle identifierBundle;
            if (savedInstanceState == null) {
                identifierBundle = getIntent().getBundleExtra(DOCUMENT_IDENTIFIER);
            } else {
                identifierBundle = savedInstanceState.getBundle(DOCUMENT_IDENTIFIER);
            }
            if (identifierBundle == null) {
                throw new IllegalArgumentException(
                        "You must provide a document identifier when starting " + getClass().getName());
            }
            identifier = new DocumentIdentifier(identifierBundle);
        }
    }

    protected DocumentIdentifier getDocumentIdentifier() {
        return identifier;
    }

    protected void setDocumentIdentifier(DocumentIdentifier identifier) {
        this.identifier = identifier;
    }

    private void bindContentService() {
        // Any earlier connection is released first, so a repeated bind does not leave the old one
        // bound.
        unbindContentService();
        contentServiceConnection = new LocalServiceConnection<ContentService>(this);
        // Binding goes through the parent activity when this one is embedded. unbindContentService
        // picks the same activity, because a connection must be unbound from the context that
        // bound it.
        Activity parent = getParent();
        if (parent == null) {
            parent = this;
        }
        parent.bindService(new Intent(this, ContentService.class), contentServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindContentService() {
        if (contentServiceConnection != null) {
            Activity parent = getParent();
            if (parent == null) {
                parent = this;
            }
            parent.unbindService(contentServiceConnection);
            // Cleared so a second unbind call, or getContentService, sees no connection.
            contentServiceConnection = null;
        }
    }

    public ContentService getContentService() {
        // Returns null once the activity has unbound in onDestroy.
        return contentServiceConnection != null ? contentServiceConnection.getService() : null;
    }

    protected boolean isContentServiceAvailable() {
        return contentServiceConnection != null && contentServiceConnection.isConnected();
    }

    protected boolean requestOrientation(ActivityOrientation orientation) {
        int orientationCode;
        switch (orientation) {
            case PORTRAIT:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case LANDSCAPE:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            // Only reached for an enum value not listed above, which is treated as landscape.
            default:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        // Example: the current value is portrait (1) and LANDSCAPE (0) is requested, so 1 is
        // recorded. A later PORTRAIT request changes the orientation again but leaves 1 recorded.
        int currentOrientation = getRequestedOrientation();
        // Only the first actual change records the prior orientation, so repeated requests keep
        // the original for restoreOrientation.
        boolean changed = currentOrientation != orientationCode;
        if (changed) {
            if (previousOrientation == ORIENTATION_UNCHANGED) {
                previousOrientation = currentOrientation;
            }
            setRequestedOrientation(orientationCode);
        }
        return changed;
    }

    protected boolean restoreOrientation() {
        // Restores at most once; the sentinel is reset, so a second call returns false and leaves
        // the orientation alone.
        boolean restored  = previousOrientation != ORIENTATION_UNCHANGED;
        if (restored) {
            setRequestedOrientation(previousOrientation);
            previousOrientation = ORIENTATION_UNCHANGED;
        }
        return restored;
    }
}
