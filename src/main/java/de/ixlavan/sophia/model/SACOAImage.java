/*
 * Abstract base for the two image asset kinds, adding height, width, image data and a cached flag
 * to the common asset attributes. Getters load attributes on first access through initAttributes,
 * since the fields are set only in the mapper's mapAttributes, which fills the asset columns
 * before the image columns.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAImage
public abstract class SACOAImage extends SACOAsset {

	public static final String ATTR_HEIGHT = "sacoaimage__height";
	public static final String ATTR_IMAGE_DATA = "sacoaimage__imagedata";
	public static final String ATTR_IS_CACHED = "sacoaimage__iscached";
	public static final String ATTR_WIDTH = "sacoaimage__width";

	private Integer height;
	private String imageData;
	private Boolean isCached;
	private Integer width;
	
	public SACOAImage(SACOAImageMapper mapper, Integer id) {
		super(mapper, id);
	}

	public Integer getHeight() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return height;
	}

	public String getImageData() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return imageData;
	}

	public Boolean getIsCached() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return isCached;
	}

	public Integer getWidth() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return width;
	}

    /**
     * The caller's filter is combined with AND against a type check, so only rows typed
     * SACOAStandardImage or SACOAThumbnailImage come back, even where the caller's filter would
     * also match other assets.
     */
    public static List<? extends SACOAImage> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAllSubtypes(document, SACOAImage.class, BASE_TABLE_NAME, database,
        		// SACOAStandardImage oder SACOAThumbnailImage
                new Filter(Filter.Type.AND)
            		.add(new Filter(Filter.Type.OR)
            			.add(ModelProxy.ATTR_TYPE, "SACOAStandardImage")
            			.add(ModelProxy.ATTR_TYPE, "SACOAThumbnailImage")
            		)
    				.add(filter)
    	);
    }

	public static abstract class SACOAImageMapper extends SACOAssetMapper {

		public SACOAImageMapper(SQLiteDatabase database) {
			super(database);
		}
		
		@Override
		protected void mapAttributes(ModelProxy proxy) {
			// The superclass call fills the inherited asset fields first; without it, identifier,
			// URLs and bookmarks would stay unset for every image.
			super.mapAttributes(proxy);
			SACOAImage prox = ((SACOAImage) proxy);
			prox.height = getInteger(ATTR_HEIGHT);
			prox.imageData = getString(ATTR_IMAGE_DATA);
			prox.isCached = getBoolean(ATTR_IS_CACHED);
			prox.width = getInteger(ATTR_WIDTH);
		}
	}
	
}
