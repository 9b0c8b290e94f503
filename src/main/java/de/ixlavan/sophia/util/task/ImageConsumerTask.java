package de.ixlavan.sophia.util.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask to load an image into a weakly referenced consumer, e.g. an
 * ImageView.
 * 
 * 
 */
public abstract class ImageConsumerTask<ImageConsumer, ImageSourceParam>
		extends AsyncTask<ImageSourceParam, Void, Bitmap> {

	private final WeakReference<ImageConsumer> consumerReference;

	public ImageConsumerTask(ImageConsumer consumer) {
		consumerReference = new WeakReference<ImageConsumer>(consumer);
	}

	/**
	 * A null bitmap, a cancelled task or a collected consumer each drop the result silently.
	 */
	@Override
	protected void onPostExecute(Bitmap bmp) {

		// Try to pass the resulting image to the consumer,
		// but only if it is still reachable and the task was not cancelled
		if (!isCancelled()) {
			if (bmp != null) {
				ImageConsumer consumer = consumerReference.get();

				if (consumer != null) {
					consumeImage(bmp, consumer);
				}
			}
		}
	}

	/**
	 * Called on the UI thread only with a non-null bitmap and a consumer that is still reachable.
	 */
	protected abstract void consumeImage(Bitmap bmp, ImageConsumer consumer);
}
