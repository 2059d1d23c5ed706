/*
 * Loads a contact's avatar for the keypad search list in the background. It follows the same
 * cache-then-database path as the favorite task, but uses the contact avatar cache, the keypad
 * search avatar size and always-on animation. The constructor takes the id, custom-entry flag and
 * text to show directly rather than from an entry object. doInBackground leaves the rounded
 * bitmap, or null, and the initials in inherited fields.
 */
package com.meldevo.beam.task.contact.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;

import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends BitmapWorkerParentTask {

    private ContactsDBFacade contactsDBFacade;
    private int contactId;
    private boolean isCustomContactEntry;

    public BitmapWorkerTask(Context context, int contactId, boolean isCustomContactEntry, String contactTextToShow, ImageView avatarImageView, TextView initialsTextView) {
        super(context, avatarImageView, initialsTextView);

        this.contactId = contactId;
        this.isCustomContactEntry = isCustomContactEntry;
        // The size is truncated to whole pixels and is passed to cropping as the target size.
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.keypad_search_avatar_size);
        this.displayNameToShow = contactTextToShow;
        this.contactId = contactId;
        this.showAnim = true;
        this.cacheType = CACHE_TYPE.CONTACT;
        this.contactsDBFacade = new ContactsDBFacade(context);
    }

    // Decode image in background.
    @Override
    protected Void doInBackground(Void... params) {

        // Cache and database lookups are keyed by both the id and the custom-entry flag, so the
        // same id can hold two different avatars.
        Bitmap avatar = AvatarCache.getInstance().getContactAvatar(contactId, isCustomContactEntry);

        if(avatar == null) {
            avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactId, isCustomContactEntry);

            if(avatar == null) {
                avatar = contactsDBFacade.getLargeAvatarFromContactId(contactId, isCustomContactEntry);
            }

            // When neither photo exists, avatar stays null and only the initials are available to
            // the parent task.
            if (avatar != null) {
                try{
                    // If cropping fails, the raw bitmap is kept as the result but is not cached.
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, this.avatarImageView.get(), defaultAvatarSize);
                    AvatarCache.getInstance().storeContactAvatar(contactId, avatar, isCustomContactEntry);
                } catch (Exception e) {
                }
            }
        }

        croppedAvatar = avatar;
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }
}
