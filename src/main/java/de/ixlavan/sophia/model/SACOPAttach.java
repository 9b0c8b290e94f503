/*
 * Models an attach presentable with two single-valued relations, an attach bundle and an audio
 * track, both stored as foreign keys in its row and resolved in the asset base table. Getters call
 * initRelation and return fields that only the mapper's mapRelation assigns; that method first
 * lets SACOPresentableMapper map inherited relations, then fills the named relation or, for a null
 * name, both.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOPAttach.SACOPAttachMapper.class)
public class SACOPAttach extends SACOPresentable {

	public SACOPAttach(SACOPAttachMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_ATTACH_BUNDLE, REL_AUDIO_TRACK);
	}

	/**
	 * This attribute links a SACOPAttach instance with the SACOAAttachBundle it corresponds to.
	 */
	public static final String REL_ATTACH_BUNDLE = "sacopattach__sacoaattachbundle_attachbundle_id";

	public static final String REL_AUDIO_TRACK = "sacopattach__sacoaaudiotrack_audiotrack_id";

	private SACOAAttachBundle attachBundle;
	private SACOAAudioTrack audioTrack;


	public SACOAAttachBundle getAttachBundle() {
		initRelation(REL_ATTACH_BUNDLE);
		return attachBundle;
	}
	public SACOAAudioTrack getAudioTrack() {
		initRelation(REL_AUDIO_TRACK);
		return audioTrack;
	}

	public static List<? extends SACOPAttach> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	// Instances live in the shared SACOPresentable base table, which getAll queries before the
    	// unchecked cast.
    	return (List<? extends SACOPAttach>) ModelProxy.getAll(document, SACOPAttach.class, SACOPresentable.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOPAttachMapper extends SACOPresentableMapper {

		public SACOPAttachMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			if(relationName == null || REL_ATTACH_BUNDLE.equals(relationName)) {
				// A null info leaves attachBundle unset; a non-null result that is not an
				// SACOAAttachBundle fails the cast.
				ProxyInfo info = getRelationInfo(getInteger(REL_ATTACH_BUNDLE), SACOAsset.BASE_TABLE_NAME);
				if(info != null) {
					((SACOPAttach)proxy).attachBundle = (SACOAAttachBundle)ModelProxy.getInstance(document, info, this);
				}
			}
			if(relationName == null || REL_AUDIO_TRACK.equals(relationName)) {
				ProxyInfo info = getRelationInfo(getInteger(REL_AUDIO_TRACK), SACOAsset.BASE_TABLE_NAME);
				if(info != null) {
					((SACOPAttach)proxy).audioTrack = (SACOAAudioTrack)ModelProxy.getInstance(document, info, this);
				}
			}
		}

	}

}
