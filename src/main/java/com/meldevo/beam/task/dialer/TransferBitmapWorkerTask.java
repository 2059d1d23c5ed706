/*
 * Shows the avatar of the contact in a call transfer, either as a static bitmap or as initials on
 * a grey circle. The constructor clears animations on both views, cancels any earlier task tagged
 * on them and tags them with itself. doInBackground resolves missing ids and loads the large
 * photo, or else the thumbnail, with no cache. onPostExecute hides both views and shows the one
 * that matches the result. It then clears only the tags that still point to this task.
 */
package com.meldevo.beam.task.dialer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class TransferBitmapWorkerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so that a pending task does not keep the views alive; get() may return null
     * after they are collected.
     */
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    private ContactsDBFacade contactsDBFacade;
    private Bitmap avatar;
    private String initials;
    private final ContactPhoneEntry contactPhoneEntry;
    private final String displayNameToShow;
    private WeakReference<Context> context;

    public TransferBitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry, ImageView avatarImageView, TextView initialsTextView) {
        this.context = new WeakReference<Context>(context);

        this.contactPhoneEntry = contactPhoneEntry;
        this.displayNameToShow = contactPhoneEntry.getDisplayNameToShow();

        this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
        this.initialsTextView = new WeakReference<TextView>(initialsTextView);

        this.contactsDBFacade = new ContactsDBFacade(context);

        // Animations are cleared before reuse so that a running animation does not change the
        // views' visibility after this task sets it.
        initialsTextView.clearAnimation();
        avatarImageView.clearAnimation();

        // A non-null tag is assumed to be an earlier transfer task on the same view and is
        // cancelled so that only this task updates the views.
        if (avatarImageView.getTag() != null) {
            TransferBitmapWorkerTask oldDialerBitmapWorkerTask = (TransferBitmapWorkerTask) avatarImageView.getTag();
            oldDialerBitmapWorkerTask.cancel(true);
        }

        if (initialsTextView.getTag() != null) {
            TransferBitmapWorkerTask oldDialerBitmapWorkerTask = (TransferBitmapWorkerTask) initialsTextView.getTag();
            oldDialerBitmapWorkerTask.cancel(true);
        }

        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (contactPhoneEntry != null) {

            // A zero id is resolved by number and name and written back onto the caller's entry.
            // The photo id is then fetched only if that lookup found a contact.
            if (this.contactPhoneEntry.contactId == 0) {
                this.contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted, contactPhoneEntry.displayName, contactPhoneEntry.isCustomContactEntry);
            }

            if (this.contactPhoneEntry.photoId == 0 && this.contactPhoneEntry.contactId != 0) {
                this.contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            // The large photo is preferred and the thumbnail is the fallback. The bitmap is shown
            // unrounded and is not cached.
            avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);

            if (avatar == null) {
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }
        }

        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(final Void params) {
        try {
            // Both views are hidden first so that exactly one becomes visible below, whichever
            // branch runs.
            initialsTextView.get().setVisibility(View.INVISIBLE);
            avatarImageView.get().setVisibility(View.INVISIBLE);

            if (avatar != null) {
                avatarImageView.get().setVisibility(View.VISIBLE);
                avatarImageView.get().setImageBitmap(avatar);
            } else {
                // The grey filter is applied in every case. The two-argument getDrawable needs API
                // level 21, which is why NewApi is suppressed.
                Drawable circleBackground = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                circleBackground.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);

                initialsTextView.get().setBackground(circleBackground);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure here, such as a collected view or context, is only logged; the tag cleanup
            // in finally still runs.
            Log.printStackTrace(e);
        } finally {
            // A tag is cleared only while it still refers to this task, so a newer task's claim on
            // the view is kept.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }
        }
    }
}
