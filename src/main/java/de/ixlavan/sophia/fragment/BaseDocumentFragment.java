package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.ResourceUtil;

/**
 * Abstract base class for fragments that use the content service do store and
 * retrieve document related data.
 */
public abstract class BaseDocumentFragment extends Fragment implements
        ServiceConsumer<ContentService> {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = BaseDocumentFragment.class
            .getSimpleName();
            
    public static String DOCUMENT_IDENTIFIER = "documentIdentifier";
    public static String DOCUMENT_LANGUAGE = "documentLanguage";
    public static String DISPLAY_TITLE = "titleToDisplay";

    private DocumentIdentifier identifier;
    private LocalServiceConnection<ContentService> contentServiceConnection;
    private boolean hasCustomTitle = false;

    /**
     * document identifier must be passed as an argument named DOCUMENT_IDENTIFIER
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if arguments are missing the identifier bundle, since every document lookup
        // depends on it.
        Bundle idBundle = getArguments().getBundle(DOCUMENT_IDENTIFIER);
        if (idBundle == null)
            throw new IllegalArgumentException(
                    getClass().getName() + " requires a document identifier argument.");
        this.identifier = new DocumentIdentifier(idBundle);
        this.contentServiceConnection = new LocalServiceConnection<ContentService>(
                this);
        // Binds through the parent activity when nested, so the binding is tied to the outermost
        // activity; onDestroy must resolve the same activity to unbind.
        Activity mainActivity = activity.getParent();
        if (mainActivity == null)
            mainActivity = activity;
        mainActivity.bindService(new Intent(activity,
                ContentService.class), contentServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments().containsKey(DISPLAY_TITLE)) {
            hasCustomTitle = true;
            // Remembered so subclasses can avoid overwriting a title passed in by the caller.
            getActivity().setTitle(getArguments().getCharSequence(DISPLAY_TITLE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null after a first unbind, which keeps a repeated onDestroy from unbinding twice.
        if (contentServiceConnection != null) {
            Activity mainActivity = getActivity().getParent();
            if (mainActivity == null)
                mainActivity = getActivity();
            mainActivity.unbindService(contentServiceConnection);
            contentServiceConnection = null;
        }
    }

    /**
     * get identifier of current document<br>
     * this method should not be used before fragment has been attached
     * 
     * @return document identifier
     */
    protected DocumentIdentifier getDocumentIdentifier() {
        return identifier;
    }
    
    protected String getString(String key) {
        if (isContentServiceAvailable()) {
            // Falls back to the app resources when the service is not connected yet or has no
            // document for this identifier.
            Document doc = contentServiceConnection.getService().getDocument(identifier);
            if (doc != null)
                return doc.getString(key);
        }
        return ResourceUtil.getString(key, getActivity());
    }

    @Override
    public void onServiceConnected(ContentService service) {
        // activate requested language
        String lcode = getArguments().getString(DOCUMENT_LANGUAGE);
        if (lcode != null) {
            // This call loads the document if needed; the language is applied only when none is
            // active, so a language chosen earlier is kept across reconnects.
            Document doc = service.getDocument(identifier); // load document
            if (doc != null && doc.getActiveLanguageCode() == null) {
                doc.activateLanguageByCode(lcode);
            }            
        }        
    }

    @Override
    public void onServiceDisconnected() {
    }

    /**
     * check if service has been bound
     * 
     * @return true if the service connection exists and is connected
     */
    protected boolean isContentServiceAvailable() {
        // The connection exists from onAttach but is usable only after onServiceConnected.
        return contentServiceConnection != null && contentServiceConnection.isConnected();
    }

    /**
     * get instance of connected service
     * 
     * @return instance of service
     */
    protected ContentService getContentService() {
        // Check isContentServiceAvailable first; after onDestroy the connection is null.
        return contentServiceConnection.getService();
    }
    
    /**
     * check if an activity implements a specified interface and throws an
     * exception if not
     * 
     * @param activity activity to check
     * @param sourceInterface interface the activity must implement
     */
    protected static void checkActivityInterface(Activity activity,
            Class<?> sourceInterface) {
        // Meant to be called from onAttach so a missing callback interface fails early instead of
        // at first use.
        if (!sourceInterface.isInstance(activity)) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + sourceInterface.getName());
        }
    }
    
    protected boolean hasCustomTitle() {
        return hasCustomTitle;
    }

}
