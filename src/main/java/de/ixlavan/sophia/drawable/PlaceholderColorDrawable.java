/*
 * A solid-colour placeholder that keeps a weak reference to the background task producing the
 * bitmap meant to replace it, so that task can be looked up from the drawable. getImageTask
 * returns null once the task has been garbage collected.
 */
package de.ixlavan.sophia.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class PlaceholderColorDrawable extends ColorDrawable {
    private final WeakReference<AsyncTask<?, ?, Bitmap>> taskRef;

    public PlaceholderColorDrawable(AsyncTask<?, ?, Bitmap> task, int color) {
        super(color);
        taskRef = new WeakReference<AsyncTask<?, ?, Bitmap>>(task);
    }

    public AsyncTask<?, ?, Bitmap> getImageTask() {
        return taskRef.get();
    }
}
