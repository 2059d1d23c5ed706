/*
 * Loads a caller's avatar off the UI thread for a floating bubble and shows either that avatar or
 * the caller's initials on a grey circle. The constructor claims the image and text views by
 * tagging them with itself and cancels any task already tagged on them. doInBackground fills in
 * missing contact and photo ids on the entry, fetches a thumbnail or else a large avatar, crops it
 * and caches it. onPostExecute then shows one of the two views and clears the tags only if they
 * still point at this task. The bubble position picks both the crop size and the big or small
 * cache slots.
 */
package com.meldevo.beam.task.callbug;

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
import com.meldevo.beam.cache.FloatingBubbleCache;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.verizon.manager.FloatingBubbleWindowManager.FLOATING_BUBBLE_POS;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

    private final VerizonLineCallerEntry verizonCallerEntry;
    private final String displayNameToShow;
    private Bitmap avatar;
    private String initials;

    /**
     * Weak references so the bubble views can be collected while the task is still running; each
     * get() may then return null.
     */
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    private ContactsDBFacade contactsDBFacade;
    private WeakReference<Context> context;

    /**
     * Bubble sizes for the TOP position and for every other position, truncated to int when
     * cropping.
     */
    private float floatingBubbleTopSize;
    private float floatingBubbleLeftRightSize;

    private FLOATING_BUBBLE_POS pos;

    public BitmapWorkerTask(Context context, FLOATING_BUBBLE_POS pos, VerizonLineCallerEntry entry, ImageView photoView
            , TextView TV, float floatingBubbleTopSize, float floatingBubbleLeftRightSize) {
        this.pos = pos;
        this.verizonCallerEntry = entry;
        // Captured once at construction; used for the initials and as the cache key for the
        // initial drawable.
        this.displayNameToShow = verizonCallerEntry.getDisplayNameToShow();
        this.floatingBubbleTopSize = floatingBubbleTopSize;
        this.floatingBubbleLeftRightSize = floatingBubbleLeftRightSize;
        this.context = new WeakReference<Context>(context);

        this.contactsDBFacade = new ContactsDBFacade(context);
        avatarImageView = new WeakReference<ImageView>(photoView);
        initialsTextView = new WeakReference<TextView>(TV);

        TV.clearAnimation();
        photoView.clearAnimation();

        // Cancelling the task already tagged on either view stops an older, slower load from
        // overwriting these views after this one finishes; tagging both views with this task lets
        // the next task do the same.
        if ((photoView.getTag()) != null) {
            ((BitmapWorkerTask) photoView.getTag()).cancel(true);
        }

        if ((TV.getTag()) != null) {
            ((BitmapWorkerTask) TV.getTag()).cancel(true);
        }

        photoView.setTag(this);
        TV.setTag(this);

    }

    @Override
    protected Void doInBackground(Void... params) {

        // A contactId of 0 means not looked up yet; the result is written back into the entry
        // object, so later tasks given the same entry skip this query.
        if (verizonCallerEntry.contactId == 0) {
            // not set yet
            verizonCallerEntry.contactId = contactsDBFacade.getContactIDFromNumberName(verizonCallerEntry.numberNotFormatted, verizonCallerEntry.displayName, verizonCallerEntry.isCustomContactEntry);
        }
        // The photo id is looked up only once a nonzero contact id exists.
        if (verizonCallerEntry.photoId == 0 && verizonCallerEntry.contactId != 0) {
            verizonCallerEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(verizonCallerEntry.contactId, verizonCallerEntry.isCustomContactEntry);
        }

        // The thumbnail is preferred, and the large avatar is the fallback when no thumbnail comes
        // back.
        avatar = contactsDBFacade.getThumbnailAvatarFromContactId(verizonCallerEntry.contactId, verizonCallerEntry.isCustomContactEntry);

        if (avatar == null) {
            avatar = contactsDBFacade.getLargeAvatarFromContactId(verizonCallerEntry.contactId, verizonCallerEntry.isCustomContactEntry);
        }

        if (avatar != null) {
            // TOP crops to the top size and stores the result as the big avatar; any other
            // position crops to the side size and stores it as the small avatar, both keyed by
            // normalized number. A failure in either step is ignored, and avatar keeps the value
            // it had before the failing step.
            try {
                if (pos == FLOATING_BUBBLE_POS.TOP) {
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, avatarImageView.get(), (int) floatingBubbleTopSize);
                    FloatingBubbleCache.getInstance().storeBigAvatar(verizonCallerEntry.normalizedNumber, avatar);
                } else {
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, avatarImageView.get(), (int) floatingBubbleLeftRightSize);
                    FloatingBubbleCache.getInstance().storeSmallAvatar(verizonCallerEntry.normalizedNumber, avatar);
                }
            } catch (Exception exception) {
            }
        }

        // Initials are computed even when an avatar was found, because onPostExecute needs them
        // only in the no-avatar case.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(Void result) {
        try {
            // Both views are hidden first so that only the chosen one is made visible. A cleared
            // weak reference makes get() return null and throw here; the catch turns that into a
            // logged stack trace.
            initialsTextView.get().setVisibility(View.INVISIBLE);
            avatarImageView.get().setVisibility(View.INVISIBLE);

            if (avatar != null) {
                avatarImageView.get().setVisibility(View.VISIBLE);
                avatarImageView.get().setImageBitmap(avatar);
            } else {
                // With no avatar, the circle drawable is cached by display name in the big or
                // small initial slot, tinted grey and set as the background behind the initials.
                Drawable initialBackground = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                if (initialBackground != null) {
                    if (pos == FLOATING_BUBBLE_POS.TOP) {
                        FloatingBubbleCache.getInstance().storeBigInitial(displayNameToShow, initialBackground);
                    } else {
                        FloatingBubbleCache.getInstance().storeSmallInitial(displayNameToShow, initialBackground);
                    }
                }

                initialBackground.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
                initialsTextView.get().setBackground(initialBackground);

                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // don't crash the FBS (now or later)
            Log.printStackTrace(e);
        } finally {
            // A tag is cleared only while it still points at this task, because a newer task may
            // have claimed the view meanwhile and needs its tag kept so it can be cancelled in
            // turn.
            if (avatarImageView.get() != null) {
                if (avatarImageView.get().getTag() == BitmapWorkerTask.this) {
                    avatarImageView.get().setTag(null);
                }
            }

            if (initialsTextView.get() != null) {
                if (initialsTextView.get().getTag() == BitmapWorkerTask.this) {
                    initialsTextView.get().setTag(null);
                }
            }
        }
    }

}
