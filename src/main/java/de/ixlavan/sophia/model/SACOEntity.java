/*
 * Forms the root of the model hierarchy stored in the shared entity table, where every subtype's
 * rows live, told apart by a type column. This class holds the columns common to all of them.
 * Scalar values are copied from the current row by mapAttributes in one pass and read back through
 * getters that first check whether attributes are initialised. Related objects are resolved
 * lazily: each relation getter passes its name to initRelation, and mapRelation fills the matching
 * field, or all four fields when the name is null. Subclass mappers call these methods first and
 * then map their own columns.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class SACOEntity extends ModelProxy {
    /**
     * These column names carry no prefix, unlike subclass columns such as those of SACOContainer,
     * which start with the lowercased class name and two underscores.
     */
    public static final String ATTR_ACCESS_CODE = "accesscode";
    /**
     * Ten numbered name/value column pairs follow. For each index, mapAttributes copies the name
     * column and the value column into the matching field pair.
     */
    public static final String ATTR_CUSTOM_0_NAME = "custom0name";
    public static final String ATTR_CUSTOM_0_VALUE = "custom0value";
    public static final String ATTR_CUSTOM_1_NAME = "custom1name";
    public static final String ATTR_CUSTOM_1_VALUE = "custom1value";
    public static final String ATTR_CUSTOM_2_NAME = "custom2name";
    public static final String ATTR_CUSTOM_2_VALUE = "custom2value";
    public static final String ATTR_CUSTOM_3_NAME = "custom3name";
    public static final String ATTR_CUSTOM_3_VALUE = "custom3value";
    public static final String ATTR_CUSTOM_4_NAME = "custom4name";
    public static final String ATTR_CUSTOM_4_VALUE = "custom4value";
    public static final String ATTR_CUSTOM_5_NAME = "custom5name";
    public static final String ATTR_CUSTOM_5_VALUE = "custom5value";
    public static final String ATTR_CUSTOM_6_NAME = "custom6name";
    public static final String ATTR_CUSTOM_6_VALUE = "custom6value";
    public static final String ATTR_CUSTOM_7_NAME = "custom7name";
    public static final String ATTR_CUSTOM_7_VALUE = "custom7value";
    public static final String ATTR_CUSTOM_8_NAME = "custom8name";
    public static final String ATTR_CUSTOM_8_VALUE = "custom8value";
    public static final String ATTR_CUSTOM_9_NAME = "custom9name";
    public static final String ATTR_CUSTOM_9_VALUE = "custom9value";
    public static final String ATTR_DISPLAY_NAME = "displayname";
    public static final String ATTR_IDENTIFIER = "identifier";
    public static final String ATTR_LONG_DESCRIPTION_TEXT = "longdescriptiontext";
    public static final String ATTR_SHORT_DESCRIPTION_TEXT = "shortdescriptiontext";
    public static final String ATTR_SORT_HINT = "sorthint";

    /**
     * Each relation name doubles as the foreign-key column holding the related row's id, which
     * mapRelation reads with getInteger.
     */
    public static final String REL_IMAGE = "sacoastandardimage_image_id";
    /**
     * This table is shared by every entity subtype. SACOContainer and SACOExhibit query it as
     * well, and both the parent-container and the child lookups resolve against it.
     */
    public static final String BASE_TABLE_NAME = "sacoentity";
    public static final String REL_LANGUAGE = "sacolanguage_language_id";
    /**
     * SACOContainer also searches this column to find its children, so it serves both directions
     * of the parent link.
     */
    public static final String REL_PARENT_CONTAINER = "sacocontainer_parentcontainer_id";
    public static final String REL_THUMBNAIL = "sacoathumbnailimage_thumbnail_id";
    private String accessCode;
    private String custom0Name;
    private String custom0Value;
    private String custom1Name;
    private String custom1Value;
    private String custom2Name;
    private String custom2Value;
    private String custom3Name;
    private String custom3Value;
    private String custom4Name;
    private String custom4Value;
    private String custom5Name;
    private String custom5Value;
    private String custom6Name;
    private String custom6Value;
    private String custom7Name;
    private String custom7Value;
    private String custom8Name;
    private String custom8Value;
    private String custom9Name;
    private String custom9Value;
    private String displayName;
    private String identifier;
    private String longDescriptionText;
    private String shortDescriptionText;
    /**
     * This is the only numeric attribute; mapAttributes reads it with getInteger rather than
     * getString.
     */
    private Integer sortHint;
    /**
     * Relation fields are assigned only by mapRelation, and only when getRelationInfo finds a row
     * for the stored id.
     */
    private SACOAStandardImage image;
    private SACOLanguage language;
    private SACOContainer parentContainer;
    private SACOAThumbnailImage thumbnail;

    public String getAccessCode() {
        // Every attribute getter repeats this check before reading its field. Because
        // mapAttributes assigns all twenty-six scalar fields in one pass, one initialisation
        // serves every getter.
        if (!areAttributesInited()) initAttributes();
        return accessCode;
    }

    public String getCustom0Name() {
        if (!areAttributesInited()) initAttributes();
        return custom0Name;
    }

    public String getCustom0Value() {
        if (!areAttributesInited()) initAttributes();
        return custom0Value;
    }

    public String getCustom1Name() {
        if (!areAttributesInited()) initAttributes();
        return custom1Name;
    }

    public String getCustom1Value() {
        if (!areAttributesInited()) initAttributes();
        return custom1Value;
    }

    public String getCustom2Name() {
        if (!areAttributesInited()) initAttributes();
        return custom2Name;
    }

    public String getCustom2Value() {
        if (!areAttributesInited()) initAttributes();
        return custom2Value;
    }

    public String getCustom3Name() {
        if (!areAttributesInited()) initAttributes();
        return custom3Name;
    }

    public String getCustom3Value() {
        if (!areAttributesInited()) initAttributes();
        return custom3Value;
    }

    public String getCustom4Name() {
        if (!areAttributesInited()) initAttributes();
        return custom4Name;
    }

    public String getCustom4Value() {
        if (!areAttributesInited()) initAttributes();
        return custom4Value;
    }

    public String getCustom5Name() {
        if (!areAttributesInited()) initAttributes();
        return custom5Name;
    }

    public String getCustom5Value() {
        if (!areAttributesInited()) initAttributes();
        return custom5Value;
    }

    public String getCustom6Name() {
        if (!areAttributesInited()) initAttributes();
        return custom6Name;
    }

    public String getCustom6Value() {
        if (!areAttributesInited()) initAttributes();
        return custom6Value;
    }

    public String getCustom7Name() {
        if (!areAttributesInited()) initAttributes();
        return custom7Name;
    }

    public String getCustom7Value() {
        if (!areAttributesInited()) initAttributes();
        return custom7Value;
    }

    public String getCustom8Name() {
        if (!areAttributesInited()) initAttributes();
        return custom8Name;
    }

    public String getCustom8Value() {
        if (!areAttributesInited()) initAttributes();
        return custom8Value;
    }

    public String getCustom9Name() {
        if (!areAttributesInited()) initAttributes();
        return custom9Name;
    }

    public String getCustom9Value() {
        if (!areAttributesInited()) initAttributes();
        return custom9Value;
    }

    public String getDisplayName() {
        if (!areAttributesInited()) initAttributes();
        return displayName;
    }

    public String getIdentifier() {
        if (!areAttributesInited()) initAttributes();
        return identifier;
    }

    public String getLongDescriptionText() {
        if (!areAttributesInited()) initAttributes();
        return longDescriptionText;
    }

    public String getShortDescriptionText() {
        if (!areAttributesInited()) initAttributes();
        return shortDescriptionText;
    }

    public Integer getSortHint() {
        if (!areAttributesInited()) initAttributes();
        return sortHint;
    }

    public SACOAStandardImage getImage() {
        // mapRelation resolves only the branch whose name it receives, so a relation getter does
        // not resolve the other three. A null name resolves all four.
        initRelation(REL_IMAGE);
        return image;
    }

    public SACOLanguage getLanguage() {
        initRelation(REL_LANGUAGE);
        return language;
    }

    public SACOContainer getParentContainer() {
        // The parent is resolved against the entity table itself and cast to SACOContainer, so the
        // stored id must point at a container row or the cast throws.
        initRelation(REL_PARENT_CONTAINER);
        return parentContainer;
    }

    public SACOAThumbnailImage getThumbnail() {
        initRelation(REL_THUMBNAIL);
        return thumbnail;
    }

    public SACOEntity(SACOEntityMapper mapper, Integer id) {
        super(mapper, id);
        // This registers this level's four relation names. The constructors of SACOContainer and
        // SACOExhibit add their own only after this call returns.
        registerRelations(REL_IMAGE, REL_LANGUAGE, REL_PARENT_CONTAINER, REL_THUMBNAIL);
    }

    public static List<? extends SACOEntity> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        // Restricts the shared table to seven concrete entity type names before the caller's
        // filter applies, so a row whose type is not listed here is never returned. Example: a
        // caller filter on displayname returns matching exhibits and subjects, but nothing of an
        // unlisted type.
        return ModelProxy.getAllSubtypes(document, SACOEntity.class, BASE_TABLE_NAME, database, new Filter(Filter.Type.AND)
                .add(new Filter(Filter.Type.OR)
                        .add(ModelProxy.ATTR_TYPE, "SACOExhibitContainer")
                        .add(ModelProxy.ATTR_TYPE, "SACOSubject")
                        .add(ModelProxy.ATTR_TYPE, "SACOTourContainer")
                        .add(ModelProxy.ATTR_TYPE, "SACOGuidingPresentation")
                        .add(ModelProxy.ATTR_TYPE, "SACOStandardPresentation")
                        .add(ModelProxy.ATTR_TYPE, "SACOExhibit")
                        .add(ModelProxy.ATTR_TYPE, "SACOAdditionalPresentation"))
                .add(filter));
    }

    public static List<String> collectValues(String attributeName, SQLiteDatabase database, Filter filter) {
        // Delegates to Mapper.collectValues for one column of the entity table. Only the database
        // and the filter are passed, with no document.
        return Mapper.collectValues(attributeName, BASE_TABLE_NAME, database, filter);
    }

    public static abstract class SACOEntityMapper extends Mapper {
        public SACOEntityMapper(SQLiteDatabase createConnection) {
            super(createConnection);
        }

        @Override
        protected String getBaseTableName() {
            // SACOContainerMapper and SACOExhibitMapper inherit this unchanged, so every entity
            // subtype's mapper reads from the same table.
            return SACOEntity.BASE_TABLE_NAME;
        }

        @Override
        protected void mapAttributes(ModelProxy modelProxy) {
            // Reads every common column from the mapper's current row. Subclass mappers call this
            // first and then read their own prefixed columns.
            SACOEntity sacoEntity = (SACOEntity) modelProxy;
            sacoEntity.accessCode = getString(SACOEntity.ATTR_ACCESS_CODE);
            sacoEntity.custom0Name = getString(SACOEntity.ATTR_CUSTOM_0_NAME);
            sacoEntity.custom0Value = getString(SACOEntity.ATTR_CUSTOM_0_VALUE);
            sacoEntity.custom1Name = getString(SACOEntity.ATTR_CUSTOM_1_NAME);
            sacoEntity.custom1Value = getString(SACOEntity.ATTR_CUSTOM_1_VALUE);
            sacoEntity.custom2Name = getString(SACOEntity.ATTR_CUSTOM_2_NAME);
            sacoEntity.custom2Value = getString(SACOEntity.ATTR_CUSTOM_2_VALUE);
            sacoEntity.custom3Name = getString(SACOEntity.ATTR_CUSTOM_3_NAME);
            sacoEntity.custom3Value = getString(SACOEntity.ATTR_CUSTOM_3_VALUE);
            sacoEntity.custom4Name = getString(SACOEntity.ATTR_CUSTOM_4_NAME);
            sacoEntity.custom4Value = getString(SACOEntity.ATTR_CUSTOM_4_VALUE);
            sacoEntity.custom5Name = getString(SACOEntity.ATTR_CUSTOM_5_NAME);
            sacoEntity.custom5Value = getString(SACOEntity.ATTR_CUSTOM_5_VALUE);
            sacoEntity.custom6Name = getString(SACOEntity.ATTR_CUSTOM_6_NAME);
            sacoEntity.custom6Value = getString(SACOEntity.ATTR_CUSTOM_6_VALUE);
            sacoEntity.custom7Name = getString(SACOEntity.ATTR_CUSTOM_7_NAME);
            sacoEntity.custom7Value = getString(SACOEntity.ATTR_CUSTOM_7_VALUE);
            sacoEntity.custom8Name = getString(SACOEntity.ATTR_CUSTOM_8_NAME);
            sacoEntity.custom8Value = getString(SACOEntity.ATTR_CUSTOM_8_VALUE);
            sacoEntity.custom9Name = getString(SACOEntity.ATTR_CUSTOM_9_NAME);
            sacoEntity.custom9Value = getString(SACOEntity.ATTR_CUSTOM_9_VALUE);
            sacoEntity.displayName = getString(SACOEntity.ATTR_DISPLAY_NAME);
            sacoEntity.identifier = getString(SACOEntity.ATTR_IDENTIFIER);
            sacoEntity.longDescriptionText = getString(SACOEntity.ATTR_LONG_DESCRIPTION_TEXT);
            sacoEntity.shortDescriptionText = getString(SACOEntity.ATTR_SHORT_DESCRIPTION_TEXT);
            sacoEntity.sortHint = getInteger(SACOEntity.ATTR_SORT_HINT);
        }

        @Override
        protected void mapRelation(DocumentBase document, String relationName, ModelProxy modelProxy) {
            // Each branch reads the stored id from the row, looks it up in the target table and
            // casts the resulting proxy to the field's type. When no row is found, the field is
            // not assigned and keeps its earlier value, which is null on a fresh object.
            if (relationName == null || SACOEntity.REL_IMAGE.equals(relationName)) {
                // Image and thumbnail both resolve against the asset table but are cast to
                // different image types.
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOEntity.REL_IMAGE), SACOAsset.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOEntity) modelProxy).image = (SACOAStandardImage) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
            if (relationName == null || SACOEntity.REL_LANGUAGE.equals(relationName)) {
                // Language rows live in their own table, named here by a string literal rather
                // than by a table-name constant.
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOEntity.REL_LANGUAGE), "sacolanguage");
                if (relationInfo != null) {
                    ((SACOEntity) modelProxy).language = (SACOLanguage) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
            if (relationName == null || SACOEntity.REL_PARENT_CONTAINER.equals(relationName)) {
                // A parent id that resolves to a row yields a container proxy. An unresolved id
                // leaves parentContainer as it was.
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOEntity.REL_PARENT_CONTAINER), SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOEntity) modelProxy).parentContainer = (SACOContainer) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
            if (relationName == null || SACOEntity.REL_THUMBNAIL.equals(relationName)) {
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOEntity.REL_THUMBNAIL), SACOAsset.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOEntity) modelProxy).thumbnail = (SACOAThumbnailImage) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
        }
    }
}
