/*
 * Represents an audio track asset stored in the shared asset table and lazily resolves two lists
 * of presentables linked to it. Each getter calls initRelation before returning its field, because
 * the fields are written only by the nested mapper's mapRelation. That method looks up presentable
 * rows whose audio-track column holds this track's id and turns them into typed instances.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAAudioTrack
@DataMapper(SACOAAudioTrack.SACOAAudioTrackMapper.class)
public class SACOAAudioTrack extends SACOAsset {

	/**
	 * Relation names are registered in the constructor and compared with equals in mapRelation, so
	 * each constant must be identical in both places.
	 */
	private static final String REL_ATTACH_PRESENTABLES = "sacoaaudiotrack__sacopattach_attachpresentables_id";
	private static final String REL_SINGLE_IMAGE_PRESENTATIONS = "sacoaaudiotrack__sacopsingleimage_singleimagepresentations_id";

	private List<SACOPAttach> attachPresentables;
	private List<SACOPSingleImage> singleImagePresentations;
	
	public SACOAAudioTrack(SACOAAudioTrackMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_ATTACH_PRESENTABLES, REL_SINGLE_IMAGE_PRESENTATIONS);
	}

	public List<SACOPAttach> getAttachPresentables() {
		initRelation(REL_ATTACH_PRESENTABLES);
		return attachPresentables;
	}

	public List<SACOPSingleImage> getSingleImagePresentations() {
		initRelation(REL_SINGLE_IMAGE_PRESENTATIONS);
		return singleImagePresentations;
	}

	/**
	 * BASE_TABLE_NAME here is the value inherited from SACOAsset, so audio tracks are queried from
	 * the shared asset table.
	 */
	public static List<? extends SACOAAudioTrack> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		return ModelProxy.getAll(document, SACOAAudioTrack.class, BASE_TABLE_NAME, database, filter);
	}
	
	public static class SACOAAudioTrackMapper extends SACOAssetMapper {

		public SACOAAudioTrackMapper(SQLiteDatabase database) {
			super(database);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			
			// A null name maps all relations: null runs both blocks, while
			// REL_SINGLE_IMAGE_PRESENTATIONS runs only the second.
			if (relationName == null || REL_ATTACH_PRESENTABLES.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOPresentable.BASE_TABLE_NAME, SACOPAttach.REL_AUDIO_TRACK);
				((SACOAAudioTrack)proxy).attachPresentables = ModelProxy.getInstances(document, infos, this, SACOPAttach.class);
			}

			if (relationName == null || REL_SINGLE_IMAGE_PRESENTATIONS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOPresentable.BASE_TABLE_NAME, SACOPSingleImage.REL_AUDIO_TRACK);
				((SACOAAudioTrack)proxy).singleImagePresentations = ModelProxy.getInstances(document, infos, this, SACOPSingleImage.class);
			}
			
		}
				
	}
	
}
