/*
 * Represents a web link asset with a display name, an open-externally flag and one linked
 * presentable. Attributes load lazily through initAttributes and the presentable through
 * initRelation, both filled by the nested mapper. Unlike the list relations of the other assets,
 * the presentable is found from a foreign key column in the weblink's own row.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAWeblink
@DataMapper(SACOAWeblink.SACOAWeblinkMapper.class)
public class SACOAWeblink extends SACOAsset {

	public static final String ATTR_DISPLAY_NAME = "sacoaweblink__displayname";
	public static final String ATTR_OPEN_EXTERNALLY = "sacoaweblink__openexternally";
	/**
	 * Public, and used both as the relation name and as the name of the column holding the
	 * presentable's id.
	 */
	public static final String REL_PRESENTABLE = "sacoaweblink__sacopresentable_presentable_id";

	private String displayName;
	private Boolean openExternally;
	private SACOPresentable presentable;
	
	public SACOAWeblink(SACOAWeblinkMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_PRESENTABLE);
	}

	public String getDisplayName() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return displayName;
	}

	public Boolean getOpenExternally() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return openExternally;
	}

	public SACOPresentable getPresentable() {
		initRelation(REL_PRESENTABLE);
		return presentable;
	}

	public static List<? extends SACOAWeblink> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		return ModelProxy.getAll(document, SACOAWeblink.class, BASE_TABLE_NAME, database, filter);
	}
	
	public static class SACOAWeblinkMapper extends SACOAssetMapper {

		public SACOAWeblinkMapper(SQLiteDatabase database) {
			super(database);
		}

		@Override
		protected void mapAttributes(ModelProxy proxy) {
			super.mapAttributes(proxy);
			SACOAWeblink prox = ((SACOAWeblink) proxy);
			prox.displayName = getString(ATTR_DISPLAY_NAME);
			prox.openExternally = getBoolean(ATTR_OPEN_EXTERNALLY);
		}
		
		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			
			if (relationName == null || REL_PRESENTABLE.equals(relationName)) {
				// The id is read from the REL_PRESENTABLE column of the row the mapper reads and
				// is looked up in the presentable table.
				ProxyInfo info = getRelationInfo(getInteger(REL_PRESENTABLE), SACOPresentable.BASE_TABLE_NAME);
				// When no info comes back the field is not assigned, so a fresh proxy keeps null
				// and getPresentable returns null.
				if (info != null) {
					((SACOAWeblink)proxy).presentable = (SACOPresentable) ModelProxy.getInstance(document, info, this);
				}
			}
			
		}
		
	}
	
}
