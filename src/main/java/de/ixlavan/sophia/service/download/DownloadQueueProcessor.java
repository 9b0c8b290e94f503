/*
 * Runs the pool's downloads one at a time on the handler's looper thread, fetching each over HTTP
 * into its target file and resuming partial files with a Range request. Queue notifications from
 * the pool and connectivity changes from the service both lead to processQueue, which posts the
 * worker runnable unless a run is already going. The runnable takes downloads from getNext until
 * the queue is empty, processing stops or the connection drops, and it puts back each download
 * that is not complete, cancelled or paused. When the pool is empty at the end of a run, the
 * completion listener is called. The flags are read across threads, and queuedWhileRunning covers
 * a queue entry that arrives while a run is ending.
 */
package de.ixlavan.sophia.service.download;

import android.os.Handler;
import android.os.Looper;

import de.ixlavan.sophia.util.RemoteFileInfo;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

class DownloadQueueProcessor extends Handler implements DownloadPool.DownloadQueueListener {

    /**
     * Both timeouts are in milliseconds, as setConnectTimeout and setReadTimeout expect.
     */
    static final int CONNECT_TIMEOUT = 3000;
    static final int READ_TIMEOUT = 30000;

    private static final String LOG_TAG = DownloadQueueProcessor.class.getSimpleName();

    private final DownloadPool pool;
    private final DownloadQueueCompleteListener queueListener;
    private volatile boolean isRunning = false;
    private volatile boolean isConnected = false;
    // Set under this processor's monitor whenever a download is queued.
    private boolean queuedWhileRunning = false;

    public DownloadQueueProcessor(Looper looper, DownloadPool pool, DownloadQueueCompleteListener queueListener) {
        super(looper);
        this.pool = pool;
        this.queueListener = queueListener;
        // From here on, every download entering the pool's queue starts a run.
        pool.setDownloadQueueListener(this);
    }

    public void setConnectionAvailable(boolean connectionAvailable) {
        this.isConnected = connectionAvailable;

        // A connection with an empty pool also takes the stop branch; stopProcessing only clears
        // isRunning.
        if (this.isConnected && pool.getQueueSize() != 0) {
            processQueue();
        } else {
            stopProcessing();
        }
    }

    /**
     * isRunning is tested and set under the monitor, so concurrent calls post the runnable only
     * once until the run clears the flag again.
     */
    private synchronized void processQueue() {
        notify();
        queuedWhileRunning = true;
        if (!isRunning) {
            isRunning = true;
            post(queueProcessor);
        }
    }

    /**
     * Only clears the flag; the read loop and the run loop see it at their next check, so the
     * current buffer and download iteration finish first.
     */
    public void stopProcessing() {
        isRunning = false;
    }

    public void onQueue() {
        processQueue();
    }

    private final Runnable queueProcessor = new Runnable() {

        @Override
        public void run() {
            Download download;

            while (isRunning && isConnected) {
                synchronized (DownloadQueueProcessor.this) {
                    // Cleared before each getNext; a queue event after this point sets it again,
                    // so the end of the run can tell whether an empty result missed a new entry.
                    queuedWhileRunning = false;
                }
                download = pool.getNext();
                if (download == null) {
                    break;
                }

                long delay = download.getDelay();
                if (delay > 0) {
                    try {
                        synchronized (this) {
                            wait(delay);
                            delay = 0;
                        }
                    } catch (InterruptedException e) {
                        // the download is skipped for this round and requeued below
                    }
                }
                if (delay == 0) {
                    processDownload(download);
                }
                // complete, cancelled or paused downloads are not requeued
                if (!download.isComplete() && !download.isCancelled() && download.getState() != DownloadState.PAUSED) {
                    // Puts the unfinished download back in the queue and dispatches QUEUED, so a
                    // later getNext can pick it up again.
                    pool.repool(download, DownloadState.QUEUED);
                }
            }

            // Captured before isRunning is cleared, so a run ended by stopProcessing does not
            // restart itself.
            boolean stopped = !isRunning;
            synchronized (DownloadQueueProcessor.this) {
                isRunning = false;
                // A download queued after the queue was found empty is processed in another run.
                if (!stopped && isConnected && queuedWhileRunning) {
                    processQueue();
                }
            }
            // Paused downloads are not counted, so the listener can fire while paused downloads
            // still exist.
            if (pool.getQueueSize() == 0 && queueListener != null) {
                queueListener.onDownloadQueueComplete();
            }
        }
    };

    private void processDownload(Download download) {
        if (download == null) {
            return;
        }
        // Clearing the failure first keeps a fail from an earlier attempt from blocking the
        // completion check at the end.
        download.clearFail();
        RemoteFileInfo fileInfo = download.getFileInfo();
        File outFile = fileInfo.targetFile;
        long localFileSize = outFile.length();

        // The file on disk decides where to resume; e.g. progress 4000 with a 3000-byte file
        // resets progress to 0 and drops the validator, so the whole file is fetched again.
        if (localFileSize != download.getProgress()) {
            download.setIfRange(null);
            download.setProgress(0, 0);
        }

        final long fileSize = fileInfo.fileSize;
        // Example: fileSize 10000 and progress 4000 give 6000 remaining and a request header
        // "bytes=4000-".
        long bytesRemaining = fileSize - download.getProgress();

        // Nothing left to fetch, so only the completion check runs and no request is made.
        if (bytesRemaining == 0) {
            download.checkIfComplete();
        } else if (!ResourceUtil.isStorageSpaceAvailable(outFile.getParent(), bytesRemaining)) {
            download.fail(DownloadFailReason.DISK_IO);
        } else {
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) fileInfo.url.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("GET");
                // For a full download the body may come gzip-encoded; it is decoded below, and
                // progress counts decoded bytes, so progress keeps matching the file length.
                connection.setRequestProperty("Accept-Encoding", "gzip");

                String ifRange = download.getIfRange();
                if (bytesRemaining < fileSize) {
                    connection.setRequestProperty("Range", "bytes=" + (fileSize - bytesRemaining) + "-");
                    // A part of a gzip body cannot be decoded on its own, so a resume asks for the
                    // plain bytes.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    if (ifRange != null) {
                        // With the stored ETag or Last-Modified value, the server answers 206 only
                        // if the file is unchanged, otherwise 200 with the full body, handled
                        // below.
                        connection.setRequestProperty("If-Range", ifRange);
                    }
                }

                int responseCode = connection.getResponseCode();
                if ((responseCode == 200 || responseCode == 206)) {
                    boolean resume = false;

                    // Only 206 appends to the existing file; a 200 reply is a full body, so the
                    // file is truncated and rewritten, and its progress starts again.
                    if (responseCode == 206) {
                        resume = true;
                    } else if (bytesRemaining < fileSize) {
                        download.setProgress(0, 0);
                    }

                    // ETag is preferred as the validator for the next resume; with neither header
                    // it becomes null and a later resume is sent without If-Range.
                    ifRange = connection.getHeaderField("ETag");
                    if (ifRange == null) {
                        ifRange = connection.getHeaderField("Last-Modified");
                    }
                    download.setIfRange(ifRange);

                    // Appends only when resuming; otherwise the file is truncated.
                    BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile, resume), 8 * 1024);
                    byte[] buffer = new byte[8 * 1024];
                    InputStream stream = null;
                    int count;
                    try {
                        if ("gzip".equals(connection.getContentEncoding())) {
                            stream = new GZIPInputStream(connection.getInputStream());
                        } else {
                            stream = connection.getInputStream();
                        }
                        // A pause, cancel or preemption changes the state away from STARTED and
                        // ends the loop after the current buffer; the partly written file stays
                        // and its length matches progress for a later resume.
                        while (isRunning && isConnected && download.getState() == DownloadState.STARTED) {
                            try {
                                count = stream.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                            } catch (IOException e) {
                                // we lost the connection
                                download.fail(DownloadFailReason.INTERRUPTED);
                                break;
                            }
                            try {
                                outStream.write(buffer, 0, count);
                                download.dispatchProgressDelta(count);
                            } catch (IOException e) {
                                // A write failure is reported as a disk problem rather than a
                                // connection problem.
                                download.fail(DownloadFailReason.DISK_IO);
                                break;
                            }
                        }
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                        outStream.flush();
                        outStream.close();
                    }
                } else {
                    // Any other code, e.g. 404 or 416, fails the download; the return skips the
                    // completion check, and the finally block still disconnects.
                    download.fail(DownloadFailReason.INVALID_SERVER_RESPONSE);
                    return;
                }
            } catch (IOException e) {
                download.fail(DownloadFailReason.INTERRUPTED);
                // we couldn't establish a connection or we lost it
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Also runs after a loop stopped by a state change, so checkIfComplete decides whether
            // the bytes written so far are the whole file.
            if (!download.hasFailed()) {
                download.checkIfComplete();
            }
        }
    }

    static interface DownloadQueueCompleteListener {
        void onDownloadQueueComplete();
    }

}
