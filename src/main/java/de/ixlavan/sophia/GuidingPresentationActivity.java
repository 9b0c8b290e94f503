/*
 * Plays a guiding presentation and, once it ends with RESULT_OK, may open a follow-up element. An
 * intro variant, built by createIntroIntent, suppresses transitions and never opens
 * standard-presentation follow-ups. The presentation is looked up when the content service
 * connects. Playback starts from whichever of onServiceConnected and onResume comes second, since
 * each checks for the other. The lazily built playback adapter records the follow-up id when a
 * non-auto-dismiss presentation is skipped, and handleState routes to that element.
 */
package de.ixlavan.sophia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.presentation.PlaybackStateAdapter;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.service.ContentService;

public class GuidingPresentationActivity extends BasePresentationActivity {

	/**
	 * Used as both the intent extra key and the saved-state key for the intro flag.
	 */
	public static final String EXTRA_INTRO_MODE = "SOPHiAndroid.introMode";
	private boolean isIntro;
	private PlaybackStateAdapter playbackStateAdapter;
	private SACOGuidingPresentation presentation;
	/**
	 * Stays null until a non-auto-dismiss presentation is skipped; handleState opens a follow-up
	 * only when it is set.
	 */
	private String followUpElementId = null;

	/**
	 * The intent sets FLAG_ACTIVITY_NO_ANIMATION and intro mode true, and takes its language from
	 * the intro presentation itself.
	 */
	public static Intent createIntroIntent(Context context, SACOGuidingPresentation intro, DocumentIdentifier documentIdentifier) {
		return new Intent(context, GuidingPresentationActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
			.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, documentIdentifier.getBundle())
			.putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, intro.getLanguage().getLangCode())
			.putExtra(EXTRA_INTRO_MODE, true)
			.putExtra(BasePresentationActivity.PRESENTATION_INFO, new PresentationInfo(intro).getBundle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isInitialLifeCycle()) {
			isIntro = getIntent().getBooleanExtra(EXTRA_INTRO_MODE, false);
		} else {
			// On a later life cycle, savedInstanceState is read directly, so it must be non-null
			// there.
			isIntro = savedInstanceState.getBoolean(EXTRA_INTRO_MODE);
		}
	}

	@Override
	public void onServiceConnected(ContentService service) {
		Document document = service.getDocument(getDocumentIdentifier());
		// The presentation is found and the orientation adjusted before the base class is told of
		// the connection.
		presentation = document.findFirst(SACOGuidingPresentation.class, ModelProxy.ATTR_ID, getPresentationInfo().id);
		adjustOrientationToPresentation(presentation);
		super.onServiceConnected(service);
		// Covers the case where onResume ran before the service connected; onResume covers the
		// reverse order.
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_INTRO_MODE, isIntro);
	}

	@Override
	protected int handleState(PresentationState currentState) {
		int state = super.handleState(currentState);
		// A follow-up is opened only when the base class returns RESULT_OK and a follow-up id was
		// recorded.
		if (state == RESULT_OK && followUpElementId != null) {
			Document document = getContentService().getDocument(getDocumentIdentifier());
			// The follow-up is matched on the identifier attribute, not on the numeric id.
			SACOEntity followUpElement = document.findFirst(SACOEntity.class, SACOEntity.ATTR_IDENTIFIER, followUpElementId);
			// In intro mode a standard presentation follow-up is skipped, while a container
			// follow-up opens in either mode. A null result or any other type opens nothing.
			if (!isIntro && followUpElement instanceof SACOStandardPresentation) {
				startActivity(new Intent(this, StandardPresentationActivity.class)
						.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle())
						.putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, followUpElement.getLanguage().getLangCode())
						.putExtra(BasePresentationActivity.PRESENTATION_INFO, new PresentationInfo((SACOPresentation) followUpElement).getBundle()));
			} else if (followUpElement instanceof SACOContainer) {
				Intent intent = new Intent(this, ContainerViewActivity.class)
						.putExtra(ContainerViewActivity.EXTRA_KEY_CONTAINER_ID, followUpElement.getId())
						.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle());
				startActivity(intent);
			}
		}
		if (isIntro) {
			// Turns off the exit transition in intro mode, to match the NO_ANIMATION flag on the
			// intro intent.
			overridePendingTransition(0, 0);
		}
		return state;
	}

	@Override
	protected SACOPresentation getPresentation() {
		return presentation;
	}

	@Override
	protected PlaybackStateAdapter getPlaybackStateAdapter() {
		// Built once, on first use; it reads presentation, so the presentation must already be
		// loaded.
		if (playbackStateAdapter == null) {
			playbackStateAdapter = new PlaybackStateAdapter(this, getDocumentIdentifier(), presentation.getIdentifier()) {
				@Override
				public void onPlaybackComplete() {
					// COMPLETE is always recorded, but listeners are told only for auto-dismiss
					// presentations, so other presentations stay open.
					currentState = PresentationState.COMPLETE;
					if (presentation.getAutoDismiss() && stateListener != null) {
						stateListener.onStateChange(currentState);
					}
				}

				@Override
				public void onPlaybackSkipped() {
					if (!presentation.getAutoDismiss()) {
						// Only for non-auto-dismiss presentations is the follow-up id captured
						// from the viewer. If playback had already completed, COMPLETE is
						// dispatched instead of a skip.
						followUpElementId = getPresentableViewer().getFollowUpElementId();
						if (currentState == PresentationState.COMPLETE) {
							super.dispatchState(PresentationState.COMPLETE);
						} else {
							super.onPlaybackSkipped();
						}
					} else {
						super.onPlaybackSkipped();
					}
				}
			};
		}
		return playbackStateAdapter;
	}
}
