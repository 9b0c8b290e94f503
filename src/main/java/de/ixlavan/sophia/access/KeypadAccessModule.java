/*
 * Shows a numeric keypad that opens a document entity by its access code. Codes come from the
 * whole document when the container's keypad is global, or from the container alone otherwise, and
 * the longest code sets the digit limit. Selecting a code asks the access module handler to show
 * the matching entity; after that a flag blocks further selections until the next resume resets
 * the keypad. The keypad is configured by whichever of view creation and service connection comes
 * second.
 */
package de.ixlavan.sophia.access;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.audio.SoundManager;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.Keypad;

import java.util.List;

public class KeypadAccessModule extends AccessModule {
    private Keypad keypad;
    /**
     * Set after a selection opened an entity; it blocks further selections, and the next resume
     * with a connected service resets the keypad and clears it.
     */
    private boolean resetKeypadOnNextDisplay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        keypad = new Keypad(getActivity());

        if (isContentServiceAvailable()) {
            initKeypad(getContentService());
        }

        return keypad;
    }

    @Override
    public void onServiceConnected(ContentService service) {
        super.onServiceConnected(service);
        if (keypad != null) {
            initKeypad(service);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isContentServiceAvailable() && resetKeypadOnNextDisplay) {
            keypad.reset();
            resetKeypadOnNextDisplay = false;
        }
    }

    /**
     * With no container, the document is found by the module's document identifier and the
     * activity title is left unchanged.
     */
    private void initKeypad(ContentService service) {
        Activity activity = getActivity();
        SACOContainer container = getContainer();
        Document document;
        if (container != null) {
            activity.setTitle(container.getDisplayName());
            document = (Document) container.getDocument();
        } else {
            document = getContentService().getDocument(getDocumentIdentifier());
        }
        final List<String> codes;
        if (ModelUtil.getKeypadIsGlobal(container,true)) {
            //global keypads look up codes from the whole document:
            codes = document.getAccessCodes(null);
        } else {
            //local keypads use the codes of the configured container:
            codes = document.getAccessCodes(container);
        }
        // The longest code sets the keypad's digit limit; for example, codes 7, 42 and 105 give 3,
        // and an empty code list gives 0.
        int maxDigits = 0;
        for (String code : codes) {
            maxDigits = Math.max(maxDigits, code.length());
        }

        Keypad.KeypadConfig config = new Keypad.KeypadConfig(activity.getResources(), container);
        config.setMaxDigitCount(maxDigits);
        // The sound manager is set up only when key sounds are on, matching the cleanup condition
        // in onDestroyView.
        if (config.getKeySoundsEnabled()) {
            SoundManager.getInstance().init(activity);
        }
        keypad.setConfig(config);
        final Document doc = document;

        // Only selection, validation and detail text do anything; the other callbacks are left
        // empty.
        keypad.setController(new Keypad.KeypadController() {
            @Override
            public void onStartEntering() {
            }

            @Override
            public void onDigitEntered(String digits) {
            }

            @Override
            public void onMaxDigitsEntered(int digits) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSelect(String accessCode) {
                displayDocumentContent(accessCode);
            }

            @Override
            public boolean isValidCode(String accessCode) {
                // Validation is an exact match against the code list captured when the keypad was
                // configured.
                return codes.contains(accessCode);
            }

            @Override
            public String getDetailText(String accessCode) {
                // The detail text is the display name of the first entity in the document carrying
                // that access code, or empty if there is none.
                SACOEntity childEntity = doc.findFirst(SACOEntity.class, SACOEntity.ATTR_ACCESS_CODE, accessCode);
                return childEntity != null ? childEntity.getDisplayName() : "";
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keypad != null) {
            if (keypad.getKeypadConfig().getKeySoundsEnabled()) {
                SoundManager.getInstance().cleanup();
            }
            keypad.setController(null);
            keypad = null;
        }
    }

    /**
     * Ignores selections while an earlier one is waiting for the reset; an unknown code changes
     * nothing and leaves the keypad usable.
     */
    private void displayDocumentContent(String accessCode) {
        if (!resetKeypadOnNextDisplay) {

            SACOContainer container = getContainer();
            AccessModuleHandler accessModuleHandler = getAccessModuleHandler();
            Document document;
            if (container != null) {
                document = (Document) container.getDocument();
            } else {
                document = getContentService().getDocument(getDocumentIdentifier());
            }
            SACOEntity entity = document.getEntity(accessCode);
            if (entity != null) {
                resetKeypadOnNextDisplay = true;
                accessModuleHandler.onChildSelected(container, entity);
            }
        }
    }
}
