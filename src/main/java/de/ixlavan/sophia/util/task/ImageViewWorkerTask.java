package de.ixlavan.sophia.util.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * AsyncTask to load an image into a weakly referenced ImageView
 * 
 * 
 */
public class ImageViewWorkerTask extends ImageFileTask<ImageView> {

	public ImageViewWorkerTask(ImageView imageView) {
		super(imageView);
	}

	/**
	 * Runs on the UI thread, where the view may be updated directly.
	 */
	@Override
	protected void consumeImage(Bitmap image, ImageView consumer) {
			consumer.setImageBitmap(image);

	}

}
