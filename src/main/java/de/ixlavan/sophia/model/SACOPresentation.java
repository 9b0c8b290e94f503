/*
 * Abstract proxy for presentation rows kept in the shared entity table, adding four Boolean flags
 * and one presentable reference to what SACOEntity maps. The flag getters trigger initAttributes
 * on first use, and getPresentable triggers initRelation for its key. The nested mapper runs the
 * SACOEntity mapper first for both attributes and relations, then fills the fields declared here.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class SACOPresentation extends SACOEntity {
    public static final String ATTR_AUTO_START = "sacopresentation__autostart";
    public static final String ATTR_AUTO_DISMISS = "sacopresentation__autodismiss";
    public static final String ATTR_ENABLE_U_I = "sacopresentation__enableui";
    public static final String ATTR_SHOW_PROGRESS = "sacopresentation__showprogress";
    public static final String REL_PRESENTABLE = "sacopresentation__sacopresentable_presentable_id";
    private SACOPresentable presentable;
    private Boolean autoStart;
    private Boolean autoDismiss;
    private Boolean enableUI;
    private Boolean showProgress;

    public SACOPresentation(SACOPresentationMapper mapper, Integer id) {
        super(mapper, id);
        // Register internally used key names.
        registerRelations(REL_PRESENTABLE);
    }

    public Boolean getAutoDismiss() {
        if (!areAttributesInited())
            initAttributes();
        return autoDismiss;
    }

    public Boolean getAutoStart() {
        if (!areAttributesInited())
            initAttributes();
        return autoStart;
    }

    public Boolean getEnableUI() {
        if (!areAttributesInited())
            initAttributes();
        return enableUI;
    }

    public Boolean getShowProgress() {
        if (!areAttributesInited())
            initAttributes();
        return showProgress;
    }

    public SACOPresentable getPresentable() {
        initRelation(REL_PRESENTABLE);
        return presentable;
    }

    public static List<? extends SACOPresentation> getAll(DocumentBase document, SQLiteDatabase dbHandle, Filter filter) {
        // Keeps only the three concrete presentation types, combined with the caller's filter;
        // other entity rows, such as subjects, share the same table and are excluded here.
        return ModelProxy.getAllSubtypes(document, SACOPresentation.class, SACOEntity.BASE_TABLE_NAME,
                dbHandle, new Filter(Filter.Type.AND) // Filter subclasses
                        .add(new Filter(Filter.Type.OR)
                                .add(ModelProxy.ATTR_TYPE, "SACOGuidingPresentation")
                                .add(ModelProxy.ATTR_TYPE, "SACOStandardPresentation")
                                .add(ModelProxy.ATTR_TYPE, "SACOAdditionalPresentation"))
                        .add(filter));
    }

    public static abstract class SACOPresentationMapper extends SACOEntity.SACOEntityMapper {
        public SACOPresentationMapper(SQLiteDatabase dbHandle) {
            super(dbHandle);
        }

        protected void mapAttributes(ModelProxy proxy) {
            // Runs the entity mapping first, so one call leaves the proxy with both inherited and
            // own attributes from the same row.
            super.mapAttributes(proxy);
            SACOPresentation prox = (SACOPresentation) proxy;
            prox.autoDismiss = getBoolean(ATTR_AUTO_DISMISS);
            prox.autoStart = getBoolean(ATTR_AUTO_START);
            prox.enableUI = getBoolean(ATTR_ENABLE_U_I);
            prox.showProgress = getBoolean(ATTR_SHOW_PROGRESS);
        }

        protected void mapRelation(DocumentBase document, String partName, ModelProxy proxy) {
            // Inherited relations are resolved before the presentable link; with a null partName
            // both sets are mapped in one call.
            super.mapRelation(document, partName, proxy);
            if (partName == null || REL_PRESENTABLE.equals(partName)) {
                // The presentable is an integer column on this row, resolved against the
                // presentable table rather than the entity table; if no info is found the field
                // keeps its prior value, which is null until first set.
                ProxyInfo relationInfo = getRelationInfo(getInteger(REL_PRESENTABLE),
                        SACOPresentable.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOPresentation) proxy).presentable = (SACOPresentable) ModelProxy.getInstance(
                            document, relationInfo, this);
                }
            }
        }
    }
}
