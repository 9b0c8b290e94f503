/*
 * Lazily loaded proxy for rows of the presentable table. The attribute getter calls initAttributes
 * only when areAttributesInited reports false, and each relation getter calls initRelation with
 * its key before reading the field. Every private field here is written only by the nested mapper,
 * which reads the identifier column and resolves the presentation and web-link relations from the
 * current row.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class SACOPresentable extends ModelProxy {
    public static final String REL_PRESENTATION = "sacopresentation_presentation_id";
    public static final String ATTR_IDENTIFIER = "identifier";
    public static final String BASE_TABLE_NAME = "sacopresentable";
    private static final String REL_WEB_LINKS = "sacoaweblink_weblinks_id";
    private SACOPresentation presentation;
    private List<SACOAWeblink> webLinks;
    private String identifier;

    public SACOPresentable(SACOPresentableMapper mapper, Integer id) {
        super(mapper, id);
        // Register internally used key names.
        registerRelations(REL_PRESENTATION, REL_WEB_LINKS);
    }

    public String getIdentifier() {
        if (!areAttributesInited())
            initAttributes();
        return identifier;
    }

    public SACOPresentation getPresentation() {
        initRelation(REL_PRESENTATION);
        return presentation;
    }

    public List<SACOAWeblink> getWebLinks() {
        initRelation(REL_WEB_LINKS);
        return webLinks;
    }

    public static List<? extends SACOPresentable> getAll(DocumentBase document, SQLiteDatabase dbHandle, Filter filter) {
        // Keeps only the four concrete presentable types by AND-ing an OR over the type column
        // with the caller's filter; a row of type SACOPVideo passes the OR branch and is kept only
        // if it also matches filter.
        return ModelProxy.getAllSubtypes(document, SACOPresentable.class, BASE_TABLE_NAME,
                dbHandle, new Filter(Filter.Type.AND) // Filter subclasses
                        .add(new Filter(Filter.Type.OR)
                                .add(ModelProxy.ATTR_TYPE, "SACOPSingleImage")
                                .add(ModelProxy.ATTR_TYPE, "SACOPTranscription")
                                .add(ModelProxy.ATTR_TYPE, "SACOPVideo")
                                .add(ModelProxy.ATTR_TYPE, "SACOPAttach"))
                        .add(filter));
    }


    /**
     * Collects the values of the given column for all presentables matching
     * the filter.
     *
     * @param columnName  The name of the value to fetch (attribute name or
     *                    relation key name).
     * @param dbHandle    The database handle to use.
     * @param valueFilter The filter for narrowing the constraints of the
     *                    model.
     * @return A list containing the requested values.
     */
    public static List<String> collectValues(String columnName, SQLiteDatabase dbHandle, Filter valueFilter) {
        // Queries the presentable base table directly, without the subtype filter that getAll
        // adds.
        return Mapper.collectValues(columnName, SACOPresentable.BASE_TABLE_NAME, dbHandle, valueFilter);
    }

    public static abstract class SACOPresentableMapper extends Mapper {
        public SACOPresentableMapper(SQLiteDatabase dbHandle) {
            super(dbHandle);
        }

        protected String getBaseTableName() {
            return SACOPresentable.BASE_TABLE_NAME;
        }

        protected void mapAttributes(ModelProxy proxy) {
            SACOPresentable prox = (SACOPresentable) proxy;
            prox.identifier = getString(ATTR_IDENTIFIER);
        }

        /**
         * A null partName maps every relation, and a named part maps only the matching block, so
         * one relation can be loaded without the other.
         */
        protected void mapRelation(DocumentBase document, String partName, ModelProxy proxy) {
            if (partName == null || REL_PRESENTATION.equals(partName)) {
                // The presentation is a single integer column on this row, looked up in the entity
                // table where presentation rows are stored; if no relation info comes back, the
                // field keeps its previous value.
                ProxyInfo relationInfo = getRelationInfo(getInteger(REL_PRESENTATION),
                        SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOPresentable) proxy).presentation = (SACOPresentation) ModelProxy.getInstance(
                            document, relationInfo, this);
                }
            }
            if (partName == null || REL_WEB_LINKS.equals(partName)) {
                // Web links are found from the other side: asset-table rows whose
                // SACOAWeblink.REL_PRESENTABLE column holds this proxy's id, wrapped as
                // SACOAWeblink proxies.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOAsset.BASE_TABLE_NAME, SACOAWeblink.REL_PRESENTABLE);
                ((SACOPresentable) proxy).webLinks = ModelProxy.getInstances(document, relationInfos, this, SACOAWeblink.class);
            }
        }
    }
}
