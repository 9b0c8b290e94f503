package de.ixlavan.sophia.service;

import android.app.Service;
import android.os.Binder;

/**
 * In-process binder that hands back the service instance.
 */
public class LocalServiceBinder<S extends Service> extends Binder {
    private final S service;

    public LocalServiceBinder(S service) {
        this.service = service;
    }

    /**
     * Only usable within the same process. A bound client casts the IBinder it receives to this
     * type to reach the service.
     */
    public S getService() {
        return service;
    }
}
