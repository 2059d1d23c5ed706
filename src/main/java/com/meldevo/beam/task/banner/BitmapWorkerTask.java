/*
 * Loads a contact's round avatar and initials off the UI thread, then shows one or the other in a
 * pair of views. The contact comes from one of three sources, chosen by the constructor used: a
 * resolved phone entry, a SIP URI lookup that falls back to a default entry built from the URI, or
 * the first contact matching a phone number. doInBackground fills displayNameToShow, croppedAvatar
 * and initials, and onPostExecute reads them on the UI thread, relying on AsyncTask's ordering.
 * The avatar is taken from AvatarCache first, then the database thumbnail, then the large image,
 * and a newly cropped bitmap is stored back into the cache.
 */
package com.meldevo.beam.task.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

/**
 * Class used to get contact avatar & other contact info.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    /**
     * Weak references, so a pending task does not hold the activity or the views. Any of them may
     * be null by the time they are read.
     */
    private WeakReference<Context> context;

    private WeakReference<ImageView> avatarImageView;
    private WeakReference<TextView> initialsTextView;

    /**
     * Each constructor sets exactly one of phoneNumber, sipUri and contactPhoneEntry.
     * doInBackground tests contactPhoneEntry first, then sipUri, and otherwise uses phoneNumber.
     */
    private String phoneNumber = null;
    private ContactPhoneEntry contactPhoneEntry = null;

    private ContactsDBFacade contactsDBFacade;
    private Uri sipUri = null;
    /**
     * init sets this to "#", and it is replaced only by a non-empty contact display name. An
     * unmatched number therefore gets initials derived from "#".
     */
    private String displayNameToShow;
    private String initials;

    private Bitmap croppedAvatar;

    public BitmapWorkerTask(Context context, String phoneNumber, ImageView avatarImageView, TextView initialsTextView) {
        this.context  = new WeakReference<Context>(context);
        this.phoneNumber = phoneNumber;
        this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
        this.initialsTextView = new WeakReference<TextView>(initialsTextView);
        // init must run after the context field is set, because it builds the facade from
        // context.get().
        init();
    }

    public BitmapWorkerTask(Context context, Uri sipUri, ImageView avatarImageView, TextView initialsTextView) {
        this.context  = new WeakReference<Context>(context);
        this.sipUri = sipUri;
        this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
        this.initialsTextView = new WeakReference<TextView>(initialsTextView);
        init();
    }

    public BitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry, ImageView avatarImageView, TextView initialsTextView) {
        this.context  = new WeakReference<Context>(context);
        this.contactPhoneEntry = contactPhoneEntry;
        this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
        this.initialsTextView = new WeakReference<TextView>(initialsTextView);
        init();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        ContactRootEntry contactEntry;
        Bitmap largeAvatar;

        if (this.contactPhoneEntry == null) {
            // A SIP URI always yields an entry, either from the database or built from the URI, so
            // this path always reaches the avatar lookup.
            if (this.sipUri != null) {
                DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(this.sipUri);

                if (dbContactPhoneEntry == null) {
                    contactEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(this.sipUri);
                } else {
                    contactEntry = dbContactPhoneEntry.toContactPhoneEntry();
                }
            } else  {
               DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(this.phoneNumber);
               // The number path is the only one that can end with no entry. With no match,
               // contactEntry is null and the task shows initials from "#".
               contactEntry = dbContactPhoneEntry != null ? dbContactPhoneEntry.toContactPhoneEntry() : null;
            }
        } else {
            contactEntry = this.contactPhoneEntry;
        }

        if (contactEntry != null) {
            this.displayNameToShow = !TextUtils.isEmpty(contactEntry.displayName) ?  contactEntry.displayName : this.displayNameToShow;
            largeAvatar = AvatarCache.getInstance().getContactAvatar(contactEntry.contactId, contactEntry.isCustomContactEntry);

            // A recycled bitmap cannot be drawn, so it is treated as a cache miss and reloaded
            // from the database.
            if (largeAvatar != null && largeAvatar.isRecycled()) {
                largeAvatar = null;
            }

            if (largeAvatar == null) {
                largeAvatar = this.contactsDBFacade.getThumbnailAvatarFromContactId(contactEntry.contactId, contactEntry.isCustomContactEntry);

                if (largeAvatar == null) {
                    // The large image is fetched only when there is no thumbnail.
                    largeAvatar = this.contactsDBFacade.getLargeAvatarFromContactId(contactEntry.contactId, contactEntry.isCustomContactEntry);
                }

                if (largeAvatar != null) {
                    try {
                        // Crops to the contact_avatar_size dimension, reading the weak references
                        // on the background thread. Any failure, including a cleared context, is
                        // swallowed. largeAvatar then keeps the uncropped bitmap, which is still
                        // shown, and nothing is cached.
                        largeAvatar = BitmapUtils.getCroppedRoundedBitmap(largeAvatar, avatarImageView.get(), (int) context.get().getResources().getDimension(R.dimen.contact_avatar_size));
                        AvatarCache.getInstance().storeContactAvatar(contactEntry.contactId, largeAvatar, contactEntry.isCustomContactEntry);
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            largeAvatar = null;
        }

        croppedAvatar = largeAvatar;
        // Computed even when an avatar was found, because onPostExecute uses the initials only
        // when croppedAvatar is null.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        return null;
    }

    /**
     * Called by every constructor. It resets displayNameToShow to "#" and creates a new facade.
     */
    public void init() {
        displayNameToShow = "#";
        contactsDBFacade = new ContactsDBFacade(context.get());
    }

    @Override
    protected void onPostExecute(Void voidParam)
    {
        try {
            // Both views are hidden first, then exactly one is shown. If either view has been
            // collected, the resulting NullPointerException is caught below.
            initialsTextView.get().setVisibility(View.INVISIBLE);
            avatarImageView.get().setVisibility(View.INVISIBLE);

            if (croppedAvatar != null) {
                avatarImageView.get().setVisibility(View.VISIBLE);
                avatarImageView.get().setImageBitmap(croppedAvatar);
            } else {
                final Drawable grayInitialDrawable = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                grayInitialDrawable.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);

                // The grey circle is cached, keyed by display name, only for tasks built from a
                // ContactPhoneEntry with a non-negative contactId. The SIP URI and number paths
                // never cache it.
                if (grayInitialDrawable != null && contactPhoneEntry != null && contactPhoneEntry.contactId >= 0) {
                    AvatarCache.getInstance().storeContactInitial(displayNameToShow, grayInitialDrawable);
                }

                initialsTextView.get().setBackground(grayInitialDrawable);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Clears each tag only when it still refers to this task, and leaves any other value
            // untouched.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                    initialsTextView.get().setTag(null);
            }
        }
    }
}
