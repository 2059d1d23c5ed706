/*
 * Loads one favorite contact's avatar in the background and leaves the result in inherited fields
 * for the parent worker task. The constructor copies the entry's name and id into those fields and
 * sets the favorite avatar size and cache type. doInBackground checks the favorite avatar cache
 * first. On a miss it reads the thumbnail, then the large photo, from the contacts database, crops
 * and rounds what it finds, and caches it. It then stores the bitmap and the initials built from
 * the display name.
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

import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class BitmapFavoriteWorkerTask extends BitmapWorkerParentTask {

    private ContactsDBFacade contactsDBFacade;
    private final ContactRootEntry favoriteEntry;

    public BitmapFavoriteWorkerTask(Context context, ContactRootEntry contactFavoriteEntry, ImageView avatarImageView, TextView initialsTextView, boolean showAnim) {
        super(context, avatarImageView, initialsTextView);
        this.favoriteEntry = contactFavoriteEntry;

        this.displayNameToShow = contactFavoriteEntry.displayName;
        this.contactId = contactFavoriteEntry.contactId;
        this.showAnim = showAnim;
        // The dimension is truncated to whole pixels and becomes the target size for cropping in
        // doInBackground.
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.favorite_avatar_size);
        this.cacheType = CACHE_TYPE.FAVORITE;
        this.contactsDBFacade = new ContactsDBFacade(context);
    }

    // Decode image in background.
    @Override
    protected Void doInBackground(Void... params) {

        // On a cache hit the stored bitmap is used as is; the database and cropping steps below
        // are skipped.
        Bitmap avatar = AvatarCache.getInstance().getFavoriteAvatar(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);

        if(avatar == null) {
            avatar = contactsDBFacade.getThumbnailAvatarFromContactId(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);
            if(avatar == null) {
                avatar = contactsDBFacade.getLargeAvatarFromContactId(favoriteEntry.contactId, favoriteEntry.isCustomContactEntry);
            }

            if (avatar != null) {
                try {
                    // If cropping throws, the uncropped bitmap stays in avatar and is still used,
                    // but nothing is cached; if only storing throws, the rounded bitmap is used
                    // uncached.
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, this.avatarImageView.get(), defaultAvatarSize);
                    AvatarCache.getInstance().storeFavoriteAvatar(favoriteEntry.contactId, avatar, favoriteEntry.isCustomContactEntry);
                } catch (Exception e) {
                }
            }
        }

        // The results go into inherited fields rather than the return value, which is always null.
        croppedAvatar = avatar;
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }
}
