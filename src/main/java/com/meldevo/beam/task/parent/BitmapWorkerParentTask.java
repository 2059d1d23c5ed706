/*
 * Base background task that fills a recycled avatar ImageView or initials TextView. The
 * constructor hides both views and clears their animations. It cancels any task still tagged on
 * either view and tags both with itself, so only the newest task for a view can apply its result.
 * Subclasses set croppedAvatar, initials, displayNameToShow, contactId and cacheType. The default
 * onPostExecute then shows the avatar, or builds a grey initials circle and stores it in the cache
 * picked by cacheType. Views and the context are held weakly, so every use may see null.
 */
package com.meldevo.beam.task.parent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public abstract class BitmapWorkerParentTask extends AsyncTask<Void, Void, Void> {
    /**
     * Selects which cache, and which key, receives the initials drawable in onPostExecute.
     */
    public enum CACHE_TYPE {
        MAIN_TABS,
        CONTACT,
        FAVORITE,
        GROUP_MESSAGE,
    }

    protected WeakReference<TextView> initialsTextView;
    protected WeakReference<ImageView> avatarImageView;
    protected String displayNameToShow;
    protected CACHE_TYPE cacheType;

    protected WeakReference<Context> context;

    protected int defaultAvatarSize;

    /**
     * Set by subclasses in doInBackground; null means the initials view is shown instead.
     */
    protected Bitmap croppedAvatar;
    protected String initials;
    /**
     * A negative value disables initials caching for MAIN_TABS and CONTACT, but not for FAVORITE,
     * which uses it as the key.
     */
    protected int contactId;

    protected boolean showAnim = true;

    protected Animation fadeInAnim;

    public BitmapWorkerParentTask(Context context, ImageView avatarImageView, TextView initialsTextView) {
        this.context = new WeakReference<>(context);
        this.avatarImageView = new WeakReference<>(avatarImageView);
        this.initialsTextView = new WeakReference<>(initialsTextView);
        // Both views stay invisible until onPostExecute picks one; that method acts only while
        // both are still invisible.
        initialsTextView.setVisibility(View.INVISIBLE);
        avatarImageView.setVisibility(View.INVISIBLE);
        fadeInAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        initialsTextView.clearAnimation();
        avatarImageView.clearAnimation();

        // The cast assumes these tags only ever hold a BitmapWorkerParentTask; any other tag
        // object would throw ClassCastException. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so the older task never touches the view.
        if (avatarImageView.getTag() != null) {
            ((BitmapWorkerParentTask) avatarImageView.getTag()).cancel(true);
        }

        if (initialsTextView.getTag() != null) {
            ((BitmapWorkerParentTask) initialsTextView.getTag()).cancel(true);
        }

        // Tagging happens after cancelling so the next bind of this view can find and cancel this
        // task.
        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
    }

    @Override
    protected abstract Void doInBackground(Void... voids);

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Unlike the history subclass, each view is null-checked here before use, so a
            // collected view simply skips the update.
            if (initialsTextView.get() != null && initialsTextView.get().getVisibility() == View.INVISIBLE
                    && avatarImageView.get() != null && avatarImageView.get().getVisibility() == View.INVISIBLE) {
                /*
                Show both the initials and the avatar as invisible. then decide which to show inside the
                onPostExecute method.
                 */
                initialsTextView.get().setVisibility(View.INVISIBLE);
                avatarImageView.get().setVisibility(View.INVISIBLE);

                if (croppedAvatar != null) {
                    avatarImageView.get().setVisibility(View.VISIBLE);
                    avatarImageView.get().setImageBitmap(croppedAvatar);
                    if (showAnim)
                        avatarImageView.get().startAnimation(fadeInAnim);
                } else {
                    Drawable drawable = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    drawable.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey),
                            PorterDuff.Mode.SRC_ATOP);

                    /* store the init */
                    if (drawable != null) {
                        // Cache keys differ by type: MAIN_TABS and CONTACT use the display name
                        // and require a non-negative contactId. FAVORITE uses contactId with no
                        // check, and GROUP_MESSAGE goes to the messaging cache by display name.
                        if (cacheType == CACHE_TYPE.MAIN_TABS && contactId >= 0) {
                            AvatarCache.getInstance().storeMainTabsInitial(displayNameToShow, drawable);
                        } else if (cacheType == CACHE_TYPE.CONTACT && contactId >= 0) {
                            AvatarCache.getInstance().storeContactInitial(displayNameToShow, drawable);
                        } else if (cacheType == CACHE_TYPE.FAVORITE) {
                            AvatarCache.getInstance().storeFavoriteInitial(contactId, drawable);
                        } else if (cacheType == CACHE_TYPE.GROUP_MESSAGE) {
                            MessagingCache.getInstance().storeGroupMessageInitial(displayNameToShow, drawable);
                        }
                    }

                    initialsTextView.get().setBackground(drawable);
                    initialsTextView.get().setText(initials);
                    initialsTextView.get().setVisibility(View.VISIBLE);

                    if (showAnim)
                        initialsTextView.get().startAnimation(fadeInAnim);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Releases the tag only if this task still owns it, leaving any newer task's tag in
            // place.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }
        }
    }

}
