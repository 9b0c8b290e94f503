package de.ixlavan.sophia.service;

/**
 * Receives a locally bound service once it is connected.
 */
public interface ServiceConsumer<S> {
    /**
     * The service exists only from this call until onServiceDisconnected.
     */
    void onServiceConnected(S service);

    void onServiceDisconnected();
}
