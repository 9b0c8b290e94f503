/*
 * Models a video presentable linked to one video track through a foreign key in its row.
 * getVideoTrack calls initRelation and returns the field that only the mapper assigns; mapRelation
 * maps inherited relations through SACOPresentableMapper first, then resolves the track for
 * REL_VIDEO_TRACK or a null name.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOPVideo.SACOPVideoMapper.class)
public class SACOPVideo extends SACOPresentable {

	public SACOPVideo(SACOPVideoMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_VIDEO_TRACK);
	}

	public static final String REL_VIDEO_TRACK = "sacopvideo__sacoavideotrack_videotrack_id";

	private SACOAVideoTrack videoTrack;


	public SACOAVideoTrack getVideoTrack() {
		initRelation(REL_VIDEO_TRACK);
		return videoTrack;
	}

	public static List<? extends SACOPVideo> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	return (List<? extends SACOPVideo>) ModelProxy.getAll(document, SACOPVideo.class, SACOPresentable.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOPVideoMapper extends SACOPresentableMapper {

		public SACOPVideoMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			if(relationName == null || REL_VIDEO_TRACK.equals(relationName)) {
				// The track id is resolved in the asset base table; a null info leaves videoTrack
				// null, and an asset that is not a video track would fail the cast.
				ProxyInfo info = getRelationInfo(getInteger(REL_VIDEO_TRACK), SACOAsset.BASE_TABLE_NAME);
				if(info != null) {
					((SACOPVideo)proxy).videoTrack = (SACOAVideoTrack)ModelProxy.getInstance(document, info, this);
				}
			}
		}

	}

}
