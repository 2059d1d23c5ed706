package com.meldevo.beam.task.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.utils.VmaMessagingHelper;

import java.lang.ref.WeakReference;

/**
 * Implementation of the async task that loads the attachment image and rotates it
 * in background
 */
public class LoadAttachmentImageTask extends AsyncTask<Void, Void, Void> {

    /**
     * The {@link ImageView} that will hold the loaded image.
     * Used as weak reference so the thread will not interfere with the recycler view and will not cause memory leaks
     */
    private WeakReference<ImageView> imageView;

    /**
     * The {@link Context} used to get the image from URI.
     */
    private Context context;

    /**
     * The {@link Uri} used to load the image from the disk.
     */
    private Uri uri;

    /**
     * The bitmap loaded from the uri, used to set in ImageView.
     */
    private Bitmap bitmap;

    public LoadAttachmentImageTask(Context context, final ImageView imageView, Uri uri) {
       // Only the view is held weakly; the context is held strongly for the life of the task.
       this.imageView = new WeakReference<>(imageView);
       this.uri = uri;
       this.context = context;

        // Cancel previous task that references this ImageView
       if (imageView.getTag() != null && imageView.getTag() instanceof LoadAttachmentImageTask) {
           ((LoadAttachmentImageTask)imageView.getTag()).cancel(true);
       }
       // The view's tag marks which task owns it, so a recycled view ignores results from older
       // tasks.
       imageView.setTag(this);
   }

    @Override
    protected Void doInBackground(Void... voids) {

        bitmap = VmaMessagingHelper.getImageBitmap(context, uri);
        if(bitmap != null) {
            bitmap = UICommons.rotateImage(this.context, bitmap, uri);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Shows the bitmap only if this task still owns the view, so a late result cannot
        // overwrite an image from a newer load.
        if (this.imageView.get() != null && this == imageView.get().getTag() && bitmap != null) {
            this.imageView.get().setImageBitmap(bitmap);
            // Cached by the URI path, so later loads of the same attachment can use the stored
            // bitmap.
            MessagingCache.getInstance().storeMessageMediaBitmap(uri.getPath(), bitmap);
        }
    }

}
