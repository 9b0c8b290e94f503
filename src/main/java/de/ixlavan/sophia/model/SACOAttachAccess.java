/*
 * Maps rows of the access table onto proxies that add one lazily resolved link to an attach
 * bundle. The getter asks for that relation by name. The nested mapper first maps its parent's
 * relations, then reads the bundle's row id from the current row and resolves it against the asset
 * table.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOAttachAccess.SACOAttachAccessMapper.class)
public class SACOAttachAccess extends SACOAccess {
    public static final String REL_ATTACH_BUNDLE = "sacoattachaccess__sacoaattachbundle_attachbundle_id";

    private SACOAAttachBundle attachBundle;

    public SACOAAttachBundle getAttachBundle() {
        initRelation(REL_ATTACH_BUNDLE);
        return attachBundle;
    }

    public SACOAttachAccess(SACOAttachAccessMapper mapper, Integer id) {
        super(mapper, id);
        registerRelations(REL_ATTACH_BUNDLE);
    }

    public static List<? extends SACOAttachAccess> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAll(document, SACOAttachAccess.class, SACOAccess.BASE_TABLE_NAME, database, filter);
    }

    public static class SACOAttachAccessMapper extends SACOAccess.SACOAccessMapper {
        public SACOAttachAccessMapper(SQLiteDatabase createConnection) {
            super(createConnection);
        }

        @Override
        protected void mapRelation(DocumentBase document, String relationName, ModelProxy modelProxy) {
            super.mapRelation(document, relationName, modelProxy);
            // A null name means every relation is being mapped. The column named by the relation
            // constant holds the bundle's row id. When getRelationInfo finds nothing, the field is
            // not assigned and keeps its earlier value, which is null on a fresh object.
            if (relationName == null || SACOAttachAccess.REL_ATTACH_BUNDLE.equals(relationName)) {
                ProxyInfo relationInfo = getRelationInfo(getInteger(SACOAttachAccess.REL_ATTACH_BUNDLE), SACOAsset.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOAttachAccess) modelProxy).attachBundle = (SACOAAttachBundle) ModelProxy.getInstance(document, relationInfo, this);
                }
            }
        }
    }
}
