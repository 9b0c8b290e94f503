/*
 * Android service that tracks installed content packages and serves open documents. It combines a
 * persistent content registry with documents found in an external directory, which is used only in
 * museum mode when an external config file exists. Clients bind locally and query states, paths
 * and best version matches; lookups check the external list first and fall back to the registry.
 * It also polls for app configuration updates about every 12 hours: a timer or a direct call binds
 * the web service and sends one request, and a result handler saves any pending update, notifies
 * the caller, schedules the next check and unbinds. onCreate builds the registry before any
 * lookup, and onDestroy tears everything down.
 */
package de.ixlavan.sophia.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.content.ContentRegistry;
import de.ixlavan.sophia.content.ContentState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.service.web.ResultHandler;
import de.ixlavan.sophia.service.web.WebRequest;
import de.ixlavan.sophia.service.web.WebService;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ContentService extends Service {

    /**
     * Internal hook that runs once a config request has finished, on success or failure, so the
     * service can drop its handler and unbind the web service.
     */
    private static interface OnConfigUpdateCallComplete {
        public void complete();
    }

    /**
     * Reports the outcome of a config check to a caller; hasChanges is true when a new update or a
     * still pending one exists.
     */
    public static interface OnConfigUpdateCompletedCallback {
        public void onSuccess(boolean hasChanges);
        public void onFail();
    }

    private static final String LOG_TAG = "ContentService";

    private static final long CONTENT_UPDATE_INTERVAL = 43200000; // 12 hours
    private File externalDocumentsDir;

    /**
     * Documents read from externalDocumentsDir on the last scan; null when no external directory
     * is in use, which the lookups treat as having no external documents.
     */
    private List<DocumentInfo> externalDocumentInfos;
    private ContentRegistry contentRegistry;
    /**
     * Documents opened through getDocument, keyed by the identifier from each document's own info;
     * closed entries are pruned on later lookups.
     */
    private final Map<DocumentIdentifier,Document> openDocuments = new HashMap<DocumentIdentifier,Document>();
    private Timer updateTimer;

    /**
     * The config request in flight, kept so that a new check or onDestroy can cancel it.
     */
    private WebRequest updateRequest;
    private ResultHandler updateResultHandler;
    /**
     * Binding to WebService for config checks; it is non-null from the bind until the check
     * completes or automatic updates are turned off.
     */
    private LocalServiceConnection<WebService> webServiceConnection;

    /**
     * The registry must exist before the scan, because updateAvailableDocuments verifies registry
     * entries; the timer only starts when automatic checks are enabled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        contentRegistry = new ContentRegistry(this);
        updateAvailableDocuments();
        if(AppState.getAutoCheckForUpdates(this)) {
            scheduleNextConfigUpdate(null);
        }
    }

    /**
     * Returns a new binder for each bind, exposing this instance to in-process clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalServiceBinder<ContentService>(this);
    }

    /**
     * Cancelling the timer and the request first keeps a late result from rescheduling a check on
     * a destroyed service; open documents are closed before the registry is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if(updateRequest != null) {
            updateRequest.cancel();
            updateRequest = null;
        }
        unbindWebService();
        for(Document document : openDocuments.values()) {
            document.close();
        }
        openDocuments.clear();
        contentRegistry.cleanup();
        contentRegistry = null;
    }

    /**
     * Rebuilds the view of installed content in three steps: a one-time migration of old unmanaged
     * documents, a verification of each registry entry, and a fresh scan of the external
     * directory. Synchronized so that concurrent rescans don't interleave.
     */
    public synchronized void updateAvailableDocuments() {
        initDocumentsDir();
        // Register unmanaged documents from the old directory as installed
        if(AppState.getMigrateUnmanagedDocuments(this)) {
            // Only documents whose id starts with the app's package prefix are migrated, and only
            // when the registry reports them as UNAVAILABLE. The flag is cleared afterwards, so
            // the migration runs once even if nothing was found.
            File oldDir = new File(getExternalFilesDir(null), "SOPHiA");
            List<DocumentInfo> oldDocuments = new LinkedList<DocumentInfo>();
            if(oldDir.exists() && oldDir.isDirectory()) {
                scanDocumentDirectory(oldDir, oldDocuments);
            }
            for(DocumentInfo docInfo : oldDocuments) {
                if(docInfo.identifier.id.startsWith("de.ixlavan.sophia")) {
                    ContentState state = contentRegistry.getContentState(docInfo.identifier);
                    if(state == ContentState.UNAVAILABLE) {
                        contentRegistry.updateContent(docInfo.identifier, ContentState.INSTALLED, docInfo.contentPath.getAbsolutePath(), null);
                    }
                }
            }
            AppState.setMigrateUnmanagedDocuments(this, false);
        }
        // Just make sure the registered documents are actually installed or clean up
        List<ContentIdentifier> documents = contentRegistry.getRegisteredContents();
        for(ContentIdentifier docIdentifier : documents) {
            verifyContentState(docIdentifier);
        }
        // Read all external documents
        externalDocumentInfos = null;
        // Resetting the list to null first means it stays null when museum mode is off, so stale
        // external entries vanish.
        if(externalDocumentsDir != null) {
            externalDocumentInfos = new LinkedList<DocumentInfo>();
            scanDocumentDirectory(externalDocumentsDir, externalDocumentInfos);
        }
    }

    /**
     * Each child that DocumentInfo recognizes as a document is read, with its id taken from the
     * identifier file inside it; entries that are not documents or can't be read are skipped.
     * listFiles returns null when the directory can't be listed, which adds nothing.
     */
    private static void scanDocumentDirectory(File directory, List<DocumentInfo> collection) {
        File[] files = directory.listFiles();
        if(files != null) {
            for(File file : files) {
                DocumentInfo info = readDocumentInfo(file, null);
                if(info != null) {
                    collection.add(info);
                }
            }
        }
    }

    /**
     * For registry entries the id comes from the registered identifier; otherwise it is read from
     * the content identifier file, and a read failure passes a null id to readInfo. A version
     * mismatch with the registry is only logged, and the info read from the document is still
     * returned.
     */
    private static DocumentInfo readDocumentInfo(File documentPath, DocumentIdentifier registeredIdentifier) {
        DocumentInfo info = null;
        if(DocumentInfo.isDocument(documentPath)) {
            String contentId = null;
            if(registeredIdentifier != null) {
                contentId = registeredIdentifier.id;
            } else {
                try {
                    contentId = ResourceUtil.readTextFile(new File(documentPath, ResourceUtil.CONTENT_IDENTIFIER_FILE_NAME));
                } catch(IOException exc) {}
            }
            info = DocumentInfo.readInfo(documentPath, contentId);
            if(info != null && registeredIdentifier != null && registeredIdentifier.version != info.identifier.version) {
                Log.e(LOG_TAG, String.format("The registered version of %s is %d, but the one read from the document metadata is %d.",
                        registeredIdentifier.id, registeredIdentifier.version, info.identifier.version));
            }
        }
        return info;
    }

    /**
     * Merges the registry identifiers with those of external documents through a HashSet, so an
     * identifier found in both appears once and the result has no defined order. Without an
     * external directory the registry list is returned as it is.
     */
    public List<ContentIdentifier> getRegisteredContents() {
        List<ContentIdentifier> identifiers;
        if(externalDocumentInfos != null) {
            HashSet<ContentIdentifier> identifiersSet = new HashSet<ContentIdentifier>(contentRegistry.getRegisteredContents());
            for(DocumentInfo docInfo : externalDocumentInfos) {
                // An obsolete document has no identifier to look up.
                if(docInfo.identifier != null) {
                    identifiersSet.add(docInfo.identifier);
                }
            }
            identifiers = new LinkedList<ContentIdentifier>(identifiersSet);
        } else {
            identifiers = contentRegistry.getRegisteredContents();
        }
        return identifiers;
    }

    /**
     * Returns a copy so that callers can't change the service's list; it requires that a scan has
     * run with an external directory present.
     */
    public List<DocumentInfo> getExternalDocumentInfos() {
        return new LinkedList<DocumentInfo>(externalDocumentInfos);
    }

    /**
     * Looks for an open document under the exact identifier first; otherwise it resolves the best
     * installed version and opens that, reusing any cached instance for that version. Example:
     * asking for version 5 with only 4 and 7 installed opens 7. A closed document found in the
     * cache is reopened, and the document is cached under its own info's identifier, which may
     * differ from the one asked for.
     */
    public Document getDocument(DocumentIdentifier identifier) {
        Document document = openDocuments.get(identifier);
        if(document == null) {
            ContentIdentifier matchingIdentifier = findBestMatch(identifier);
            if(matchingIdentifier instanceof DocumentIdentifier) {
                DocumentInfo docInfo = getDocumentInfo((DocumentIdentifier)matchingIdentifier);
                if(docInfo != null) {
                    document = openDocuments.get(matchingIdentifier);
                    if(document == null) {
                        document = new Document(this, docInfo);
                    }
                    // Drops closed documents from the cache before the chosen one is opened and
                    // stored below.
                    cleanupOpenDocuments();
                }
            }
        }
        if(document != null && !document.isOpen()) {
            document.open();
            openDocuments.put((DocumentIdentifier)document.getInfo().identifier, document);
        }
        return document;
    }

    /**
     * External documents win; otherwise the registry entry is read only when it is INSTALLED,
     * using the registered id. Returns null when neither applies.
     */
    public DocumentInfo getDocumentInfo(DocumentIdentifier identifier) {
        DocumentInfo info = findExternalDocumentInfo(identifier);
        if(info == null && contentRegistry.getContentState(identifier) == ContentState.INSTALLED) {
            info = readDocumentInfo(new File(contentRegistry.getContentPath(identifier)), identifier);
        }
        return info;
    }

    /**
     * Linear search using equals on the identifier; only document identifiers can match external
     * documents.
     */
    private DocumentInfo findExternalDocumentInfo(ContentIdentifier identifier) {
        if(identifier instanceof DocumentIdentifier && externalDocumentInfos != null) {
            for(DocumentInfo info : externalDocumentInfos) {
                if(identifier.equals(info.identifier)) {
                    return info;
                }
            }
        }
        return null;
    }

    public ContentIdentifier[] getInstalledContentVersions(String contentId) {
        return contentRegistry.getInstalledContentVersions(contentId);
    }

    /**
     * External documents always count as INSTALLED, whatever the registry holds for the same
     * identifier.
     */
    public ContentState getContentState(ContentIdentifier identifier) {
        if(identifier instanceof DocumentIdentifier && externalDocumentsDir != null && findExternalDocumentInfo(identifier) != null) {
            return ContentState.INSTALLED;
        }
        return contentRegistry.getContentState(identifier);
    }

    /**
     * Uses the same precedence as getContentState: the external document's directory first, then
     * the path stored in the registry.
     */
    public String getContentPath(ContentIdentifier identifier) {
        if(identifier instanceof DocumentIdentifier && externalDocumentsDir != null) {
            DocumentInfo info = findExternalDocumentInfo((DocumentIdentifier)identifier);
            if(info != null) {
                return info.contentPath.getAbsolutePath();
            }
        }
        return contentRegistry.getContentPath(identifier);
    }

    /**
     * Setting UNAVAILABLE is handled as a removal, which deletes the files and unregisters the
     * content, rather than stored as a state.
     */
    public void updateContentState(ContentIdentifier identifier, ContentState state, String contentPath, String contentData) {
        if(state == ContentState.UNAVAILABLE) {
            removeContent(identifier);
        } else {
            contentRegistry.updateContent(identifier, state, contentPath, contentData);
        }
    }

    /**
     * Closes any open document first so its files are not in use while being deleted. An external
     * document is dropped from the list and its directory deleted, and the registry is left
     * untouched. Registry content has its file or directory deleted unless the path is shared with
     * other content, and is then unregistered.
     */
    public void removeContent(ContentIdentifier identifier) {
        closeDocument(identifier);
        if(identifier instanceof DocumentIdentifier && externalDocumentInfos != null) {
            DocumentInfo info = findExternalDocumentInfo(identifier);
            if(info != null) {
                externalDocumentInfos.remove(info);
                ResourceUtil.deleteDir(info.contentPath, true);
                return;
            }
        }

        if(contentRegistry.getContentState(identifier) != ContentState.UNAVAILABLE) {
            String contentPath = contentRegistry.getContentPath(identifier);
            if(contentPath != null && !contentRegistry.isSharedContentPath(identifier)) {
                File file = new File(contentPath);
                if(file.exists()) {
                    if(file.isFile()) {
                        ResourceUtil.delete(file);
                    } else {
                        ResourceUtil.deleteDir(file, true);
                    }
                }
            }
            contentRegistry.unregister(identifier);
        }
    }

    /**
     * Among installed versions with the same id, an exact version match wins at once; otherwise
     * the lowest newer version is preferred, and the highest older version is used only when no
     * newer one exists. Example: asking for 5 with 3, 4, 7 and 9 installed gives 7, with only 3
     * and 4 it gives 4, and with no version of that id it gives null.
     */
    public ContentIdentifier findBestMatch(ContentIdentifier contentId) {
        ContentIdentifier bestMatch = null;
        ContentIdentifier bestOlderMatch = null;
        List<ContentIdentifier> identifiers = getRegisteredContents();
        for(ContentIdentifier registeredIdentifier : identifiers) {
            if(contentId.id.equals(registeredIdentifier.id)) {
                ContentState state = getContentState(registeredIdentifier);
                if(state == ContentState.INSTALLED) {
                    if(contentId.version == registeredIdentifier.version) {
                        bestMatch = registeredIdentifier;
                        break;
                    } else if(contentId.version > registeredIdentifier.version){
                        if(bestOlderMatch == null || bestOlderMatch.version < registeredIdentifier.version) {
                            bestOlderMatch = registeredIdentifier;
                        }
                    } else if(contentId.version < registeredIdentifier.version) {
                        if(bestMatch == null || bestMatch.version > registeredIdentifier.version) {
                            bestMatch = registeredIdentifier;
                        }
                    }
                }
            }
        }
        if(bestMatch == null) {
            bestMatch = bestOlderMatch;
        }
        return bestMatch;
    }

    /**
     * The external directory is used only in museum mode when an external config file exists;
     * otherwise it is null and the external lookups are skipped.
     */
    private void initDocumentsDir() {
        boolean museumMode = AppState.inMuseumMode(this);
        File cfgFile = AppConfig.getExternalConfigFile(this);
        if(museumMode && cfgFile != null) {
            externalDocumentsDir = AppConfig.getExternalDocumentsDir(this);
        } else {
            externalDocumentsDir = null;
        }
        // Put a nomedia file into the external documents directory, if possible
        File nomediaFile = new File(externalDocumentsDir, ".nomedia");
        // The .nomedia file tells Android's media scanner to skip the directory; a failure to
        // create it is ignored.
        if(externalDocumentsDir != null && !nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch(IOException exc) {}
        }
    }

    private void closeDocument(ContentIdentifier identifier) {
        Document document = openDocuments.remove(identifier);
        if(document != null) {
            document.close();
        }
    }

    /**
     * Uses the iterator's remove so that entries can be dropped while walking the map's values.
     */
    private void cleanupOpenDocuments() {
        Iterator<Document> iterator = openDocuments.values().iterator();
        while(iterator.hasNext()) {
            Document document = iterator.next();
            if(!document.isOpen()) {
                iterator.remove();
            }
        }
    }

    /**
     * The registry's content data for a deploying entry is taken as the path of the file that was
     * being written, and that file is deleted so a retry starts clean.
     */
    private void cleanupBrokenContentInstall(ContentIdentifier identifier) {
        // Look for the data that was written
        String contentData = contentRegistry.getContentData(identifier);
        if(contentData != null) {
            File file = new File(contentData);
            if(file.exists()) {
                ResourceUtil.delete(file);
            }
        }
    }

    /**
     * Verifies the integrity of the specified content package and updates its state if necessary.
     *
     * @param identifier Identifier of the content package to verify
     * @return State of the specified content package.
     */
    public ContentState verifyContentState(ContentIdentifier identifier) {
        ContentState state = getContentState(identifier);
        switch(state) {
            case INSTALLED:
            case AVAILABLE:
            case DEPLOYING: {
                // Check if the content package actually exists
                String contentPath = getContentPath(identifier);
                // For any of the three states, a missing path or missing file removes the entry,
                // which also deletes any leftovers.
                if(contentPath == null || !new File(contentPath).exists()) {
                    updateContentState(identifier, ContentState.UNAVAILABLE, null, null);
                    state = ContentState.UNAVAILABLE;
                }
                // If the package was deploying when the app stopped, make the state available again
                else if(state == ContentState.DEPLOYING) {
                    cleanupBrokenContentInstall(identifier);
                    // Keeps the registered path while going back to AVAILABLE, so only the partly
                    // written data is discarded.
                    updateContentState(identifier, ContentState.AVAILABLE, contentRegistry.getContentPath(identifier), null);
                    state = ContentState.AVAILABLE;
                }
                break;
            }
        }
        return state;
    }

    /**
     * True only when this version is UNAVAILABLE, some version of the same id is installed, and
     * none of those is newer. Example: asking about 3 with 2 installed gives true; with 4
     * installed, or with nothing installed, it gives false.
     */
    public boolean needsUpdate(ContentIdentifier identifier) {
        ContentState contentState = getContentState(identifier);
        if(contentState == ContentState.UNAVAILABLE) {
            ContentIdentifier[] availableVersions = getInstalledContentVersions(identifier.id);
            if(availableVersions.length != 0) {
                for(ContentIdentifier availVersion : availableVersions) {
                    if(availVersion.version > identifier.version) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the field lets the next check bind afresh.
     */
    protected void unbindWebService() {
        if(webServiceConnection != null) {
            unbindService(webServiceConnection);
            webServiceConnection = null;
        }
    }

    /**
     * Called after the auto-update setting changes: turning it on schedules a check, possibly at
     * once, and turning it off stops the timer and the web service binding. A request already in
     * flight is not cancelled here.
     */
    public void onConfigUpdateSettingChanged(final OnConfigUpdateCompletedCallback callback) {
        boolean autoCheckUpdate = AppState.getAutoCheckForUpdates(this);
        if(autoCheckUpdate) {
            scheduleNextConfigUpdate(callback);
        } else if(updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
            unbindWebService();
        }
    }

    /**
     * Binds WebService on first use and sends the request once connected. If a binding exists but
     * is not connected yet, the call does nothing and the pending bind serves the first caller's
     * callback. The call may run on the timer thread.
     */
    public void checkForConfigUpdates(final OnConfigUpdateCompletedCallback callback) {
        if(webServiceConnection == null) {
            webServiceConnection = new LocalServiceConnection<WebService>(new ServiceConsumer<WebService>(){
                @Override
                public void onServiceConnected(WebService service) {
                    requestAppConfig(service, callback);
                }
                @Override
                public void onServiceDisconnected() {
                }
            });
            bindService(new Intent(this, WebService.class), webServiceConnection, BIND_AUTO_CREATE);
        } else if(webServiceConnection.isConnected()) {
            requestAppConfig(webServiceConnection.getService(), callback);
        }
    }

    /**
     * Waits out what remains of the 12-hour interval since the last successful check. Example: a
     * check 5 hours ago gives a 7-hour delay, while one 20 hours ago caps the elapsed time at 12
     * hours, which gives 0 and an immediate check. A last check stamped in the future makes the
     * delay longer than 12 hours.
     */
    void scheduleNextConfigUpdate(final OnConfigUpdateCompletedCallback callback) {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = AppState.getLastUpdateTimestamp(this);
        long delta = Math.min(CONTENT_UPDATE_INTERVAL, currentTime - lastUpdate);
        long interval =  CONTENT_UPDATE_INTERVAL - delta;
        if(interval <= 0) {
            checkForConfigUpdates(callback);
        } else {
            if(updateTimer == null) {
                updateTimer = new Timer("Update Timer");
            }
            // purge removes cancelled tasks from the timer's queue before the next task is added.
            updateTimer.purge();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timed check passes no callback, so its only effects are the saved update
                    // and the rescheduling.
                    checkForConfigUpdates(null);
                }
            }, interval);
        }
    }

    /**
     * Handles the config response. It holds the service and the callback weakly so that a pending
     * request keeps neither alive, and it always runs onComplete at the end so the service
     * releases the handler and unbinds.
     */
    private static class ConfigUpdateResultHandler implements ResultHandler {
        private final WeakReference<ContentService> serviceRef;
        private final WeakReference<OnConfigUpdateCompletedCallback> callbackRef;
        private final OnConfigUpdateCallComplete onComplete;

        public ConfigUpdateResultHandler(ContentService service, OnConfigUpdateCompletedCallback callback, OnConfigUpdateCallComplete onComplete) {
            this.serviceRef = new WeakReference<ContentService>(service);
            if(callback != null) {
                this.callbackRef = new WeakReference<OnConfigUpdateCompletedCallback>(callback);
            } else {
                this.callbackRef = null;
            }
            this.onComplete = onComplete;
        }

        @Override
        public void onResult(WebRequest request, JSONObject jsonResponse) {
            // hasChanges falls back to whether a pending update file exists, so an update saved
            // earlier and not yet applied still counts as a change. Any exception is swallowed so
            // that onComplete still runs.
            try {
                ContentService service = serviceRef.get();
                if(service != null) {
                    // Update the time stamp of the last check
                    AppState.setLastUpdateTimestamp(service, System.currentTimeMillis());
                    boolean hasChanges = AppConfig.savePendingUpdate(service, jsonResponse);
                    if(!hasChanges) {
                        File pendingUpdateFile = AppConfig.getPendingUpdateFile(service);
                        hasChanges = pendingUpdateFile.exists();
                    }
                    if(callbackRef != null) {
                        OnConfigUpdateCompletedCallback callback = callbackRef.get();
                        if(callback != null) {
                            callback.onSuccess(hasChanges);
                        }
                    }
                    // Determine the next time to check for updates
                    if(AppState.getAutoCheckForUpdates(service)) {
                        service.scheduleNextConfigUpdate(null);
                    }
                }
            } catch(Exception exc) {
            }
            if(onComplete != null) {
                onComplete.complete();
            }
        }

        @Override
        public void onFail(WebRequest request) {
            // A cancelled request neither notifies the caller nor reschedules, but onComplete
            // still runs.
            if(!request.isCanceled()) {
                if(callbackRef != null) {
                    OnConfigUpdateCompletedCallback callback = callbackRef.get();
                    if(callback != null) {
                        callback.onFail();
                    }
                }
                ContentService service = serviceRef.get();
                if(service != null && AppState.getAutoCheckForUpdates(service)) {
                    service.scheduleNextConfigUpdate(null);
                }
            }
            if(onComplete != null) {
                onComplete.complete();
            }
        }
    }

    /**
     * Cancels any earlier request so only one check is in flight, then sends the package name, the
     * version name and the active language. The handler is kept in a field and cleared by its
     * completion hook, which also unbinds. The request goes through the bound connection's service
     * rather than the service argument. If the package info can't be found, no request is sent.
     */
    private void requestAppConfig(final WebService service, final OnConfigUpdateCompletedCallback callback) {
        if(updateRequest != null) {
            updateRequest.cancel();
            updateRequest = null;
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The request holds its handler weakly: the service keeps it until the check completes.
            updateResultHandler = new ConfigUpdateResultHandler(ContentService.this, callback, new OnConfigUpdateCallComplete() {
                        @Override
                        public void complete() {
                            updateResultHandler = null;
                            unbindWebService();
                        }
                    });
            updateRequest = webServiceConnection.getService().requestAppConfig(
                    updateResultHandler,
                    info.packageName,
                    info.versionName,
                    AppConfig.getActiveLangCode(this)
            );
        } catch(PackageManager.NameNotFoundException exc) {
        }
    }
}
