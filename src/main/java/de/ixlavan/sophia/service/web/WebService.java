package de.ixlavan.sophia.service.web;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.IBinder;

import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.service.LocalServiceBinder;

/**
 * Processes requests on one worker thread and stops itself once the queue has drained.
 */
public class WebService extends Service {

    private static final String API_GET_APP_CONFIG = "getAppConfig";

    private static final String SERVER_BASE_URL = "http://appserver.example:7674";

    private WebQueueProcessor queueProcessor;

    /**
     * The service's worker thread.
     */
    private HandlerThread thread;

    private ConnectivityBroadcastReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the worker thread.
        thread = new HandlerThread("Web service worker");
        thread.start();

        // Create web request queue processor running on worker thread.
        queueProcessor = new WebQueueProcessor(thread.getLooper(), new WebQueueProcessor.WebRequestQueueCompleteListener() {
            @Override
            public void onRequestQueueComplete() {
                // This runs on the worker thread. While a client is still bound, Android does not
                // destroy the service.
                stopSelf();
            }
        });

        // Configure service using defaults.
        queueProcessor.setServerUrl(SERVER_BASE_URL);

        // Listen for Internet connectivity changes.
        connectivityReceiver = new ConnectivityBroadcastReceiver() {
            @Override
            public void onConnectionStateChanged(boolean isAvailable) {
                setNetworkConnected(isAvailable);
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver's reports are the only source of the connection state. Until the first
        // report arrives, queued requests wait.
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first so that no connectivity change can restart the queue. The HTTP
        // client is closed after processing is stopped, and the thread is quit last.
        super.onDestroy();

        // Stop receiving connection state changes.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;

        // Stop processing the request queue.
        queueProcessor.stopProcessing();
        queueProcessor.onDestroy();
        queueProcessor = null;

        // Finally, stop the worker thread.
        thread.quit();
        thread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalServiceBinder<WebService>(this);
    }

    /**
     * Configure the service with web server URL.
     *
     * @param serverBaseUrl The web server's base URL
     */
    protected void configure(String serverBaseUrl) {
        // The URL is built when a request is dispatched, so a new base applies to requests
        // processed after this call.
        queueProcessor.setServerUrl(serverBaseUrl);
    }

    /**
     * @param isAvailable Whether the web request queue should be active
     */
    private void setNetworkConnected(boolean isAvailable) {
        queueProcessor.setConnectionAvailable(isAvailable);
    }

    /**
     * Web service API: Get stage configuration JSON object from server.
     *
     * @param handler     Handler for in- or unsuccessful web requests
     * @param appId       Stage's application ID
     * @param appVersion  Stage's application version
     * @param languageKey Stage's language key, i.e. "en_US" or "de_DE"
     * @return WebRequest object.
     */
    public WebRequest requestAppConfig(ResultHandler handler, String appId, String appVersion, String languageKey) {
        // The three params become URL path segments in exactly this order.
        WebRequest request = new WebRequest(API_GET_APP_CONFIG, new String[]{
                appId, appVersion, languageKey
        }, handler);

        queueProcessor.addRequest(request);

        // The caller may cancel() the returned request before it is sent.
        return request;
    }
}
