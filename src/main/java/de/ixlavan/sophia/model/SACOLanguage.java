/*
 * Models a language row of the sacolanguage table with four string attributes and three relations:
 * the entities in that language, a guiding help presentation and a thumbnail image. Attribute
 * getters load all four attributes together through initAttributes when they are not yet inited,
 * and the mapper's mapAttributes fills them; relation getters call initRelation and return a field
 * that only mapRelation assigns. getAll and collectValues query the same table name that the
 * mapper reports as its base table.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOLanguage.SACOLanguageMapper.class)
public class SACOLanguage extends ModelProxy {

	public SACOLanguage(SACOLanguageMapper mapper, Integer id) {
		super(mapper, id);
		// Registers the three names handled by mapRelation; the ATTR_ constants are not relations
		// and are read by mapAttributes instead.
		registerRelations(REL_CONTENT_ENTITIES, REL_HELP_PRESENTATION,
				REL_THUMBNAIL);
	}

	/**
	 * Human readable name of the language as it should appear in the UI
	 */
	public static final String ATTR_DISPLAY_NAME = "displayname";

	/**
	 * Language code
	 */
	public static final String ATTR_LANG_CODE = "langcode";

	/**
	 * the locale identifier for SACO Media Player
	 */
	public static final String ATTR_LOCALE_IDENTIFIER = "localeidentifier";

	/**
	 * the UI strings for this language
	 */
	public static final String ATTR_UI_STRINGS = "uistrings";

	/**
	 * the contained entities in this specific language
	 */
	private static final String REL_CONTENT_ENTITIES = "sacoentity_contententities_id";

	/**
	 * This attribute specifies the guiding presentation in this language.
	 */
	public static final String REL_HELP_PRESENTATION = "sacoguidingpresentation_helppresentation_id";

	/**
	 * The thumbnail assigned to this language.
	 */
	public static final String REL_THUMBNAIL = "sacoathumbnailimage_thumbnail_id";

	private String displayName;
	private String langCode;
	private String localeIdentifier;
	private String uiStrings;
	private List<SACOEntity> contentEntities;
	private SACOGuidingPresentation helpPresentation;
	private SACOAThumbnailImage thumbnail;


	public String getDisplayName() {
		if(!areAttributesInited()) initAttributes();
		return displayName;
	}
	public String getLangCode() {
		if(!areAttributesInited()) initAttributes();
		return langCode;
	}
	public String getLocaleIdentifier() {
		if(!areAttributesInited()) initAttributes();
		return localeIdentifier;
	}
	public String getUiStrings() {
		if(!areAttributesInited()) initAttributes();
		return uiStrings;
	}
	public List<SACOEntity> getContentEntities() {
		initRelation(REL_CONTENT_ENTITIES);
		return contentEntities;
	}
	public SACOGuidingPresentation getHelpPresentation() {
		initRelation(REL_HELP_PRESENTATION);
		return helpPresentation;
	}
	public SACOAThumbnailImage getThumbnail() {
		initRelation(REL_THUMBNAIL);
		return thumbnail;
	}

	public static List<? extends SACOLanguage> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	// The literal "sacolanguage" here, in collectValues and in getBaseTableName must match,
    	// since this type has its own table rather than a shared base table.
    	return (List<? extends SACOLanguage>) ModelProxy.getAll(document, SACOLanguage.class, "sacolanguage", db, filter);
    }

	public static List<String> collectValues(String attributeName, SQLiteDatabase db, Filter filter) {
		// Delegates to Mapper.collectValues with this type's table, so attributeName should be one
		// of the ATTR_ column names above.
		return Mapper.collectValues(attributeName, "sacolanguage", db, filter);
	}

	public static class SACOLanguageMapper extends Mapper {

		@Override
		protected String getBaseTableName() {
			return "sacolanguage";
		}

		public SACOLanguageMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapAttributes(ModelProxy proxy) {
			// No super call here: every attribute of this type is read in this method, each as a
			// string.
			SACOLanguage prox = (SACOLanguage)proxy;
			prox.displayName = getString(ATTR_DISPLAY_NAME);
			prox.langCode = getString(ATTR_LANG_CODE);
			prox.localeIdentifier = getString(ATTR_LOCALE_IDENTIFIER);
			prox.uiStrings = getString(ATTR_UI_STRINGS);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			if(relationName == null || REL_CONTENT_ENTITIES.equals(relationName)) {
				// Content entities are found by this language's id in the SACOEntity.REL_LANGUAGE
				// column of the entity base table.
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOEntity.REL_LANGUAGE);
				((SACOLanguage)proxy).contentEntities = ModelProxy.getInstances(document, infos, this, SACOEntity.class);
			}
			if(relationName == null || REL_HELP_PRESENTATION.equals(relationName)) {
				// The help presentation is looked up in the shared entity table and cast to
				// SACOGuidingPresentation; an id pointing at another entity type makes the cast
				// throw ClassCastException, and a null info leaves the field null.
				ProxyInfo info = getRelationInfo(getInteger(REL_HELP_PRESENTATION), SACOEntity.BASE_TABLE_NAME);
				if(info != null) {
					((SACOLanguage)proxy).helpPresentation = (SACOGuidingPresentation)ModelProxy.getInstance(document, info, this);
				}
			}
			if(relationName == null || REL_THUMBNAIL.equals(relationName)) {
				ProxyInfo info = getRelationInfo(getInteger(REL_THUMBNAIL), SACOAsset.BASE_TABLE_NAME);
				if(info != null) {
					((SACOLanguage)proxy).thumbnail = (SACOAThumbnailImage)ModelProxy.getInstance(document, info, this);
				}
			}
		}

	}

}
