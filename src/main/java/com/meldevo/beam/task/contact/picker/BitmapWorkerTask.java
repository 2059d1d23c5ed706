/*
 * Loads a favorite's avatar for the contact picker in the background. Before the
 * cache-then-database lookup shared with the list tasks, it fills in a missing contact id by
 * searching on number and name. It also fills in a missing photo id. Both values are written back
 * onto the entry passed in, so later users of that entry skip these lookups. The rounded bitmap,
 * or null, and the initials are left in inherited fields.
 */
package com.meldevo.beam.task.contact.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;

import oblafen.contacts.ContactFavoriteEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends BitmapWorkerParentTask {

    private ContactsDBFacade contactsDBFacade;
    private final ContactFavoriteEntry favoriteEntry;

    public BitmapWorkerTask(Context context, ContactFavoriteEntry contactFavoriteEntry, ImageView avatarImageView, TextView initialsTextView, boolean showAnim) {
        super(context, avatarImageView, initialsTextView);

        this.favoriteEntry = contactFavoriteEntry;

        this.displayNameToShow = contactFavoriteEntry.getDisplayNameToShow();
        this.contactId = contactFavoriteEntry.contactId;
        this.showAnim = showAnim;
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.favorite_avatar_size);
        this.cacheType = CACHE_TYPE.FAVORITE;
        this.contactsDBFacade = new ContactsDBFacade(context);
    }

    // Decode image in background.
    @Override
    protected Void doInBackground(Void... params) {

        // A zero id is treated as unresolved and looked up by the unformatted number and display
        // name. The result replaces the entry's id and is used as the cache and database key
        // below.
        if(this.favoriteEntry.contactId == 0) {
            this.favoriteEntry.contactId = contactsDBFacade.getContactIDFromNumberName(favoriteEntry.numberNotFormatted, favoriteEntry.displayName, favoriteEntry.isCustomContactEntry);
        }

        // The photo id is fetched only once a contact id exists. If the id lookup also returned 0,
        // the photo id stays 0.
        if(this.favoriteEntry.photoId == 0 && this.favoriteEntry.contactId != 0) {
            this.favoriteEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);
        }

        // The cache key uses the id just resolved, not the one the constructor copied into the
        // inherited contactId field.
        Bitmap avatar = AvatarCache.getInstance().getFavoriteAvatar(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);

        if(avatar == null) {
            avatar = contactsDBFacade.getThumbnailAvatarFromContactId(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);
            if(avatar == null) {
                avatar = contactsDBFacade.getLargeAvatarFromContactId(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);
            }

            if (avatar != null) {
                try {
                    // If cropping throws, the raw bitmap is kept as the result and is not cached.
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, this.avatarImageView.get(), defaultAvatarSize);
                    AvatarCache.getInstance().storeFavoriteAvatar(favoriteEntry.contactId, avatar, favoriteEntry.isCustomContactEntry);
                } catch (Exception e) {
                }
            }
        }

        croppedAvatar = avatar;
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }
}
