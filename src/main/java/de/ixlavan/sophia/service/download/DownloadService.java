/*
 * Android service that owns the pool and a background HandlerThread whose looper runs the queue
 * processor. Connectivity broadcasts turn processing on and off, and the service stops itself when
 * the processor reports the pool empty. Bound clients reach the service through a local binder and
 * call queue or getDownloadProxy, which go straight to the pool on the caller's thread.
 */
package de.ixlavan.sophia.service.download;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.IBinder;

import de.ixlavan.sophia.app.ConnectivityBroadcastReceiver;
import de.ixlavan.sophia.service.LocalServiceBinder;
import de.ixlavan.sophia.util.RemoteFileInfo;

public class DownloadService extends Service {

    private DownloadPool pool;

    private ConnectivityBroadcastReceiver connectivityReceiver;
    private HandlerThread workerThread;
    private DownloadQueueProcessor downloadProcessor;

    @Override
    public void onCreate() {
        super.onCreate();
        pool = new DownloadPool(getExternalCacheDir());
        workerThread = new HandlerThread("Download worker");
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started.
        workerThread.start();
        downloadProcessor = new DownloadQueueProcessor(workerThread.getLooper(), pool, new DownloadQueueProcessor.DownloadQueueCompleteListener() {
            @Override
            public void onDownloadQueueComplete() {
                stopSelf();
            }
        });
        // The processor starts out disconnected, so downloads begin only after this receiver
        // reports a connection.
        connectivityReceiver = new ConnectivityBroadcastReceiver() {
            @Override
            public void onConnectionStateChanged(boolean isConnected) {
                setNetworkConnected(isConnected);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
        // Clears the running flag so an active run ends; quitting the thread then drops any posted
        // run that has not started.
        downloadProcessor.stopProcessing();
        workerThread.quit();
        workerThread = null;
        downloadProcessor = null;
        pool = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalServiceBinder<>(this);
    }

    void setNetworkConnected(boolean isConnected) {
        downloadProcessor.setConnectionAvailable(isConnected);
    }

    public DownloadProxy queue(RemoteFileInfo item) {
        // Makes a request with no listener at priority 0; the returned proxy is the caller's only
        // handle on it.
        return pool.addRequest(new DownloadRequest(item, null));
    }

    public void queue(DownloadRequest request) {
        // The proxy is dropped, so the caller follows progress through the request's own listener.
        pool.addRequest(request);
    }

    public DownloadProxy getDownloadProxy(String url) {
        return pool.findDownloadForURL(url);
    }
}
