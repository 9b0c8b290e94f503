/*
 * Extracts a sequence of zip archives, from files or app assets, into target directories while
 * reporting byte and overall progress. extractEntries walks the entries in order: asset archives
 * are first copied to the external cache, each archive is checked against free space, unpacked
 * into a cache directory and then moved into the entry's target directory. Failures are recorded
 * on the ContentEntry and reported through publishProgress rather than thrown. cancel may come
 * from another thread; the volatile flag is polled by the zip interruptor and after each entry.
 */
package de.ixlavan.sophia.util.task;

import android.annotation.SuppressLint;
import android.content.Context;

import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Extracts zip packages or assets and signals progress via the
 * publishProgress method, which by default delivers the updates directly to
 * the {@link ContentExtractorListener}. The {@link ContentExtractorTask}
 * overrides it to deliver the updates on the UI thread.
 * 
 * 
 */
public class ContentExtractor {

	private static final String LOG_TAG = "ContentExtractor";

	private volatile boolean isCancelled = false;
	private boolean isRunning = false;

	private final File tempPath;
	private final WeakReference<ContentExtractorListener> listenerRef;
	private final WeakReference<Context> contextRef;

	/**
	 * Package-private counters shared with the anonymous progress listener inside extractEntries;
	 * currentEntry is 1-based once an entry has started.
	 */
	int entryCount;
	int currentEntry;
	float totalProgress;

	public interface ContentExtractorListener {
		void onExtractionCancelled();

		void onEntryExtractProgress(ContentExtractionProgress progress);
	}

	public static class ContentEntry {
		public enum ExtractError {
			NONE, IO_FAILED, NOT_ENOUGH_SPACE
		};

		public final String zipPath;
		final public File targetDir;
		public final ContentIdentifier identifier;
		protected ExtractError error = ExtractError.NONE;

		public ContentEntry(String zipPath, File targetDir,
				ContentIdentifier identifier) {
			this.zipPath = zipPath;
			this.targetDir = targetDir;
			this.identifier = identifier;
		}

		public ExtractError getError() {
			return error;
		}

		public boolean hasError() {
			return error != ExtractError.NONE;
		}
	}

	public static class ContentExtractionProgress {
		private ContentExtractionProgress(ContentEntry entry, int totalEntries,
				int entryIndex, long totalBytes, long extractedBytes,
				float totalProgress) {
			this.entry = entry;
			this.totalBytes = totalBytes;
			this.extractedBytes = extractedBytes;
			this.totalProgress = totalProgress;
			this.totalEntries = totalEntries;
			this.entryIndex = entryIndex;

		}

		public final ContentEntry entry;
		public final long totalBytes;
		public final long extractedBytes;
		public final float totalProgress;
		public final int totalEntries;
		public final int entryIndex;

		/**
		 * The byte callback never reports extracted equal to total, so for a non-empty archive
		 * this turns true only on the publish made after the entry was moved into place.
		 */
		public boolean isEntryExtracted() {
			return entry.error == ContentEntry.ExtractError.NONE
					&& totalBytes == extractedBytes;
		}

		/**
		 * Also true when an errored entry is the last one, because entryIndex counts from 1 and so
		 * equals totalEntries there.
		 */
		public boolean isExtractionComplete() {
			return isEntryExtracted()
					|| (entry.error != ContentEntry.ExtractError.NONE && entryIndex == totalEntries);
		}
	}

	/**
	 * The cache directory is taken once here; context and listener are held weakly, so updates
	 * stop and asset reads return null once they are collected.
	 */
	public ContentExtractor(Context context,
			ContentExtractorListener listenerRef) {
		this.contextRef = new WeakReference<Context>(context);
		this.listenerRef = new WeakReference<ContentExtractorListener>(
				listenerRef);
		tempPath = context.getExternalCacheDir();
	}

	public boolean extractEntries(final ContentEntry... contentEntries) {

		isRunning = true;

		boolean success = true;
		File zipFileSource = null;
		File zipFileTempTarget = null;

		entryCount = contentEntries.length;

		currentEntry = 0;

		for (final ContentEntry entry : contentEntries) {

			// Overall progress starts at the share of finished entries; with 4 entries the second
			// one starts at 0.25.
			final float baseProgress = totalProgress = currentEntry
					/ (float) entryCount;

			currentEntry++;

			long sizeUncompressed = 0;

			// Temp files of the previous entry are deleted before the next one starts; those of
			// the final entry are deleted after the loop.
			if (zipFileSource != null) {
				zipFileSource.delete();
				zipFileSource = null;
			}
			if (zipFileTempTarget != null) {
				ResourceUtil.deleteDir(zipFileTempTarget, true);
				zipFileTempTarget = null;
			}

			try {
				File zipFile;

				if (entry.zipPath.startsWith(ResourceUtil.ASSET_FILE_SCHEMA)) {

					InputStream inputStream = openAssetStream(entry.zipPath);

					// A null stream means the context is gone; the loop stops here and the
					// remaining entries are not processed.
					if (inputStream == null) {
						break;
					}

					zipFileSource = new File(tempPath, new File(entry.zipPath)
							.getName());

					// Copy Zip to storage
					ResourceUtil.saveStream(inputStream, zipFileSource);
					zipFile = zipFileSource;
					inputStream.close();
				} else {
					zipFile = new File(entry.zipPath);
				}

				sizeUncompressed = ResourceUtil
						.getZipExtractedSize(zipFile);

				// A target directory that neither exists nor can be created counts as IO_FAILED;
				// the free-space check uses the uncompressed size read from the zip.
				if (entry.targetDir.exists() || entry.targetDir.mkdirs()) {
					if (ResourceUtil.isStorageSpaceAvailable(
							entry.targetDir.getAbsolutePath(),
							sizeUncompressed)) {

						zipFileTempTarget = new File(tempPath,
								entry.targetDir.getName());

						publishProgress(new ContentExtractionProgress(entry,
								entryCount, currentEntry, sizeUncompressed, 0,
								totalProgress));

						ResourceUtil.zipExtract(zipFile,
								zipFileTempTarget,
								new ResourceUtil.ZipExtractProgressListener() {

									@Override
									public void onProgress(long totalBytes,
											long processedBytes) {

										// Within an entry progress grows by its share of the
										// whole: with 4 entries, half of the second entry gives
										// 0.25 + 0.25 * 0.5 = 0.375.
										totalProgress = baseProgress
												+ 1.0f / entryCount
												* (float) processedBytes
												/ totalBytes;

										// One byte is held back on completion so listeners do not
										// see the entry as extracted before the move below has
										// finished.
										publishProgress(new ContentExtractionProgress(
												entry,
												entryCount,
												currentEntry,
												totalBytes,
												totalBytes == processedBytes ? processedBytes - 1
														: processedBytes,
												totalProgress));

									}
								}, new ResourceUtil.ZipExtractInterruptor() {

									@Override
									public boolean interrupt() {
										return isCancelled;
									}
								});

						// Check if content dir is subdirectory in zip
						if (!isCancelled) {
							ResourceUtil.moveDir(
									ResourceUtil
											.findContentSubdir(zipFileTempTarget),
									entry.targetDir);

							// Update extraction progress
							totalProgress = (float) currentEntry / entryCount;

							publishProgress(new ContentExtractionProgress(
									entry, entryCount, currentEntry,
									sizeUncompressed, sizeUncompressed,
									totalProgress));
						}
					} else {
						success = false;
						entry.error = ContentEntry.ExtractError.NOT_ENOUGH_SPACE;

						publishProgress(new ContentExtractionProgress(entry,
								entryCount, currentEntry, sizeUncompressed, 0,
								totalProgress));
						continue;
					}
				} else {
					success = false;
					entry.error = ContentEntry.ExtractError.IO_FAILED;

					publishProgress(new ContentExtractionProgress(entry,
							entryCount, currentEntry, sizeUncompressed, 0,
							totalProgress));
					continue;
				}
			} catch (IOException e) {
				// An IOException from copying, sizing, extracting or moving marks only this entry;
				// the loop goes on unless cancelled.
				entry.error = ContentEntry.ExtractError.IO_FAILED;
				success = false;

				publishProgress(new ContentExtractionProgress(entry,
						entryCount, currentEntry, sizeUncompressed, 0,
						totalProgress));

			}

			// Cancellation is acted on after the current entry, leaving later entries untouched
			// and the result false.
			if (isCancelled) {
				success = false;
				break;
			}
		}

		if (zipFileSource != null) {
			zipFileSource.delete();
		}
		if (zipFileTempTarget != null) {
			ResourceUtil.deleteDir(zipFileTempTarget, true);
		}

		isRunning = false;

		return success;
	}

	/**
	 * Delivers only the first progress object, synchronously on the calling thread, and drops it
	 * when the listener has been collected.
	 */
	public void publishProgress(ContentExtractionProgress... progress) {
		ContentExtractorListener listener = listenerRef.get();

		if (listener != null) {
			listener.onEntryExtractProgress(progress[0]);
		}
	}

	/**
	 * Strips the asset schema prefix and opens the rest as an asset path; returns null when the
	 * context has been collected.
	 */
	@SuppressLint("DefaultLocale")
	private InputStream openAssetStream(String zipPath) throws IOException {

		InputStream inputStream = null;

		final Context context = contextRef.get();

		if (context != null) {

			// Open input stream for zip
			inputStream = context.getAssets().open(
					zipPath.replaceFirst(ResourceUtil.ASSET_FILE_SCHEMA, ""));

		}
		return inputStream;
	}

	/**
	 * The listener is told at once on the caller's thread, while a running extraction stops only
	 * when it next polls the flag.
	 */
	public void cancel() {
		isCancelled = true;

		ContentExtractorListener listener = listenerRef.get();

		if (listener != null) {
			listener.onExtractionCancelled();
		}
	}

	public ContentExtractorListener getExtractorListener() {
		return listenerRef.get();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public boolean isRunning() {
		return isRunning;
	}
}
