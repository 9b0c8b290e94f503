/*
 * Decodes the first given file into a Bitmap on the background thread, leaving delivery to the
 * consumer to subclasses.
 */
package de.ixlavan.sophia.util.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public abstract class ImageFileTask<ImageConsumer> extends
		ImageConsumerTask<ImageConsumer, File> {

	public ImageFileTask(ImageConsumer consumer) {
		super(consumer);
	}

	@Override
	protected Bitmap doInBackground(File... filePaths) {
		return BitmapFactory.decodeFile(filePaths[0].getAbsolutePath());
	}

}
