package de.ixlavan.sophia.document;

import android.os.Bundle;

import de.ixlavan.sophia.content.ContentIdentifier;

/**
 * An immutable class which contains all information needed to identify a
 * SOPHiA document
 */
public class DocumentIdentifier extends ContentIdentifier {
	/**
	 * Type value that marks a content row as a document.
	 */
	public static final String DOCUMENT_CONTENT = "SOPHiA";

	public DocumentIdentifier(String ID, int version) {
		super(DOCUMENT_CONTENT, ID, version);
	}

	public DocumentIdentifier(Bundle data) {
		super(data);

		// Rebuilding from a Bundle checks the type, so a Bundle for any other content type cannot
		// become a DocumentIdentifier.
		if (!DOCUMENT_CONTENT.equals(type))
			throw new IllegalArgumentException(String.format(
					"Illegal content type %s. Should be %s", type,
					DOCUMENT_CONTENT));
	}
}
