/*
 * Loads one contact's avatar in the background and shows either the avatar or the contact's
 * initials on a grey circle. doInBackground first tries the main-tabs avatar cache. On a miss it
 * tries the database thumbnail, then the large avatar, crops the result round and caches it. It
 * also computes the initials every time. onPostExecute runs on the UI thread and fills a view only
 * if both views are still invisible, as the parent constructor left them. The parent constructor
 * tags both views with this task, and the finally block clears those tags again.
 */
package com.meldevo.beam.task.message.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends BitmapWorkerParentTask {

    /**
     * Supplies the contact id, the custom-entry flag and the display name that drive every lookup
     * below.
     */
    private final ContactPhoneEntry contactPhoneEntry;
    /**
     * Hides the parent's field of the same name. Because onPostExecute is overridden here, only
     * this copy is read, and the parent's default of true has no effect.
     */
    private boolean showAnim;
    private ContactsDBFacade contactsDBFacade;

    public BitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry,
                            ImageView avatarImageView, TextView initialsTextView, boolean showAnim) {
        super(context, avatarImageView, initialsTextView);
        this.contactPhoneEntry = contactPhoneEntry;
        // Each task creates its own database facade.
        this.contactsDBFacade = new ContactsDBFacade(context);
        // The crop size comes from the call-history avatar dimension and is passed to
        // getCroppedRoundedBitmap in doInBackground.
        defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.call_history_avatar_size);
        displayNameToShow = contactPhoneEntry.getDisplayNameToShow();
        contactId = contactPhoneEntry.contactId;
        // MAIN_TABS makes onPostExecute store the initials drawable in the main-tabs initials
        // cache.
        cacheType = CACHE_TYPE.MAIN_TABS;
        this.showAnim = showAnim;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Bitmap bitmap = null;
        /*
         * check if we have the cache.
         */
        bitmap = AvatarCache.getInstance().getMainTabsAvatar(this.contactPhoneEntry.contactId);
        // A cache hit skips the database and cropping, because only already cropped bitmaps are
        // stored in this cache (see the store call below).
        if (bitmap == null) {
            bitmap = this.contactsDBFacade.getThumbnailAvatarFromContactId(this.contactPhoneEntry.contactId, this.contactPhoneEntry.isCustomContactEntry);
            // Falls back to the large avatar only when no thumbnail exists. If both are null,
            // croppedAvatar stays null and initials are shown.
            if (bitmap == null) {
                bitmap = this.contactsDBFacade.getLargeAvatarFromContactId(this.contactPhoneEntry.contactId, this.contactPhoneEntry.isCustomContactEntry);
            }

            if (bitmap != null) {
                try {
                    // avatarImageView.get() may be null here if the view was collected. If
                    // cropping throws, the exception is swallowed, and the uncropped bitmap is
                    // still shown but not cached.
                    bitmap = BitmapUtils.getCroppedRoundedBitmap(bitmap, avatarImageView.get(), defaultAvatarSize);
                    // A negative contact id is never cached, so such contacts are looked up again
                    // on every bind.
                    if (contactId >= 0) {
                        AvatarCache.getInstance().storeMainTabsAvatar(contactId, bitmap);
                    }
                } catch (Exception ignored) {

                }
            }
        }
        croppedAvatar = bitmap;
        // Initials are computed even when an avatar was found, so they are ready whichever branch
        // onPostExecute takes.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Proceeds only while both views are still invisible. If either view was collected,
            // get() returns null, and the resulting exception is caught and logged below.
            if (initialsTextView.get().getVisibility() == View.INVISIBLE && avatarImageView.get().getVisibility() == View.INVISIBLE) {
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
                    // Builds a circle background tinted grey with SRC_ATOP, which keeps the
                    // circle's shape and replaces its colour.
                    Drawable drawable = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    drawable.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey),
                            PorterDuff.Mode.SRC_ATOP);

                    /* store the init */
                    if (drawable != null && cacheType == BitmapWorkerParentTask.CACHE_TYPE.MAIN_TABS) {
                        // Caches the same drawable instance that is set as the background below,
                        // keyed by display name. Unlike the parent, this path does not check
                        // contactId.
                        AvatarCache.getInstance().storeMainTabsInitial(displayNameToShow, drawable);
                    }

                    initialsTextView.get().setBackground(drawable);
                    initialsTextView.get().setText(initials);
                    initialsTextView.get().setVisibility(View.VISIBLE);

                    if (showAnim)
                        initialsTextView.get().startAnimation(fadeInAnim);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the finally block still releases the view tags.
            Log.printStackTrace(e);
        } finally {
            // Clears the tag only if it still points at this task. If a newer task has tagged the
            // view since, its tag is kept so that task can still be cancelled by the next bind.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }
        }
    }

}
