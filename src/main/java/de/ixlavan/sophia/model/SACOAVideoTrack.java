/*
 * Represents a video track asset whose only relation, its video presentations, is loaded lazily.
 * The getter calls initRelation before returning the list, because only the nested mapper assigns
 * it, by finding presentable rows whose video-track column holds this track's id.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAVideoTrack
@DataMapper(SACOAVideoTrack.SACOAVideoTrackMapper.class)
public class SACOAVideoTrack extends SACOAsset {

	private static final String REL_VIDEO_PRESENTATIONS = "sacoavideotrack__sacopvideo_videopresentations_id";

	private List<SACOPVideo> videoPresentations;
	
	public SACOAVideoTrack(SACOAVideoTrackMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_VIDEO_PRESENTATIONS);
	}

	public List<SACOPVideo> getVideoPresentations() {
		initRelation(REL_VIDEO_PRESENTATIONS);
		return videoPresentations;
	}

	/**
	 * Queries the shared asset table, because BASE_TABLE_NAME is the one inherited from SACOAsset.
	 */
	public static List<? extends SACOAVideoTrack> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		return ModelProxy.getAll(document, SACOAVideoTrack.class, BASE_TABLE_NAME, database, filter);
	}
	
	public static class SACOAVideoTrackMapper extends SACOAssetMapper {

		public SACOAVideoTrackMapper(SQLiteDatabase database) {
			super(database);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			
			// Runs for a null name as well, which maps every relation of this type in one call.
			if (relationName == null || REL_VIDEO_PRESENTATIONS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOPresentable.BASE_TABLE_NAME, SACOPVideo.REL_VIDEO_TRACK);
				((SACOAVideoTrack)proxy).videoPresentations = ModelProxy.getInstances(document, infos, this, SACOPVideo.class);
			}
			
		}
		
	}
	
}
