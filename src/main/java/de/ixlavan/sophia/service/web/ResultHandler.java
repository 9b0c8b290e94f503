package de.ixlavan.sophia.service.web;

import org.json.JSONObject;

/**
 * Receives the answer of a web request on the web service worker thread.
 */
public interface ResultHandler {
	void onResult(WebRequest request, JSONObject jsonResponse);

	/**
	 * No JSON is passed on failure.
	 */
	void onFail(WebRequest request);
}
