/*
 * Hosts the app's tab bar and top navigation bar, and builds one tab per configured entry once the
 * bound content service connects. onCreate wires the navigation buttons and binds the service. The
 * connection callback reads the app config and creates an HTML or embedded-document activity
 * intent for each tab. It also keeps an indicator per tab name, so keypad document tabs can be
 * shown or hidden as their content becomes installed. Child tabs register back handlers by tab
 * name, and a tab-change listener keeps a most-recent-first history that back presses walk
 * through; after each pause, onResume rechecks keypad tab availability and content updates.
 */
package de.ixlavan.sophia;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.ResourceUtil;
import de.ixlavan.sophia.widget.NavigationBar;
import de.ixlavan.sophia.widget.TabBarIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements tab layout and navigation.
 */
public class SOPHiATabbedActivity extends TabActivity {
    /**
     * Bundle keys for the selected tab tag and for the visibility of the navigation bar and tab
     * widget across recreation.
     */
    private static final String CURRENT_TAB = "SOPHiATabbedActivity.currentTab";
    private static final String NAVIGATION_VISIBLE = "SOPHiATabbedActivity.navigationVisible";
    private static final String TABS_VISIBLE = "SOPHiATabbedActivity.tabsVisible";

    /**
     * Tag of the selected tab. It is restored from saved state in onCreate, and if it is still
     * null at tab setup it is set to the first configured tab.
     */
    private String currentTabName;
    /**
     * Stays null until initTabLayout reads it, so methods that guard on it do nothing before the
     * service connects or after reading fails.
     */
    private AppConfig config;
    /**
     * Set to null in onDestroy after unbinding.
     */
    private LocalServiceConnection<ContentService> contentServiceConnection;
    /**
     * Keyed by tab name; consulted on back presses and on tab changes to decide whether the back
     * button is visible.
     */
    private Map<String, BackButtonHandler> backButtonHandlers;
    /**
     * Indicator view per tab name, kept so keypad document tabs can be hidden and shown again
     * later.
     */
    private Map<String, TabBarIndicator> tabIndicators;
    private NavigationBar navBar;
    /**
     * Set on every pause so the next resume rechecks tab availability; cleared as soon as that
     * check runs.
     */
    private boolean needContentCheck;

    /**
     * Tab names, most recent first, with the current tab at the head. The change listener removes
     * a name before re-adding it, so each name appears at most once.
     */
    private final LinkedList<String> tabNavigationHistory = new LinkedList< String>( );

    /** Handles back button presses for a tab. */
    public interface BackButtonHandler {
        /** Check whether the tab is currently showing a back button, or other means of navigating back. */
        boolean isDisplayingBackButton( );
        /**
         * Handle the press of the device's back button.
         * @return <code>true</code> if the back button event was handled, <code>false</code> if the
         * event must be handled by the container activity.
         */
        boolean handleBackButtonPressed( );
    }

    @Override protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.navigation_with_tabs_and_content );

        backButtonHandlers = new HashMap<>( );
        tabIndicators = new HashMap<>( );

        // On recreation the saved tag is kept, so initTabLayout reselects that tab instead of
        // defaulting to the first one.
        if ( savedInstanceState != null ) {
            currentTabName = savedInstanceState.getString( CURRENT_TAB );
        }

        navBar = findViewById( R.id.navigation_bar );

        // set up the settings and back buttons
        navBar.setButtonIcon( NavigationBar.RIGHT_BUTTON, R.drawable.navbar_settings );
        navBar.getRightButton( ).setContentDescription( getString( R.string.describe_settings_and_info ) );
        navBar.setButtonIcon( NavigationBar.LEFT_BUTTON, R.drawable.navbar_back );

        // The on-screen back button takes the same path as the device back key, including the tab
        // handlers and the history.
        navBar.getLeftButton( ).setOnClickListener( new View.OnClickListener( ) {
            @Override public void onClick( final View v ) {
                onBackPressed( );
            }
        } );
        navBar.getRightButton( ).setOnClickListener( new View.OnClickListener( ) {
            @Override public void onClick( final View v ) {
                displayStoreSettings( );
            }
        } );

        // initial setting
        navBar.setVisibleButtons( NavigationBar.RIGHT_BUTTON );

        // Tab setup waits for the service because document tabs need its content state;
        // disconnects are ignored.
        contentServiceConnection = new LocalServiceConnection<ContentService>( new ServiceConsumer<ContentService>( ) {
            @Override public void onServiceConnected( final ContentService service ) {
                onContentServiceConnected( );
            }
            @Override public void onServiceDisconnected( ) {}
        } );
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService( new Intent( this, ContentService.class ), contentServiceConnection, BIND_AUTO_CREATE );
    }

    void onContentServiceConnected( ) {
        initTabLayout( );
    }

    @Override protected void onResume( ) {
        super.onResume( );
        // Skips the first resume after creation, because needContentCheck is still false, and any
        // resume before the config is read. Only a resume that follows a pause runs the check.
        if ( contentServiceConnection.isConnected( ) && needContentCheck && config != null ) {
            needContentCheck = false;

            checkTabContentAvailability( );
        }
    }

    @Override protected void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putString( CURRENT_TAB, currentTabName );
        // Stored so a recreated activity keeps the bars hidden if hideTabsAndNavigation was called
        // before.
        outState.putBoolean( NAVIGATION_VISIBLE, navBar.getVisibility( ) == View.VISIBLE );
        outState.putBoolean( TABS_VISIBLE, getTabWidget().getVisibility( ) == View.VISIBLE );
    }

    @Override protected void onRestoreInstanceState( final Bundle state ) {
        super.onRestoreInstanceState( state );
        // Runs after onCreate, so navBar has already been looked up here.
        navBar.setVisibility( state.getBoolean( NAVIGATION_VISIBLE ) ? View.VISIBLE : View.GONE );
        getTabWidget( ).setVisibility( state.getBoolean( TABS_VISIBLE ) ? View.VISIBLE : View.GONE );
    }

    @Override protected void onPause( ) {
        super.onPause( );
        needContentCheck = true;
    }

    @Override protected void onDestroy( ) {
        super.onDestroy( );
        if ( contentServiceConnection != null ) {
            unbindService( contentServiceConnection );
            contentServiceConnection = null;
        }
    }

    /**
     * The tab's own handler gets the press first. Only when it does not consume it, the current
     * tab is removed from the history, so the peek below yields the previously visited tab.
     */
    @Override public void onBackPressed( ) {
        boolean backButtonHandled = false;
        final BackButtonHandler handler = backButtonHandlers.get( currentTabName );
        if ( handler != null ) {
            backButtonHandled = handler.handleBackButtonPressed( );
        }
        if ( !backButtonHandled ) {
            // LinkedList.remove drops the first entry equal to the name; since names occur once,
            // the current tab leaves the history entirely.
            tabNavigationHistory.remove( currentTabName );
            if ( ! tabNavigationHistory.isEmpty( ) ) {
                final String backTabName = tabNavigationHistory.peek( );
                final TabHost tabHost = getTabHost( );
                // The target is already at the head of the history, so the change listener leaves
                // the history unchanged and only updates currentTabName and the back button.
                tabHost.setCurrentTabByTag( backTabName  );
            } else {
                // With no earlier tab left, the activity's default back behaviour runs.
                super.onBackPressed( );
            }
        }
    }

    /**
     * Check all HTML and document tabs for available updates to the content packages they use.
     * This check only serves to display an information toast message, which should
     * lead the user to the app settings for starting the update process.
     */
    private void checkForAvailableContentUpdates( ) {
        // Called only after the service has connected and the config has been read.
        final ContentService contentService = contentServiceConnection.getService( );
        boolean updatesAvailable = false;

        // Stops at the first tab whose HTML content or document content needs an update. Within a
        // tab, the HTML content is checked before the document content.
        for ( final AppConfig.TabConfig tabConfig : config.getTabConfigs( ) ) {
            if ( ! updatesAvailable && tabConfig.htmlContent != null ) {
                updatesAvailable = contentService.needsUpdate( tabConfig.htmlContent.getContentIdentifier( ) );
                if ( updatesAvailable ) {
                    break;
                }
            }
            if ( tabConfig instanceof AppConfig.DocumentTabConfig ) {
                updatesAvailable = contentService.needsUpdate( ((AppConfig.DocumentTabConfig)tabConfig).documentContent.getContentIdentifier( ) );
                if ( updatesAvailable ) {
                    break;
                }
            }
        }

        // The toast is shown only when ConnectivityBroadcastReceiver reports a Wi-Fi connection.
        if ( updatesAvailable && ConnectivityBroadcastReceiver.hasWifiConnection( this ) ) {
            Toast.makeText( this, "There are content updates available to download. Please check the app settings.", Toast.LENGTH_LONG ).show( );
        }
    }

    private void initTabLayout( ) {
        // If reading fails, no tabs are added and config stays null, so onResume and
        // displayStoreSettings do nothing.
        try {
            config = AppConfig.read( this, true );
        } catch ( final Exception e ) {
            e.printStackTrace( );
            return;
        }

        AppConfig.TabConfig firstTab = null;

        final TabHost tabHost = getTabHost( );

        // add all tabs
        final List< AppConfig.TabConfig > tabs = config.getTabConfigs( );
        for ( final AppConfig.TabConfig tabConfig: tabs ) {
            if ( firstTab == null ) {
                firstTab = tabConfig;
            }
            // An id of zero means no bundled icon matches the configured file name, so the generic
            // list icon is used instead.
            int iconResourceId = ResourceUtil.TabIcon.getResourceId ( tabConfig.iconFileName );
            if ( iconResourceId == 0 ) {
                iconResourceId = R.drawable.tab_icon_list;
            }

            final Intent intent;
            boolean showTab = true;
            // Any tab config that is not an HTML tab is cast to a document tab.
            if ( tabConfig instanceof AppConfig.HTMLTabConfig ) {
                final AppConfig.HTMLTabConfig htmlTabConfig = (AppConfig.HTMLTabConfig)tabConfig;
                intent = new Intent( this, HTMLActivity.class )
                         .putExtra( HTMLActivity.TAB_NAME, htmlTabConfig.tabName )
                         .putExtra( HTMLActivity.TAB_TITLE, htmlTabConfig.tabTitle )
                         .putExtra( HTMLActivity.HTML_TAB_CONTENT, htmlTabConfig.htmlContent.createBundle( ) )
                         .putExtra( HTMLActivity.HTML_FILE_NAME, htmlTabConfig.htmlFileName )
                         .putExtra( HTMLActivity.HTML_LINK_BEHAVIOUR, htmlTabConfig.htmlLinkBehaviour != null ? htmlTabConfig.htmlLinkBehaviour.toString( ) : null );
            } else {
                final AppConfig.DocumentTabConfig docTabConfig = (AppConfig.DocumentTabConfig)tabConfig;
                final ContentIdentifier identifier = docTabConfig.documentContent.getContentIdentifier( );
                // Keypad access mode does two things: it forces the keypad in the embedded
                // activity, and it makes the tab depend on its content being installed.
                final boolean forceKeypad = docTabConfig.accessMode == AppConfig.AccessMode.KEYPAD;

                intent = new Intent( this, EmbeddedDocumentActivity.class )
                         .putExtra( SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, identifier.getBundle( ) )
                         .putExtra( EmbeddedDocumentActivity.ROOT_TITLE, docTabConfig.tabTitle )
                         .putExtra( EmbeddedDocumentActivity.FORCE_KEYPAD, forceKeypad )
                         .putExtra( EmbeddedDocumentActivity.TAB_NAME, docTabConfig.tabName )
                         .putExtra( EmbeddedDocumentActivity.HTML_TAB_CONTENT, docTabConfig.htmlContent != null ? docTabConfig.htmlContent.createBundle( ) : null )
                         .putExtra( EmbeddedDocumentActivity.HTML_FILE_NAME, docTabConfig.htmlContent != null ? docTabConfig.htmlFileName : null )
                         .putExtra( EmbeddedDocumentActivity.DOCUMENT_CONTENT, docTabConfig.documentContent.createBundle( ) )
                         .putExtra( EmbeddedDocumentActivity.USE_KEYPAD_SWITCH, docTabConfig.useKeypadSwitch );
                if ( forceKeypad ) {
                    // only show the tab once its keypad content is installed
                    showTab = contentServiceConnection.getService( ).getContentState( identifier ) == ContentState.INSTALLED;
                }
            }

            // The tab name serves as indicator text, as TabHost tag and as the key in every map
            // here, so tab names need to be unique.
            final TabBarIndicator indicator = new TabBarIndicator( this ).setText( tabConfig.tabName )
                                                           .setIconResource( iconResourceId );
            // A hidden tab is still added to the TabHost; only its indicator is gone.
            indicator.setVisibility( showTab ? View.VISIBLE : View.GONE );
            tabIndicators.put( tabConfig.tabName, indicator );
            final TabHost.TabSpec spec = tabHost.newTabSpec( tabConfig.tabName )
                                                .setIndicator( indicator )
                                                .setContent( intent );
            tabHost.addTab( spec );
        }

        // Set after the tabs are added; the history entry for the initial tab is added by hand
        // below.
        tabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener( ) {
            @Override public void onTabChanged( final String tabId ) {
                currentTabName = tabId;
                final BackButtonHandler handler = backButtonHandlers.get( currentTabName );
                if ( handler != null ) {
                    setBackButtonVisible( handler.isDisplayingBackButton( ) );
                } else {
                    setBackButtonVisible( false );
                }

                // Example: with history [B, A], switching to A removes A and pushes it to the
                // front, giving [A, B]. Selecting the tab already at the head changes nothing.
                if ( ! currentTabName.equals( tabNavigationHistory.peek( ) ) ) {
                    if ( tabNavigationHistory.contains( currentTabName ) ) {
                        tabNavigationHistory.remove( currentTabName );
                    }
                    tabNavigationHistory.addFirst( currentTabName );
                }
            }
        } );

        // On a fresh start only the history needs seeding with the first tab. After recreation the
        // saved tag is selected, which runs the listener and records it.
        if ( currentTabName == null ) {
            currentTabName = firstTab.tabName;
            tabNavigationHistory.add( currentTabName );
        } else {
            tabHost.setCurrentTabByTag( currentTabName );
        }

        checkForAvailableContentUpdates( );
    }

    /** Returns the tab bar navigation bar. */
    public NavigationBar getNavigationBar( ) {
        return navBar;
    }

    /** Sets whether the back button is visible. */
    public void setBackButtonVisible( final boolean visible ) {
        navBar.setButtonVisibility( NavigationBar.LEFT_BUTTON, visible );
    }

    /**
     * Titles go to the navigation bar instead of the window title.
     */
    @Override public void setTitle( final CharSequence title ) {
        navBar.setTitle( title );
    }

    /**
     * Registers the handler that gets the first chance to handle back presses for the named tab.
     */
    public void addBackButtonHandler( final String tabName, final BackButtonHandler handler ) {
        if ( ! backButtonHandlers.containsKey( handler ) ) {
            backButtonHandlers.put( tabName, handler );
        }
    }

    public void removeBackButtonListener( final String tabName ) {
        backButtonHandlers.remove( tabName );
    }

    public void displayStoreSettings( ) {
        // Nothing to list before the config is read.
        if ( config == null ) {
            return;
        }
        final LinkedList< Bundle > contentBundles = new LinkedList< Bundle >( );
        final List< AppConfig.TabContent > contents = config.getTabContents( );
        // Sorts the list returned by the config by content name, so the settings screen lists
        // contents alphabetically; hidden contents are then left out.
        Collections.sort( contents, new Comparator< AppConfig.TabContent >( ) { @Override public int compare( final AppConfig.TabContent lhs, final AppConfig.TabContent rhs ) { return lhs.name.compareTo( rhs.name ); } } );
        
        for ( AppConfig.TabContent tabContent: contents ) {
            if ( !tabContent.isHidden ) {
                contentBundles.add( tabContent.createBundle( ) );
            }
        }
        // The imprint URI is a file URI built from the imprint content's install path and file
        // name. It is null when no imprint content is configured.
        startActivity( new Intent( this, StoreSettingsActivity.class )
                           .putExtra( StoreSettingsActivity.TAB_CONTENTS, new ArrayList< Bundle >( contentBundles ) )
                           .putExtra( StoreSettingsActivity.IMPRINT_URI, config.settings.imprintContent == null ? null : Uri.fromFile( new File( contentServiceConnection.getService( ).getContentPath( config.settings.imprintContent.getContentIdentifier( ) ), config.settings.imprintFileName ) ).toString( ) ) );
    }

    /**
     * Hides both bars; their visibility survives recreation through the saved instance state.
     */
    public void hideTabsAndNavigation( ) {
        getTabWidget( ).setVisibility( View.GONE );
        navBar.setVisibility( View.GONE );
    }

    public void showTabsAndNavigation( ) {
        getTabWidget( ).setVisibility( View.VISIBLE );
        navBar.setVisibility( View.VISIBLE );
    }

    /**
     * Re-evaluates keypad document tabs after a resume, since their content may have been
     * installed or removed in the meantime.
     */
    private void checkTabContentAvailability( ) {
        final String currentTab = getTabHost( ).getCurrentTabTag( );
        String focusCandidate = null;
        boolean needTabRefocus = false;
        final ContentService service = contentServiceConnection.getService( );

        for ( final AppConfig.TabConfig tabConfig: config.getTabConfigs( ) ) {
            boolean tabChanged = false;
            if ( tabConfig instanceof AppConfig.DocumentTabConfig ) {
                final AppConfig.DocumentTabConfig docTab = (AppConfig.DocumentTabConfig) tabConfig;
                if ( docTab.accessMode == AppConfig.AccessMode.KEYPAD ) {
                    final ContentState state = service.getContentState( docTab.documentContent.getContentIdentifier( ) );
                    final TabBarIndicator indicator = tabIndicators.get( tabConfig.tabName );
                    if ( indicator != null ) {
                        // Visible only when the content is INSTALLED; any other state hides the
                        // tab.
                        final int tabVisibility = state == ContentState.INSTALLED ? View.VISIBLE : View.GONE;
                        tabChanged = tabVisibility != indicator.getVisibility( );
                        if ( tabChanged ) {
                            indicator.setVisibility( tabVisibility );
                            // Only hiding the currently selected tab calls for a new selection.
                            if ( tabVisibility == View.GONE && docTab.tabName.equals( currentTab ) ) {
                                needTabRefocus = true;
                            }
                        }
                    }
                }
            }
            // A tab that just toggled is never picked, so a newly shown tab does not take focus
            // and a newly hidden one is not refocused; a tab that stays hidden is not picked
            // either.
            if ( focusCandidate == null && !tabChanged && ( tabIndicators.get( tabConfig.tabName ) == null || tabIndicators.get( tabConfig.tabName ).getVisibility( ) == View.VISIBLE ) ) {
                focusCandidate = tabConfig.tabName;
            }
        }
        // Example: tabs A, B (keypad, selected) and C. If B's content is no longer installed, B is
        // hidden and A, the first visible tab that did not change, is selected. Without a
        // candidate, the hidden tab stays selected.
        if ( needTabRefocus && focusCandidate != null ) {
            getTabHost( ).setCurrentTabByTag( focusCandidate );
        }
        // The update check runs on every resume that reaches this method.
        checkForAvailableContentUpdates( );
    }

    /**
     * Updates the tab bar indicators of keypad document tabs when the availability of their
     * content changes.
     *
     * @param identifier The content identifier of the changed content
     * @param isAvailable Whether the content is now available
     */
    public void onDocumentAvailabilityChanged( final ContentIdentifier identifier, final boolean isAvailable ) {
        // Matches keypad document tabs by content identifier equality and updates every match.
        // Unlike checkTabContentAvailability, it does not change the selected tab.
        for ( final AppConfig.TabConfig tabConfig: config.getTabConfigs( ) ) {
            if ( tabConfig instanceof AppConfig.DocumentTabConfig ) {
                final AppConfig.DocumentTabConfig docTab = (AppConfig.DocumentTabConfig) tabConfig;
                if ( docTab.accessMode == AppConfig.AccessMode.KEYPAD && docTab.documentContent.getContentIdentifier( ).equals( identifier ) ) {
                    final TabBarIndicator indicator = tabIndicators.get( tabConfig.tabName );
                    if ( indicator != null ) {
                        indicator.setVisibility( isAvailable ? View.VISIBLE : View.GONE );
                    }
                }
            }
        }
    }
}
