/*
 * Turns the image left in the crop temp file after a camera or picker result into a rounded
 * avatar, in the background. The constructor flag isCamResp chooses the path: camera results are
 * first rotated with UICommons.rotateImage using the file's Uri, and other results are rounded
 * directly. A missing crop file or an undecodable image sets showToast. onPostExecute then passes
 * the rounded bitmap to the listener, or null when nothing was produced, shows the error toast,
 * and logs any exception instead of throwing it.
 */
package com.meldevo.beam.task.contact.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class AvatarFromResultTask extends AsyncTask<Void, Void, Void> {
    /**
     * Tag prefixed to this task's log lines.
     */
    private static final String TAG = "AvatarFromResultTask";

    private WeakReference<Context> context;
    /**
     * Working copy of the decoded picture, cleared once the rounded version exists.
     */
    private Bitmap cropFullPicture;
    /**
     * Stays null unless a picture is decoded and rounded, so every failure path hands null to the
     * listener.
     */
    private Bitmap roundedThumbnailPicture;
    private AvatarFromResultListener listener;
    /**
     * True when the result comes from the camera; it is the only thing that enables the rotation
     * step.
     */
    private boolean isCamResp = false;
    private boolean showToast = false;

    public interface AvatarFromResultListener {
        void onAvatarHandled(Bitmap roundedThumbnailPicture);
    }

    public AvatarFromResultTask(Context context, AvatarFromResultListener avatarFromResultListener, boolean isCamResp) {
        this.context = new WeakReference<Context>(context);
        this.listener = avatarFromResultListener;
        this.isCamResp = isCamResp;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.add(TAG, ": doInBackground");
            // try to load the cropped from file
            File cropFile = ContactEditController.getCropTempFile(this.context.get());
            if (isCamResp) {
            // A null or absent crop file counts as a failure and raises the toast.
            if (cropFile != null && cropFile.exists()) {
                try {
                        cropFullPicture = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                        if (cropFullPicture != null) {
                            // rotate image
                                Bitmap rotatedPicture = UICommons.rotateImage(context.get(), cropFullPicture, Uri.fromFile(cropFile));
                                // The rotated bitmap replaces the decoded one; if rotation returns
                                // null, nothing is rounded and no toast is set, so the listener
                                // gets null silently.
                                cropFullPicture = rotatedPicture;
                            // crop and round image
                            if (cropFullPicture != null) {
                                // The avatar size is a dimension resource converted to pixels and
                                // truncated to an int.
                                roundedThumbnailPicture = BitmapUtils.getCroppedRoundedBitmap(cropFullPicture, null, (int) context.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                                cropFullPicture = null;
                            }
                        }
                    else {
                        showToast = true;
                    }
                } catch (Exception e) {
                    // Exceptions from decoding, rotating or rounding are only logged; showToast is
                    // not set here, so the listener receives null without a toast.
                    Log.printStackTrace(e);
                }
            } else {
                    showToast = true;
                }
                    }
                else {
                // The non-camera path uses the same file, decoding and rounding, without rotation.
                if (cropFile != null && cropFile.exists()) {
                    try {
                        cropFullPicture = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                        if (cropFullPicture != null) {
                            // crop and round image
                            roundedThumbnailPicture = BitmapUtils.getCroppedRoundedBitmap(cropFullPicture, null, (int) context.get().getResources().getDimension(R.dimen.contact_edit_avatar_size));
                            cropFullPicture = null;
                        } else {
                    showToast = true;
                        }
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                } else {
                    showToast = true;
                }
            }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Wrapped so that an exception thrown by the listener or the toast is logged rather than
        // thrown on the UI thread.
        try {
            if (listener != null) {
                listener.onAvatarHandled(roundedThumbnailPicture);
            }

            if (showToast) {
                Toast.makeText(context.get(), context.get().getString(R.string.contact_edit_camera_error_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

}
