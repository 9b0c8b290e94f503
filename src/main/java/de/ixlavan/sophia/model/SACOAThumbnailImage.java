/*
 * Represents a thumbnail image asset with two lazily loaded relations, the entities that use it as
 * a thumbnail and the languages linked to it. Both lists are written only by the nested mapper, so
 * the getters call initRelation first. It adds no attributes beyond those of SACOAImage.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAThumbnailImage
@DataMapper(SACOAThumbnailImage.SACOAThumbnailImageMapper.class)
public class SACOAThumbnailImage extends SACOAImage {

	private static final String REL_CONTENT_ENTITIES = "sacoathumbnailimage__sacoentity_contententities_id";
	private static final String REL_LANGUAGES = "sacoathumbnailimage__sacolanguage_languages_id";

	private List<SACOEntity> contentEntities;
	private List<SACOLanguage> languages;
	
	public SACOAThumbnailImage(SACOAThumbnailImageMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_CONTENT_ENTITIES, REL_LANGUAGES);
	}

	public List<SACOEntity> getContentEntities() {
		initRelation(REL_CONTENT_ENTITIES);
		return contentEntities;
	}

	public List<SACOLanguage> getLanguages() {
		initRelation(REL_LANGUAGES);
		return languages;
	}

	public static List<? extends SACOAThumbnailImage> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		return ModelProxy.getAll(document, SACOAThumbnailImage.class, BASE_TABLE_NAME, database, filter);
	}
	
	public static class SACOAThumbnailImageMapper extends SACOAImageMapper {

		public SACOAThumbnailImageMapper(SQLiteDatabase database) {
			super(database);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			// The image mapper does not override mapRelation and the asset mapper's version is
			// empty, so with a null name only the two blocks below assign anything.
			super.mapRelation(document, relationName, proxy);

			// Content entities are matched through the thumbnail column of the entity table, not
			// the image column used by SACOAStandardImage.
			if (relationName == null || REL_CONTENT_ENTITIES.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOEntity.REL_THUMBNAIL);
				((SACOAThumbnailImage)proxy).contentEntities = ModelProxy.getInstances(document, infos, this, SACOEntity.class);
			}

			// Languages are looked up in the table named sacolanguage, matched through the
			// thumbnail column of SACOLanguage.
			if (relationName == null || REL_LANGUAGES.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), "sacolanguage", SACOLanguage.REL_THUMBNAIL);
				((SACOAThumbnailImage)proxy).languages = ModelProxy.getInstances(document, infos, this, SACOLanguage.class);
			}
			
		}
		
	}
	
}
