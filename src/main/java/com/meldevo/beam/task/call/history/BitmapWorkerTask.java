/*
 * Does the same avatar-or-initials job for a call-history row, using a parent task that supplies
 * the context, view references, fade-in animation and result fields. The contact is found through
 * the entry's lookup URI. When that is missing, it is resolved from the call's number and written
 * back into the entry. The avatar then comes from the main-tabs cache, the database thumbnail, or
 * the large image, in that order. onPostExecute updates the views only when both are still
 * invisible, and always clears its own tag from them.
 */
package com.meldevo.beam.task.call.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;

/**
 * Class used to get contact avatar from contact database.
 */
public class BitmapWorkerTask extends BitmapWorkerParentTask {

    /**
     * The reference is final, but the entry itself is changed: doInBackground may fill in its
     * lookupUri.
     */
    private final CallHistoryEntry callHistoryEntry;

    private ContactsDBFacade contactsDBFacade;

    public BitmapWorkerTask(Context context, CallHistoryEntry callHistoryEntry, ImageView avatarImageView, TextView initialsTextView) {
        super(context, avatarImageView, initialsTextView);

        this.callHistoryEntry = callHistoryEntry;
        // Passed as the target size to getCroppedRoundedBitmap.
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.call_history_avatar_size);
        this.displayNameToShow = callHistoryEntry.getDisplayNameToShow();
        // onPostExecute reads these two settings: showAnim enables the fade-in, and MAIN_TABS
        // selects which cache the grey initials circle goes into.
        this.showAnim = true;
        this.cacheType = CACHE_TYPE.MAIN_TABS;
        this.contactsDBFacade = new ContactsDBFacade(context);
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // Without a lookup URI, resolve the contact from the call's number
        if (TextUtils.isEmpty(this.callHistoryEntry.lookupUri)) {
            DBContactPhoneEntry contactPhoneEntry = this.contactsDBFacade.getFirstContactFoundWithNumber(this.callHistoryEntry.number);

            if (contactPhoneEntry != null) {
                // Storing the URI on the shared entry lets later tasks for the same row skip the
                // number lookup. If no contact matches, the URI stays empty and the lookup repeats
                // next time.
                this.callHistoryEntry.lookupUri = contactPhoneEntry.lookupUri;
            }
        }

        this.contactId = ContactsDBHelper.getContactIdFromLookupUri(this.callHistoryEntry.lookupUri);
        Bitmap avatar = AvatarCache.getInstance().getMainTabsAvatar(this.contactId);

        if (avatar == null) {
            avatar = this.contactsDBFacade.getThumbnailAvatarFromContactId(this.contactId, callHistoryEntry.extraIsCustomContact);

            if (avatar == null) {
                avatar = this.contactsDBFacade.getLargeAvatarFromContactId(this.contactId, callHistoryEntry.extraIsCustomContact);
            }

            if (avatar != null) {
                try {
                    // Any failure is swallowed. The uncropped bitmap is then still shown but not
                    // cached.
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, this.avatarImageView.get(), this.defaultAvatarSize);

                    // Only non-negative contact ids are stored in the main-tabs cache.
                    if (this.contactId >= 0) {
                        AvatarCache.getInstance().storeMainTabsAvatar(this.contactId, avatar);
                    }
                } catch (Exception e) {

                }
            }
        }

        this.croppedAvatar = avatar;
        this.initials = AvatarUtils.getContactInitialsFromDisplayName(this.displayNameToShow);
        return null;
    }

    @Override
    protected void onPostExecute(Void voidParam)
    {
        try {
            // If either view is already visible, the views are left alone, and only the tag
            // cleanup below runs.
            if (this.initialsTextView.get().getVisibility() == View.INVISIBLE && this.avatarImageView.get().getVisibility() == View.INVISIBLE) {
                this.initialsTextView.get().setVisibility(View.INVISIBLE);
                this.avatarImageView.get().setVisibility(View.INVISIBLE);

                if (this.croppedAvatar != null) {
                    this.avatarImageView.get().setVisibility(View.VISIBLE);
                    this.avatarImageView.get().setImageBitmap(this.croppedAvatar);

                    if (this.showAnim) {
                        this.avatarImageView.get().startAnimation(this.fadeInAnim);
                    }
                } else {
                    final Drawable grayInitialDrawable = this.context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    grayInitialDrawable.setColorFilter(this.context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);

                    // The constructor sets MAIN_TABS, so the grey circle is cached, keyed by
                    // display name, for later rows.
                    if (grayInitialDrawable != null && this.cacheType == CACHE_TYPE.MAIN_TABS) {
                        AvatarCache.getInstance().storeMainTabsInitial(this.displayNameToShow, grayInitialDrawable);
                    }

                    this.initialsTextView.get().setBackground(grayInitialDrawable);
                    this.initialsTextView.get().setText(this.initials);
                    this.initialsTextView.get().setVisibility(View.VISIBLE);

                    if (this.showAnim) {
                        this.initialsTextView.get().startAnimation(this.fadeInAnim);
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Clears each tag only when it still refers to this task, and leaves any other value
            // untouched.
            if (this.avatarImageView.get() != null && this.avatarImageView.get().getTag() == this) {
                this.avatarImageView.get().setTag(null);
            }

            if (this.initialsTextView.get() != null && this.initialsTextView.get().getTag() == this) {
                this.initialsTextView.get().setTag(null);
            }
        }
    }
}
