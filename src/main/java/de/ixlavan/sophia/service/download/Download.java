/*
 * Represents a single fetch of a remote file into a temp file, shared by every request for the
 * same identifier. State changes go through the pool's repool, which calls back dispatchState to
 * record the state and notify the requests and the weakly held listeners. The download also tracks
 * progress and derives pausing from the requests' pause flags. It counts failures toward a retry
 * limit and adds a 30-second delay that also pushes it back in ordering. On success, offerData
 * moves or copies the temp file to each request's target and then deletes the temp file.
 */
package de.ixlavan.sophia.service.download;

import de.ixlavan.sophia.util.RemoteFileInfo;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

class Download implements Comparable<Download> {

	private static final String         LOG_TAG        = Download.class.getSimpleName();

	private static final int MAX_RETRIES    = 3;
	/**
	 * 30000 ms; also added to the priority in compareTo while a delay is active.
	 */
	private static final int DELAY_INTERVAL = 1000 * 30; // 30sec

	private final RemoteFileInfo                                           fileInfo;
	/**
	 * Weak, so once the pool is gone internalDispatchState silently drops every state change.
	 */
	private final WeakReference<DownloadPool>                              poolRef;
	private final LinkedList<DownloadRequest>                              requests;
	private final ConcurrentLinkedQueue<WeakReference<DownloadListener>>   externalListeners;
	private String                                                         ifRange        = null;

	/**
	 * Both flags are sticky: dispatchState sets them and nothing here clears them.
	 */
	private boolean                                                        isComplete    = false;
	private boolean                                                        isCancelled   = false;
	private volatile DownloadState                                         state;
    private DownloadFailReason                                             failReason;
	private int                                                            priority;
	private int                                                            delayInterval = 0;
	private long                                                           delayStart    = 0;
	private long                                                           progress;
	private int                                                            retryCount = 0;

    /**
     * The first request is linked before the initial state is dispatched, so it receives that
     * first QUEUED or PAUSED state.
     */
    Download(final DownloadRequest request, final DownloadPool pool, final File tempFile) {
        fileInfo = request.remoteInfo.retarget(tempFile);
		poolRef = new WeakReference<>(pool);
		progress = 0;
		requests = new LinkedList<DownloadRequest>();
		priority = request.getPriority();
		requests.add(request);
		externalListeners = new ConcurrentLinkedQueue<WeakReference<DownloadListener>>();
		request.setDownload(this);
		internalDispatchState(request.isPaused() ? DownloadState.PAUSED : DownloadState.QUEUED);
	}

	protected URL getURL() {
		return fileInfo.url;
	}

    protected String getIdentifier() {
        return fileInfo.getIdentifier();
    }

    protected RemoteFileInfo getFileInfo() {
        return fileInfo;
    }

	protected int getPriority() {
		return priority;
	}

	protected long getProgress() {
		return progress;
	}
	
	/**
	 * Requests are given the stored progress, which includes the delta; listeners get the value
	 * before the delta together with the delta.
	 */
	protected void setProgress(long newTotalProgress, long deltaProgress) {
		// Example: stored progress 1000 and delta 500 give 1500 stored; requests get (fileSize,
		// 1500), while listeners get (fileSize, 1000, 500).
		progress = newTotalProgress + deltaProgress;
		synchronized (requests) {
			for (DownloadRequest request : requests) {
				request.dispatchDownloadProgress(fileInfo.fileSize,
                        progress);
			}
		}
		synchronized (externalListeners) {
			for (Iterator<WeakReference<DownloadListener>> it = externalListeners
					.iterator(); it.hasNext();) {
				final WeakReference<DownloadListener> listenerRef = it.next();
				// Null entries are pruned; references whose listener was collected are only
				// skipped here, and removeDownloadListener prunes those.
				if (listenerRef == null) {
					it.remove();
					continue;
				}

				final DownloadListener listener = listenerRef.get();
				if (listener != null) {
					listener.onProgress(fileInfo.fileSize, newTotalProgress,
							deltaProgress);
				}
			}
		}
	}

	protected void dispatchProgressDelta(long deltaProgress) {
		setProgress(progress, deltaProgress);
	}

	protected void setIfRange(String ifRange) {
		this.ifRange = ifRange;
	}

	protected String getIfRange() {
		return ifRange;
	}

	protected DownloadState getState() {
		return state;
	}

    protected DownloadFailReason getFailReason() {
        return failReason;
    }

	protected boolean isComplete() {
		return isComplete;
	}

	protected boolean isCancelled() {
		return isCancelled;
	}

	protected void cancel() {
		internalDispatchState(DownloadState.CANCELED);
	}

	/**
	 * Only QUEUED, STARTED and PAUSED toggle; any other state is left unchanged.
	 */
	protected void togglePaused() {
		switch (state) {
		case QUEUED:
		case STARTED:
			internalDispatchState(DownloadState.PAUSED);
			break;

		case PAUSED:
			internalDispatchState(DownloadState.QUEUED);
			break;
		default:
		}
	}

	/**
	 * Rejects a request for a different identifier; an accepted request's pause flag is then
	 * applied through toggleRequestPaused.
	 */
	protected synchronized void addRequest(DownloadRequest request) {
		if (!fileInfo.getIdentifier().equals(request.remoteInfo.getIdentifier())) {
			throw new IllegalArgumentException(
					"Download and download request don't match.");
		}
		synchronized (requests) {
			requests.add(request);
		}
		request.setDownload(this);
		toggleRequestPaused(request);
	}

	/**
	 * Removing the last request cancels the whole download.
	 */
	protected synchronized void cancelRequest(DownloadRequest request) {
		synchronized (requests) {
			requests.remove(request);
			if (requests.isEmpty()) {
				internalDispatchState(DownloadState.CANCELED);
			}
		}
	}

	/**
	 * The state changes only when every request shares this request's pause flag. With flags
	 * [true, true, false] and a paused request, the loop hits the false one and nothing changes;
	 * with all true, QUEUED or STARTED becomes PAUSED. With no requests both flags stay true, so
	 * the request's own flag decides.
	 */
	protected synchronized void toggleRequestPaused(DownloadRequest request) {
		boolean allPaused = true;
		boolean allUnpaused = true;

		boolean requestPaused = request.isPaused();

		synchronized (requests) {
			for (DownloadRequest otherRequest : requests) {
				if (otherRequest.isPaused() == requestPaused) {
					allPaused &= otherRequest.isPaused();
					allUnpaused &= !otherRequest.isPaused();
				} else {
					allUnpaused = allPaused = false;
					break;
				}
			}
		}

		if (allPaused || allUnpaused) {
			if (requestPaused
					&& (state == DownloadState.QUEUED || state == DownloadState.STARTED)) {
				internalDispatchState(DownloadState.PAUSED);
			} else if (!requestPaused && state == DownloadState.PAUSED) {
				internalDispatchState(DownloadState.QUEUED);
			}
		}
	}

	/**
	 * Re-sends the current state through repool; dispatchState does nothing for an unchanged
	 * state, so any reordering comes from the pool.
	 */
	protected synchronized void updateRequestPriority(DownloadRequest request) {
		priority = request.getPriority();
		internalDispatchState(state);
	}

	// The pool takes its own lock and then this download's, in dispatchState, so the callers that
	// reach it from outside the pool, on any thread, do not hold this download's lock.
	private void internalDispatchState(DownloadState newState) {
		final DownloadPool pool = poolRef.get();
		if (pool != null) {
			pool.repool(this, newState);
		}
	}

	/**
	 * Repeating the current state is a no-op, so requests and listeners hear each distinct change
	 * once.
	 */
	protected synchronized void dispatchState(DownloadState newState) {
		if (state != newState) {
			switch (newState) {
			case CANCELED:
				isCancelled = true;
				break;
			case COMPLETE:
				isComplete = true;
				break;
			default:
			}
			state = newState;

			synchronized (requests) {
				for (DownloadRequest request : requests) {
					request.dispatchDownloadState(newState);
				}
			}
			synchronized (externalListeners) {
				for (Iterator<WeakReference<DownloadListener>> it = externalListeners
						.iterator(); it.hasNext();) {
					final WeakReference<DownloadListener> listenerRef = it
							.next();
					if (listenerRef == null) {
						it.remove();
						continue;
					}

					final DownloadListener listener = listenerRef.get();
					if (listener != null) {
						listener.onDownloadStateChanged(newState);
					}
				}
			}
		}
	}

	/**
	 * Exact equality: progress that passes fileSize never reaches COMPLETE here.
	 */
	protected void checkIfComplete() {
		if (progress == fileInfo.fileSize) {
			internalDispatchState(DownloadState.COMPLETE);
		}
	}

	/**
	 * With one request, renaming avoids a copy; when the rename fails or there are several
	 * requests, each target gets its own copy. A failed copy fails only that request, and the temp
	 * file is deleted in every case.
	 */
	protected synchronized void offerData() {
		boolean moved = false;
		synchronized (requests) {
			if (requests.size() == 1) {
				moved = fileInfo.targetFile
						.renameTo(requests.getFirst().remoteInfo.targetFile);
			}
			if (!moved) {
				for (DownloadRequest request : requests) {
					try {
						ResourceUtil.copyFile(fileInfo.targetFile,
								request.remoteInfo.targetFile);
					} catch (IOException e) {
						request.fail(DownloadFailReason.DISK_IO);
					}
				}
			}
		}
		cleanup();
	}

	protected void fail(DownloadFailReason reason) {
		// Each call counts, whatever the reason. Example with MAX_RETRIES 3: the first and second
		// INTERRUPTED keep that reason and start the delay, and the third becomes TOO_MANY_RETIRES
		// with no delay. Permanent reasons are kept as given.
		retryCount++;
        if (reason.isPermanentFail || retryCount < MAX_RETRIES) {
            failReason = reason;
        } else {
            failReason = DownloadFailReason.TOO_MANY_RETIRES;
        }

        if (!failReason.isPermanentFail) {
            delay();
        }

		synchronized (requests) {
			for (DownloadRequest request : requests) {
				request.fail(failReason);
			}
		}

		synchronized (externalListeners) {
			for (Iterator<WeakReference<DownloadListener>> it = externalListeners
					.iterator(); it.hasNext();) {
				final WeakReference<DownloadListener> listenerRef = it.next();
				if (listenerRef == null) {
					it.remove();
					continue;
				}

				final DownloadListener listener = listenerRef.get();
				if (listener != null) {
					listener.onFail(failReason);
				}
			}
		}

		// A failed download ends in the COMPLETE state with failReason set; hasFailed is what
		// tells it apart from a success.
		if (!isCancelled) {
			internalDispatchState(DownloadState.COMPLETE);
		}
	}

	protected boolean hasFailed() {
		return failReason != null;
	}

	/**
	 * retryCount is not reset, so the limit counts across every failure of this download.
	 */
	protected void clearFail() {
		failReason = null;
		delayInterval = 0;
		delayStart = 0;
	}

	protected void cleanup() {
		fileInfo.targetFile.delete();
	}

	private void delay() {
		delayStart = System.currentTimeMillis();
		delayInterval = DELAY_INTERVAL;
	}

	/**
	 * Milliseconds left of the delay, never negative. Example: 10000 ms after delay() this returns
	 * 20000, and with no delay it returns 0.
	 */
	protected long getDelay() {
		return Math.max(0, (delayStart + delayInterval)
				- System.currentTimeMillis());
	}

	/**
	 * Example: priority 5 during a delay gives 30005, which orders after an undelayed priority of
	 * 10.
	 */
	@Override
	public int compareTo(Download another) {
		return priority + delayInterval == another.priority
				+ another.delayInterval ? 0 : priority + delayInterval < another.priority
				+ another.delayInterval ? -1 : 1;
	}

	protected synchronized void addDownloadListener(DownloadListener newListener) {
		synchronized (externalListeners) {
			// Removing first keeps a listener from being registered twice.
			removeDownloadListener(newListener);
			externalListeners.add(new WeakReference<DownloadListener>(
					newListener));
		}
		// A listener added after the download has ended still learns how it ended; the lock
		// keeps dispatchState from telling it a second time.
		if (isComplete && hasFailed()) {
			newListener.onFail(failReason);
		} else if (isComplete) {
			newListener.onDownloadStateChanged(DownloadState.COMPLETE);
		}
	}

	/**
	 * Also prunes null and collected references it passes, and stops at the first match.
	 */
	protected void removeDownloadListener(DownloadListener listener) {
		synchronized (externalListeners) {
			for (Iterator<WeakReference<DownloadListener>> it = externalListeners
					.iterator(); it.hasNext();) {
				final WeakReference<DownloadListener> ref = it.next();
				if (ref == null) {
					it.remove();
					continue;
				}

				final DownloadListener existingListener = ref.get();
				if (existingListener == null) {
					it.remove();
					continue;
				}

				if (existingListener == listener) {
					it.remove();
					break;
				}
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(Download.class.getSimpleName())
				.append("{ fileInfo: ")
				.append(fileInfo)
				.append(", requestCount: ")
				.append(requests != null ? requests.size() : 0)
				.append(", externalListeners: ")
				.append(externalListeners != null ? externalListeners.size() : 0)
				.append(", priority: ")
				.append(priority)
				.append(", progress: ")
				.append(progress)
				.append(", state: ")
				.append(state)
				.append(", ifRange: ")
				.append(ifRange)
				.append(", failReason: ")
				.append(failReason)
				.append(", isCancelled: ")
				.append(isCancelled)
				.append(", isComplete: ")
				.append(isComplete)
				.append(", retryCount: ")
				.append(retryCount)
				.append(", delayInterval: ")
				.append(delayInterval)
				.append(" }")
				.toString();
				
	}
}
