/*
 * Loads the user's profile and its picture in the background, then shows the picture and fades it
 * in after the next layout. doInBackground gets the profile from the controller. If there is none,
 * it asks the controller to recover it and reads it again. After a short pause it recovers the
 * picture into that entry. onPostExecute reads that entry and does nothing if the image view has
 * been collected.
 */
package com.meldevo.beam.task.profile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.meldevo.beam.controllers.ProfileController;
import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class LoadProfilePictureTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = LoadProfilePictureTask.class.getSimpleName();

    private final Context context;
    private final WeakReference<ImageView> profilePictureImageView;
    private ProfileEntry profileEntry;
    /**
     * Set to true only at the end of doInBackground. onPostExecute runs only after doInBackground
     * returns, so it always sees true.
     */
    private boolean playAnim = false;

    private final ProfileController profileController;

    public LoadProfilePictureTask(Context context, ProfileController profileController,
                                  ImageView profilePictureImageView) {
        this.context = context;
        this.profileController = profileController;
        this.profilePictureImageView = new WeakReference<>(profilePictureImageView);
    }

    @Override
    public Void doInBackground(Void... voids) {
        Log.add(TAG, ": doInBackground");
        this.profileEntry = this.profileController.getProfile();
        // The profile may still be null after recovery; later steps then run with a null entry.
        if (this.profileEntry == null) {
            this.profileController.recoverProfile();
            this.profileEntry = this.profileController.getProfile();
        }
        try {
            // Waits 250 ms before recovering the picture. An interruption, such as from
            // cancel(true), is logged and loading continues.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Log.printStackTrace(e);
        }
        // Called even when profileEntry is null.
        ProfileController.recoverProfilePicture(context, this.profileEntry);
        Log.add(TAG, ": doInBackground: profileEntry=", this.profileEntry);
        playAnim = true;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.add(TAG, ": onPostExecute: playAnim=", playAnim);
        if (profilePictureImageView.get() == null)
            return;
        // Only a non-null entry updates the view. Its profilePicture may itself be null, which
        // clears the image.
        if (profileEntry != null && profileEntry != null) {
            profilePictureImageView.get().setVisibility(View.VISIBLE);
            profilePictureImageView.get().setImageBitmap(this.profileEntry.profilePicture);
            if (playAnim) {
                // Waits for the next layout pass so the view's measured width is known before
                // animating.
                profilePictureImageView.get().getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call, so each
                                // registration fades the view in at most once.
                                ImageView imageView = profilePictureImageView.get();
                                if (imageView != null)
                                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // If the view is gone or was laid out with zero width, no fade
                                // runs and the view keeps its current alpha.
                                if (imageView == null || imageView.getMeasuredWidth() <= 0)
                                    return;

                                // Sets alpha to 0 at start and raises it to 1 over 300 ms, slowing
                                // toward the end.
                                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView,
                                        "alpha",
                                        0f, 1f);
                                alphaAnimator.setDuration(300);
                                alphaAnimator.setInterpolator(new DecelerateInterpolator());
                                alphaAnimator.start();
                            }
                        });
            }
        }
    }
}
