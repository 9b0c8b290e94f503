/*
 * Decodes the first given resource id into a Bitmap in the background, holding Resources only
 * weakly.
 */
package de.ixlavan.sophia.util.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;

public abstract class ImageResourceTask<ImageConsumer> extends
		ImageConsumerTask<ImageConsumer, Integer> {

	private final WeakReference<Resources> resourcesRef;

	public ImageResourceTask(Resources resources, ImageConsumer consumer) {
		super(consumer);
		resourcesRef = new WeakReference<Resources>(resources);
	}

	@Override
	protected Bitmap doInBackground(Integer... resIds) {
		Resources resources = resourcesRef.get();
		
		// Collected Resources yield null, and the consumer task then delivers nothing.
		return resources == null ? null : BitmapFactory.decodeResource(
				resources, resIds[0]);
	}

}
