package de.ixlavan.sophia.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.drawable.PlaceholderColorDrawable;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAImage;
import de.ixlavan.sophia.util.ResourceUtil;
import de.ixlavan.sophia.widget.StyledIconView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A base class for adapters used for displaying {@link ModelProxy} objects.
 *
 * @param <T> The model object proxy type.
 */
public abstract class ModelAdapter<T extends ModelProxy> extends StyledListAdapter<T> {
    public ModelAdapter(Context context, T[] elements) {
        super(context, elements);
    }

    public ModelAdapter(Context context, List<T> elements) {
        super(context, elements);
    }

    /**
     * Extracts and sets the thumbnail for the specified data object as the
     * icon for the list item view.
     */
    @Override
    protected void setItemIcon(StyledIconView iconView, T item) {
        SACOAImage thumbnail = getItemThumbnail(item);
        Drawable drawable = iconView.getIconDrawable();
        // A recycled view may still have a load pending for its previous item; it is cancelled
        // so that result does not overwrite this item's icon, with or without a thumbnail.
        if (drawable instanceof PlaceholderColorDrawable) {
          AsyncTask<?, ?, ?> task = ((PlaceholderColorDrawable) drawable).getImageTask();
          task.cancel(true);
        }
        if (thumbnail != null) {
            if (!thumbnail.getIsCached()) {
                Document doc = (Document) thumbnail.getDocument();
                File thumbnailFile = doc.getPath(thumbnail);
                // A missing or absent file yields a transparent icon instead of a pending load.
                if (thumbnailFile != null && thumbnailFile.exists()) {
                  IconLoaderTask iconTask = new IconLoaderTask(iconView);
                  // The placeholder holds the task so a later rebinding of this view can find and
                  // cancel it.
                  iconView.setIcon(new PlaceholderColorDrawable(iconTask, Color.TRANSPARENT));
                  iconTask.execute(thumbnailFile);
                } else {
                  iconView.setIcon(new ColorDrawable(Color.TRANSPARENT));
                }
            } else {
              //if the image data are already in the right place, we only
              //have to decode the data
              IconDecoderTask decoderTask = new IconDecoderTask(iconView);
              iconView.setIcon(new PlaceholderColorDrawable(decoderTask, Color.TRANSPARENT));
              decoderTask.execute(thumbnail.getImageData());
            }
        } else {
            // Without a thumbnail the base class clears any icon left from a recycled list item.
            super.setItemIcon(iconView, item);
        }
    }

    /**
     * Extracts the thumbnail image of the specified data object.
     * @param item A data element from the underlying data source.
     * @return The thumbnail as a resource object. If there is no thumbnail,
     *         the method return {@code null}.
     */
    protected abstract SACOAImage getItemThumbnail(T item);

    /**
     * An {@code AsyncTask} used for loading and decoding an icon stored
     * at the file system.
     */
    private static class IconLoaderTask extends IconTask<File> {
        public IconLoaderTask(StyledIconView iconView) {
            super(iconView);
        }

        /**
         * Decodes the bitmap data stored at the specified file
         * and returns the decoded bitmap.
         */
        @Override
        protected Bitmap doInBackground(File... parameters) {
            // Only the first file parameter is decoded.
            return BitmapFactory.decodeFile(parameters[0].getAbsolutePath());
        }
    }
    
    /**
     * An {@code AsyncTask} used for decoding an icon in the string format.
     */
    private static class IconDecoderTask extends IconTask<String> {
        public IconDecoderTask(StyledIconView iconView) {
            super(iconView);
        }

        /**
         * Decodes the bitmap data given as a string
         * and returns the decoded bitmap.
         */
        @Override
        protected Bitmap doInBackground(String... parameters) {
            // Only the first string parameter is decoded.
            return ResourceUtil.createImage(parameters[0]);
        }
    }
    
    /**
     * An {@code AsyncTask} used for loading an icon image and setting
     * it as the image of a {@link StyledIconView} object.
     */
    private static abstract class IconTask<ImageSource> extends AsyncTask<ImageSource, Void, Bitmap> {
      /**
       * A weak reference to the {@code StyledIconView} that displays the image.
       * Using a weak reference ensures that the view can be garbage collected
       * even if the async task is executing.
       */
      private final WeakReference<StyledIconView> iconViewRef;
      
        public IconTask(StyledIconView iconView) {
            iconViewRef = new WeakReference<StyledIconView>(iconView);
        }

        @Override
        protected void onPostExecute(Bitmap image) {
          // A cancelled task never sets its bitmap, which keeps a recycled view from showing
          // another item's icon.
          if(!isCancelled()) {
            StyledIconView iconView = iconViewRef.get();
            // The view may already have been garbage collected while the decoding ran.
            if (iconView != null) {
              //assign the new icon to the frame view
              iconView.setIcon(image);
            }
          }
        }
    }
}
