/*
 * Adapts Android's ServiceConnection to services that run in the same process. It takes the
 * service from a LocalServiceBinder, keeps it only through a weak reference and forwards connect
 * and disconnect events to a ServiceConsumer.
 */
package de.ixlavan.sophia.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

public class LocalServiceConnection<S extends Service> implements ServiceConnection {

    private final ServiceConsumer<S> consumer;
    /**
     * Weak, so this connection does not keep the bound service alive; getService can therefore
     * return null even while bound.
     */
    private WeakReference<S>         serviceRef;

    public LocalServiceConnection(final ServiceConsumer<S> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onServiceConnected(final ComponentName comp, final IBinder binder) {
        // The binder must be a LocalServiceBinder for a service of type S; any other binder throws
        // ClassCastException here.
        S service = (S) ((LocalServiceBinder) binder).getService();
        setService(service);
        consumer.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        serviceRef = null;
        consumer.onServiceDisconnected();
    }

    /**
     * Protected so a subclass can store the service without notifying the consumer yet, as
     * InstallerServiceConnection does.
     */
    protected void setService(S service) {
        if (service != null) {
            serviceRef = new WeakReference<>(service);
        } else {
            serviceRef = null;
        }
    }

    public S getService() {
        return serviceRef != null ? serviceRef.get() : null;
    }

    /**
     * False after a disconnect and also after the service has been collected.
     */
    public boolean isConnected() {
        return serviceRef != null && serviceRef.get() != null;
    }

    protected ServiceConsumer<S> getConsumer() {
        return consumer;
    }
}
