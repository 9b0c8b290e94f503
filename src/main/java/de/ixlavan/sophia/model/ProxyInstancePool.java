package de.ixlavan.sophia.model;

import java.util.List;

/**
 * Per-document cache of model proxies.
 */
interface ProxyInstancePool {
    /**
     * Proxies are keyed by their ProxyInfo.
     */
    boolean contains(ProxyInfo info);

    void add(ProxyInfo info, ModelProxy model);

    ModelProxy get(ProxyInfo info);

    /**
     * Pooled instances only; infos without one are skipped.
     */
    List<ModelProxy> get(List<ProxyInfo> infos);

    /**
     * The infos with no pooled instance.
     */
    List<ProxyInfo> filterExisting(List<ProxyInfo> infos);

    /**
     * Called from DocumentBase.close().
     */
    void clear();
}
