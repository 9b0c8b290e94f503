/*
 * Represents a standard image asset that adds a display name and two lazily loaded relations:
 * entities that use it as their image and single-image presentations linked to it. Attribute
 * getters load through initAttributes and relation getters through initRelation, because the
 * nested mapper is the only writer of these fields. Its mapAttributes chain runs the asset
 * columns, then the image columns, then the display name.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAStandardImage
@DataMapper(SACOAStandardImage.SACOAStandardImageMapper.class)
public class SACOAStandardImage extends SACOAImage {

	public static final String ATTR_DISPLAY_NAME = "sacoastandardimage__displayname";

	private static final String REL_CONTENT_ENTITIES = "sacoastandardimage__sacoentity_contententities_id";
	private static final String REL_SINGLE_IMAGE_PRESENTATIONS = "sacoastandardimage__sacopsingleimage_singleimagepresentations_id";

	private String displayName;
	private List<SACOEntity> contentEntities;
	private List<SACOPSingleImage> singleImagePresentations;
	
	public SACOAStandardImage(SACOAStandardImageMapper mapper, Integer id) {
		super(mapper, id);
		// SACOAImage and SACOAsset register no relations in their constructors, so these two names
		// are the only ones this proxy registers.
		registerRelations(REL_CONTENT_ENTITIES, REL_SINGLE_IMAGE_PRESENTATIONS);
	}

	public String getDisplayName() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return displayName;
	}

	public List<SACOEntity> getContentEntities() {
		initRelation(REL_CONTENT_ENTITIES);
		return contentEntities;
	}

	public List<SACOPSingleImage> getSingleImagePresentations() {
		initRelation(REL_SINGLE_IMAGE_PRESENTATIONS);
		return singleImagePresentations;
	}

	public static List<? extends SACOAStandardImage> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		return ModelProxy.getAll(document, SACOAStandardImage.class, BASE_TABLE_NAME, database, filter);
	}
	
	public static class SACOAStandardImageMapper extends SACOAImageMapper {

		public SACOAStandardImageMapper(SQLiteDatabase database) {
			super(database);
		}

		@Override
		protected void mapAttributes(ModelProxy proxy) {
			super.mapAttributes(proxy);
			SACOAStandardImage prox = ((SACOAStandardImage) proxy);
			prox.displayName = getString(ATTR_DISPLAY_NAME);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			
			// Content entities are entity rows whose image column holds this image's id.
			if (relationName == null || REL_CONTENT_ENTITIES.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOEntity.REL_IMAGE);
				((SACOAStandardImage)proxy).contentEntities = ModelProxy.getInstances(document, infos, this, SACOEntity.class);
			}
			
			// Unlike the other relation, this one goes through a link table: the call names that
			// table and its two id columns, one for the presentation and one for this image,
			// instead of a column on the presentable row.
			if (relationName == null || REL_SINGLE_IMAGE_PRESENTATIONS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOPresentable.BASE_TABLE_NAME, "sacopsingleimage_images___sacoastandardimage_singleimagepresentations", "sacopsingleimage_id", "sacoastandardimage_id");
				((SACOAStandardImage)proxy).singleImagePresentations = ModelProxy.getInstances(document, infos, this, SACOPSingleImage.class);
			}
			
		}

	}
	
}
