/*
 * A proxy type with two single-object relations, each loaded lazily when its getter is first
 * called. Its mapper reads the related id from a column of the base row, named like the relation
 * constant. It looks up that id's type in the related base table and obtains the proxy through the
 * document pool. getAll returns pooled or newly created proxies of this exact type from the shared
 * asset base table.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOAAttachBundle.SACOAAttachBundleMapper.class) public class SACOAAttachBundle extends SACOAsset {
    public static final String REL_ATTACH_ACCESS = "sacoaattachbundle__sacoattachaccess_attachaccess_id";
    public static final String REL_PRESENTABLE_ATTACH = "sacoaattachbundle__sacopattach_presentableattach_id";

    private SACOAttachAccess attachAccess;
    private SACOPAttach presentableAttach;

    /**
     * Both relations start out pending, so the first getter call loads its relation.
     */
    public SACOAAttachBundle(SACOAAttachBundleMapper mapper, Integer id) {
        super(mapper, id);
        registerRelations(REL_ATTACH_ACCESS, REL_PRESENTABLE_ATTACH);
    }

    public SACOAttachAccess getAttachAccess() {
        initRelation(REL_ATTACH_ACCESS);
        return this.attachAccess;
    }

    public SACOPAttach getPresentableAttach() {
        initRelation(REL_PRESENTABLE_ATTACH);
        return this.presentableAttach;
    }

    public static List<? extends SACOAAttachBundle> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAll(document, SACOAAttachBundle.class, SACOAsset.BASE_TABLE_NAME, database, filter);
    }

    public static class SACOAAttachBundleMapper extends SACOAssetMapper {
        public SACOAAttachBundleMapper(SQLiteDatabase database) {
            super(database);
        }

        /**
         * The superclass mapping runs first so inherited relations are mapped too. A null relation
         * name maps both relations here.
         */
        protected void mapRelation(DocumentBase document, String relation, ModelProxy proxy) {
            super.mapRelation(document, relation, proxy);
            if (relation == null || REL_ATTACH_ACCESS.equals(relation)) {
                // The column value is the related row's id. When no row in the related table has
                // that id, the field stays null.
                ProxyInfo info = getRelationInfo(getInteger(REL_ATTACH_ACCESS), SACOAccess.BASE_TABLE_NAME);
                if (info != null) {
                    ((SACOAAttachBundle) proxy).attachAccess = (SACOAttachAccess) ModelProxy.getInstance(document, info, this);
                }
            }
            if (relation == null || REL_PRESENTABLE_ATTACH.equals(relation)) {
                ProxyInfo info = getRelationInfo(getInteger(REL_PRESENTABLE_ATTACH), SACOPresentable.BASE_TABLE_NAME);
                if (info != null) {
                    ((SACOAAttachBundle) proxy).presentableAttach = (SACOPAttach) ModelProxy.getInstance(document, info, this);
                }
            }
        }
    }
}
