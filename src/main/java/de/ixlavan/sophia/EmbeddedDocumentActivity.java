/*
 * Embeds one content document in a tab of a SOPHiATabbedActivity parent. It leads the user from a
 * content check, through language choice, an optional help view and tour selection, to a
 * container's access module. From there the user reaches exhibits and presentations. Each screen
 * is a fragment in android.R.id.content: displayNewFragment makes the first one the root and puts
 * each later one on the back stack, and popTopFragment unwinds them and rebuilds the navigation
 * bar state. The fields for container, secondary module and replaced fragment tag are shared by
 * the fragment methods, the navigation bar switch and the intro activity results, and
 * onSaveInstanceState keeps them across recreation. The flow starts in onServiceConnected only
 * when the document exists and this is the initial lifecycle.
 */
package de.ixlavan.sophia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.ixlavan.sophia.access.AccessModule;
import de.ixlavan.sophia.access.AttachAccessModule;
import de.ixlavan.sophia.access.KeypadAccessModule;
import de.ixlavan.sophia.access.ListAccessModule;
import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.fragment.ContentDownloadFragment;
import de.ixlavan.sophia.fragment.ExhibitFragment;
import de.ixlavan.sophia.fragment.LanguageSelectionFragment;
import de.ixlavan.sophia.fragment.LanguageViewFragment;
import de.ixlavan.sophia.fragment.TourFragment;
import de.ixlavan.sophia.fragment.TourSelectionFragment;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAccess;
import de.ixlavan.sophia.model.SACOAttachAccess;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.model.SACOKeypadAccess;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.NavigationBar;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragments it hosts call back into this flow through these listener interfaces. getParent()
 * is cast to SOPHiATabbedActivity throughout, so the activity must run as a child of that tabbed
 * activity.
 */
public class EmbeddedDocumentActivity extends SOPHiADocumentActivity implements
        LanguageSelectionFragment.LanguageSelectionListener,
        TourSelectionFragment.TourSelectionListener,
        TourFragment.TourListener, AccessModule.AccessModuleHandler,
        AttachAccessModule.PluginActionHandler,
        SOPHiATabbedActivity.BackButtonHandler,
        LanguageViewFragment.LanguageViewListener {

    /**
     * Extra keys read from the launching intent. FORCE_KEYPAD and USE_KEYPAD_SWITCH default to
     * false; the others may be absent, which leaves the matching field or the HTML file path null.
     * FORCE_KEYPAD is also passed on to the container intro intent.
     */
    public static final String FORCE_KEYPAD = "EmbeddedDocumentActivity.forceKeypad";
    public static final String USE_KEYPAD_SWITCH = "EmbeddedDocumentActivity.useKeypadSwitch";
    public static final String ROOT_TITLE = "EmbeddedDocumentActivity.rootTitle";
    public static final String TAB_NAME = "EmbeddedDocumentActivity.tabName";
    public static final String DOCUMENT_CONTENT = "EmbeddedDocumentActivity.documentContent";
    public static final String HTML_TAB_CONTENT = "EmbeddedDocumentActivity.htmlTabContent";
    public static final String HTML_FILE_NAME = "EmbeddedDocumentActivity.htmlFileName";
    /**
     * Keys used only in the saved instance state bundle.
     */
    private static final String ACTIVE_LANGUAGE = "EmbeddedDocumentActivity.activeLanguageCode";
    private static final String DISPLAYED_TITLE = "EmbeddedDocumentActivity.displayedTitle";
    private static final String IS_DISPLAYING_BACK_BUTTON = "EmbeddedDocumentActivity.isDisplayingBackButton";
    private static final String IS_DISPLAYING_SECONDARY_ACCESS_MODULE = "EmbeddedDocumentActivity.isDisplayingSecondaryAccessModule";
    /**
     * Tags under which fragments are placed in android.R.id.content. DOWNLOAD_VIEW and
     * SECONDARY_ACCESS_MODULE are looked up again by tag, and replacedFragmentTag holds whichever
     * tag the secondary module covered.
     */
    private static final String LANGUAGE_VIEW = "languageSelection";
    private static final String LANGUAGE_SELECTION = "languageSelection";
    private static final String DOWNLOAD_VIEW = "downloadView";
    private static final String TOUR_VIEW = "tourView";
    private static final String TOUR_SELECTION = "tourSelection";
    private static final String CONTAINER_VIEW = "containerView";
    private static final String SECONDARY_ACCESS_MODULE = "secondaryAccessModule";
    private static final String REPLACED_FRAGMENT_TAG = "replacedFragmentTag";
    private static final String LOG_TAG = "sophia";
    private static final String EXHIBIT_VIEW = "exhibitView";

    /**
     * Request codes for startActivityForResult, handled in onActivityResult.
     */
    private static final int REQUEST_INTRO = 1;
    private static final int REQUEST_EXHIBIT_INTRO = 2;

    private static final String CONTAINER_ID = "containerID";
    private static final String EXHIBIT_ID = "exhibitId";
    private static final String CONTAINER_KEYPAD_FORCED = "containerKeypadForced";
    private boolean forceRootKeypad;
    private boolean useKeypadSwitch;
    /**
     * Set by checkContent and cleared in onPause, so each resume checks the content once more
     * after the service is available.
     */
    private boolean isContentChecked;
    private boolean isDisplayingBackButton;
    private boolean isDisplayingSecondaryAccessModule;
    private String activeLanguageCode;
    private String rootTitle;
    private String tabName;
    /**
     * Either a ModelUtil access value (keypad or list) or the identifier of an attach access in
     * the document. It is null when the container has no secondary module or the keypad is forced.
     */
    private String secondaryAccessModule;
    /**
     * Tag of the fragment detached while the secondary module is shown; null otherwise.
     */
    private String replacedFragmentTag;
    private Bundle docContent;
    private CharSequence displayedTitle;
    /**
     * Id of the container on screen, 0 when there is none. The intro result and the access module
     * switch read it after the screen has been set up.
     */
    private int containerID;

    private static final String HAS_ROOT_FRAGMENT = "hasRootFragment";
    /**
     * False until displayNewFragment shows the first fragment, which then becomes the root without
     * a back stack entry. checkContent resets it when the download view replaces everything.
     */
    private boolean hasRootFragment = false;

    /**
     * Whether the current container was opened with the keypad forced; it makes
     * displayContainerImmediately ignore the container's own access modules.
     */
    private boolean containerKeypadForced;

    private static final int NO_ID = 0;

    /**
     * Exhibit whose intro presentation is running, so the REQUEST_EXHIBIT_INTRO result can load it
     * again by id.
     */
    private int exhibitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Intent extras are read on every creation, including recreation, while the remaining
        // state comes only from a restored bundle.
        rootTitle = intent.getStringExtra(ROOT_TITLE);
        tabName = intent.getStringExtra(TAB_NAME);
        docContent = intent.getBundleExtra(DOCUMENT_CONTENT);
        forceRootKeypad = intent.getBooleanExtra(FORCE_KEYPAD, false);
        useKeypadSwitch = intent.getBooleanExtra(USE_KEYPAD_SWITCH, false);

        // isContentChecked is not saved, so after recreation it starts false and the content is
        // checked again on resume.
        if (savedInstanceState != null) {
            activeLanguageCode = savedInstanceState.getString(ACTIVE_LANGUAGE);
            displayedTitle = savedInstanceState.getCharSequence(DISPLAYED_TITLE);
            isDisplayingSecondaryAccessModule = savedInstanceState.getBoolean(IS_DISPLAYING_SECONDARY_ACCESS_MODULE, false);
            replacedFragmentTag = savedInstanceState.getString(REPLACED_FRAGMENT_TAG);
            isDisplayingBackButton = savedInstanceState.getBoolean(IS_DISPLAYING_BACK_BUTTON);
            containerID = savedInstanceState.getInt(CONTAINER_ID);
            exhibitId = savedInstanceState.getInt(EXHIBIT_ID);
            hasRootFragment = savedInstanceState.getBoolean(HAS_ROOT_FRAGMENT);
            secondaryAccessModule = savedInstanceState.getString(SECONDARY_ACCESS_MODULE);
            containerKeypadForced = savedInstanceState.getBoolean(CONTAINER_KEYPAD_FORCED);
        }

        // Registers with the parent so back presses for this tab reach handleBackButtonPressed.
        // onDestroy removes the registration.
        if (tabName != null) {
            ((SOPHiATabbedActivity) getParent()).addBackButtonHandler(tabName, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The visible title lives in the parent; this reapplies the last one set here, which is
        // null before any setTitle call.
        getParent().setTitle(displayedTitle);
        // Checks only once per resume and only when the service is already bound. Otherwise
        // onServiceConnected performs the check.
        if (!isContentChecked && isContentServiceAvailable()) {
            checkContent();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The download fragment gets its own post-resume call from here, but only while it is
        // present under its tag.
        ContentDownloadFragment dlFragment =
                (ContentDownloadFragment) getSupportFragmentManager().findFragmentByTag(DOWNLOAD_VIEW);
        if (dlFragment != null) {
            dlFragment.onPostResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hide the keypad icon
        if (secondaryAccessModule != null || (useKeypadSwitch && hasRootFragment && getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            hideAccessModuleSwitch();
        }

        // Makes the next onResume check the content again, so a document that vanished meanwhile
        // brings back the download view.
        isContentChecked = false;
    }

    @Override
    public void onServiceConnected(ContentService service) {
        // checkContent returns true only when the document exists. It shows the download view
        // otherwise.
        if (checkContent()) {
            // After recreation the document may come back without an active language, so the saved
            // code is activated again.
            if (activeLanguageCode != null) {
                Document document = service.getDocument(getDocumentIdentifier());
                if (document != null && document.getActiveLanguageCode() == null) {
                    document.activateLanguageByCode(activeLanguageCode);
                }
            }

            // Only the initial lifecycle starts the navigation flow; later lifecycles keep the
            // fragments already on screen.
            if (this.isInitialLifeCycle()) {
                onContentAvailable();
            }
        }
    }

    /**
     * Returns whether the document is present. When it is missing and no download fragment is
     * shown, the whole back stack is cleared and a ContentDownloadFragment becomes the only
     * screen, with an optional HTML file. When it is present, the access module switch is shown if
     * the current screen uses it.
     */
    private boolean checkContent() {
        isContentChecked = true;

        ContentService contentService = getContentService();
        Document document = contentService.getDocument(getDocumentIdentifier());
        if (document == null) {
            // There is no document. See if we're downloading
            // one.
            ContentDownloadFragment fragment = (ContentDownloadFragment) getSupportFragmentManager().findFragmentByTag(DOWNLOAD_VIEW);
            if (fragment == null) {
                FragmentManager manager = getSupportFragmentManager();
                // Pops the entry with id 0 and every entry above it, that is the whole back stack,
                // so the download view replaces all screens instead of sitting on top of them.
                manager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Stays null without an HTML_TAB_CONTENT bundle, or when the tab content is
                // neither installed nor matched. The download fragment then gets a null HTML_FILE.
                String htmlFile = null;

                Bundle htmlContentBundle = getIntent().getBundleExtra(HTML_TAB_CONTENT);
                if (htmlContentBundle != null) {
                    AppConfig.TabContent htmlContent = AppConfig.TabContent.fromBundle(htmlContentBundle);
                    ContentIdentifier htmlContentIdentifier = htmlContent.getContentIdentifier();
                    ContentState htmlContentState = contentService.getContentState(htmlContentIdentifier);

                    // The file URI joins the content directory with the HTML_FILE_NAME extra and
                    // has the file scheme, for example a file named index.html inside the
                    // installed content path.
                    if (htmlContentState == ContentState.INSTALLED) {
                        // The content is ready, we have a path.
                        htmlFile = Uri.fromFile(new File(contentService.getContentPath(htmlContentIdentifier),
                                getIntent().getStringExtra(HTML_FILE_NAME))).toString();
                    } else {
                        // Otherwise try the best matching content instead.
                        ContentIdentifier replacementContent = contentService.findBestMatch(htmlContentIdentifier);
                        // When no match is found either, no HTML file is passed.
                        if (replacementContent != null) {
                            String contentPath = contentService.getContentPath(replacementContent);
                            htmlFile = Uri.fromFile(new File(contentPath, getIntent().getStringExtra(HTML_FILE_NAME))).toString();
                        }
                    }
                }

                Bundle args = new Bundle();
                args.putString(ContentDownloadFragment.HTML_FILE, htmlFile);
                args.putBundle(ContentDownloadFragment.DOCUMENT_CONTENT, docContent);
                ContentDownloadFragment downloadFragment = new ContentDownloadFragment();
                downloadFragment.setArguments(args);
                manager.beginTransaction().replace(android.R.id.content,
                        downloadFragment, DOWNLOAD_VIEW).commit();
                // Resetting these makes the first fragment shown after the download the root
                // again, with no back stack entry and no back button.
                hasRootFragment = false;
                isDisplayingSecondaryAccessModule = false;
                replacedFragmentTag = null;
                setBackButtonVisibility(false);
                setTitle(rootTitle);
            }
        } else if (secondaryAccessModule != null || (useKeypadSwitch && hasRootFragment && getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            showAccessModuleSwitch();
        }

        return document != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The language and title are written only when set, so a restore reads null for them
        // otherwise. TAB_NAME is written, but onCreate takes tabName from the intent.
        if (activeLanguageCode != null) {
            outState.putString(ACTIVE_LANGUAGE, activeLanguageCode);
        }

        if (displayedTitle != null) {
            outState.putCharSequence(DISPLAYED_TITLE, displayedTitle);
        }

        outState.putBoolean(IS_DISPLAYING_BACK_BUTTON, isDisplayingBackButton);

        if (tabName != null) {
            outState.putString(TAB_NAME, tabName);
        }

        outState.putBoolean(IS_DISPLAYING_SECONDARY_ACCESS_MODULE, isDisplayingSecondaryAccessModule);
        outState.putString(SECONDARY_ACCESS_MODULE, secondaryAccessModule);
        outState.putInt(CONTAINER_ID, containerID);
        outState.putBoolean(CONTAINER_KEYPAD_FORCED, containerKeypadForced);
        outState.putString(REPLACED_FRAGMENT_TAG, replacedFragmentTag);
        outState.putInt(EXHIBIT_ID, exhibitId);
        outState.putBoolean(HAS_ROOT_FRAGMENT, hasRootFragment);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Matches the registration made in onCreate.
        if (tabName != null) {
            ((SOPHiATabbedActivity) getParent()).removeBackButtonListener(tabName);
        }
	}

	@Override
	public boolean handleBackButtonPressed() {
		// Returns false when no back button is shown, such as on the root screen, so the parent
		// handles the press itself.
		return isDisplayingBackButton ? popTopFragment() : false;
	}

	/**
	 * Passes the press to the parent activity instead of letting this child activity finish.
	 */
	@Override
	public void onBackPressed() {
		((SOPHiATabbedActivity) getParent()).onBackPressed();
	}

	/**
	 * Pops with popBackStackImmediate, so the new top fragment can be inspected at once. With an
	 * empty back stack it returns false and changes nothing.
	 */
	private boolean popTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
		manager.findFragmentById(android.R.id.content);

        boolean popped = manager.popBackStackImmediate();
        if (popped) {
			// The secondary module was added without a back stack entry, so the pop does not take
			// it away; it is dropped here by its tag.
			if (isDisplayingSecondaryAccessModule) {
				Fragment secondaryFragment =
						manager.findFragmentByTag(SECONDARY_ACCESS_MODULE);

				if (secondaryFragment != null) {
					// The module that the secondary one replaced is shown again at once, so the
					// top fragment is known below.
					manager.beginTransaction().remove(secondaryFragment)
							.attach(manager.findFragmentByTag(replacedFragmentTag)).commit();
					manager.executePendingTransactions();
				}

				// Removing the secondary module drops the overlay that sat above the popped entry.
				isDisplayingSecondaryAccessModule = false;
				replacedFragmentTag = null;
			}

			// An empty back stack means the root fragment is on top again, so the back button is
			// hidden and the switch is shown for the root only with the keypad switch enabled.
			boolean isRootFragment = manager.getBackStackEntryCount() == 0;
            if (isRootFragment) {
                setBackButtonVisibility(false);
                if (useKeypadSwitch) {
                    showAccessModuleSwitch();
                } else {
                    hideAccessModuleSwitch();
                }
            }

            // The new top fragment decides the chrome: an attach module runs in landscape with
            // tabs and navigation hidden, and anything else gets them back with the default
            // orientation.
            Fragment topFragment = manager.findFragmentById(android.R.id.content);
			if (topFragment instanceof AttachAccessModule) {
				((SOPHiATabbedActivity) getParent()).hideTabsAndNavigation();
				requestOrientation(ActivityOrientation.LANDSCAPE);
			} else {
				// For an access module the switch state is rebuilt from its container, because the
				// fields still describe the screen that was popped.
				if (topFragment instanceof AccessModule) {
					SACOContainer container = ((AccessModule) topFragment).getContainer();
					if (container != null) {
						secondaryAccessModule = ModelUtil.getSecondaryAccessModule(container);
						// True only when the fragment now on top is the one tagged as the
						// secondary module.
						isDisplayingSecondaryAccessModule = SECONDARY_ACCESS_MODULE.equals(topFragment.getTag());
						containerID = container.getId();
                        if (secondaryAccessModule != null || useKeypadSwitch) {
                            showAccessModuleSwitch();
                        } else {
                            hideAccessModuleSwitch();
                        }
                    } else {
						// A module without a container clears the switch state. The switch is
						// hidden only when this is not the root screen and no keypad switch is
						// used.
						secondaryAccessModule = null;
						isDisplayingSecondaryAccessModule = false;
						containerID = 0;
                        if (!isRootFragment && !useKeypadSwitch) {
                            hideAccessModuleSwitch();
                        }
					}
				}

				((SOPHiATabbedActivity) getParent()).showTabsAndNavigation();
				restoreOrientation();
			}
		}

		return popped;
	}

    /**
     * Adjusts tabs and orientation before the transaction, then replaces the content. For example,
     * a language selection shown first becomes the root; a tour selection that follows is pushed
     * on the back stack and brings up the back button. The commit is asynchronous, so the new
     * fragment is not in place when this method returns.
     */
    private void displayNewFragment(Fragment fragment, String tag
    ) {
        if (fragment instanceof AttachAccessModule) {
            ((SOPHiATabbedActivity) getParent()).hideTabsAndNavigation();
            requestOrientation(ActivityOrientation.LANDSCAPE);
        } else {
            ((SOPHiATabbedActivity) getParent()).showTabsAndNavigation();
            restoreOrientation();
        }

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment, tag);
        if (!hasRootFragment) {
            hasRootFragment = true;
        } else {
            transaction.addToBackStack(null);
            setBackButtonVisibility(true);
        }
        transaction.commit();
        if (!useKeypadSwitch && secondaryAccessModule == null) {
            // No keypad switch and no secondary module to show.
            hideAccessModuleSwitch();
        } else {
            showAccessModuleSwitch();
        }
    }

    /**
     * Hides the access module switch in the navigation bar.
     */
    private void hideAccessModuleSwitch() {
        ((SOPHiATabbedActivity) getParent()).getNavigationBar()
                .setButtonVisibility(NavigationBar.MIDDLE_BUTTON, false)
                .getMiddleButton()
                .setOnClickListener(null);
    }


    /**
     * Shows the secondary access module switch (Keypad/List icons) in the navigation bar.
     */
    private void showAccessModuleSwitch() {
        // The id is captured now, so a later click toggles for the container that was shown when
        // the switch was set up, even if the field has changed since.
        final int id = containerID;

        // The icon is set before the button becomes visible, so it matches the module the next
        // click will bring in.
        updateAccessModuleToggleIcon();
        ((SOPHiATabbedActivity) getParent()).getNavigationBar()
                .setButtonVisibility(NavigationBar.MIDDLE_BUTTON, true)
                .getMiddleButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAccessModule(id);
                    }
                });

    }

    /**
     * Flips between the container's primary module and its secondary module. The secondary one is
     * added above the detached original without a back stack entry, so the original keeps its
     * instance and can be reattached by tag. The parameter shadows the field: the value captured
     * by the click listener is what goes into the new module's arguments.
     */
    void toggleAccessModule(int containerID) {
        // Swap the access module in the current fragment.
        FragmentManager manager = getSupportFragmentManager();
        // Undoes the swap made in the other branch: the secondary module is removed and the
        // detached fragment is attached again.
        if (isDisplayingSecondaryAccessModule) {
            Fragment keypad = manager.findFragmentByTag(SECONDARY_ACCESS_MODULE);
            Fragment originalFragment = manager.findFragmentByTag(replacedFragmentTag);
            manager.beginTransaction()
                    .remove(keypad)
                    .attach(originalFragment)
                    .commit();
            replacedFragmentTag = null;
        } else {
            // The current top is detached, not removed, so it keeps its tag in replacedFragmentTag
            // for later reattachment.
            Fragment originalFragment = manager.findFragmentById(android.R.id.content);
            replacedFragmentTag = originalFragment.getTag();

            Bundle args = new Bundle();
            args.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                    getDocumentIdentifier().getBundle());
            args.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE,
                    activeLanguageCode);
            // With id 0 no CONTAINER_ID argument is passed at all.
            if (containerID > 0) {
                args.putInt(AccessModule.CONTAINER_ID, containerID);
            }

            Fragment secondaryModule;
            // Null or the keypad value gives the keypad, and the list value gives the list. Any
            // other value is looked up as an attach access identifier, falling back to the keypad
            // with an error log when no such access exists. With the keypad switch on the root
            // screen and no secondary module, the field is null and the keypad opens.
            if (secondaryAccessModule == null || ModelUtil.ACCESS_KEYPAD.equals(secondaryAccessModule)) {
                secondaryModule = new KeypadAccessModule();
            } else if (ModelUtil.ACCESS_LIST.equals(secondaryAccessModule)) {
                secondaryModule = new ListAccessModule();
            } else {
                SACOAttachAccess attach = getContentService()
                        .getDocument(getDocumentIdentifier())
                        .findFirst(SACOAttachAccess.class, SACOAccess.ATTR_IDENTIFIER,
                                secondaryAccessModule);
                if (attach != null) {
                    args.putString(AttachAccessModule.ATTACH_ACCESS_IDENTIFIER,
                            secondaryAccessModule);
                    secondaryModule = new AttachAccessModule();
                } else {
                    Log.e(LOG_TAG, String.format("No attach module found for the ID '%s'",
                            secondaryAccessModule));
                    secondaryModule = new KeypadAccessModule();
                }
            }

            secondaryModule.setArguments(args);
            manager.beginTransaction()
                    .detach(originalFragment)
                    .add(android.R.id.content, secondaryModule, SECONDARY_ACCESS_MODULE)
                    .commit();
        }

        // Flipped after either branch. Both commits are asynchronous, so the flag changes before
        // the fragments do.
        isDisplayingSecondaryAccessModule = !isDisplayingSecondaryAccessModule;
        updateAccessModuleToggleIcon();
    }

    /**
     * Examples: with the list as secondary module, the primary shows the list icon and the
     * secondary shows the keypad icon. With the keypad as secondary, the primary shows the keypad
     * icon and the secondary the list icon. With an attach identifier, the keypad icon appears
     * only with the keypad switch enabled while the primary is shown.
     */
    private void updateAccessModuleToggleIcon() {
        // Update the toggle button icon
        boolean displayKeypadIcon = (useKeypadSwitch && !isDisplayingSecondaryAccessModule) ||
                ModelUtil.ACCESS_KEYPAD.equals(secondaryAccessModule) && !isDisplayingSecondaryAccessModule ||
                ModelUtil.ACCESS_LIST.equals(secondaryAccessModule) && isDisplayingSecondaryAccessModule;
        ((SOPHiATabbedActivity) getParent()).getNavigationBar().setButtonIcon(NavigationBar.MIDDLE_BUTTON,
                displayKeypadIcon ? R.drawable.navbar_keypad : R.drawable.navbar_list);
    }

    public void onContentAvailable() {
        // Tells the parent the document is available, clears the language until one is chosen, and
        // adopts the identifier from the document's info. Precondition: the document lists at
        // least one language, since the first one is taken without a check.
        Document document = getContentService().getDocument(getDocumentIdentifier());
        ((SOPHiATabbedActivity) getParent()).onDocumentAvailabilityChanged(getDocumentIdentifier(), true);
        activeLanguageCode = null;
        setDocumentIdentifier((DocumentIdentifier) document.getInfo().identifier);

        // If there is more than one language, then go to the switch
        // view. Otherwise, always switch to the only language.
        List<SACOLanguage> languages = document.getLanguages();
        // A forced root keypad skips the selection even when several languages exist, and uses the
        // first language.
        if (languages.size() > 1 && !forceRootKeypad) {
            Bundle args = new Bundle();
            args.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                    getDocumentIdentifier().getBundle());
            if (rootTitle != null) {
                args.putCharSequence(BaseDocumentFragment.DISPLAY_TITLE, rootTitle);
            }

            LanguageSelectionFragment fragment = new LanguageSelectionFragment();
            fragment.setArguments(args);

            displayNewFragment(fragment, LANGUAGE_SELECTION);
        } else {
            onLanguageSelected(document, languages.get(0));
        }
    }

    @Override
    public void onLanguageSelected(Document document,
            SACOLanguage language) {

        // The code is stored before the next screens are built, since every later fragment
        // receives it as DOCUMENT_LANGUAGE.
        activeLanguageCode = language.getLangCode();
        document.activateLanguage(language);

        // A forced root keypad skips help and tour selection and opens the keypad with a null
        // container, so its access codes are those of the whole document.
        if (forceRootKeypad) {
            setTitle(rootTitle);
            displayContainer(getDocumentIdentifier(), null, forceRootKeypad);
        } else {
            // Check whether there is a help presentation for this language.
            SACOGuidingPresentation help = language.getHelpPresentation();
            // The help presentation is shown in a LanguageViewFragment. Its
            // onLanguageViewSelection callback then continues with displayRootContainers.
            if (help != null) {
                Bundle args = new Bundle();
                args.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                        getDocumentIdentifier().getBundle());
                args.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE,
                        activeLanguageCode);
                if (rootTitle != null) {
                    args.putCharSequence(BaseDocumentFragment.DISPLAY_TITLE, rootTitle);
                }
                Fragment fragment = new LanguageViewFragment();
                fragment.setArguments(args);
                displayNewFragment(fragment, LANGUAGE_SELECTION);
            } else {
                displayRootContainers();
            }
        }
    }

    @Override
    public void onTourSelected(DocumentIdentifier identifier,
            SACOContainer tour) {
        // Chosen from the tour selection; displayTour decides whether a TourFragment comes first.
        displayTour(identifier, tour);
    }

    @Override
    public void onTourStarted(DocumentIdentifier identifier,
            SACOContainer tourContainer) {
        // Started from the TourFragment. The container opens without forcing the keypad.
        displayContainer(identifier, tourContainer, false);
    }

    private void displayRootContainers() {
        // Check the number of root containers. If there's exactly one,
        // then we just display that. Otherwise, we give them a selection.
        Document document = getContentService().getDocument(getDocumentIdentifier());
        // Root containers are those whose parent container relation is null.
        List<SACOContainer> rootContainers = document.find(SACOContainer.class,
                new Filter(SACOEntity.REL_PARENT_CONTAINER, null));

        // Exactly one root container skips the selection. Zero or several show the
        // TourSelectionFragment.
        if (rootContainers.size() == 1) {
            onTourSelected(getDocumentIdentifier(), rootContainers.get(0));
        } else {
            Bundle args = new Bundle();
            args.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                    getDocumentIdentifier().getBundle());
            args.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE,
                    activeLanguageCode);
            // Only show the root title if this is the first fragment.
            if (!hasRootFragment && rootTitle != null) {
                args.putCharSequence(BaseDocumentFragment.DISPLAY_TITLE, rootTitle);
            }

            Fragment fragment = new TourSelectionFragment();
            fragment.setArguments(args);
            displayNewFragment(fragment, TOUR_SELECTION);
        }
    }

    private void displayTour(DocumentIdentifier identifier,
            SACOContainer tour) {
        // An intro that does not auto-start is offered in a TourFragment. Otherwise
        // displayContainer runs at once and starts any auto-starting intro as an activity.
        SACOGuidingPresentation intro = tour.getIntroPresentation();
        if (intro != null && !intro.getAutoStart()) {
            Bundle args = new Bundle();
            args.putBundle(TourFragment.DOCUMENT_IDENTIFIER, identifier.getBundle());
            args.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE, activeLanguageCode);
            args.putInt(TourFragment.TOUR_ID, tour.getId());

            Fragment tourFragment = new TourFragment();
            tourFragment.setArguments(args);
            displayNewFragment(tourFragment, TOUR_VIEW);
        } else {
            displayContainer(identifier, tour, false);
        }
    }

    private void displayContainer(DocumentIdentifier identifier,
            SACOContainer container, boolean forceKeypadUsage) {
        // Both fields are stored before the intro activity starts, because onActivityResult relies
        // on them once the intro returns.
        containerID = container != null ? container.getId() : 0;
        containerKeypadForced = forceKeypadUsage;

        if (container != null) {
            SACOGuidingPresentation intro = container.getIntroPresentation();

            if (intro != null) {
                Intent introIntent =
                        GuidingPresentationActivity.createIntroIntent(this, intro,
                                getDocumentIdentifier());
                introIntent.putExtra(FORCE_KEYPAD, forceKeypadUsage);

                // The module is shown only when the REQUEST_INTRO result arrives, whatever the
                // result code.
                startActivityForResult(introIntent, REQUEST_INTRO);
            } else {
                displayContainerImmediately(container);
            }
        } else {
            // Without a container the (forced) keypad covers the whole document.
            displayContainerImmediately(null);
        }
    }

    private void displayContainerImmediately(SACOContainer container) {
        // Pick the access module for the container.
        AccessModule module;
        // A forced keypad wins over the container's data. A keypad access gives the keypad and an
        // attach access gives the attach module; any other case, including no container or no
        // primary access module, gives the list.
        SACOAccess accessModuleData = container != null ? container.getPrimaryAccessModule() : null;

        if (containerKeypadForced || accessModuleData instanceof SACOKeypadAccess) {
            module = new KeypadAccessModule();
        } else if (accessModuleData instanceof SACOAttachAccess) {
            module = new AttachAccessModule();
        } else {
            module = new ListAccessModule();
        }

        // A forced keypad has no secondary module, so the switch is not offered for that reason.
        secondaryAccessModule = containerKeypadForced ? null :
                ModelUtil.getSecondaryAccessModule(container);
        containerID = container != null ? container.getId() : 0;
        // A newly opened container always starts on its primary module.
        isDisplayingSecondaryAccessModule = false;

        Bundle moduleArgs = new Bundle();
        moduleArgs.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                getDocumentIdentifier().getBundle());
        moduleArgs.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE,
                activeLanguageCode);
        // Unlike in toggleAccessModule, the id is passed even when it is 0.
        moduleArgs.putInt(AccessModule.CONTAINER_ID, containerID);
        module.setArguments(moduleArgs);

        displayNewFragment(module, CONTAINER_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both cases load the entity again by the saved id, which onSaveInstanceState keeps in
        // case the activity was recreated during the intro.
        switch (requestCode) {

            case REQUEST_INTRO: {
                // The user has dismissed the intro, so let's display the
                // module.
                displayContainerImmediately(getContentService()
                        .getDocument(getDocumentIdentifier())
                        .findFirst(SACOContainer.class, ModelProxy.ATTR_ID, containerID));
                break;
            }
            case REQUEST_EXHIBIT_INTRO: {
                // The user has dismissed the exhibit intro, so let's display the exhibit
                if (resultCode == RESULT_OK) {
                    // A cancelled exhibit intro leaves the current screen as it was.
                    displayExhibitImmediately(getContentService()
                            .getDocument(getDocumentIdentifier())
                            .findFirst(SACOExhibit.class, ModelProxy.ATTR_ID, exhibitId));
                }
                break;
            }

        }
    }

    @Override
    public void handlePluginAction(AttachAccessModule plugin,
            AttachAccessModule.PluginAction action, String data) {
        // Both select actions treat data as the identifier of a child of the plugin's container.
        // NAV_KEYPAD opens that same container again as a new screen with the keypad forced.
        switch (action) {
            case SELECT_CONTAINER:
            case SELECT_EXHIBIT: {
                onEntitySelected(plugin.getContainer(), data);
                break;
            }
            case NAV_BACK: {
                popTopFragment();
                break;
            }
            case NAV_KEYPAD: {
                displayContainer(getDocumentIdentifier(), plugin.getContainer(), true);
                break;
            }
            case NAV_SETTINGS: {
                ((SOPHiATabbedActivity) getParent()).displayStoreSettings();
                break;
            }
            case LOG: {
                // Nothing to do.
                break;
            }
            default: {
                Log.w(LOG_TAG, "Unhandled plugin action: " + action.commandText);
                break;
            }
        }
    }

    /**
     * Takes the first child whose identifier equals the given one. An unknown identifier does
     * nothing.
     */
    private void onEntitySelected(SACOContainer container, String identifier) {
        SACOEntity entity = null;

        for (SACOEntity child : container.getChildren()) {
            if (child.getIdentifier().equals(identifier)) {
                entity = child;
                break;
            }
        }

        if (entity != null) {
            onChildSelected(container, entity);
        }
    }

    @Override
    public void onChildSelected(SACOContainer container,
            SACOEntity child) {
        // Containers and exhibits become new fragments here. Presentations are routed elsewhere
        // through RoutingUtils, and any other entity type shows a toast.
        if (child instanceof SACOContainer) {
            displayContainer(getDocumentIdentifier(), (SACOContainer) child, false);
        } else if (child instanceof SACOPresentation) {
            RoutingUtils.displayPresentation(this, getDocumentIdentifier(), (SACOPresentation) child);
        } else if (child instanceof SACOExhibit) {
            displayExhibit((SACOExhibit) child);
        } else {
            Toast.makeText(this, child.getClass().getSimpleName() +
                    " is currently not supported.", Toast.LENGTH_SHORT).show();
        }
    }

    private void displayExhibit(SACOExhibit exhibit) {
        // Stored before anything is shown, so the REQUEST_EXHIBIT_INTRO result can find the
        // exhibit.
        exhibitId = exhibit.getId();

        // Sorting happens on this separate list, not on the exhibit's own collection.
        List<SACOStandardPresentation> presentations = new LinkedList<SACOStandardPresentation>();
        presentations.addAll(exhibit.getPresentations());
        if (presentations.size() == 0) {
            return;
        }

        // The first presentation serves as an intro only when it auto-starts and is hidden from
        // the exhibit. The exhibit view follows only if at least one other presentation remains.
        // Example: three presentations with both flags give the sorted first one as an intro for a
        // result, then the ExhibitFragment on RESULT_OK. A single such presentation is just shown,
        // with no exhibit view.
        boolean useFirstPresentationAsIntro = exhibit.getAutoStartFirstPresentation() &&
                ModelUtil.getHideFirstPresentation(exhibit);
        boolean displayExhibitView = useFirstPresentationAsIntro && presentations.size() - 1 > 0;

        if (useFirstPresentationAsIntro) {
            // The first presentation is shown before entering the exhibit view
            Collections.sort(presentations, ModelUtil.DEFAULT_ENTITY_COMPARATOR);
            if (!displayExhibitView) {
                RoutingUtils.displayPresentation(this, getDocumentIdentifier(),
                    presentations.get(0));
            } else {
                RoutingUtils.displayPresentationForResult(this, getDocumentIdentifier(),
                        presentations.get(0), REQUEST_EXHIBIT_INTRO);
            }
        } else {
            displayExhibitImmediately(exhibit);
        }
    }

    private void displayExhibitImmediately(SACOExhibit exhibit) {
        Bundle args = new Bundle();
        args.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER,
                getDocumentIdentifier().getBundle());
        args.putString(BaseDocumentFragment.DOCUMENT_LANGUAGE,
                activeLanguageCode);
        args.putInt(ExhibitFragment.EXHIBIT_ID, exhibit.getId());

        Fragment fragment = new ExhibitFragment();
        fragment.setArguments(args);
        displayNewFragment(fragment, EXHIBIT_VIEW);
    }

	@Override
	public void setTitle(CharSequence title) {
        // Kept so onResume can reapply it and onSaveInstanceState can store it.
        displayedTitle = title;
		getParent().setTitle(title);
	}

    private void setBackButtonVisibility(boolean visible) {
        // The flag decides whether handleBackButtonPressed pops a fragment.
        isDisplayingBackButton = visible;
        ((SOPHiATabbedActivity) getParent()).setBackButtonVisible(visible);
    }

    @Override
    public void onLanguageViewSelection() {
        // The help view is done, so the flow continues as if no help existed.
        displayRootContainers();
    }

	@Override
	public boolean isDisplayingBackButton() {
		return isDisplayingBackButton;
	}
}
