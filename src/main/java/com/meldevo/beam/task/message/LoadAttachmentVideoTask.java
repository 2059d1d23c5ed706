package com.meldevo.beam.task.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.utils.VmaMessagingHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implementation of the async task that loads the thumbnail image of the video attachment and rotates it
 * in background
 */
public class LoadAttachmentVideoTask extends AsyncTask<Void, Void, Void> {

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

    public LoadAttachmentVideoTask(Context context, final ImageView imageView, Uri uri) {
       this.imageView = new WeakReference<>(imageView);
       this.uri = uri;
       this.context = context;

        // Cancel previous task that references this ImageView
       if (imageView.getTag() != null && imageView.getTag() instanceof LoadAttachmentImageTask) {
           ((LoadAttachmentImageTask)imageView.getTag()).cancel(true);
       }
       imageView.setTag(this);
   }

    @Override
    protected Void doInBackground(Void... voids) {
        bitmap = VmaMessagingHelper.getVideoBitmap(context, uri);
        if(bitmap != null) {
            File fileCompressed = new File(uri.getPath());
            // The orientation is read from a file URI built from the path, so this assumes the URI
            // path is a local file path.
            bitmap = UICommons.rotateImage(this.context, bitmap, Uri.fromFile(fileCompressed));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (this.imageView.get() != null && this == imageView.get().getTag() && bitmap != null) {
                this.imageView.get().setImageBitmap(bitmap);
                MessagingCache.getInstance().storeMessageMediaBitmap(uri.getPath(), bitmap);
            }
        } finally {
            ImageView imageViewLoaded = this.imageView.get();
            // Clears the tag only if this task still owns it, so a newer task's ownership is left
            // untouched, and it runs even if setting the image throws.
            if(imageViewLoaded != null && imageViewLoaded.getTag() == this) {
                imageViewLoaded.setTag(null);
            }
        }
    }
}
