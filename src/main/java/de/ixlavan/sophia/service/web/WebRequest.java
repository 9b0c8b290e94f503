/*
 * Holds one queued web call: its HTTP method, action name, path parameters or JSON body, and a
 * weakly held result handler, plus a cancel flag and a failure count. WebQueueProcessor reads the
 * fields to build the URL, records failures through failOnce or fail, asks shouldRetry whether to
 * keep the request at the head of its queue, and reports the outcome through dispatchResult or
 * dispatchFail.
 */
package de.ixlavan.sophia.service.web;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebRequest {

    /**
     * Maximum retry count for web requests.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Time between retries in ms
     */
    protected static final int RETRY_INTERVAL = 10000;

    protected enum Type {GET, POST}

    protected final Type type;

    protected final String action;

    protected final String[] params;

    protected final JSONArray jsonBody;

    /**
     * Set by cancel on the caller's thread and read on the queue's worker thread, so volatile
     * makes the change visible there.
     */
    private volatile boolean canceled = false;

    private int failCount = 0;

    /**
     * Held weakly so a queued request does not keep its handler alive; once the handler is
     * collected, hasHandler and shouldRetry turn false and the processor drops the request.
     */
    private final WeakReference<ResultHandler> resultHandlerRef;

    private WebRequest(Type type, String action, String[] params, JSONArray jsonBody, ResultHandler handler) {
        this.type = type;
        this.action = action;
        this.params = params;
        this.jsonBody = jsonBody;

        resultHandlerRef = new WeakReference<ResultHandler>(handler);
    }

    WebRequest(String action, JSONArray jsonBody, ResultHandler handler) {
        this(Type.POST, action, null, jsonBody, handler);
    }

    WebRequest(String action, String[] params, ResultHandler handler) {
        this(Type.GET, action, params, null, handler);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void failOnce() {
        failCount++;
    }

    protected void fail() {
        // Jumps straight to the limit so shouldRetry turns false after this single attempt.
        failCount = MAX_RETRIES;
    }

    /**
     * Each failOnce adds one: counts 0, 1 and 2 allow another try and 3 stops, so a request gets
     * at most three attempts.
     */
    protected boolean shouldRetry() {
        return failCount < MAX_RETRIES && !canceled && hasHandler();
    }

    protected void dispatchFail() {
        final ResultHandler handler = resultHandlerRef.get();
        if (handler != null) {
            handler.onFail(this);
        }
    }

    protected void dispatchResult(JSONObject result) {
        final ResultHandler handler = resultHandlerRef.get();
        if (handler != null) {
            handler.onResult(this, result);
        }
    }

    protected boolean hasHandler() {
        return resultHandlerRef.get() != null;
    }
}
