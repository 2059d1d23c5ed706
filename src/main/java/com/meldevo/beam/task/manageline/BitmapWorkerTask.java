/*
 * Loads one contact's avatar for three overlapping views: a still image, an animated GIF view and
 * an initials text view. It then switches the display to one of them. The constructor cancels any
 * task already tagged on those views and tags them with itself. doInBackground fills in missing
 * contact and photo ids, loads the large image or the thumbnail, detects a GIF source and computes
 * initials, storing each result in a field. onPostExecute chooses the GIF, then the bitmap, then
 * the initials, and finally clears the tags that still point at this task.
 */
package com.meldevo.beam.task.manageline;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.db.ContactsDBFacade;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "BitmapWorkerTask";
    private final String displayNameToShow;
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    private final WeakReference<GifImageView> avatarGifView;
    private WeakReference<Context> context;
    private String initials;
    private boolean isFullPicture;
    private Bitmap avatar;
    private GifDrawable gifDrawable;
    private ContactsDBFacade contactsDBFacade;
    private final ContactPhoneEntry contactPhoneEntry;

    /**
     * Cancels any task still bound to the given views and binds this task to them.
     */
    public BitmapWorkerTask(final Context context,
                            final ContactPhoneEntry contactPhoneEntry,
                            final ImageView avatarImageView,
                            final TextView initialsTextView,
                            final GifImageView gifImageView) {
        this.context = new WeakReference<>(context);
        this.contactsDBFacade = new ContactsDBFacade(context);
        this.contactPhoneEntry = contactPhoneEntry;
        displayNameToShow = contactPhoneEntry.getDisplayNameToShow();
        this.avatarImageView = new WeakReference<>(avatarImageView);
        this.initialsTextView = new WeakReference<>(initialsTextView);
        this.avatarGifView = new WeakReference<>(gifImageView);
        isFullPicture = true;

        // View tags record which task owns a view. A cancelled AsyncTask gets onCancelled instead
        // of onPostExecute, so an older task never writes its result over this one. Any non-null
        // tag must be a task of this class, or the cast throws.
        if (avatarImageView.getTag() != null) {
            ((BitmapWorkerTask) avatarImageView.getTag()).cancel(true);
        }

        if (initialsTextView.getTag() != null) {
            ((BitmapWorkerTask) initialsTextView.getTag()).cancel(true);
        }

        if (gifImageView.getTag() != null) {
            ((BitmapWorkerTask) gifImageView.getTag()).cancel(true);
        }

        // All three views are claimed, the GIF view included, so the finally block in
        // onPostExecute can release each of them.
        avatarImageView.setTag(this);
        gifImageView.setTag(this);
        initialsTextView.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.add(TAG, ": doInBackground");

        if (contactPhoneEntry != null) {

            // A contact id of 0 means it is unknown. It is looked up from the unformatted number
            // and the display name and written back into the passed entry, so the caller's object
            // changes too.
            if (contactPhoneEntry.contactId == 0) {
                contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted,
                        contactPhoneEntry.displayName,
                        contactPhoneEntry.isCustomContactEntry);
            }

            // The photo id is looked up only once a non-zero contact id is known.
            if (contactPhoneEntry.photoId == 0 && contactPhoneEntry.contactId != 0) {
                contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId,
                        contactPhoneEntry.isCustomContactEntry);
            }

            // Unlike the group task, the large image is preferred here; isFullPicture is set to
            // false when the thumbnail fallback is used.
            avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);

            if (avatar == null) {
                isFullPicture = false;
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            // GIF detection runs only when some still image exists. The MIME type of the avatar
            // URI decides, and any failure leaves gifDrawable null, so the bitmap path is used
            // instead.
            if (avatar != null) {
                try {
                    Uri contactUri = contactsDBFacade.getAvatarUriFromContactId(contactPhoneEntry.contactId);
                    if (TextUtils.equals(FileUtils.getMimeType(context.get(), contactUri), "image/gif")) {
                        ContentResolver cr = context.get().getContentResolver();
                        gifDrawable = new GifDrawable(cr, contactUri);
                        // The GIF's URI is cached under the entry's normalized number.
                        AvatarCache.getInstance().storeInCallGifUri(contactPhoneEntry.normalizedNumber, contactUri);
                    }
                } catch (Exception ignore) {
                }
            }

            // Initials are computed for every non-null entry, even when an image was found, but
            // they are shown only in the fallback branch.
            initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Void nothing) {
        try {
            // Each branch acts only while its target view is still GONE, so an avatar that is
            // already showing is not redrawn or replaced.
            if (gifDrawable != null) {
                if (avatarGifView.get().getVisibility() == View.GONE) {
                    avatarGifView.get().setVisibility(View.VISIBLE);
                    initialsTextView.get().setVisibility(View.GONE);
                    avatarImageView.get().setVisibility(View.GONE);
                    avatarGifView.get().setImageDrawable(gifDrawable);
                    // In the GIF library, a loop count of 0 repeats the animation indefinitely; it
                    // plays at normal speed.
                    gifDrawable.setLoopCount(0);
                    gifDrawable.setSpeed(1.0f);
                    gifDrawable.start();
                }
            } else if (avatar != null) {
                if (avatarImageView.get().getVisibility() == View.GONE) {
                    avatarImageView.get().setVisibility(View.VISIBLE);
                    initialsTextView.get().setVisibility(View.GONE);
                    avatarGifView.get().setVisibility(View.GONE);
                    avatarImageView.get().setImageBitmap(avatar);
                }
            } else {
                if (initialsTextView.get().getVisibility() == View.GONE) {

                    // getDrawable is called with a null theme. The grey tint is applied only when
                    // an entry exists, and the resulting drawable is stored with
                    // storeInCallSmallInitial, keyed by display name.
                    Drawable bg = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    if (contactPhoneEntry != null)
                        bg.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);

                    if (bg != null) {
                        AvatarCache.getInstance().storeInCallSmallInitial(displayNameToShow, bg);
                    }

                    initialsTextView.get().setVisibility(View.VISIBLE);
                    avatarImageView.get().setVisibility(View.GONE);
                    avatarGifView.get().setVisibility(View.GONE);
                    initialsTextView.get().setBackground(bg);
                    initialsTextView.get().setText(initials);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Only tags this task still owns are cleared; a newer task that has already retagged a
            // view keeps it.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this)
                avatarImageView.get().setTag(null);

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this)
                initialsTextView.get().setTag(null);

            if (avatarGifView.get() != null && avatarGifView.get().getTag() == this)
                avatarGifView.get().setTag(null);

        }
    }
}
