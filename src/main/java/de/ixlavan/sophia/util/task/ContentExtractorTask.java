package de.ixlavan.sophia.util.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Performs import or update tasks without freezing the UI. All listed zip
 * archives will be extracted in a background task. Progress updates will be
 * delivered via the callback interface
 * {@link ContentExtractor.ContentExtractorListener} that can be passed in the
 * constructor.
 * 
 * 
 */
public class ContentExtractorTask
		extends
		AsyncTask<ContentExtractor.ContentEntry, ContentExtractor.ContentExtractionProgress, Boolean> {

	private final ContentExtractor extractor;

	public ContentExtractorTask(Context context,
			ContentExtractor.ContentExtractorListener listenerRef) {

		// Routes progress through AsyncTask so the listener receives it on the UI thread in
		// onProgressUpdate.
		extractor = new ContentExtractor(context, listenerRef) {

			@Override
			public void publishProgress(ContentExtractor.ContentExtractionProgress... progress) {
				// A cancelled task stops the extraction at its next progress report, while the
				// background work still runs.
				if (ContentExtractorTask.this.isCancelled()) {
					cancel();
				}
				ContentExtractorTask.this.publishProgress(progress);
			}
		};
	}

	@Override
	protected Boolean doInBackground(ContentExtractor.ContentEntry... contentEntries) {
		return extractor.extractEntries(contentEntries);
	}

	@Override
	protected void onProgressUpdate(ContentExtractor.ContentExtractionProgress... progress) {
		// Deliver progress to UI
		ContentExtractor.ContentExtractorListener listener = extractor.getExtractorListener();

		if (listener != null) {
			listener.onEntryExtractProgress(progress[0]);
		}
	}

	/**
	 * AsyncTask cancellation alone does not stop the extraction loop, so the extractor flag is set
	 * here as well.
	 */
	@Override
	protected void onCancelled() {
		extractor.cancel();
		super.onCancelled();
	}
}
