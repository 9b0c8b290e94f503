/*
 * Resolves an additional presentation from the content service's document, using the id in the
 * passed presentation info, and sets the screen orientation to suit it. It then lets the base
 * class build the viewer. Playback starts once both the service connection and onResume have
 * happened, whichever of the two comes last.
 */
package de.ixlavan.sophia;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAdditionalPresentation;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.presentation.PlaybackStateAdapter;
import de.ixlavan.sophia.service.ContentService;

public class AdditionalPresentationActivity extends BasePresentationActivity {

    private SACOAdditionalPresentation presentation;

    private PlaybackStateAdapter playbackStateAdapter;

    @Override
    public void onServiceConnected(ContentService contentService) {
        Document document = contentService.getDocument(getDocumentIdentifier());
        // presentation must be assigned before super.onServiceConnected, because the base class
        // builds the viewer through getPresentation and getPlaybackStateAdapter.
        presentation = document.findFirst(SACOAdditionalPresentation.class, ModelProxy.ATTR_ID,
                getPresentationInfo().id);
        adjustOrientationToPresentation(presentation);

        super.onServiceConnected(contentService);

        if (wasOnResumeCalled()) {
            startOrResumePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isContentServiceAvailable()) {
            startOrResumePlayback();
        }
    }

    @Override
    protected SACOPresentation getPresentation() {
        return presentation;
    }

    @Override
    protected PlaybackStateAdapter getPlaybackStateAdapter() {
        // Created lazily because presentation is only known after the service connects; later
        // calls return the same cached adapter.
        if (playbackStateAdapter == null) {
            playbackStateAdapter = new PlaybackStateAdapter(this, getDocumentIdentifier(), presentation.getIdentifier());
        }

        return playbackStateAdapter;
    }
}
