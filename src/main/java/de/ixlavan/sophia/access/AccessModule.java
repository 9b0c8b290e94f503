/*
 * Lets the hosting activity act as handler for child selections and loads the container whose id
 * came in the fragment arguments. onAttach stores the activity as handler, onServiceConnected
 * finds the container in the fragment's document, and onDestroy clears both.
 */
package de.ixlavan.sophia.access;

import android.app.Activity;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.service.ContentService;

public abstract class AccessModule extends BaseDocumentFragment {
    private AccessModuleHandler accessModuleHandler;
    private SACOContainer container;
    public final static String CONTAINER_ID = "AccessModule.containerId";

    public interface AccessModuleHandler {
        void onChildSelected(SACOContainer container,SACOEntity entity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast on the next line requires the activity to implement AccessModuleHandler.
        checkActivityInterface(activity, AccessModuleHandler.class);
        accessModuleHandler = (AccessModuleHandler)activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accessModuleHandler = null;
        container = null;

    }

    @Override
    public void onServiceConnected(ContentService service) {
        super.onServiceConnected(service);
        int containerId = getArguments().getInt(CONTAINER_ID);
        // An id of zero or below, including the 0 that getInt returns for a missing key, skips the
        // lookup and leaves container null.
        if (containerId>0){
            Document doc = service.getDocument(getDocumentIdentifier());
            container = doc.findFirst(SACOContainer.class,ModelProxy.ATTR_ID,containerId);
        }
    }

    /**
     * Null until the service has connected with a positive container id.
     */
    public SACOContainer getContainer() {
        return container;
    }

    protected AccessModuleHandler getAccessModuleHandler() {
        return accessModuleHandler;
    }
}
