package de.ixlavan.sophia.presentation;

/**
 * State of a presentation; stored by name.
 */
public enum PresentationState {
	/**
	 * Stored by name, so renaming a constant makes stored states unreadable.
	 */
	IDLE, COMPLETE, SKIPPED, CANCELED, ERROR
}
