/*
 * Builds the rounded avatar for the contact edit screen off the main thread. It prefers the
 * temporary crop file and falls back to the thumbnail of the contact card's first photo entry.
 * doInBackground sets roundedThumbnailPicture and the showToast flag, then onPostExecute runs on
 * the UI thread, passes the bitmap to the listener and shows the camera error toast when the crop
 * file could not be decoded. If neither source yields a picture, the listener receives the bitmap
 * that was passed to the constructor.
 */
package com.meldevo.beam.task.contact.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.PhotoEntry;

public class AvatarBitmapTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a pending task does not keep the screen's context alive; each use calls get()
     * again.
     */
    private WeakReference<Context> context;
    private AvatarBitmapListener listener;
    private ContactCardEntry contactCardEntry;
    /**
     * Decoded thumbnail from the contact's photo entry, used only as input for rounding and
     * cleared afterwards.
     */
    private Bitmap cropThumbnailPicture;
    /**
     * Starts as the caller's bitmap and is replaced only when a new picture is decoded and
     * rounded, so the caller's bitmap is the fallback result.
     */
    private Bitmap roundedThumbnailPicture;
    /**
     * Set only when the crop file exists but cannot be decoded; read in onPostExecute.
     */
    private boolean showToast = false;

    public interface AvatarBitmapListener {
        void onAvatarsLoaded(Bitmap roundedThumbnailPicture);
    }

    public AvatarBitmapTask(Context context, AvatarBitmapListener avatarBitmapListener, ContactCardEntry contactCardEntry, Bitmap roundedThumbnailPicture) {
        this.context = new WeakReference<Context>(context);
        this.listener = avatarBitmapListener;
        this.roundedThumbnailPicture = roundedThumbnailPicture;
        this.contactCardEntry = contactCardEntry;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // try to load the cropped from file
        File cropFile = ContactEditController.getCropTempFile(this.context.get());
        // The crop file takes priority: when it exists the stored contact photo is not consulted,
        // even if decoding the file fails.
        if(cropFile.exists()) {
            try {
                Bitmap fullPictureResizeBs = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                if (fullPictureResizeBs != null) {
                    // The target size comes from a dimension resource converted to pixels and
                    // truncated to an int.
                    roundedThumbnailPicture = BitmapUtils.getCroppedRoundedBitmap(fullPictureResizeBs, null, (int) context.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                } else {
                    showToast = true;
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        else if (contactCardEntry != null && contactCardEntry.getPhotoEntries().size() > 0) {
            PhotoEntry contactPhotoEntry = contactCardEntry.getPhotoEntries().get(0);
            if (contactPhotoEntry != null && contactPhotoEntry.photoThumbnail != null) {
                cropThumbnailPicture = BitmapFactory.decodeByteArray(contactPhotoEntry.photoThumbnail, 0, contactPhotoEntry.photoThumbnail.length);
                // check if is an original image
                if (contactPhotoEntry.photoUri != null) {
                    File file = new File(contactPhotoEntry.photoUri);
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    }
                    else {
                        // The full-size file is gone, so photoUri is cleared on the card's own
                        // entry object, and later readers of this entry see no full picture.
                        contactPhotoEntry.photoUri = null;
                    }
                }
                if (cropThumbnailPicture != null) {
                    roundedThumbnailPicture = BitmapUtils.getCroppedRoundedBitmap(cropThumbnailPicture, null, (int) context.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                    // Dropped after rounding because only the rounded copy is handed back.
                    cropThumbnailPicture = null;
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground, so the listener sees the final value of
        // roundedThumbnailPicture.
        if (listener != null) {
            listener.onAvatarsLoaded(roundedThumbnailPicture);
        }

        if (showToast) {
            Toast.makeText(context.get(), context.get().getString(R.string.contact_edit_camera_error_toast), Toast.LENGTH_LONG).show();
        }
    }

}
