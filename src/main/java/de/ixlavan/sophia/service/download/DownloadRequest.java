/*
 * Holds one caller's interest in a remote file: the file info, a fixed priority and a weakly held
 * listener. Cancel, pause and resume set local flags and, once setDownload has attached a
 * Download, forward to it. The download reports back through dispatchDownloadState,
 * dispatchDownloadProgress and fail, which update the flags and notify the listener if it is still
 * reachable.
 */
package de.ixlavan.sophia.service.download;

import de.ixlavan.sophia.util.RemoteFileInfo;

import java.lang.ref.WeakReference;

public class DownloadRequest {

    protected final RemoteFileInfo remoteInfo;

    /**
     * Null when no listener was given; getListener covers both that case and a collected listener.
     */
    private final WeakReference<DownloadRequestListener> listenerRef;
    private final int priority;

    private Download download;
    private boolean cancelled = false;
    private boolean paused = false;
    private DownloadFailReason failReason;

    private DownloadRequest(int priority, RemoteFileInfo remoteInfo, DownloadRequestListener listener) {
        this.remoteInfo = remoteInfo;
        this.priority = priority;
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        } else {
            listenerRef = null;
        }
    }

    /**
     * NOTE: The listener is only held by a weak reference.
     */
    public DownloadRequest(RemoteFileInfo fileInfo, DownloadRequestListener listener) {
        // The public constructor always uses priority 0.
        this(0, fileInfo, listener);
    }

    protected void setDownload(Download download) {
        this.download = download;
    }

    /**
     * Always throws, so the priority stays as set at construction.
     */
    public void setPriority(int priority) {
        throw new UnsupportedOperationException("Changing the priority of download requests is currently not supported.");
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Before a download is attached, only the flag is set.
     */
    public void cancel() {
        cancelled = true;
        if (download != null) {
            download.cancelRequest(this);
        }
    }

    public void pause() {
        // Pause and resume both call toggleRequestPaused and differ only in this flag, so it is
        // set before the call.
        paused = true;
        if (download != null) {
            download.toggleRequestPaused(this);
        }
    }

    public void resume() {
        paused = false;
        if (download != null) {
            download.toggleRequestPaused(this);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The reason is never cleared here, so hasFailed stays true once set.
     */
    protected void fail(DownloadFailReason failReason) {
        this.failReason = failReason;
        DownloadRequestListener listener = getListener();
        if (listener != null) {
            listener.onFail(this);
        }
    }

    public boolean hasFailed() {
        return failReason != null;
    }

    public DownloadFailReason getFailReason() {
        return failReason;
    }

    public RemoteFileInfo getFileInfo() {
        return remoteInfo;
    }

    private DownloadRequestListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    protected void dispatchDownloadProgress(long prevBytes, long currentBytes) {
        DownloadRequestListener listener = getListener();
        if (listener != null) {
            listener.onProgress(this, prevBytes, currentBytes);
        }
    }

    /**
     * CANCELED sets cancelled and clears paused; COMPLETE clears only paused and keeps cancelled;
     * PAUSED sets paused; QUEUED and STARTED clear both. The flags change before the listener
     * runs, so it reads the new values.
     */
    protected void dispatchDownloadState(DownloadState state) {
        switch (state) {
            case CANCELED:
                paused = false;
                cancelled = true;
                break;
            case COMPLETE:
                paused = false;
                break;
            case PAUSED:
                paused = true;
                cancelled = false;
                break;
            case QUEUED:
            case STARTED:
                paused = false;
                cancelled = false;
                break;
        }
        DownloadRequestListener listener = getListener();
        if (listener != null) {
            listener.onDownloadStateChanged(this, state);
        }
    }

    public static interface DownloadRequestListener {
        void onDownloadStateChanged(DownloadRequest request, DownloadState state);

        void onProgress(DownloadRequest request, long prevBytes, long currentBytes);

        void onFail(DownloadRequest request);
    }

}
