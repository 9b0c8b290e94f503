package de.ixlavan.sophia.service.web;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.ixlavan.sophia.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs all queued requests on this handler's looper thread, one at a time and in order. The
 * isRunning flag ensures that at most one queueProcessor run is posted at any moment.
 */
class WebQueueProcessor extends Handler {

    // our global SAPP config chunk
    private static final String CONFIG_CHUNK = "SAPPConfig";

    private static final String LOG_TAG = "WebQueueProcessor";

    private static final String SEPARATOR = "/";

    /**
     * Volatile boolean to control we are processing web requests.
     */
    private volatile boolean isRunning = false;

    /**
     * Volatile boolean to control we are online.
     */
    private volatile boolean networkConnected = false;

    /**
     * The HTTP request queue.
     */
    private final LinkedBlockingQueue<WebRequest> requestQueue = new LinkedBlockingQueue<WebRequest>();

    private final WebRequestQueueCompleteListener queueListener;

    /**
     * The web request queue's thread runnable.
     */
    private final Runnable queueProcessor = new Runnable() {
        public void run() {
            // Nothing is sent until a connection has been reported, because networkConnected
            // starts out false. The head is only peeked, so a request waiting for a retry keeps
            // its place ahead of later requests.
            while (isRunning && networkConnected) {
                WebRequest head = requestQueue.peek();
                // Any requests left?
                if (head == null)
                    break;
                // Dispatch the top most HTTP request.
                if (processWebRequest(head)) {
                    // Remove top most request from queue when dispatching was successful.
                    requestQueue.poll();
                } else if (head.shouldRetry()) {
                    // The HTTP request failed but should be tried again later (stays on queue).

                    // Try to dispatch the top most request again after a brief delay.
                    try {
                        // wait() must hold the monitor of "this", which here is the Runnable and
                        // not the processor. A wait here does not block processQueue() or other
                        // callers that lock the processor.
                        synchronized (this) {
                            // This blocks the worker thread for RETRY_INTERVAL ms (10 s). A stop
                            // request takes effect only after the wait, when the loop condition is
                            // checked again.
                            wait(WebRequest.RETRY_INTERVAL);
                        }
                    } catch (InterruptedException e) {
                        // ignore.
                    }
                } else {
                    // HTTP/network error after multiple retries.

                    // Silently dispatch next HTTP request after removing the failing one from the queue.
                    requestQueue.poll();

                    // Notify listener of failure if it wasn't canceled.
                    if (!head.isCanceled())
                        head.dispatchFail();
                }
            }
            // Read before isRunning is reset below, to tell a stopProcessing() call apart from an
            // empty queue or a lost connection.
            boolean stopped = !isRunning;
            // This takes the same lock as processQueue(). A concurrent addRequest() then either
            // finds isRunning still true and its request is picked up by the check here, or finds
            // it false and posts a new run itself.
            synchronized (WebQueueProcessor.this) {
                isRunning = false;
                // A request added after the queue was found empty is processed in another run.
                if (!stopped && networkConnected && !requestQueue.isEmpty()) {
                    // The lock is reentrant, so this sets isRunning back to true and posts a fresh
                    // run.
                    processQueue();
                }
            }

            // Notify the service that we processed all pending web requests.
            if (requestQueue.isEmpty() && queueListener != null)
                queueListener.onRequestQueueComplete();
        }
    };

    /**
     * Closed in onDestroy(); no request can be executed after that.
     */
    private final HttpClient httpClient = AndroidHttpClient.newInstance("");

    /**
     * Must be set before the first request is processed. A null base makes the StringBuilder
     * constructor throw.
     */
    private String serverBaseUrl;

    public WebQueueProcessor(Looper looper, WebRequestQueueCompleteListener listener) {
        super(looper);
        queueListener = listener;
    }

    public void setServerUrl(String url) {
        serverBaseUrl = url;
    }

    /**
     * Adds a an HTTP request to the queue.
     *
     * @param request HTTP request to enqueue
     */
    public void addRequest(WebRequest request) {
        // The queue is unbounded, so offer() never rejects.
        requestQueue.offer(request);
        processQueue();
    }

    /**
     * Posts a processing message to this request queue.
     */
    private synchronized void processQueue() {
        if (!isRunning) {
            isRunning = true;
            post(queueProcessor);
        }
    }

    /**
     * Stop processing HTTP requests in this queue.
     */
    void stopProcessing() {
        // The loop notices this only at its next check. A request already being executed still
        // completes.
        isRunning = false;
    }

    /**
     * Process a web request in the current thread.
     *
     * @param request HTTP request to process
     */
    private boolean processWebRequest(WebRequest request) {
        boolean success = false;

        // Skip canceled or requests without any handler (fire & forget).
        if (request.isCanceled() || !request.hasHandler()) {
            // Returning false here makes the loop drop the request: shouldRetry() is false when a
            // request is canceled or has no handler. Such a request is never sent.
            return success;
        }

        // Build full URL string.
        final StringBuilder urlString = new StringBuilder(serverBaseUrl).append(SEPARATOR).append(request.action).append(SEPARATOR);
        if (request.params != null && request.params.length > 0) {
            final int count = request.params.length;
            for (int i = 0; i < count; i++) {
                urlString.append(request.params[i]).append(SEPARATOR);
            }
        }
        try {
            HttpUriRequest httpRequest;
            switch (request.type) {
                case POST:
                    // Build POST request with serialized JSON message content..
                    HttpPost post = new HttpPost(urlString.toString());
                    post.setHeader("Content-Type", "application/json");
                    // POST requests must carry a non-null jsonBody. It is sent as a UTF-8 JSON
                    // array.
                    post.setEntity(new StringEntity(request.jsonBody.toString(), "UTF-8"));
                    httpRequest = post;
                    break;

                case GET:
                    httpRequest = new HttpGet(urlString.toString());
                    break;

                default:
                    Log.e(LOG_TAG, "Unsupported request type: " + request.type);
                    // fail() prevents any retry, so the loop drops the request and reports the
                    // failure.
                    request.fail();
                    return success;
            }

            // Accept gzipped responses.
            httpRequest.setHeader("Accept-Encoding", "gzip");

            // Issue the HTTP request.
            HttpResponse response = this.httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Decompress gzipped response if necessary.
                InputStream inStream;
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // Only the exact, case-sensitive value "gzip" triggers decompression.
                if (contentEncoding != null
                        && contentEncoding.getValue().equals("gzip")) {
                    inStream = new GZIPInputStream(entity.getContent());
                } else {
                    inStream = entity.getContent();
                }

                // Retrieve response into string buffer.
                String responseBody = ResourceUtil.readStream(inStream);

                // The handler is only weakly referenced and may be gone by now. In that case the
                // body is read and discarded, and the request counts as unsuccessful.
                if (request.hasHandler()) {
                    // Parse JSON response and dispatch parsed content.
                    JSONTokener tokener = new JSONTokener(responseBody);
                    try {
                        // Dispatch JSONObject responses only.
                        final Object value = tokener.nextValue();
                        if (value instanceof JSONObject) {
                            final JSONObject jsonResponse = (JSONObject) value;
                            // Server communicates errors using an error field in the JSON message.
                            if (jsonResponse.has("error")) {
                                Log.e(LOG_TAG, "Sever responded with an error: " + jsonResponse.getString("error"));
                                request.fail();
                            } else {
                                // Dispatch the main config JSON Object.
                                request.dispatchResult(jsonResponse.getJSONObject(CONFIG_CHUNK));
                                success = true;
                            }
                        } else {
                            // Skip other replies from the server (arrays etc.) and let listeners know that this request failed once.
                            Log.e(LOG_TAG, "Cannot handle sever response: " + value);
                            request.failOnce();
                        }
                    } catch (JSONException e) {
                        // Failed to parse response: let listeners know that this request failed once.
                        Log.e(LOG_TAG, "Failed to parse server response", e);
                        request.failOnce();
                    }
                }
            } else {
                // A reply without a body counts as one failed attempt.
                request.failOnce();
            }
        } catch (IOException e) {
            // Connection errors and broken gzip data both land here and count as one failed
            // attempt.
            Log.w(LOG_TAG, "Web server request failed.", e);
            request.failOnce();
        }

        return success;
    }

    /**
     * Conditionally processes the requests on the queue depending on the
     * connection state.
     */
    public void setConnectionAvailable(boolean isConnected) {
        // Restart queue processing when there's connection available.
        networkConnected = isConnected;
        // Losing the connection stops the running loop, and regaining it restarts processing if
        // requests are pending. With an empty queue the stop branch runs even when connected.
        if (isConnected && requestQueue.size() != 0) {
            processQueue();
        } else {
            stopProcessing();
        }
    }

    /**
     * Call this only after stopProcessing(); the client cannot be reused after close().
     */
    public void onDestroy() {
        ((AndroidHttpClient) httpClient).close();
    }

    /**
     * Callback for queue completion.
     */
    interface WebRequestQueueCompleteListener {
        /**
         * Notified when the queue has finished processing.
         */
        void onRequestQueueComplete();
    }
}
