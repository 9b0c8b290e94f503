/*
 * Keeps each known download in one of three holding places (a priority queue of waiting downloads,
 * and maps of paused and started ones keyed by file identifier) and moves it between them as its
 * state changes. addRequest either attaches a request to an unfinished download for the same file
 * or creates a new download backed by a file in the cache directory. repool is the central
 * transition: callers pass a target state, it updates the holding places, and then it dispatches
 * the state to the download. getNext gives the queue processor the head of the queue and marks it
 * started. The queue listener is told each time a download enters the queue.
 */
package de.ixlavan.sophia.service.download;

import de.ixlavan.sophia.util.RemoteFileInfo;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

class DownloadPool {

    private static final String LOG_TAG = DownloadPool.class.getSimpleName();

    private final PriorityBlockingQueue<Download> downloadQueue = new PriorityBlockingQueue<>();
    private final ConcurrentHashMap<String, Download> pausedDownloads = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Download> activeDownloads = new ConcurrentHashMap<>(3);
    private final File cacheDir;
    /**
     * Set by the queue processor and null until then, so every notification checks for null first.
     */
    private DownloadQueueListener queueListener;

    public DownloadPool(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setDownloadQueueListener(DownloadQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    public synchronized DownloadProxy addRequest(DownloadRequest request) {
        // Several requests for the same file share one download; the state before addRequest is
        // passed to repool, so an unchanged QUEUED download takes repool's same-state branch and
        // is placed again in the queue by its current priority.
        Download download = getDownloadFor(request.getFileInfo());
        if (download != null) {
            DownloadState oldState = download.getState();
            download.addRequest(request);
            repool(download, oldState);
        } else {
            if (!cacheDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
            }
            // The cache file is named after the file identifier, so a later request for the same
            // identifier maps to the same file on disk.
            download = new Download(request, this, new File(cacheDir, request.getFileInfo().getIdentifier()));
        }
        return new DownloadProxy(download);
    }

    /**
     * Removes the download from whichever holding place its current state points to before
     * cleanup; other states, such as COMPLETE or no state, only get the cleanup.
     */
    private synchronized void cancel(Download download) {
        switch (download.getState()) {
            case STARTED:
                activeDownloads.remove(download.getIdentifier());
                break;
            case QUEUED:
                removeFromQueue(download);
                break;
            case PAUSED:
                pausedDownloads.remove(download.getIdentifier());
                break;
            default:
                break;
        }
        download.cleanup();
    }

    /**
     * Called from repool before the new state is dispatched, so getState still returns the old
     * state; only started or queued downloads move to the paused map, and any other state is left
     * where it is.
     */
    private void pause(Download download) {
        String identifier = download.getFileInfo().getIdentifier();
        switch (download.getState()) {
            case STARTED:
                activeDownloads.remove(identifier);
                pausedDownloads.put(identifier, download);
                break;
            case QUEUED:
                removeFromQueue(download);
                pausedDownloads.put(identifier, download);
                break;
            default:
                return;
        }
    }

    /**
     * A download with no state yet goes straight into the queue; started or completed ones leave
     * the active map first and paused ones leave the paused map. A download already QUEUED or
     * CANCELED is not offered again, which keeps duplicates out of the queue.
     */
    private void queue(Download download) {
        if (download.getState() == null) {
            downloadQueue.offer(download);
            if (queueListener != null) {
                queueListener.onQueue();
            }
        } else {
            switch (download.getState()) {
                case STARTED:
                case COMPLETE:
                    activeDownloads.remove(download.getIdentifier());
                    downloadQueue.offer(download);
                    if (queueListener != null) {
                        queueListener.onQueue();
                    }
                    break;
                case PAUSED:
                    pausedDownloads.remove(download.getIdentifier());
                    downloadQueue.offer(download);
                    if (queueListener != null) {
                        queueListener.onQueue();
                    }
                    break;
            }
        }
    }

    /**
     * Preemption: only when the given download heads the queue, an active download of lower
     * priority is sent back to the queue. The last such one found in map iteration is taken, not
     * necessarily the lowest. Example: head priority 5 and active priorities 2 and 7, so the
     * priority-2 download is requeued and told QUEUED.
     */
    private void checkActiveDownloads(Download download) {
        if (downloadQueue.peek() == download) {
            int priority = download.getPriority();
            Download lesser = null;
            for (Download active : activeDownloads.values()) {
                if (active.getPriority() < priority) {
                    lesser = active;
                }
            }
            if (lesser != null) {
                queue(lesser);
                lesser.dispatchState(DownloadState.QUEUED);
            }
        }
    }

    /**
     * Synchronized like addRequest, so between poll and the move into the active map no request
     * can miss this download and create a second one for the same file.
     */
    protected synchronized Download getNext() {
        Download download = downloadQueue.poll();
        if (download != null) {
            repool(download, DownloadState.STARTED);
        }
        return download;
    }

    /**
     * Linear scan that removes the first equal entry; the result tells repool whether the download
     * was actually in the queue.
     */
    private boolean removeFromQueue(Download download) {
        boolean removed = false;
        synchronized (downloadQueue) {
            Iterator<Download> iterator = downloadQueue.iterator();
            while (iterator.hasNext()) {
                Download dl = iterator.next();
                if (download.equals(dl)) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    /**
     * With a new state, the holding places are updated for it and the state is dispatched. With
     * the same state, a started download yields to a higher-priority queue head, and a queued one
     * is placed again by priority.
     */
    public synchronized void repool(Download download, DownloadState newState) {
        if (newState != download.getState()) {
            switch (newState) {
                case STARTED:
                    activeDownloads.put(download.getIdentifier(), download);
                    break;
                case QUEUED:
                    queue(download);
                    checkActiveDownloads(download);
                    break;
                case PAUSED:
                    pause(download);
                    break;
                case COMPLETE:
                    activeDownloads.remove(download.getIdentifier());
                    if (!download.hasFailed()) {
                        download.offerData();
                    } else if (!download.getFailReason().isPermanentFail) {
                        queue(download);
                        // Listeners are told QUEUED instead of COMPLETE for a retry.
                        newState = DownloadState.QUEUED;
                    }
                    break;
                case CANCELED:
                    cancel(download);
                    break;
            }
            download.dispatchState(newState);
        } else {
            switch (newState) {
                case STARTED:
                    Download head = downloadQueue.peek();
                    // The head's priority must be strictly higher; on equal priority the running
                    // download keeps going.
                    if (head != null && head.getPriority() > download.getPriority()) {
                        queue(download);
                        download.dispatchState(DownloadState.QUEUED);
                    }
                    break;
                case QUEUED:
                    // PriorityBlockingQueue does not reorder an entry whose priority changed in
                    // place, so it is removed and offered again; a download not found in the queue
                    // is not added.
                    if (removeFromQueue(download)) {
                        downloadQueue.offer(download);
                    }
                    checkActiveDownloads(download);
                    break;
            }
        }
    }

    /**
     * Lookup order is active, paused, then queued; a queued entry in COMPLETE state is skipped, so
     * a new request for that file gets a fresh download.
     */
    private synchronized Download getDownloadFor(RemoteFileInfo fileInfo) {
        String identifier = fileInfo.getIdentifier();

        Download download = activeDownloads.get(identifier);
        if (download == null) {
            download = pausedDownloads.get(identifier);
            if (download == null) {
                for (Download dl : downloadQueue) {
                    if (dl.getIdentifier().equals(identifier) && dl.getState() != DownloadState.COMPLETE) {
                        return dl;
                    }
                }
                return null;
            }
        }
        return download;
    }

    /**
     * Paused downloads are not counted, so a pool holding only paused downloads reports zero and
     * the processor treats the queue as complete.
     */
    public int getQueueSize() {
        return downloadQueue.size() + activeDownloads.size();
    }

    /**
     * Compares against the URL's string form in the order active, paused, queued and wraps the
     * first match in a new proxy; a null url returns null.
     */
    protected DownloadProxy findDownloadForURL(String url) {
        if (url != null) {
            for (Download download : activeDownloads.values()) {
                if (url.equals(download.getURL().toString())) {
                    return new DownloadProxy(download);
                }
            }
            for (Download download : pausedDownloads.values()) {
                if (url.equals(download.getURL().toString())) {
                    return new DownloadProxy(download);
                }
            }
            for (Download download : downloadQueue) {
                if (url.equals(download.getURL().toString())) {
                    return new DownloadProxy(download);
                }
            }
        }
        return null;
    }

    public static interface DownloadQueueListener {
        void onQueue();
    }
}
