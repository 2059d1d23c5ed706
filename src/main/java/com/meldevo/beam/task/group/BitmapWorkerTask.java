/*
 * Loads a group receiver's avatar in the background, cropped round to the small avatar size, or
 * falls back to initials drawn on a grey circle. The constructor fills state inherited from
 * BitmapWorkerParentTask: display name, contact id, target size, cache type and the animation
 * flag. doInBackground leaves either croppedAvatar or initials for onPostExecute. The UI step
 * changes the views only when both are still INVISIBLE, and its finally block clears any view tag
 * that still refers to this task.
 */
package com.meldevo.beam.task.group;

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

import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.ReceiverEntry;

public class BitmapWorkerTask extends BitmapWorkerParentTask {

    private ReceiverEntry receiverEntry;
    private ContactsDBFacade contactsDBFacade;

    public BitmapWorkerTask(final Context context,
                            final ReceiverEntry receiverEntry,
                            final ImageView avatarImageView,
                            final TextView initialsTextView,
                            final CACHE_TYPE cacheType) {
        super(context, avatarImageView, initialsTextView);
        this.receiverEntry = receiverEntry;
        // getDimension returns pixels as a float, and the cast truncates it to the whole-pixel
        // size used when cropping in doInBackground.
        defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_small_w);
        displayNameToShow = receiverEntry.displayName;
        contactId = receiverEntry.contactId;
        showAnim = true;
        this.cacheType = cacheType;
        contactsDBFacade =  new ContactsDBFacade(context);
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // The thumbnail is tried first and the large image only when no thumbnail exists;
        // whichever is found is then cropped to defaultAvatarSize.
        Bitmap result = contactsDBFacade.getThumbnailAvatarFromContactId(receiverEntry.contactId, receiverEntry.isCustomContactEntry);
        if (result == null) {
            // no thumbnail try fullsize
            result = contactsDBFacade.getLargeAvatarFromContactId(receiverEntry.contactId, receiverEntry.isCustomContactEntry);
        }

        if (result != null) {
            try {
                // If cropping throws, result keeps the uncropped bitmap and that is what gets
                // shown. Initials are computed only when no bitmap was found at all.
                result = BitmapUtils.getCroppedRoundedBitmap(result, null, defaultAvatarSize);
            } catch (Exception ignore) {
            }
        } else {
            initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        }
        croppedAvatar = result;
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        try {

            // Both views must still be INVISIBLE; if either is already visible, this task's result
            // is discarded and only the tag cleanup runs.
            if (initialsTextView.get().getVisibility() == View.INVISIBLE && avatarImageView.get().getVisibility() == View.INVISIBLE) {

                initialsTextView.get().setVisibility(View.INVISIBLE);
                avatarImageView.get().setVisibility(View.INVISIBLE);

                if (croppedAvatar != null) {

                    avatarImageView.get().setVisibility(View.VISIBLE);
                    avatarImageView.get().setImageBitmap(croppedAvatar);

                    if (showAnim) {
                        avatarImageView.get().startAnimation(fadeInAnim);
                    }

                } else {

                    // SRC_ATOP tints only the circle's opaque pixels grey, leaving its transparent
                    // corners untouched.
                    Drawable bg = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    bg.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
                    // Only tasks using the CONTACT cache type, for real contacts with a
                    // non-negative id, store the initials drawable, keyed by display name.
                    if (bg != null && cacheType == BitmapWorkerParentTask.CACHE_TYPE.CONTACT &&
                            receiverEntry.isContact && receiverEntry.contactId >= 0) {
                        // default saved only in contacts section
                        AvatarCache.getInstance().storeContactInitial(displayNameToShow, bg);
                    }

                    initialsTextView.get().setBackground(bg);
                    initialsTextView.get().setText(initials);
                    initialsTextView.get().setVisibility(View.VISIBLE);

                    if (showAnim) {
                        initialsTextView.get().startAnimation(fadeInAnim);
                    }

                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // A tag is cleared only while it still refers to this task, so a newer task bound to
            // the same view keeps its claim.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this)
                avatarImageView.get().setTag(null);

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this)
                initialsTextView.get().setTag(null);
        }
    }
}
