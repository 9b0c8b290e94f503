/*
 * Turns playback callbacks into presentation states on top of the statistics collection in the
 * parent class. Each playback callback first runs the parent's handling, then records a matching
 * state and reports it to the one registered listener.
 */
package de.ixlavan.sophia.presentation;

import android.content.Context;

import de.ixlavan.sophia.document.DocumentIdentifier;

public class PlaybackStateAdapter extends StatisticsCollector {

	protected PresentationStateListener stateListener;
	protected PresentationState currentState = PresentationState.IDLE;

	public PlaybackStateAdapter(Context context,
            DocumentIdentifier documentIdentifier,
            String presentationId) {
		super(context, documentIdentifier, presentationId);
	}

	public PresentationState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Subclasses may override this to intercept changes, since the playback callbacks below go
	 * through it; dispatchState is final and always stores the state and notifies.
	 */
	public void setState(PresentationState state) {
		dispatchState(state);
	}
	
	public final void dispatchState(PresentationState state) {
		currentState = state;
		if(stateListener != null) {
			stateListener.onStateChange(currentState);
		}
	}
	
	/**
	 * Only one listener is held: a new one replaces the old, and null stops notifications.
	 */
	public void setPresentationStateListener(PresentationStateListener listener) {
		stateListener = listener;
	}
	
	@Override
	public void onPlaybackComplete() {
		super.onPlaybackComplete();
		setState(PresentationState.COMPLETE);
	}

	@Override
	public void onPlaybackSkipped() {
		super.onPlaybackSkipped();
		setState(PresentationState.SKIPPED);
	}
	
	@Override
	public void onPlaybackCanceled() {
		super.onPlaybackCanceled();
		setState(PresentationState.CANCELED);
	}

	@Override
	public void onPlaybackError() {
		super.onPlaybackError();
		setState(PresentationState.ERROR);
	}

	

}
