/*
 * Checked exception whose message is the unavailable asset's absolute path, or a fixed text for
 * null.
 */
package de.ixlavan.sophia.presentation;

import java.io.File;

public class AssetNotAvailableException extends Exception {

	public AssetNotAvailableException(File path) {
		super(path == null ? "Path not defined" : path.getAbsolutePath());
	}
	
}
