package de.ixlavan.sophia.model;

/**
 * Base of a content document: holds the per-document pool of model proxies.
 */
public abstract class DocumentBase {
    /**
     * Created once per document and kept across close(), which only empties it.
     */
    final ProxyInstancePool proxyInstancePool = new ProxyInstancePoolImpl();

    public abstract void open();

    public abstract boolean isOpen();

    /**
     * Drops the pooled proxies, whose mappers hold the closed database.
     */
    public void close() {
        // Later lookups build new proxies.
        proxyInstancePool.clear();
    }
}
