/*
 * Describes the abstract container level of the entity hierarchy: two ordering attributes plus
 * children, intro and outro presentations, and a primary access module. Attribute getters rely on
 * mapAttributes, which fills all attributes together, while each relation getter names one
 * relation for mapRelation to fill. Containers share the entity table with every other entity
 * type, so getAll narrows that table to the two container type names before applying the caller's
 * filter.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class SACOContainer extends SACOEntity {
    public static final String ATTR_CHILD_ORDERING = "sacocontainer__childordering";
    public static final String ATTR_SORT_KEY_PATH = "sacocontainer__sortkeypath";
    /**
     * This is not a column on the container row: children are found by a reverse lookup on each
     * child's parent-container column. That is why, unlike the other relation names here, it is
     * never passed to getInteger.
     */
    private static final String REL_CHILDREN = "sacocontainer__sacoentity_children_id";
    public static final String REL_INTRO_PRESENTATION = "sacocontainer__sacoguidingpresentation_intropresentation_id";
    public static final String REL_OUTRO_PRESENTATION = "sacocontainer__sacoguidingpresentation_outropresentation_id";
    public static final String REL_PRIMARY_ACCESS_MODULE = "sacocontainer__sacoaccess_primaryaccessmodule_id";

    private String childOrdering;
    private String sortKeyPath;
    private List<SACOEntity> children;
    private SACOGuidingPresentation introPresentation;
    private SACOGuidingPresentation outroPresentation;
    private SACOAccess primaryAccessModule;

    public String getChildOrdering() {
        // mapAttributes assigns this field together with sortKeyPath and all inherited entity
        // attributes, so one initialisation serves every attribute getter.
        if (!areAttributesInited()) initAttributes();
        return childOrdering;
    }

    public String getSortKeyPath() {
        if (!areAttributesInited()) initAttributes();
        return sortKeyPath;
    }

    public List<SACOEntity> getChildren() {
        initRelation(REL_CHILDREN);
        return children;
    }

    public SACOGuidingPresentation getIntroPresentation() {
        initRelation(REL_INTRO_PRESENTATION);
        return introPresentation;
    }

    public SACOGuidingPresentation getOutroPresentation() {
        initRelation(REL_OUTRO_PRESENTATION);
        return outroPresentation;
    }

    public SACOAccess getPrimaryAccessModule() {
        initRelation(REL_PRIMARY_ACCESS_MODULE);
        return primaryAccessModule;
    }

    public SACOContainer(SACOContainerMapper mapper, Integer id) {
        super(mapper, id);
        // By the time these four container relations are added, SACOEntity's constructor has
        // already registered its own four.
        registerRelations(REL_CHILDREN, REL_INTRO_PRESENTATION, REL_OUTRO_PRESENTATION, REL_PRIMARY_ACCESS_MODULE);
    }

    public static List<? extends SACOContainer> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        // Example: a caller filter on identifier returns rows that match it and whose type is
        // SACOExhibitContainer or SACOTourContainer. The OR group keeps every other entity type in
        // the shared table out.
        return ModelProxy.getAllSubtypes(document, SACOContainer.class, SACOEntity.BASE_TABLE_NAME, database, new Filter(Filter.Type.AND)
                .add(new Filter(Filter.Type.OR)
                        .add(ModelProxy.ATTR_TYPE, "SACOExhibitContainer")
                        .add(ModelProxy.ATTR_TYPE, "SACOTourContainer"))
                .add(filter));
    }

    public static abstract class SACOContainerMapper extends SACOEntity.SACOEntityMapper {
        public SACOContainerMapper(SQLiteDatabase createConnection) {
            super(createConnection);
        }

        @Override
        protected void mapAttributes(ModelProxy modelProxy) {
            // Entity attributes are mapped first, so one call fills the whole inherited chain
            // before the two container columns are read.
            super.mapAttributes(modelProxy);
            SACOContainer sacoContainer = (SACOContainer) modelProxy;
            sacoContainer.childOrdering = getString(SACOContainer.ATTR_CHILD_ORDERING);
            sacoContainer.sortKeyPath = getString(SACOContainer.ATTR_SORT_KEY_PATH);
        }

        @Override
        protected void mapRelation(DocumentBase document, String relationName, ModelProxy modelProxy) {
            super.mapRelation(document, relationName, modelProxy);
            if (relationName == null || SACOContainer.REL_CHILDREN.equals(relationName)) {
                // Queries the entity table for rows whose parent-container column holds this
                // container's id and builds SACOEntity proxies from them. The result is assigned
                // without a null check, unlike the single-valued relations below.
                List<ProxyInfo> relationInfos = getRelationInfos(modelProxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOEntity.REL_PARENT_CONTAINER);
                ((SACOContainer) modelProxy).children = ModelProxy.getInstances(document, relationInfos, this, SACOEntity.class);
            }
            if (relationName == null || SACOContainer.REL_INTRO_PRESENTATION.equals(relationName)) {
                // Intro and outro presentations both live in the entity table and are cast to
                // SACOGuidingPresentation, so a stored id that points at another entity type fails
                // the cast. An id that resolves to nothing leaves the field untouched.
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOContainer.REL_INTRO_PRESENTATION), SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOContainer) modelProxy).introPresentation = (SACOGuidingPresentation) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
            if (relationName == null || SACOContainer.REL_OUTRO_PRESENTATION.equals(relationName)) {
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOContainer.REL_OUTRO_PRESENTATION), SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOContainer) modelProxy).outroPresentation = (SACOGuidingPresentation) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
            if (relationName == null || SACOContainer.REL_PRIMARY_ACCESS_MODULE.equals(relationName)) {
                // The primary access module is resolved against the access table rather than the
                // entity table.
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOContainer.REL_PRIMARY_ACCESS_MODULE), SACOAccess.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOContainer) modelProxy).primaryAccessModule = (SACOAccess) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
        }
    }
}
