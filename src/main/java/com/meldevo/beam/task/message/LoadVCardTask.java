/*
 * Reads a vCard from a content or file Uri on a background thread, decodes its first embedded
 * photo into a bitmap, and caches the resulting model under the Uri path. When loading succeeds,
 * display goes back to the bottom-bar controller on the UI thread. The constructor claims the
 * contact image view through its tag and cancels any earlier LoadVCardTask found there, so that
 * view carries only the newest task. The context and views are held weakly, so onPostExecute may
 * pass null views to the controller.
 */
package com.meldevo.beam.task.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.models.VCardModel;
import com.meldevo.utils.Log;

import ezvcard.VCard;
import ezvcard.io.StreamReader;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class LoadVCardTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = "LoadVCardTask";
    /**
     * Weak references keep the task from holding the context and views alive after the screen goes
     * away, so get() may return null in any later callback.
     */
    private WeakReference<Context> context;
    private WeakReference<View> container;
    private WeakReference<ImageView> contactImageImageView;
    private WeakReference<TextView> contactTextImageImageView;
    private WeakReference<TextView> contactNameTextView;
    private WeakReference<TextView> contactPhoneTextView;
    private WeakReference<TextView> contactEmailTextView;
    /**
     * {@link MessagingBottomBarController}.
     */
    private MessagingBottomBarController messagingBottomBarController;

    /**
     * vCard {@link Uri}.
     */
    private Uri uri;

    /**
     * {@link VCardModel}.
     */
    private VCardModel vCardModel;

    public LoadVCardTask(Context context,
                         MessagingBottomBarController messagingBottomBarController,
                         Uri uri,
                         View container,
                         ImageView contactImageImageView,
                         TextView contactTextImageView,
                         TextView contactNameTextView,
                         TextView contactPhoneTextView,
                         TextView contactEmailTextView) {
        this.messagingBottomBarController = messagingBottomBarController;
        this.context = new WeakReference<>(context);
        this.container = new WeakReference<>(container);
        this.contactImageImageView = new WeakReference<>(contactImageImageView);
        this.contactTextImageImageView = new WeakReference<>(contactTextImageView);
        this.contactNameTextView = new WeakReference<>(contactNameTextView);
        this.contactPhoneTextView = new WeakReference<>(contactPhoneTextView);
        this.contactEmailTextView = new WeakReference<>(contactEmailTextView);
        this.uri = uri;
        // An earlier task still tagged on this image view is cancelled with interruption, and its
        // onPostExecute will not run.
        if (contactImageImageView != null
                && contactImageImageView.getTag() != null
                && contactImageImageView.getTag() instanceof LoadVCardTask) {
            LoadVCardTask task = (LoadVCardTask) contactImageImageView.getTag();
            task.cancel(true);
        }
        // The tag marks this task as the current owner of the image view.
        contactImageImageView.setTag(this);
    }

    // Run on background thread.
    @Override
    protected Void doInBackground(Void... params) {
        Log.add(TAG, ": doInBackground");
        // loadVCard returns null on any failure, in which case nothing is cached and onPostExecute
        // does nothing.
        vCardModel = loadVCard(context.get(), uri);
        if (vCardModel != null) {
            // The cache key is only the path part of the Uri, not its scheme.
            MessagingCache.getInstance().storeVCard(uri.getPath(), vCardModel);
        }
        return null;
    }


    // Safe place to modify user interface.
    @Override
    protected void onPostExecute(Void arg) {
        if (vCardModel != null) {
            messagingBottomBarController.setContactVCard(uri,
                    container.get(),
                    contactImageImageView.get(),
                    contactTextImageImageView.get(),
                    contactNameTextView.get(),
                    contactPhoneTextView.get(),
                    contactEmailTextView.get(),
                    true);
        }
    }



    /**
     * Returns a model holding the parsed vCard and an optional avatar bitmap, or null when the
     * stream holds no vCard or any step throws.
     */
    private VCardModel loadVCard(Context _context, Uri uri) {
        StreamReader vCardReader = null;
        try {
            Log.add(TAG, ": loadVCard: uri=" + uri.toString());
            vCardReader = uri.toString().startsWith("content://") ? new VCardReader(_context.getContentResolver().openInputStream(uri))
                    : new VCardReader(new FileInputStream(new File(uri.getPath())));
            // Only the first vCard in the stream is read; any further ones are ignored.
            VCard vCard = vCardReader.readNext();
            if (vCard != null) {
                VCardModel vCardModel = new VCardModel();
                vCardModel.vCard = vCard;

                // Only the first photo is decoded; if its bytes are not a decodable image,
                // decodeByteArray yields null and avatar stays null.
                if (vCard.getPhotos().size() > 0) {
                    Photo photo = vCard.getPhotos().get(0);
                    byte[] bytesPhoto = photo.getData();
                    vCardModel.avatar = BitmapFactory.decodeByteArray(bytesPhoto, 0, bytesPhoto.length);
                }
                return vCardModel;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        } finally {
            // The finally block also runs after the return above, so the reader is closed on
            // success and failure alike.
            if (vCardReader != null) {
                try {
                    vCardReader.close();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
        return null;
    }
}
