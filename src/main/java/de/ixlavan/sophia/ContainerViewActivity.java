/*
 * Shows one container of a document through an access module fragment (keypad, list or attach) and
 * lets the user swap to a secondary module with the navigation bar's right button. The container
 * id comes from the launching intent, and the container is looked up in the content service's
 * document each time it is needed. On the first life cycle, once the service connects, an intro
 * presentation is shown first if the container has one, and the modules are built when it returns.
 * Primary and secondary fragments replace each other in the content container under one tag. The
 * flag for which module is showing and the secondary module's identifier are kept across
 * recreation through the saved state. Selections coming from the modules are routed to container,
 * presentation or exhibit screens.
 */
package de.ixlavan.sophia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.ixlavan.sophia.access.AccessModule;
import de.ixlavan.sophia.access.AttachAccessModule;
import de.ixlavan.sophia.access.KeypadAccessModule;
import de.ixlavan.sophia.access.ListAccessModule;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAccess;
import de.ixlavan.sophia.model.SACOAttachAccess;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.model.SACOKeypadAccess;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.NavigationBar;

public class ContainerViewActivity extends SOPHiABaseActivity implements AccessModule.AccessModuleHandler,
        AttachAccessModule.PluginActionHandler {
    /**
     * Read by getContainerId as an int; a missing extra falls back to -1, which makes
     * getContainerId throw.
     */
    public static final String EXTRA_KEY_CONTAINER_ID = "SOPHiAndroid.containerId";
    /**
     * Set only by the NAV_KEYPAD plugin action; when true, createPrimaryAccessModule builds a
     * keypad module whatever primary access the container declares.
     */
    private static final String EXTRA_FORCE_KEYPAD_USAGE = ContainerViewActivity.class.getSimpleName() + ".forceKeypadUse";
    private static final String LOG_TAG = ContainerViewActivity.class.getSimpleName();
    /**
     * Request code of the intro presentation; onActivityResult builds the modules on it whatever
     * the result code is, so leaving the intro in any way still shows the container.
     */
    private static final int REQUEST_INTRO = 1;
    private static final String SECONDARY_MODULE = ContainerViewActivity.class.getSimpleName() + ".secondaryAccessModule";
    private static final String DISPLAYING_PRIMARY_MODULE = ContainerViewActivity.class.getSimpleName() + ".displayingPrimaryModule";

    /**
     * One tag is shared by the primary and the secondary fragment, so each replace swaps one for
     * the other and setModuleToggleButtonIconFromCurrent finds whichever is showing.
     */
    private static final String MODULE_TAG = "primary access module";

    /**
     * Either ModelUtil.ACCESS_LIST, ModelUtil.ACCESS_KEYPAD, any other string taken as the
     * identifier of an attach access, or null when the container has no secondary module and no
     * toggle button is offered.
     */
    private String secondaryAccessModule;

    /**
     * True while the primary module is displayed; toggleAccessModules flips it after each swap.
     */
    private boolean displayingPrimaryModule = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_with_content);
        // The access modules are built only in the first life cycle. After recreation, the
        // restored values let the toggle continue from the state it was in once the service
        // connects.
        if (savedInstanceState != null) {
            secondaryAccessModule = savedInstanceState.getString(SECONDARY_MODULE);
            displayingPrimaryModule = savedInstanceState.getBoolean(DISPLAYING_PRIMARY_MODULE);
        }
	}

    @Override
    public void onServiceConnected(ContentService contentService) {
        super.onServiceConnected(contentService);

        if (isInitialLifeCycle()) {
            SACOContainer container =
                    contentService.getDocument(getDocumentIdentifier())
                    .findFirst(SACOContainer.class, ModelProxy.ATTR_ID, getContainerId());

            // With an intro, module creation waits until onActivityResult receives REQUEST_INTRO;
            // without one the modules are built right away.
            SACOGuidingPresentation intro = container.getIntroPresentation();
            if (intro != null) {
                startActivityForResult(GuidingPresentationActivity.createIntroIntent(
                        this, intro, getDocumentIdentifier()), REQUEST_INTRO);
            }
            else {
                initializeAccessModules(container);
            }
        }
        else {
            // The restored module is in place; the toggle in the navigation bar is set up again.
            initNavigationBar();
        }
    }

    /**
     * The order matters: initNavigationBar reads secondaryAccessModule, so it must be assigned
     * before the navigation bar is set up.
     */
    private void initializeAccessModules(SACOContainer container) {
        createPrimaryAccessModule();
        secondaryAccessModule = ModelUtil.getSecondaryAccessModule(container);
        initNavigationBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INTRO:
                // The container is not kept in a field, so it is looked up again by the id from
                // the intent.
                initializeAccessModules(getContentService()
                        .getDocument(getDocumentIdentifier())
                        .findFirst(SACOContainer.class, ModelProxy.ATTR_ID, getContainerId()));
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DISPLAYING_PRIMARY_MODULE, displayingPrimaryModule);
        outState.putString(SECONDARY_MODULE, secondaryAccessModule);
    }

    /**
     * Matches the children of the container by identifier; an identifier that matches no child is
     * ignored without feedback.
     */
    private void onEntitySelected(SACOContainer currentContainer, String entityIdentifier) {
        // FIXME inefficient, better go through a Map
        SACOEntity foundEntity = null;
        for (SACOEntity child : currentContainer.getChildren()) {
            if (child.getIdentifier().equals(entityIdentifier)) {
                foundEntity = child;
                break;
            }
        }
        if (foundEntity != null) {
            onChildSelected(currentContainer, foundEntity);
        }
    }

	@Override
	public void onChildSelected(SACOContainer container, SACOEntity child) {
        // The first matching type decides the target screen; a child of any other type only gets a
        // short toast naming its class.
        if (child instanceof SACOContainer) {
            RoutingUtils.displayContainer(this, getDocumentIdentifier(), (SACOContainer) child);
        }
        else if (child instanceof SACOPresentation) {
            RoutingUtils.displayPresentation(this, getDocumentIdentifier(), (SACOPresentation) child);
        }
        else if (child instanceof SACOExhibit) {
            RoutingUtils.displayExhibit(this, getDocumentIdentifier(), (SACOExhibit) child);
        }
        else {
            Toast.makeText(this, child.getClass().getSimpleName() + " is currently not supported.", Toast.LENGTH_SHORT).show();
        }
	}

    @Override
    public void handlePluginAction(final AttachAccessModule plugin,
                                   AttachAccessModule.PluginAction action,
                                   String data) {
        switch (action) {
            case NAV_BACK:
                finish();
                break;
            case NAV_KEYPAD:
                startActivity(new Intent(ContainerViewActivity.this, ContainerViewActivity.class)
                        .putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle())
                        .putExtra(EXTRA_KEY_CONTAINER_ID, plugin.getContainer().getId())
                        .putExtra(EXTRA_FORCE_KEYPAD_USAGE, true));
                break;
            case NAV_SETTINGS:
                break;
            case SELECT_CONTAINER: // fall-through
            case SELECT_EXHIBIT:
                onEntitySelected(plugin.getContainer(), data);
                break;
            case LOG:
                break;
            default: Log.w(LOG_TAG, "Unhandled plugin action: " + action.commandText);
        }
    }

    /**
     * The right button shows the icon of the module a click will switch to. Example:
     * secondaryAccessModule equal to ACCESS_LIST gives the list icon and a visible button that
     * toggles. Any other non-null value is looked up as an attach access by identifier: if found,
     * the keypad icon is used; if not, displayBattery is called and no button is wired. With null,
     * displayBattery is called and no toggle exists.
     */
    private void initNavigationBar() {
        if (secondaryAccessModule == null) {
            displayBattery();
        }
        else {
            boolean buttonAdded = false;

            if (ModelUtil.ACCESS_LIST.equals(secondaryAccessModule)) {
                navigationBar.setButtonIcon(NavigationBar.RIGHT_BUTTON, R.drawable.navbar_list);
                buttonAdded = true;
            }
            else if (ModelUtil.ACCESS_KEYPAD.equals(secondaryAccessModule)) {
                navigationBar.setButtonIcon(NavigationBar.RIGHT_BUTTON, R.drawable.navbar_keypad);
                buttonAdded = true;
            }
            else {
                // The current document must be available
                ContentService service = getContentService();
                SACOAttachAccess attachModule = service.getDocument(getDocumentIdentifier())
                                                             .findFirst(SACOAttachAccess.class, SACOAccess.ATTR_IDENTIFIER, secondaryAccessModule);
                if (attachModule == null) {
                    displayBattery();
                }
                else {
                    navigationBar.setButtonIcon(NavigationBar.RIGHT_BUTTON, R.drawable.navbar_keypad);
                    buttonAdded = true;
                }
            }
            if (buttonAdded) {
                navigationBar.setButtonVisibility(NavigationBar.RIGHT_BUTTON, true);
                navigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAccessModules();
                    }
                });
            }
        }
    }

    /**
     * Called before the swap, so the icon takes the type of the module about to be replaced.
     * Example: primary keypad and secondary list: the first click sets the keypad icon and shows
     * the list, and the next sets the list icon and shows the keypad again. Any module other than
     * a list, attach included, gets the keypad icon. With no tagged fragment, the icon is left
     * unchanged.
     */
    private void setModuleToggleButtonIconFromCurrent() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MODULE_TAG);
        if (fragment != null) {
            if (fragment instanceof ListAccessModule) {
                navigationBar.setButtonIcon(NavigationBar.RIGHT_BUTTON, R.drawable.navbar_list);
            }
            else {
                navigationBar.setButtonIcon(NavigationBar.RIGHT_BUTTON, R.drawable.navbar_keypad);
            }
        }
    }

    private void toggleAccessModules() {
        setModuleToggleButtonIconFromCurrent();
        if (displayingPrimaryModule) {
            createSecondaryAccessModule();
        }
        else {
            createPrimaryAccessModule();
        }
        displayingPrimaryModule = !displayingPrimaryModule;
    }

    /**
     * Read from the intent on every call rather than cached.
     */
    private int getContainerId() {
        int containerId = getIntent().getIntExtra(EXTRA_KEY_CONTAINER_ID, -1);
        if (containerId < 0) {
            throw new IllegalArgumentException("Cannot proceed without a valid container");
        }
        return containerId;
    }

    /**
     * A forced keypad wins over the container's data. Attach access requests landscape
     * orientation. Anything else, including a container with no primary access data, gets a list
     * module.
     */
    private void createPrimaryAccessModule() {
        DocumentIdentifier identifier =  getDocumentIdentifier();
        int containerId = getContainerId();

        SACOContainer container = getContentService().getDocument(identifier)
                                                     .findFirst(SACOContainer.class,ModelProxy.ATTR_ID, containerId);
        boolean forceKeypadUsage = getIntent().getBooleanExtra(EXTRA_FORCE_KEYPAD_USAGE, false);
        SACOAccess accessModuleData = container.getPrimaryAccessModule();

        AccessModule module;
        if (forceKeypadUsage || accessModuleData instanceof SACOKeypadAccess) {
            module = new KeypadAccessModule();
        }
        else if (accessModuleData instanceof SACOAttachAccess) {
            requestOrientation(SOPHiADocumentActivity.ActivityOrientation.LANDSCAPE);
            module = new AttachAccessModule();
        }
        else {
            module = new ListAccessModule();
        }
        Bundle moduleArgs = new Bundle();
        moduleArgs.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER, identifier.getBundle());
        moduleArgs.putInt(AccessModule.CONTAINER_ID, containerId);
        module.setArguments(moduleArgs);

        // The navigation bar is hidden while an attach module is shown and made visible again for
        // any other module.
        navigationBar.setVisibility(module instanceof AttachAccessModule ? View.GONE : View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.content_container, module, MODULE_TAG)
                                   .commit();
    }

    /**
     * Reached only through the toggle button, which initNavigationBar wires only for a non-null
     * identifier. Any value that is neither keypad nor list is passed to the attach module as its
     * access identifier.
     */
    private void createSecondaryAccessModule() {
        Bundle moduleArgs = new Bundle();
        AccessModule module;
        if (ModelUtil.ACCESS_KEYPAD.equals(secondaryAccessModule)) {
            module = new KeypadAccessModule();
        }
        else if (ModelUtil.ACCESS_LIST.equals(secondaryAccessModule)) {
            module = new ListAccessModule();
        }
        else {
            requestOrientation(SOPHiADocumentActivity.ActivityOrientation.LANDSCAPE);
            module = new AttachAccessModule();
            moduleArgs.putString(AttachAccessModule.ATTACH_ACCESS_IDENTIFIER, secondaryAccessModule);
        }
        moduleArgs.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle());
        moduleArgs.putInt(AccessModule.CONTAINER_ID, getContainerId());

        module.setArguments(moduleArgs);

        navigationBar.setVisibility(module instanceof AttachAccessModule ? View.GONE : View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.content_container, module, MODULE_TAG)
                                   .commit();
    }
}
