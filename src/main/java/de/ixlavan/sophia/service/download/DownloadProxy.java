/*
 * Gives callers a handle on a download without keeping it alive: only a weak reference is held,
 * and each method fetches the download and forwards the call. Once the download has been
 * collected, actions do nothing and getters return null, 0 or false; isAlive tells which case
 * applies. Each lookup in the pool makes a new proxy, so two proxies for one download are
 * different objects.
 */
package de.ixlavan.sophia.service.download;

import de.ixlavan.sophia.util.RemoteFileInfo;

import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadProxy {

    private final WeakReference<Download> downloadRef;

    DownloadProxy(Download download) {
        this.downloadRef = new WeakReference<>(download);
    }

    public boolean isAlive() {
        return downloadRef.get() != null;
    }

    public void togglePauseDownload() {
        // The reference is read once into a local, so the download cannot be collected between the
        // null check and the call.
        Download download = downloadRef.get();
        if (download != null) {
            download.togglePaused();
        }
    }

    public void cancelDownload() {
        Download download = downloadRef.get();
        if (download != null) {
            download.cancel();
        }
    }

    public void addDownloadListener(DownloadListener listener) {
        Download download = downloadRef.get();
        if (download != null) {
            download.addDownloadListener(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        Download download = downloadRef.get();
        if (download != null) {
            download.removeDownloadListener(listener);
        }
    }

    public String getDownloadID() {
        Download download = downloadRef.get();
        return download != null ? download.getIdentifier() : null;
    }

    public URL getURL() {
        Download download = downloadRef.get();
        return download != null ? download.getURL() : null;
    }

    public DownloadState getDownloadState() {
        Download download = downloadRef.get();
        return download != null ? download.getState() : null;
    }

    public long getDownloadProgress() {
        Download download = downloadRef.get();
        // A collected download reports 0, the same as one that has not received any bytes.
        return download != null ? download.getProgress() : 0;
    }

    public RemoteFileInfo getRemoteFileInfo() {
        Download download = downloadRef.get();
        return download != null ? download.getFileInfo() : null;
    }

    public boolean hasFailed() {
        Download download = downloadRef.get();
        // A collected download reports false, so it cannot be told apart from one that did not
        // fail.
        return download != null ? download.hasFailed() : false;
    }

    public DownloadFailReason getFailReason() {
        Download download = downloadRef.get();
        return download != null ? download.getFailReason() : null;
    }
}
