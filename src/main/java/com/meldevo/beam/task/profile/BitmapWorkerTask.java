/*
 * Loads a newly chosen profile picture, either from the camera's temp file or from a content URI.
 * In the background it decodes and rotates the image and makes a round preview. It records an
 * error toast text when loading fails. The constructor shows the progress bar and hides the camera
 * view at once, so it touches views and belongs on the UI thread. onPostExecute hides the progress
 * bar and shows the preview. It passes the full bitmap to the listener and shows any pending
 * toast, using the newPicture, preview and toast fields written in doInBackground.
 */
package com.meldevo.beam.task.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import java.io.File;
import java.util.Objects;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = BitmapWorkerTask.class.getSimpleName();

    private final ProgressBar progressBar;
    private final Context context;
    private final View camera;
    private final RoundedImageView avatarView;
    private boolean isCamResp = false;
    /**
     * The exact file name the camera branch looks for in the default temp folder.
     */
    public static final String TEMP_IMAGE_NAME = "vrzProfileTemp.jpeg";
    private Bitmap preview;
    private Bitmap newPicture;
    private ProfileBitmapWorkerListener listener;
    private boolean showToast = false;
    private String toastText;

    private final Uri uri;

    public BitmapWorkerTask(Context context, ProfileBitmapWorkerListener listener, boolean isCamResp, Uri uri,
                            ProgressBar progressBar, RoundedImageView avatarView, View camera) {
        this.context = context;
        this.progressBar = progressBar;
        this.avatarView = avatarView;
        this.camera = camera;
        this.listener = listener;
        progressBar.setVisibility(View.VISIBLE);
        camera.setVisibility(View.GONE);
        newPicture = null;
        this.isCamResp = isCamResp;
        this.uri = uri;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (isCamResp) {
                // listFiles returns null when the folder cannot be listed; requireNonNull then
                // throws into the outer catch. In that case no toast is set, and onPostExecute
                // only hides the progress bar.
                File[] files = Objects.requireNonNull(FileUtils.getDefaultTempFolder(context).listFiles());
                File f = null;
                // Takes the first file whose name matches exactly.
                for (File file : files) {
                    if (file.getName().equals(TEMP_IMAGE_NAME)) {
                        f = file;
                        break;
                    }
                }
                if (f != null && f.exists()) {
                    try {
                        newPicture = BitmapFactory.decodeFile(f.getAbsolutePath());
                        // decodeFile returns null for an unreadable or non-image file, which leads
                        // to the camera-error toast.
                        if (newPicture != null) {
                            newPicture = UICommons.rotateImage(context, newPicture, Uri.fromFile(f));
                            // If rotation returns null, no preview is made and no toast is set.
                            // newPicture is then null, so the listener is not called either.
                            if (newPicture != null) {
                                preview = BitmapUtils.getCroppedRoundedBitmap(newPicture, avatarView,
                                        (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size));
                            }
                        } else {
                            showToast = true;
                            toastText = context.getString(R.string.profile_screen_camera_error_toast);
                        }
                    } catch (Exception e) {
                        // An exception thrown after decoding is logged with no toast. newPicture
                        // may already be set while preview is null, so the listener still gets the
                        // bitmap, but the view is not updated.
                        Log.printStackTrace(e);
                    }
                } else {
                    showToast = true;
                    toastText = context.getString(R.string.profile_screen_camera_error_toast);
                }
                // The temp file is deleted after every attempt, decoded or not, so a later camera
                // response cannot pick up this old image.
                if (f != null && f.exists()) {
                    f.delete();
                }
            } else {
                try {
                    // decodeStream returns null when the stream is not a decodable image.
                    newPicture = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(this.uri));
                    if (newPicture != null) {
                        newPicture = UICommons.rotateImage(context, newPicture, uri);
                    }
                    // Cropping runs even when newPicture is null. Anything it throws lands in the
                    // catch below, which sets the load-error toast.
                    preview = BitmapUtils.getCroppedRoundedBitmap(newPicture, avatarView,
                            (int) context.getResources().getDimension(R.dimen.profile_setup_avatar_size));
                    // Reached without an exception, this shows the toast only when both bitmaps
                    // are null.
                    if (newPicture == null && preview == null) {
                        showToast = true;
                        toastText = context.getString(R.string.profile_screen_load_image_error);
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    showToast = true;
                    toastText = context.getString(R.string.profile_screen_load_image_error);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            progressBar.setVisibility(View.GONE);
            // The avatar view changes only when both the full bitmap and the preview exist.
            if (newPicture != null && preview != null) {
                camera.setVisibility(View.GONE);
                avatarView.setImageBitmap(null);
                avatarView.setImageBitmap(preview);
            }
            // The listener receives the full-size rotated bitmap, not the round preview, even when
            // the preview failed.
            if (listener != null && newPicture != null) {
                listener.onImageLoaded(newPicture);
            }
            // Shows a toast only when an error path both set the flag and stored a non-empty text.
            if (showToast && !TextUtils.isEmpty(toastText)) {
                Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread.
     */
    public interface ProfileBitmapWorkerListener {
        void onImageLoaded(Bitmap bitmap);
    }
}
