/*
 * Hosts an attachment bundle's index.html in a WebView and drives it through a fixed JavaScript
 * lifecycle: init with the container as JSON, then willAppear with the saved plugin state, then
 * didAppear with the view size followed by unlock, and on pause willDisappear, didDisappear and
 * lock. Calls issued before the page has finished loading wait in the web view's queue and are
 * flushed in order when the client reports the page loaded. Each call is wrapped so the page
 * reports its return value or error back through a JavaScript interface, keyed by a call id.
 * Navigation to URLs starting with "sa" is turned into PluginAction values for the hosting
 * activity. The string returned by willDisappear is cached per container identifier and fed into
 * the next willAppear.
 */
package de.ixlavan.sophia.access;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOAccess;
import de.ixlavan.sophia.model.SACOAttachAccess;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.JsonUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link AttachAccessModule} handles the operation of WebView based attachment bundles.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AttachAccessModule extends AccessModule {
    private static final String LOG_TAG = "AttachAccessModule";
    private static final String PLUGIN_LOG_TAG = "AttachLog";
    private static final String CONSOLE_LOG_TAG = "JsConsole";
    /**
     * Keys merged into the plugin state object just before willAppear; showSettings carries the
     * museum-mode flag.
     */
    private static final String PARAM_IS_ANDROID = "isAndroid";
    private static final String PARAM_SHOW_SETTINGS = "showSettings";
    /**
     * Names of global functions in the bundle's page; each is called as name(args) inside the
     * wrapper that JavascriptCallback builds.
     */
    private static final String MODULE_API_INIT = "SOPHiAttach.access.init";
    private static final String MODULE_API_WILL_APPEAR = "SOPHiAttach.access.willAppear";
    private static final String MODULE_API_WILL_DISAPPEAR = "SOPHiAttach.access.willDisappear";
    private static final String MODULE_API_DID_APPEAR = "SOPHiAttach.access.didAppear";
    private static final String MODULE_API_DID_DISAPPEAR = "SOPHiAttach.access.didDisappear";
    private static final String MODULE_API_LOCK_PLUGIN = "SOPHiAttach.lock";
    private static final String MODULE_API_UNLOCK_PLUGIN = "SOPHiAttach.unlock";
    /**
     * Argument key naming which attach access to show by identifier; when it is absent the
     * container's primary access module is used.
     */
    public static final String ATTACH_ACCESS_IDENTIFIER = "AttachAccessModule.accessId";
    private PluginActionHandler pluginActionHandler;
    private AttachWebView view;
    private AttachWebViewClient viewClient;
    private SACOAttachAccess attachAccess;
    /**
     * Last state string returned by the plugin's willDisappear, or read from the app's cache on
     * restore; stays null until one of those provides a value.
     */
    private String pluginState = null;
    private int viewWidth;
    private int viewHeight;
    /**
     * handleViewAppearance sends didAppear whenever this is true, whether it is called from a size
     * change or from restorePluginState, so each later size change sends didAppear and unlock
     * again.
     */
    private boolean viewSizeAvailable = false;
    /**
     * True from a completed restorePluginState until the next pause; it keeps onResume and
     * initPlugin from sending init and willAppear twice for one appearance.
     */
    private boolean isPluginStateRestored = false;
    /**
     * JSON form of the container, encoded on the first restore and reused for each later init
     * call.
     */
    private JSONObject containerJson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        checkActivityInterface(activity, PluginActionHandler.class);
        pluginActionHandler = (PluginActionHandler) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        // The client is created first because the web view constructor registers its plugin-loaded
        // listener on it, and onPause later asks it whether the page has loaded.
        viewClient = new AttachWebViewClient(this);
        viewClient.setPluginActionHandler(pluginActionHandler);
        view = new AttachWebView(getActivity(), viewClient);
        // Routes page console output to logcat, mapping console levels to log priorities; TIP, LOG
        // and any other level are logged as info.
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                StringBuilder sb = new StringBuilder(consoleMessage.message())
                        .append(" Line: ")
                        .append(consoleMessage.lineNumber());
                switch (consoleMessage.messageLevel()) {
                    case DEBUG:
                        Log.d(CONSOLE_LOG_TAG, sb.toString());
                        break;
                    case ERROR:
                        Log.e(CONSOLE_LOG_TAG, sb.toString());
                        break;
                    case WARNING:
                        Log.w(CONSOLE_LOG_TAG, sb.toString());
                        break;
                    case TIP:
                    case LOG:
                    default:
                        Log.i(CONSOLE_LOG_TAG, sb.toString());
                        break;
                }
                // Returning true marks the message as handled, so the WebView does not log it on
                // its own.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //only the attach bundle loaded from the local file system may use the location:
                boolean isBundleOrigin = origin != null && "file".equalsIgnoreCase(Uri.parse(origin).getScheme());
                // The final false means the answer is not remembered, so every later request from
                // the page asks again.
                callback.invoke(origin, isBundleOrigin, false);
            }
        });
        view.setWebViewClient(viewClient);
        // Each layout size change records the new dimensions and sends didAppear with them.
        view.setOnSizeChangedListener(new AttachWebView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                viewSizeAvailable = true;
                viewWidth = width;
                viewHeight = height;
                handleViewAppearance();
            }
        });

        // View creation and service connection may come in either order; whichever happens second
        // starts the plugin, because it needs both the view and the container.
        if (isContentServiceAvailable()) {
            initPlugin(getContentService());
        }

        return view;
    }

    @Override
    public void onServiceConnected(ContentService service) {
        super.onServiceConnected(service);
        // A missing identifier falls back to the container's primary access module.
        String attachIdentifier = getArguments().getString(ATTACH_ACCESS_IDENTIFIER);
        if (attachIdentifier == null) {
            attachAccess = (SACOAttachAccess) getContainer().getPrimaryAccessModule();
        } else {
            //there might be more than one attach access module, load correct one by identifier:
            attachAccess = ((Document) getContainer().getDocument()).findFirst(SACOAttachAccess.class, SACOAccess.ATTR_IDENTIFIER,
                    attachIdentifier);
        }

        // If the view does not exist yet, onCreateView starts the plugin once it is built.
        if (view != null) {
            initPlugin(service);
        }
    }

    /**
     * Starts loading index.html from the bundle directory and then issues init and willAppear.
     * Because the page is still loading at this point, those calls wait in the view's queue until
     * the client reports the page finished.
     */
    private void initPlugin(ContentService service) {
        //load the HTML index file from the attach bundle:
        File webDir = ((Document)getContainer().getDocument()).getPath(attachAccess.getAttachBundle());
        File htmlIndex = new File(webDir,"index.html");
        if (htmlIndex.exists() && htmlIndex.isFile()) {
            Uri uri = Uri.fromFile(htmlIndex);
            view.loadUrl(uri.toString());
        } else {
            Log.e(LOG_TAG, "The attach bundle index cannot be opened: " + htmlIndex.toString());
        }

        //send the init and willAppear calls unless the plugin state was already restored:
        if (!isPluginStateRestored) {
            restorePluginState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //when the service is already connected the attach bundle is resumed here;
        //otherwise it is resumed in #initPlugin(ContentService) upon service connection:
        if (isContentServiceAvailable() && !isPluginStateRestored) {
            restorePluginState();
        }
    }

    /**
     * Sends init with the container, then willAppear with the saved state, marks the state
     * restored and sends didAppear if the size is already known. The in-memory state from the last
     * pause takes precedence over the cached value; state that cannot be parsed is logged and
     * replaced by an empty object. For example, a cached state of {"page":3} becomes
     * {"page":3,"isAndroid":true,"showSettings":false} outside museum mode.
     */
    private void restorePluginState() {
        SACOContainer container = getContainer();
        if (containerJson == null) {
            containerJson = JsonUtil.encode(container);
        }

        //attach init API call with the container encoded as json object:
        view.executeJsFunction(MODULE_API_INIT,
                new Object[]{containerJson}, null);

        //fall back to the cached plugin state:
        if (pluginState == null) {
            pluginState = AppState.getCachedAttachModuleState(getActivity(), container.getIdentifier());
        }

        JSONObject pluginStateJson = null;
        if (pluginState != null) {
            try {
                pluginStateJson = new JSONObject(pluginState);
            } catch (JSONException e) {
                Log.d(this.LOG_TAG,e.toString());
            }
        }
        if (pluginStateJson == null) {
            pluginStateJson = new JSONObject();
        }
        try {
            pluginStateJson.put(PARAM_IS_ANDROID, true);
            pluginStateJson.put(PARAM_SHOW_SETTINGS, AppState.inMuseumMode(getActivity()));
        } catch (JSONException je) {
            Log.d(LOG_TAG, je.toString());
        }
        //attach willAppear API call with the previous plugin state as json object:
        view.executeJsFunction(MODULE_API_WILL_APPEAR,
                new Object[]{pluginStateJson}, null);

        isPluginStateRestored = true;
        handleViewAppearance();
    }

    /**
     * Sends didAppear with the size as {"width":w,"height":h} and then unlock; it does nothing
     * until the first size change has been seen.
     */
    private void handleViewAppearance() {
        if (viewSizeAvailable) {
            //send attach didAppear message:
            JSONObject jsonSize = new JSONObject();
            try {
                jsonSize.put("width", viewWidth);
                jsonSize.put("height", viewHeight);
            } catch (JSONException je) {
                Log.d(LOG_TAG, je.toString());
            }
            view.executeJsFunction(MODULE_API_DID_APPEAR,
                    new Object[]{jsonSize}, null);
            //send unlock API call:

            view.executeJsFunction(MODULE_API_UNLOCK_PLUGIN, null, null);

            Log.d(LOG_TAG, "Attach module resumed.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Held in final locals so the result handler, which runs later on the UI thread, uses the
        // activity and container of this pause.
        final Activity activity = getActivity();
        //the plugin state is cached so that it can be restored when the attachment screen is shown again:
        final SACOContainer container = getContainer();
        // Before the page has finished loading, every queued call is discarded, so the next
        // onResume queues init and willAppear again.
        if (!viewClient.isPluginLoaded()) {
            //plugin has not yet completely loaded, thus can not be suspended:
            view.clearPendingJsCalls();
            isPluginStateRestored = false;
        } else {
            //send attach willDisappear message and cache its return value in the app's settings store:
            view.executeJsFunction(MODULE_API_WILL_DISAPPEAR, null, new JavascriptResultHandler(activity) {
                @Override
                public void onResult(String result) {
                    // Runs on the UI thread once the page returns from willDisappear. The string
                    // is kept in memory and also cached under the container identifier, so a newly
                    // created fragment can restore it.
                    pluginState = result;
                    AppState.cacheAttachModuleState(activity, container.getIdentifier(), pluginState);
                }
            });
            //send attach didDisappear message:
            view.executeJsFunction(MODULE_API_DID_DISAPPEAR, null, null);

            //send lock API call:
            view.executeJsFunction(MODULE_API_LOCK_PLUGIN, null, null);
            // Reset so that the next onResume sends init and willAppear again to the page that is
            // already loaded.
            isPluginStateRestored = false;

            Log.d(LOG_TAG, "Attach module suspended.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and client go away with the view hierarchy; onCreateView builds new ones and
        // loads the bundle again.
        view = null;
        viewClient = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pluginActionHandler = null;
        attachAccess = null;
    }

    public static enum PluginAction {
        NAV_BACK("didPressNavBackButton"),
        NAV_SETTINGS("didPressSettingsButton"),
        NAV_KEYPAD("didPressKeyPadButton"),
        SELECT_EXHIBIT("presentExhibit"),
        SELECT_CONTAINER("presentContainer"),
        LOG("log");

        public final String commandText;

        private PluginAction(String commandText) {
            this.commandText = commandText;
        }

        /**
         * Linear search by exact, case-sensitive text; returns null for an unknown command or a
         * null argument.
         */
        public static PluginAction getAction(String commandText) {
            for (PluginAction action : PluginAction.values()) {
                if (action.commandText.equals(commandText)) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Implemented by the hosting activity; it receives each recognized command together with the
     * raw data segment, which may be null.
     */
    public static interface PluginActionHandler {
        void handlePluginAction(AttachAccessModule module, PluginAction action, String actionData);
    }

    @SuppressLint("ViewConstructor")
    private static class AttachWebView extends WebView {

        private final AttachWebViewClient viewClient;

        /**
         * URLs of calls made before the page finished loading, or made while earlier calls were
         * still waiting; they are drained first in, first out.
         */
        private final LinkedBlockingQueue<String> queuedJavascriptCalls;

        private final AttachJsInterface jsInterface;

        interface OnSizeChangedListener {
            void onSizeChanged(int w, int h);
        }

        private OnSizeChangedListener sizeChangedListener;

        @SuppressLint("AddJavascriptInterface")
        public AttachWebView(Context context, AttachWebViewClient viewClient) {
            super(context);
            this.viewClient = viewClient;
            setWebViewClient(viewClient);
            viewClient.setOnPluginLoadedListener(new AttachWebViewClient.OnPluginLoadedListener() {
                @Override
                public void onPluginReady() {
                    AttachWebView.this.processQueuedJavascriptCalls();
                }
            });
            queuedJavascriptCalls = new LinkedBlockingQueue<>();
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            WebSettings settings = getSettings();
            settings.setSupportZoom(false);
            settings.setJavaScriptEnabled(true);
            jsInterface = new AttachJsInterface();
            // Exposes the result and error callbacks to page scripts under the name
            // AttachJsInterface, which the wrapped calls invoke.
            addJavascriptInterface(jsInterface, AttachJsInterface.INTERFACE_NAME);
        }

        /**
         * The callback is registered before its URL is loaded, so the page's result can find it by
         * id. A call goes straight to the page only when the page has loaded and nothing is
         * waiting. Otherwise it is appended to the queue, so a didAppear issued after a queued
         * willAppear still runs after it.
         */
        private void executeJsFunction(String functionName, Object[] params, JavascriptResultHandler resultHandler) {
            JavascriptCallback jsCall = new JavascriptCallback(functionName, params, resultHandler);
            jsInterface.registerCallback(jsCall);

            //only execute calls to loaded view if there are no pending queued calls
            //if there are pending calls add new one to the back of queue to preserve
            //queued call ordering:
            if (viewClient.isPluginLoaded() && queuedJavascriptCalls.isEmpty()) {
                loadUrl(jsCall.url);
            } else {
                //queue calls for later execution:
                queuedJavascriptCalls.offer(jsCall.url);
            }
        }

        /**
         * Runs each time the client reports a finished page, loading every queued javascript: URL
         * in order until the queue is empty.
         */
        private void processQueuedJavascriptCalls() {
            while (!queuedJavascriptCalls.isEmpty()) {
                String call = queuedJavascriptCalls.poll();
                loadUrl(call);
            }
        }

        /**
         * Only the queued URLs are dropped; their callbacks stay registered in the JavaScript
         * interface.
         */
        public void clearPendingJsCalls() {
            queuedJavascriptCalls.clear();
        }

        public void setOnSizeChangedListener(OnSizeChangedListener listener) {
            sizeChangedListener = listener;
        }

        @Override
        protected void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeChanged(w,h);
            }
        }
    }

    /**
     * Tracks whether a page has finished loading and turns sa navigation into plugin actions.
     */
    private static class AttachWebViewClient extends WebViewClient {
        private static final String SOPHIA_URL_SCHEME = "sa";
        /**
         * Becomes true at the first onPageFinished and is never set back to false, so calls made
         * after any later page load are not queued.
         */
        private boolean isPluginLoaded = false;
        private PluginActionHandler actionHandler;
        private final AttachAccessModule accessModule;
        private OnPluginLoadedListener pluginLoadedListener;

        public AttachWebViewClient(AttachAccessModule accessModule) {
            this.accessModule = accessModule;
        }

        public boolean isPluginLoaded() {
            return isPluginLoaded;
        }

        /**
         * If a page has already finished, the new listener runs at once, so calls queued before it
         * was set are not left waiting.
         */
        private void setOnPluginLoadedListener(OnPluginLoadedListener handler) {
            pluginLoadedListener = handler;
            if (isPluginLoaded && pluginLoadedListener != null) {
                pluginLoadedListener.onPluginReady();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            if (url.startsWith(SOPHIA_URL_SCHEME)) {
                int commandStart = SOPHIA_URL_SCHEME.length() + 3; //add length of scheme text:// to skip
                int commandEnd = url.indexOf("/", commandStart);
                if (commandEnd < 0) {
                    commandEnd = url.length();
                }
                String actionText = url
                        .substring(commandStart, commandEnd);
                PluginAction action = PluginAction.getAction(actionText);
                String actionData = null;
                if ((commandEnd + 1) < url.length()) {
                    actionData = url
                            .substring(Math.min(commandEnd + 1, url.length()));
                }
                if (action == null) {
                    Log.e(LOG_TAG, "Null attach command received");
                } else {
                    if (action == PluginAction.LOG) {
                        // Log data is percent-decoded only for the log line; the handler still
                        // receives the raw encoded text.
                        String logMessage = Uri.decode(actionData);
                        Log.d(PLUGIN_LOG_TAG, String.valueOf(logMessage));
                    }
                    if (actionHandler != null) {
                        actionHandler.handlePluginAction(accessModule, action, actionData);
                    }
                }
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        /**
         * Every finished page load, including the bundle index, marks the plugin loaded and
         * flushes the queued calls.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isPluginLoaded = true;
            if (pluginLoadedListener != null) {
                pluginLoadedListener.onPluginReady();
            }
        }

        public void setPluginActionHandler(PluginActionHandler handler) {
            actionHandler = handler;
        }

        public interface OnPluginLoadedListener {
            void onPluginReady();
        }
    }

    /**
     * Builds the javascript: URL for a single call and routes its result or error to an optional
     * handler.
     */
    public static class JavascriptCallback {
        private static final String JS_PREFIX = "javascript:";
        /**
         * One counter shared by all views; each call takes the next value, and these ids are the
         * keys in the interface's callback table.
         */
        private static int callId = 0;
        private final JavascriptResultHandler resultHandler;
        public final int id;
        public final String url;

        private JavascriptCallback(String functionName, Object[] params, JavascriptResultHandler resultHandler) {
            // If the counter wraps past Integer.MAX_VALUE to a negative value, max turns the id
            // into 1.
            this.id = Math.max(1, ++callId); //call id has to be a positive number;
            this.url = createFunctionCall(functionName, params);
            this.resultHandler = resultHandler;
        }

        /**
         * Joins the parameters with commas, putting quotes only around String values; other
         * objects such as JSONObject are inserted through toString, which yields a JavaScript
         * literal. For example, init with the container gives SOPHiAttach.access.init({...}), and
         * null params give name().
         */
        private String createFunctionCall(String functionName, Object[] params) {
            StringBuilder sb = new StringBuilder(functionName).append("(");
            if (params != null) {
                for (int p=0, len=params.length; p< len; ++p) {
                    Object param = params[p];
                    if (param instanceof String) {
                        sb.append('"');
                    }
                    sb.append(param);
                    if (param instanceof String) {
                        sb.append('"');
                    }
                    if (p < (len-1)) {
                        sb.append(",");
                    }
                }
            }
            sb.append(")");
            return wrapFunction(sb);
        }

        /**
         * Wraps the call so its return value goes to handleResult(id, value) and any thrown
         * error's message goes to handleError(id, message). For id 5 and the lock call this gives
         * javascript:try{AttachJsInterface.handleResult(5,SOPHiAttach.lock());}catch(e){AttachJsInterface.handleError(5,
         * e.message);};
         */
        private String wrapFunction(StringBuilder sb) {
            StringBuilder wrapped = new StringBuilder(JS_PREFIX);
            wrapped.append("try{")
                    .append(AttachJsInterface.INTERFACE_NAME)
                    .append(".handleResult(").append(id).append(",")
                    .append(sb)
                    .append(");")
                    .append("}catch(e){")
                    .append(AttachJsInterface.INTERFACE_NAME)
                    .append(".handleError(").append(id).append(",")
                    .append(" e.message").append(");")
                    .append("};");
            return wrapped.toString();
        }

        /**
         * Reached from the JavaScript interface thread; with a null handler the result is simply
         * dropped.
         */
        public void handleJavascriptResult(String result) {
            if (resultHandler != null) {
                resultHandler.handleResult(result);
            }
        }

        public void handleJavascriptError() {
            if (resultHandler != null) {
                resultHandler.handleError();
            }
        }
    }

    /**
     * Posts results and errors onto the given activity's UI thread, because the JavaScript
     * interface delivers them on a different thread.
     */
    private abstract class JavascriptResultHandler {
        private final Activity activity;

        public JavascriptResultHandler(Activity activity) {
            this.activity = activity;
        }

        public void handleResult(final String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
        }

        protected abstract void onResult(String result);

        public void handleError() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            });
        }

        /**
         * Errors are ignored unless a subclass overrides this; the willDisappear handler does not,
         * so a failed call leaves the previous plugin state in place.
         */
        protected void onError() {
            //do nothing but can be overridden by child classes
        }

    }

    /**
     * Maps call ids back to their callbacks. Access is synchronized because registration happens
     * on the UI thread while results arrive on the WebView's JavaScript thread.
     */
    private static class AttachJsInterface {
        private static final String INTERFACE_NAME = "AttachJsInterface";

        private final SparseArray<JavascriptCallback> callbacks;

        public AttachJsInterface() {
            callbacks = new SparseArray<>(7);
        }

        public void registerCallback(JavascriptCallback callback) {
            synchronized (this) {
                callbacks.put(callback.id, callback);
            }
        }

        /**
         * Returns the callback for the id, or null if none is registered, and removes it so each
         * id is handled once.
         */
        private JavascriptCallback unregisterCallback(int id) {
            synchronized (this) {
                JavascriptCallback call = callbacks.get(id);
                callbacks.delete(id);
                return call;
            }
        }

        /**
         * Invoked by the wrapper in the page with the call's return value; removes the callback
         * and passes the value on to it.
         */
        @JavascriptInterface
        public void handleResult(int id, String res) {
            JavascriptCallback call = unregisterCallback(id);
            Log.d(INTERFACE_NAME, String.format("Javascript call OK: id = %d result = '%s' call = %s", id, res, call.url));
            call.handleJavascriptResult(res);
        }

        @JavascriptInterface
        public void handleError(int id, String error) {
            JavascriptCallback call = unregisterCallback(id);
            Log.e(INTERFACE_NAME, String.format("Javascript call failed: message = '%s' id = %d call = %s", error, id, call.url));
            call.handleJavascriptError();
        }
    }
}
