package de.ixlavan.sophia.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import de.ixlavan.sophia.VolumeControlledActivity;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAdditionalPresentation;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOExhibitContainer;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.model.SACOPSingleImage;
import de.ixlavan.sophia.model.SACOPTranscription;
import de.ixlavan.sophia.model.SACOPVideo;
import de.ixlavan.sophia.model.SACOPresentable;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.presentation.AssetNotAvailableException;
import de.ixlavan.sophia.presentation.PlaybackStateAdapter;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.util.OverlayConfig;
import de.ixlavan.sophia.view.media.TranscriptionView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is the (abstract) base class for viewing presentation media.
 * A PresentableViewer can display different types of media via its specific ContentPlayer (the player of the actual media content).
 * In addition it can display an overlay (carrying navigation elements or other information).
 *
 * @param <P> the type of SACOPresentable this viewer renders
 */
abstract public class PresentableViewer<P extends SACOPresentable> extends FrameLayout implements PlayerOverlay.OverlayAttributeProvider {

    protected final P presentable;

    protected final Activity activity;

    /**
     * Created through the subclass's initContentPlayer during construction and added as this
     * viewer's only child.
     */
    private final ContentPlayer player;

    protected PlaybackStateAdapter playbackAdapter;

    private String followUpElementIdentifier = null;
    private File followUpImagePath = null;
    private String followUpElementTitle = null;


    /**
     * constructs a new PresentableViewer for the provided P, using the provided PlaybackStateAdapter as playback state listener
     *
     * @param activity
     * @param presentable
     * @param adapter
     */
    private PresentableViewer(Activity activity, P presentable, PlaybackStateAdapter adapter) throws AssetNotAvailableException {
        super(activity);
        this.activity = activity;
        this.presentable = presentable;

        playbackAdapter = adapter;
        // This calls the subclass override before the subclass constructor body has run, so
        // overrides may use only fields set here, such as activity and presentable.
        player = initContentPlayer();
        addView((View)player);
        // The overlay can only be set up once the player exists, because it belongs to the player.
        setupPlayerOverlay();

        player.setPlaybackStateListener(playbackAdapter);

        //disable the custom volume indicator of the hosting activity
        if (activity instanceof VolumeControlledActivity) {
            ((VolumeControlledActivity) activity).getVolumeController().setEnableCustomVolumeIndicator(false);
        }
    }

    /**
     * sets up the player overlay according to the presentation of the current presentable
     */
    private void setupPlayerOverlay() {
        PlayerOverlay overlay = player.getPlayerOverlay();

        SACOPresentation presentation = presentable.getPresentation();

        boolean enableUI = presentation.getEnableUI();

        // A config from the model takes priority; the defaults below are built only when the model
        // has none.
        OverlayConfig overlayConfig = ModelUtil.getOverlayConfig(presentation);
        if (overlayConfig == null) {
            //create a default configuration based on the attributes of the Presentable from the model
            OverlayConfig.NavigationOverlayConfig navigation = OverlayConfig.NavigationOverlayConfig.DEFAULTS;
            // Without UI, the volume overlay is left out entirely.
            OverlayConfig.VolumeOverlayConfig volume = enableUI ? OverlayConfig.VolumeOverlayConfig.DEFAULTS : null;
            OverlayConfig.ControlsOverlayConfig controls = null;

            // With progress shown, the seekbar is visible but only usable when UI is enabled; with
            // no progress and no UI, no controls overlay is created at all.
            if (presentation.getShowProgress()) {
                controls = new OverlayConfig.ControlsOverlayConfig(
                        OverlayConfig.ControlsOverlayConfig.DEFAULTS.autoHide,
                        enableUI ? OverlayConfig.ControlsOverlayConfig.DEFAULTS.buttonSetting : OverlayConfig.ControlsButtonSetting.HIDDEN,
                        enableUI ? OverlayConfig.SeekbarSetting.ENABLED : OverlayConfig.SeekbarSetting.DISABLED);
            } else if (enableUI) {
                controls = new OverlayConfig.ControlsOverlayConfig(
                        OverlayConfig.ControlsOverlayConfig.DEFAULTS.autoHide,
                        enableUI ? OverlayConfig.ControlsOverlayConfig.DEFAULTS.buttonSetting : OverlayConfig.ControlsButtonSetting.HIDDEN,
                        OverlayConfig.SeekbarSetting.HIDDEN
                );
            }

            //create the followup overlay config
            OverlayConfig.FollowUpOverlayConfig follow = null;
            // A presentation that both starts and dismisses itself gets no follow-up overlay; for
            // all others it is a popup when a next presentation exists, otherwise a simple one.
            if (!(presentation.getAutoDismiss() && presentation.getAutoStart())) {
                SACOStandardPresentation succeedingPresentation = getSucceedingPresentation(presentation);
                initFollowUpData(succeedingPresentation);
                if (succeedingPresentation != null) {
                    follow = new OverlayConfig.FollowUpOverlayConfig(OverlayConfig.FollowUpOverlayConfig.DEFAULTS.autoHide, OverlayConfig.FollowUpOverlayConfig.DEFAULTS.autoShow, OverlayConfig.FollowUpType.POPUP);
                } else {
                    follow = new OverlayConfig.FollowUpOverlayConfig(OverlayConfig.FollowUpOverlayConfig.DEFAULTS.autoHide, OverlayConfig.FollowUpOverlayConfig.DEFAULTS.autoShow, OverlayConfig.FollowUpType.SIMPLE);
                }
            }

            //navigation, volume, controls, follow, detail
            overlayConfig = new OverlayConfig(
                    navigation,
                    volume,
                    controls,
                    follow,
                    null);

            // The location description is applied only in the default path; a config from the
            // model leaves the detail text unchanged.
            String detailText = ModelUtil.getLocationDescription(presentation);
            if (detailText != null) {
                overlay.setDetailText(detailText);
            }

        } else {
            //the config comes from the model; only the followup data has to be prepared
            if (overlayConfig.followUp != null) {
                SACOStandardPresentation succeedingPresentation = getSucceedingPresentation(presentation);
                initFollowUpData(succeedingPresentation);
            }
        }

        if (activity instanceof VolumeControlledActivity) {
            overlay.setVolumeController(((VolumeControlledActivity) activity).getVolumeController());
        }

        // This viewer is passed in as the attribute provider, so the follow-up fields must be
        // filled before this call.
        overlay.setConfiguration(overlayConfig, this);
    }

    /**
     * sets the followup related internal states for overlay rendering
     * @param followUpPresentation
     */
    private void initFollowUpData(SACOStandardPresentation followUpPresentation) {
        // Clears all three fields so a missing follow-up leaves no stale title or image behind.
        if (followUpPresentation == null) {
            followUpElementIdentifier = null;
            followUpElementTitle = null;
            followUpImagePath = null;
        } else {
            SACOContainer parentContainer = followUpPresentation.getParentContainer();

            SACOEntity followUpElement;
            if (parentContainer instanceof SACOExhibitContainer && parentContainer.getChildren().size() == 1) {
                followUpElement = parentContainer;
            } else {
                List<SACOExhibit> followUpPresentationExhibits = followUpPresentation.getExhibits();
                if (!followUpPresentationExhibits.isEmpty() && followUpPresentationExhibits.size() == 1) {
                    followUpElement = followUpPresentationExhibits.get(0);
                } else {
                    followUpElement = followUpPresentation;
                }
            }
            followUpElementIdentifier = followUpElement.getIdentifier();
            followUpElementTitle = followUpElement.getDisplayName();
            // Assumes the model's document is a Document; any other type makes this cast fail.
            followUpImagePath = ((Document)followUpElement.getDocument()).getPath(followUpElement.getImage());
        }
    }

    /**
     * returns the presentation sibling of the provided presentation (if there is one) unconditionally (i.e. without checking the parents type for
     * correctness
     * @param presentation
     * @return
     */
    private static SACOStandardPresentation getSiblingInParentContainer(SACOStandardPresentation presentation) {
        // Assumes the presentation has a parent container; the callers only reach this when one
        // exists.
        SACOEntity sibling = getNextSibling(presentation, presentation.getParentContainer().getChildren());
        return sibling instanceof SACOStandardPresentation ? (SACOStandardPresentation) sibling : null;
    }

    /**
     * returns the first presentation from the (presentation-) sibling exhibit container of the provided container (if there is such a container)
     * @param container
     * @return
     */
    private static SACOStandardPresentation getPresentationFromSiblingExhibitContainer(SACOExhibitContainer container) {
        SACOContainer parentContainer = container.getParentContainer();
        if (parentContainer != null) {
            SACOEntity sibling = getNextSibling(container, parentContainer.getChildren());
            if (sibling instanceof SACOExhibitContainer) {
                // An empty sibling container has no first presentation.
                List<SACOEntity> children = ((SACOExhibitContainer) sibling).getChildren();
                SACOEntity firstChild = children.isEmpty() ? null : children.get(0);
                if (firstChild instanceof SACOStandardPresentation) {
                    return (SACOStandardPresentation) firstChild;
                }
            }
        }
        return null;
    }

    /**
     * returns the presentation following the provided presentation within its parent container (if there is one);
     * returns null if the presentation has an outro and fromOutro is false
     * @param presentation
     * @param fromOutro
     * @return
     */
    private static SACOStandardPresentation getPresentationFromParentContainer(SACOStandardPresentation presentation, boolean fromOutro) {
        // An outro is played before moving on, so without fromOutro a presentation that has an
        // outro yields no successor; the outro path passes true to continue from there.
        if (fromOutro || presentation.getOutro() == null) {
            SACOContainer parentContainer = presentation.getParentContainer();
            if (parentContainer instanceof SACOExhibitContainer && parentContainer.getChildren().size() == 1) {
                //the exhibit container holds only this presentation, so continue with the next sibling exhibit container
                return getPresentationFromSiblingExhibitContainer((SACOExhibitContainer)parentContainer);
            } else {
                return getSiblingInParentContainer(presentation);

            }
        }
        return null;
    }

    /**
     * returns the presentation following the provided one based on its first exhibit: the next presentation of that exhibit, or,
     * if the exhibit has a single presentation, the first presentation of the next sibling exhibit; null if there is none
     * @param presentation a presentation with a single exhibit
     * @return
     */
    private static SACOStandardPresentation getNextPresentationFromExhibit(SACOStandardPresentation presentation) {
        List<SACOExhibit> exhibits = presentation.getExhibits();
        if (!exhibits.isEmpty()) {
            SACOExhibit exhibit = exhibits.get(0);
            List<SACOStandardPresentation> exhibitPresentations = exhibit.getPresentations();
            if (exhibitPresentations.size() == 1) {
                SACOContainer parentContainer = exhibit.getParentContainer();
                if (parentContainer != null) {
                    SACOEntity sibling = getNextSibling(exhibit, parentContainer.getChildren());
                    if (sibling instanceof SACOExhibit) {
                        // A sibling exhibit without presentations has no first one.
                        List<SACOStandardPresentation> siblingPresentations = ((SACOExhibit) sibling).getPresentations();
                        return siblingPresentations.isEmpty() ? null : siblingPresentations.get(0);
                    }
                }
            } else {
                return getNextSibling(presentation, exhibitPresentations);
            }
        }
        return null;
    }

    /**
     * check the relation of the given presentation to its container/siblings (e.g. exhibit, intro, outro) and return the appropriate next presentation.
     * This implements the logical connection of presentations according to the semantics of the container of the current presentation.
     * @param presentation
     * @return
     */
    private static SACOStandardPresentation getSucceedingPresentation(SACOPresentation presentation) {
        if (presentation instanceof SACOAdditionalPresentation) {
            //additional presentations have no followup
            return null;
        }
        Document document = (Document)presentation.getDocument();
        SACOStandardPresentation result = null;
        // The instanceof check also sends any other presentation type with a parent to the later
        // branches.
        if (presentation.getParentContainer() != null && presentation instanceof SACOStandardPresentation) {
            return getPresentationFromParentContainer((SACOStandardPresentation) presentation, false);
        } else {
            if (presentation instanceof SACOGuidingPresentation) {
                // Finds the standard presentation that uses this one as its intro or its outro.
                SACOStandardPresentation guidedPresentation = document.findFirst(SACOStandardPresentation.class, new Filter(Filter.Type.OR)
                              .add(SACOStandardPresentation.REL_INTRO, presentation.getId())
                              .add(SACOStandardPresentation.REL_OUTRO, presentation.getId()));

                if (guidedPresentation != null) {
                    // Identity comparison: it relies on the document handing out the same instance
                    // for the same entity.
                    if (guidedPresentation.getIntro() == presentation) {
                        //an intro is followed by the presentation it introduces
                        result = guidedPresentation;
                    } else {
                        //an outro is followed by the presentation following the guided one
                        if (guidedPresentation.getParentContainer() != null) {
                            result = getPresentationFromParentContainer(guidedPresentation, true);
                        } else {
                            result = getNextPresentationFromExhibit(guidedPresentation);
                        }
                    }

                } else {
                    //no guided presentation found: use the first child of the first intro container if it is a standard presentation,
                    //otherwise look at the first outro container
                    if (!((SACOGuidingPresentation) presentation).getIntroContainers().isEmpty()) {
                        SACOContainer introContainer = ((SACOGuidingPresentation) presentation).getIntroContainers().get(0);
                        if (!introContainer.getChildren().isEmpty()) {
                            SACOEntity firstIntroContentChild = introContainer.getChildren().get(0);
                            if (firstIntroContentChild instanceof SACOStandardPresentation) {
                                result = (SACOStandardPresentation) firstIntroContentChild;
                            }
                        }
                    } else if (!((SACOGuidingPresentation) presentation).getOutroContainers().isEmpty()) {
                        SACOContainer outroContainer = ((SACOGuidingPresentation) presentation).getOutroContainers().get(0);
                        // An outro container continues with the next sibling container only when
                        // it holds exactly one child.
                        if (outroContainer instanceof SACOExhibitContainer && outroContainer.getChildren().size() == 1) {
                            result = getPresentationFromSiblingExhibitContainer((SACOExhibitContainer)outroContainer);
                        }
                    }
                }
            } else {
                //no parent container: continue via the exhibit unless the presentation has an outro
                if (((SACOStandardPresentation) presentation).getOutro() == null) {
                    result = getNextPresentationFromExhibit((SACOStandardPresentation) presentation);
                }
            }
        }
        return result;
    }

    /**
     * Returns the entity after the given one in default order, or null when it is missing, is
     * last, or the list has fewer than 2 entries.
     */
    private static <T extends SACOEntity> T getNextSibling(T entity, List<T> entities) {
        T result = null;
        if (entity != null && entities != null && entities.size() >= 2) {
            // Sorts the caller's list in place, so the model's child list keeps this order
            // afterwards.
            Collections.sort(entities, ModelUtil.DEFAULT_ENTITY_COMPARATOR); //sort list with default order rule
            int currentIndex = entities.indexOf(entity);
            // E.g. with 3 entries, index 1 yields index 2, while index 2 yields null.
            if (currentIndex >= 0 && currentIndex + 1 <= entities.size() - 1) {
                //there is a concrete next sibling
                result = entities.get(currentIndex + 1);
            }
        }
        return result;
    }

    /**
     * implements {@link PlayerOverlay.OverlayAttributeProvider}
     * @param key attribute identifier
     * @return the attribute with the given key from the current presentation of the PresentableViewer
     */
    @Override
    public String getOverlayAttribute(String key) {
        return ModelUtil.getAttribute(key, presentable.getPresentation());
    }

    /**
     * implements {@link PlayerOverlay.OverlayAttributeProvider}
     * @return follow up title
     */
    @Override
    public String getFollowUpTitle() {
        return followUpElementTitle;
    }

    /**
     * implements {@link PlayerOverlay.OverlayAttributeProvider}
     * @return follow up image path
     */
    @Override
    public File getFollowUpImagePath() {
        return followUpImagePath;
    }

    /**
     * @return the identifier of the follow up element
     */
    public String getFollowUpElementId() {
        return followUpElementIdentifier;
    }

    /**
     * @return the ContentPlayer of this PresentableViewer
     */
    public ContentPlayer getContentPlayer() {
        return player;
    }

    /**
     * tries to create a PresentableViewer develeoping the specific class of the viewer depending on the type of the provided presentable
     * The PlaybackStateAdapter might be null
     * @param activity
     * @param presentable
     * @param playbackAdapter
     * @return new PresentableViewer instance or null if the type of the provided SACOPresentable is not supported
     * @throws {@link AssetNotAvailableException} if the presentable is null
     */
    public static PresentableViewer createViewer(Activity activity, SACOPresentable presentable, PlaybackStateAdapter playbackAdapter) throws AssetNotAvailableException {
        // A null presentable is reported as a missing asset, while an unsupported type only yields
        // null.
        if (presentable == null) throw new AssetNotAvailableException(null);

        PresentableViewer viewer = null;
        if (presentable instanceof SACOPVideo) {
            viewer = new VideoPresentableViewer(activity, (SACOPVideo)presentable, playbackAdapter);
        } else if (presentable instanceof SACOPSingleImage) {
            viewer = new SingleImagePresentableViewer(activity, (SACOPSingleImage)presentable, playbackAdapter);
        } else if (presentable instanceof SACOPTranscription) {
            viewer = new TranscriptPresentableViewer(activity, (SACOPTranscription)presentable, playbackAdapter);
        }

        return viewer;
    }

    /**
     * should contruct the {@link ContentPlayer} used to play the presentation in this PresentableViewer
     * @return
     * @throws AssetNotAvailableException
     */
    protected abstract ContentPlayer initContentPlayer() throws AssetNotAvailableException;

    /**
     * Comparator to sort SACOAStandardImages by display name
     */
    private static final Comparator<SACOAStandardImage> IMAGE_COMPARATOR = (image1, image2) -> image1.getDisplayName().compareTo(image2.getDisplayName());


    /**
     * PresentableViewer implementation for SACOPTranscription
     */
    @SuppressLint("ViewConstructor")
    private static class TranscriptPresentableViewer extends PresentableViewer<SACOPTranscription> {

        /**
         * see {@link PresentableViewer}
         * @param activity
         * @param presentable
         * @param playbackAdapter
         */
        private TranscriptPresentableViewer(Activity activity, SACOPTranscription presentable, PlaybackStateAdapter playbackAdapter) throws AssetNotAvailableException {
            super(activity, presentable, playbackAdapter);
        }

        @Override
        protected ContentPlayer initContentPlayer() throws AssetNotAvailableException{
            TranscriptionView transcriptionView = new TranscriptionView(activity);
            TranscriptionView.Config config = new TranscriptionView.Config(presentable.getTranscriptionText());
            transcriptionView.configure(config);
            return transcriptionView;
        }
    }

    /**
     * PresentableViewer implementation for SACOPSingleImage
     */
    @SuppressLint("ViewConstructor")
    private static class SingleImagePresentableViewer extends PresentableViewer<SACOPSingleImage> {

        /**
         * see {@link PresentableViewer}
         * @param activity
         * @param presentable
         * @param playbackAdapter
         */
        private SingleImagePresentableViewer(Activity activity, SACOPSingleImage presentable, PlaybackStateAdapter playbackAdapter) throws AssetNotAvailableException {
            super(activity, presentable, playbackAdapter);
        }

        @Override
        protected ContentPlayer initContentPlayer() throws AssetNotAvailableException{
            SingleImageWidget singleImageView = new SingleImageWidget(getContext());

            Document document = (Document)presentable.getDocument();

            //Set up the AudioTrack
            File trackFile = document.getPath(presentable.getAudioTrack());
            // A missing audio file stops construction with the path of the file that was looked
            // for.
            if (!trackFile.exists()) throw new AssetNotAvailableException(trackFile);
            List<String> imagePaths = new LinkedList<>();
            List<SACOAStandardImage> images = presentable.getImages();
            // Sorts the model's image list in place; images are shown in display-name order.
            Collections.sort(images, IMAGE_COMPARATOR);
            for (SACOAStandardImage image : images) {
                File imageFile = document.getPath(image);
                imagePaths.add(imageFile.getAbsolutePath());
            }


            SingleImageWidget.Config config = new SingleImageWidget.Config(
                    Uri.fromFile(trackFile), imagePaths,
                    presentable.getAnimated(),
                    presentable.getAnimationDuration(),
                    presentable.getAnimationRepeatCount(),
                    ModelUtil.isSwipeEnabled(presentable),
                    ModelUtil.isZoomEnabled(presentable),
                    ModelUtil.isDecorationEnabled(presentable)
            );
            singleImageView.configure(config);
            singleImageView.setMediaSource(config.mediaSource);
            return singleImageView;
        }
    }

    /**
     * PresentableViewer implementation for SACOPVideo
     */
    @SuppressLint("ViewConstructor")
    private static class VideoPresentableViewer extends PresentableViewer<SACOPVideo> {

        /**
         * see {@link PresentableViewer}
         * @param activity
         * @param presentable
         * @param playbackAdapter
         */
        private VideoPresentableViewer(Activity activity, SACOPVideo presentable, PlaybackStateAdapter playbackAdapter) throws AssetNotAvailableException {
            super(activity, presentable, playbackAdapter);
        }

        @Override
        protected ContentPlayer initContentPlayer() throws AssetNotAvailableException{
            VideoWidget video = new VideoWidget(getContext());
            //Set up the video
            Document document = (Document)presentable.getDocument();
            File videoFile = document.getPath(presentable.getVideoTrack());
            // The viewer is not created when the video file is missing on disk.
            if (!videoFile.exists()) throw new AssetNotAvailableException(videoFile);
            Uri videoUri = Uri.fromFile(videoFile);
            video.setMediaSource(videoUri);
            return video;
        }
    }
}
