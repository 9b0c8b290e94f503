/*
 * Abstract base for the asset kinds, stored in the shared sacoasset table with an identifier,
 * document and original URLs, and two binary bookmarks. Getters load all attributes together on
 * first access through initAttributes, because the fields are written only by the nested mapper's
 * mapAttributes. The subtype mappers shown either inherit that method or call it before adding
 * their own columns; mapRelation is empty here, so each subtype defines its relations itself.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAsset
public abstract class SACOAsset extends ModelProxy {

	public static final String BASE_TABLE_NAME = "sacoasset";

	public static final String ATTR_DOCUMENT_BOOKMARK = "documentbookmark";
	public static final String ATTR_DOCUMENT_U_R_L = "documenturl";
	public static final String ATTR_IDENTIFIER = "identifier";
	public static final String ATTR_ORIGINAL_BOOKMARK = "originalbookmark";
	public static final String ATTR_ORIGINAL_U_R_L = "originalurl";

	/**
	 * Bookmarks are read as raw bytes with getBinary, the URLs and identifier as strings.
	 */
	private byte[] documentBookmark;
	private String documentURL;
	private String identifier;
	private byte[] originalBookmark;
	private String originalURL;
	
	public SACOAsset(SACOAssetMapper mapper, Integer id) {
		super(mapper, id);
	}

	public byte[] getDocumentBookmark() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return documentBookmark;
	}

	public String getDocumentURL() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return documentURL;
	}

	public String getIdentifier() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return identifier;
	}

	public byte[] getOriginalBookmark() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return originalBookmark;
	}

	public String getOriginalURL() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return originalURL;
	}

    /**
     * Only rows typed as one of these six asset kinds are returned, combined with AND with the
     * caller's filter.
     */
    public static List<? extends SACOAsset> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAllSubtypes(document, SACOAsset.class, BASE_TABLE_NAME, database,
        		// Bundle, Video, Image, Audio, Weblink oder ImageThumbnail
                new Filter(Filter.Type.AND)
                	.add(new Filter(Filter.Type.OR)
                		.add(ModelProxy.ATTR_TYPE, "SACOAAttachBundle")
                		.add(ModelProxy.ATTR_TYPE, "SACOAVideoTrack")
                		.add(ModelProxy.ATTR_TYPE, "SACOAStandardImage")
                		.add(ModelProxy.ATTR_TYPE, "SACOAAudioTrack")
                		.add(ModelProxy.ATTR_TYPE, "SACOAWeblink")
                		.add(ModelProxy.ATTR_TYPE, "SACOAThumbnailImage")
                	)
                	.add(filter)
    	);
    }

	/**
	 * Delegates to Mapper.collectValues over the sacoasset table for the given column.
	 */
	public static List<String> collectValues(String attributeName, SQLiteDatabase database, Filter filter) {
		return Mapper.collectValues(attributeName, BASE_TABLE_NAME, database, filter);
	}

	public static abstract class SACOAssetMapper extends Mapper {
		
		@Override
		protected String getBaseTableName() {
			// The asset subtype mappers shown do not override this, so they read from sacoasset as
			// well.
			return BASE_TABLE_NAME;
		}

		public SACOAssetMapper(SQLiteDatabase database) {
			super(database);
		}
		
		@Override
		protected void mapAttributes(ModelProxy proxy) {
			SACOAsset prox = ((SACOAsset) proxy);
			prox.documentBookmark = getBinary(ATTR_DOCUMENT_BOOKMARK);
			prox.documentURL = getString(ATTR_DOCUMENT_U_R_L);
			prox.identifier = getString(ATTR_IDENTIFIER);
			prox.originalBookmark = getBinary(ATTR_ORIGINAL_BOOKMARK);
			prox.originalURL = getString(ATTR_ORIGINAL_U_R_L);
		}

		/**
		 * Maps nothing; the subtype mappers still call it first, so a relation mapped here would
		 * be mapped for each of them.
		 */
		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
		}
		
	}

}
