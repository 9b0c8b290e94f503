/*
 * Base for model objects that load lazily by database id. Attributes and each registered relation
 * are loaded on first demand through the mapper. Once attributes and every relation are loaded,
 * the mapper and the pending set are released. Static factories reuse proxies from the document's
 * instance pool. Missing proxies are created reflectively from the type name in ProxyInfo, with
 * the mapper class taken from the proxy class's DataMapper annotation, and each new proxy is added
 * to the pool.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public abstract class ModelProxy {
    public static final String ATTR_ID = "id";
    protected static final String ATTR_TYPE = "type";
    private DocumentBase document;
    private boolean attributesInited = false;
    private boolean fullyLoaded = false;
    private Integer modelId = null;
    /**
     * Names the relations not yet loaded. It becomes null once the proxy is fully loaded, and
     * isRelationInited reads null as every relation being loaded.
     */
    private TreeSet<String> relationsToLoad = new TreeSet<String>();
    private Mapper modelMapper;

    /**
     * A null id throws here. The document is not set here; it is set by createInstances after
     * construction.
     */
    protected ModelProxy(Mapper mapper, Integer modelId) {
        if (modelId == null) {
            throw new NullPointerException("The ModelProxy id cannot be null");
        }
        this.modelMapper = mapper;
        this.modelId = modelId;
    }

    public DocumentBase getDocument() {
        return document;
    }

    public Integer getId() {
        return modelId;
    }

    public boolean isFullyLoaded() {
        return this.fullyLoaded;
    }

    public final boolean areAttributesInited() {
        return this.attributesInited;
    }

    /**
     * The fullyLoaded check matters because checkLoadStatus sets the mapper to null once loading
     * is complete.
     */
    public final void initAttributes() {
        if (!this.fullyLoaded && !this.attributesInited) {
            modelMapper.initAttributes(this);
            attributesInited = true;
            checkLoadStatus();
        }
    }

    public final boolean areRelationsInited() {
        return this.fullyLoaded;
    }

    /**
     * Subclass constructors call this. The names must match the ones the subclass mapper's
     * mapRelation tests for.
     */
    protected void registerRelations(String... relations) {
        for (String rel : relations) {
            this.relationsToLoad.add(rel);
        }
    }

    public final boolean isRelationInited(String relation) {
        return this.relationsToLoad == null || !this.relationsToLoad.contains(relation);
    }

    /**
     * Loads every relation in one mapper pass, since initRelations passes a null relation name,
     * and then clears the pending set.
     */
    public final void initRelations() {
        if (!this.fullyLoaded) {
            modelMapper.initRelations(document, this);
            relationsToLoad.clear();
            checkLoadStatus();
        }
    }

    protected final void initRelation(String relation) {
        if (!this.fullyLoaded && !isRelationInited(relation)) {
            modelMapper.initRelation(document, relation, this);
            relationsToLoad.remove(relation);
            checkLoadStatus();
        }
    }

    /**
     * A proxy counts as fully loaded only when its attributes are loaded and no relation is
     * pending. At that point the mapper and the pending set are dropped.
     */
    private void checkLoadStatus() {
        this.fullyLoaded = this.attributesInited && this.relationsToLoad.isEmpty();
        if (this.fullyLoaded) {
            this.modelMapper = null;
            this.relationsToLoad = null;
        }
    }

    public static ModelProxy getInstance(DocumentBase document, ProxyInfo info, Mapper parentMapper) {
        return ModelProxy.getInstance(document, info, parentMapper.getDatabase());
    }

    private synchronized static ModelProxy getInstance(DocumentBase document, ProxyInfo info, SQLiteDatabase parentDatabase) {
        ModelProxy proxy;
        if (document.proxyInstancePool.contains(info)) {
            proxy = document.proxyInstancePool.get(info);
        } else {
            proxy = createInstance(document, info, parentDatabase);
        }
        return proxy;
    }

    public synchronized static <T extends ModelProxy> List<T> getInstances(DocumentBase document, List<ProxyInfo> infos, Mapper parentMapper, Class<T> fallbackType) {
        return getInstances(document, infos, parentMapper.getDatabase(), fallbackType);
    }

    /**
     * Proxies found in the pool come first and newly created ones follow, so the output order can
     * differ from the input. Example: infos [A1, B2] with only B2 pooled gives [B2, A1].
     */
    private synchronized static <T extends ModelProxy> List<T> getInstances(DocumentBase document, List<ProxyInfo> infos, SQLiteDatabase parentDatabase, Class<T> fallbackType) {
        LinkedList<T> models = new LinkedList<T>();
        final List<ModelProxy> available = document.proxyInstancePool.get(infos);
        for (ModelProxy model : available) {
            models.add((T) model);
        }
        final List<ProxyInfo> missing = document.proxyInstancePool.filterExisting(infos);
        final List<T> created = (List<T>) createInstances(document, parentDatabase, missing);
        models.addAll(created);
        return models;
    }

    private static ModelProxy createInstance(DocumentBase document, ProxyInfo info, SQLiteDatabase parentDatabase) {
        LinkedList<ProxyInfo> proxyInfos = new LinkedList<ProxyInfo>();
        proxyInfos.add(info);
        List<ModelProxy> created = createInstances(document, parentDatabase, proxyInfos);
        // Returns null when creation failed for that type.
        return created.isEmpty() ? null : created.get(0);
    }

    /**
     * Groups infos by full class name so that each class resolves its constructor once and builds
     * one mapper shared by all its proxies. If a class throws, its whole group is skipped after
     * printing the trace, so the result can be shorter than the input.
     */
    private static List<ModelProxy> createInstances(DocumentBase document, SQLiteDatabase parentDatabase, List<ProxyInfo> infos) {
        final LinkedList<ModelProxy> proxies = new LinkedList<ModelProxy>();
        HashMap<String, LinkedList<ProxyInfo>> proxyClasses = new HashMap<String, LinkedList<ProxyInfo>>();
        for (ProxyInfo info : infos) {
            String proxyClassName = info.getProxyClassName();
            LinkedList<ProxyInfo> proxyClassList = proxyClasses.get(proxyClassName);
            if (proxyClassList == null) {
                proxyClassList = new LinkedList<ProxyInfo>();
                proxyClasses.put(proxyClassName, proxyClassList);
            }
            proxyClassList.add(info);
        }

        for (String proxyClassName : proxyClasses.keySet()) {
            LinkedList<ProxyInfo> proxyClassList = proxyClasses.get(proxyClassName);
            try {
                final Class<ModelProxy> proxyClass = (Class<ModelProxy>) Class.forName(proxyClassName);
                // A class without the DataMapper annotation fails here, and the catch below
                // handles it.
                final Class<? extends Mapper> mapperClass = proxyClass.getAnnotation(DataMapper.class).value();
                final Constructor<ModelProxy> constructor = proxyClass.getConstructor(mapperClass, Integer.class);
                Mapper mapper = Mapper.createMapper(mapperClass, parentDatabase);
                for (ProxyInfo info : proxyClassList) {
                    final ModelProxy proxy = constructor.newInstance(mapper, info.id);
                    proxy.document = document;
                    proxies.add(proxy);
                    document.proxyInstancePool.add(info, proxy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return proxies;
    }

    /**
     * Limits results to rows whose type column equals the class's simple name. The caller's filter
     * is ANDed on as a parenthesized group, and a null filter adds nothing.
     */
    protected static <T extends ModelProxy> List<T> getAll(DocumentBase document, Class<T> clazz, String proxyTable, SQLiteDatabase database, Filter filter) {
        List<ProxyInfo> infos = Mapper.getAll(proxyTable, database, new Filter(Filter.Type.AND).add(ATTR_TYPE, clazz.getSimpleName()).add(filter));
        return getInstances(document, infos, database, clazz);
    }

    /**
     * Applies no type restriction, so rows of any type that match the filter are returned.
     */
    protected static <T extends ModelProxy> List<T> getAllSubtypes(DocumentBase document, Class<T> superclazz, String proxyTable, SQLiteDatabase database, Filter filter) {
        List<ProxyInfo> infos = Mapper.getAll(proxyTable, database, filter);
        return getInstances(document, infos, database, superclazz);
    }
}
