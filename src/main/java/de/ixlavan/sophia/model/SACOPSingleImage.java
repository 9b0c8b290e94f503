package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Presentable showing one image, or an animated sequence when several images are linked.
 */
@DataMapper(SACOPSingleImage.SACOPSingleImageMapper.class)
public class SACOPSingleImage extends SACOPresentable {

	public SACOPSingleImage(SACOPSingleImageMapper mapper, Integer id) {
		super(mapper, id);
		// Registered relations are the ones initRelation can load lazily.
		registerRelations(REL_AUDIO_TRACK, REL_IMAGES);
	}

	/**
	 * This flag specifies whether the animation is enabled. If true and if more than one SACOAImage is present in the images relation, 
	 * the images defined in the images relation build the animation sequence.
	 */
	public static final String ATTR_ANIMATED = "sacopsingleimage__animated";

	/**
	 * The animation duration in seconds. Valid if animated is set to true.
	 */
	public static final String ATTR_ANIMATION_DURATION = "sacopsingleimage__animationduration";

	/**
	 * Defines whether images should be displayed in an ascending or in a random order during the animation.
	 * Only used when there are more than one image in the animation.
	 */
	public static final String ATTR_ANIMATION_IMAGE_ORDER = "sacopsingleimage__animationimageorder";

	/**
	 * The number of animation cycles (animation loops). 
	 * Used only if animated is true and the list of images contains more than one image.
	 */
	public static final String ATTR_ANIMATION_REPEAT_COUNT = "sacopsingleimage__animationrepeatcount";

	/**
	 * This attribute links a SACOPSingleImage instance with an SACOAAudioTrack.
	 */
	public static final String REL_AUDIO_TRACK = "sacopsingleimage__sacoaaudiotrack_audiotrack_id";

	/**
	 * The image(s) of this single image presentation. The presentation relies on this association to transparently deal with
	 * a single image, or a list of images
	 */
	private static final String REL_IMAGES = "sacopsingleimage__sacoastandardimage_images_id";

	/**
	 * Boxed types let a missing column value stay null rather than default to false or zero.
	 */
	private Boolean animated;
	private Float animationDuration;
	private String animationImageOrder;
	private Integer animationRepeatCount;
	private SACOAAudioTrack audioTrack;
	private List<SACOAStandardImage> images;


	public Boolean getAnimated() {
		if(!areAttributesInited()) initAttributes();
		return animated;
	}
	public Float getAnimationDuration() {
		if(!areAttributesInited()) initAttributes();
		return animationDuration;
	}
	public String getAnimationImageOrder() {
		if(!areAttributesInited()) initAttributes();
		return animationImageOrder;
	}
	public Integer getAnimationRepeatCount() {
		if(!areAttributesInited()) initAttributes();
		return animationRepeatCount;
	}
	public SACOAAudioTrack getAudioTrack() {
		initRelation(REL_AUDIO_TRACK);
		return audioTrack;
	}
	public List<SACOAStandardImage> getImages() {
		initRelation(REL_IMAGES);
		return images;
	}



	public static List<? extends SACOPSingleImage> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	return (List<? extends SACOPSingleImage>) ModelProxy.getAll(document, SACOPSingleImage.class, SACOPresentable.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOPSingleImageMapper extends SACOPresentableMapper {

		public SACOPSingleImageMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapAttributes(ModelProxy proxy) {
			// The parent attributes are mapped before this type's own columns.
			super.mapAttributes(proxy);
			SACOPSingleImage prox = (SACOPSingleImage)proxy;
			// Animation settings are only meaningful when animated is true and more than one image
			// is linked; they are read regardless.
			prox.animated = getBoolean(ATTR_ANIMATED);
			prox.animationDuration = getFloat(ATTR_ANIMATION_DURATION);
			prox.animationImageOrder = getString(ATTR_ANIMATION_IMAGE_ORDER);
			prox.animationRepeatCount = getInteger(ATTR_ANIMATION_REPEAT_COUNT);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			super.mapRelation(document, relationName, proxy);
			if(relationName == null || REL_AUDIO_TRACK.equals(relationName)) {
				// An unresolved audio track id leaves the field null.
				ProxyInfo info = getRelationInfo(getInteger(REL_AUDIO_TRACK), SACOAsset.BASE_TABLE_NAME);
				if(info != null) {
					((SACOPSingleImage)proxy).audioTrack = (SACOAAudioTrack)ModelProxy.getInstance(document, info, this);
				}
			}
			// Images form a many-to-many relation through the join table, with the image column
			// and this presentation's column passed in that order; the list order is whatever that
			// query returns.
			if(relationName == null || REL_IMAGES.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOAsset.BASE_TABLE_NAME, "sacoastandardimage_singleimagepresentations___sacopsingleimage_images", "sacoastandardimage_id", "sacopsingleimage_id");
				((SACOPSingleImage)proxy).images = ModelProxy.getInstances(document, infos, this, SACOAStandardImage.class);
			}
		}

	}

}
