/*
 * Caches proxies by type name in WeakHashMaps that map each proxy to its id, so an entry drops
 * once its proxy is no longer referenced. Lookups by id scan the values of a map one by one. The
 * outer map is synchronized; the inner maps are not wrapped.
 */
package de.ixlavan.sophia.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

class ProxyInstancePoolImpl implements ProxyInstancePool{
    private final SortedMap<String, WeakHashMap<ModelProxy, Integer>> instancePool =
            Collections.synchronizedSortedMap(new TreeMap<String, WeakHashMap<ModelProxy, Integer>>());

    /**
     * Requires both a map for the type and the id among that map's values.
     */
    public boolean contains(ProxyInfo info) {
        return instancePool.containsKey(info.className) &&
                instancePool.get(info.className).containsValue(info.id);
    }

    public void add(ProxyInfo info, ModelProxy model) {
        WeakHashMap<ModelProxy, Integer> map;
        if (!instancePool.containsKey(info.className)) {
            map = new WeakHashMap<ModelProxy, Integer>();
            instancePool.put(info.className, map);
        } else {
            map = instancePool.get(info.className);
        }
        map.put(model, info.id);
    }

    /**
     * Returns the first proxy stored with that id, or null when none is found.
     */
    public ModelProxy get(ProxyInfo info) {
        WeakHashMap<ModelProxy, Integer> map = instancePool.get(info.className);
        if (map != null && map.containsValue(info.id)) {
            for (Map.Entry<ModelProxy, Integer> entry : map.entrySet()) {
                if (entry.getValue().equals(info.id)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Keeps the input order and skips infos with no cached proxy. filterExisting returns exactly
     * those skipped infos.
     */
    public List<ModelProxy> get(List<ProxyInfo> infos) {
        LinkedList<ModelProxy> existingObjs = new LinkedList<ModelProxy>();
        for (ProxyInfo info : infos) {
            if (contains(info)) {
                existingObjs.add(get(info));
            }
        }
        return existingObjs;
    }

    public List<ProxyInfo> filterExisting(List<ProxyInfo> infos) {
        LinkedList<ProxyInfo> missingObjs = new LinkedList<ProxyInfo>();
        for (ProxyInfo info : infos) {
            if (!contains(info)) {
                missingObjs.add(info);
            }
        }
        return missingObjs;
    }

    public void clear() {
        this.instancePool.clear();
    }
}
