/*
 * Loads the standard presentation from the content service's document, starts playback once the
 * service is connected and the activity is resumed, and routes to a follow-up element after a
 * skip. Whichever of onServiceConnected and onResume runs second starts playback, because each one
 * checks whether the other has already happened. The playback state adapter is built lazily and
 * shares the presentation field with the rest of the class. When auto-dismiss is off, the adapter
 * keeps the COMPLETE state to itself instead of dispatching it. handleState opens the follow-up
 * element as a presentation, an exhibit or a container, depending on its type.
 */
package de.ixlavan.sophia;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.presentation.PlaybackStateAdapter;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.RoutingUtils;

/**
 * Plays a standard presentation. Without auto-dismiss it stays open when complete; "play next" of
 * its follow-up dialog skips it and opens the follow-up element.
 */
public class StandardPresentationActivity extends BasePresentationActivity {

    private SACOStandardPresentation presentation;

    private PlaybackStateAdapter playbackStateAdapter;

    @Override
    public void onServiceConnected(ContentService contentService) {
        Document document = contentService.getDocument(getDocumentIdentifier());
        // The field is set here, before the base class hears of the connection. getPresentation
        // and the lazily built adapter both read it, and the adapter dereferences it when it is
        // created.
        presentation = document.findFirst(SACOStandardPresentation.class, ModelProxy.ATTR_ID, getPresentationInfo().id);
        adjustOrientationToPresentation(presentation);

        super.onServiceConnected(contentService);

        // If onResume ran before the service was connected, it skipped playback, so playback
        // starts here instead.
        if (wasOnResumeCalled()) {
            startOrResumePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the service connects there is no presentation, so playback waits for
        // onServiceConnected.
        if (isContentServiceAvailable()) {
            startOrResumePlayback();
        }
    }

    @Override
    protected int handleState(PresentationState currentState) {
        int state = super.handleState(currentState);
        // Only a skip that has a follow-up element routes away. The state from the base class is
        // returned unchanged either way.
        if (currentState == PresentationState.SKIPPED && getPresentableViewer().getFollowUpElementId() != null) {
            String followUpElementId = getPresentableViewer().getFollowUpElementId();
            Document document = getContentService().getDocument(getDocumentIdentifier());
            // The follow-up element is found by its identifier attribute, not by ATTR_ID as in
            // onServiceConnected. An element of none of the three types below opens nothing.
            SACOEntity followUpElement = document.findFirst(SACOEntity.class, SACOEntity.ATTR_IDENTIFIER, followUpElementId);
            if (followUpElement instanceof SACOPresentation) {
                RoutingUtils.displayPresentation(this, getDocumentIdentifier(), (SACOPresentation) followUpElement);
            } else if (followUpElement instanceof SACOExhibit) {
                RoutingUtils.displayExhibit(this, getDocumentIdentifier(), (SACOExhibit) followUpElement);
            } else if (followUpElement instanceof SACOContainer) {
                RoutingUtils.displayContainer(this, getDocumentIdentifier(), (SACOContainer) followUpElement);
            }
        }
        return state;
    }

    @Override
    protected SACOPresentation getPresentation() {
        return presentation;
    }

    @Override
    protected PlaybackStateAdapter getPlaybackStateAdapter() {
        // The adapter is created on first use and then reused. It needs presentation to be loaded
        // already, because its identifier is passed in.
        if (playbackStateAdapter == null) {
            playbackStateAdapter = new PlaybackStateAdapter(this, getDocumentIdentifier(), presentation.getIdentifier()) {
                @Override
                public void setState(PresentationState state) {
                    // Without auto-dismiss a completed presentation stays for its follow-up dialog
                    // until the user plays the next one, repeats it or leaves.
                    if (state == PresentationState.COMPLETE && !presentation.getAutoDismiss()) {
                        // COMPLETE without auto-dismiss is only stored in the state field, not
                        // dispatched. Every other state, and COMPLETE with auto-dismiss, goes
                        // through dispatchState.
                        currentState = state;
                    } else {
                        dispatchState(state);
                    }
                }
            };
        }

        return playbackStateAdapter;
    }
}
