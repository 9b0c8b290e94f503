package de.ixlavan.sophia.content;

/**
 * Install state of a content version. The names are stored in the content registry.
 */
public enum ContentState {
    /** Not registered (never stored: the row is deleted). */
    UNAVAILABLE,
    /** The package lies at the registered path. */
    AVAILABLE,
    /** The package is being extracted. */
    DEPLOYING,
    /** The deployed folder lies at the registered path. */
    INSTALLED
}
