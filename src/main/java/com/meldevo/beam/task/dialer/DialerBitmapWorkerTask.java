/*
 * Shows the avatar for a contact on the dialer screen. It can use an animated GIF view, a static
 * image view or an initials circle. The constructor cancels any earlier task tagged on the three
 * views and tags them with itself. doInBackground resolves the contact and photo ids and loads the
 * large photo, or else the thumbnail. If the photo's URI has GIF MIME type, it builds a
 * GifDrawable and records the URI in the avatar cache. onPostExecute shows one of the three views
 * and hides the others, then removes its tags only where no newer task has replaced them.
 */
package com.meldevo.beam.task.dialer;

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
import oblafen.contacts.db.ContactsDBFacade;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class DialerBitmapWorkerTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "DialerBitmapWorkerTask";
    /**
     * The views and context are held weakly so that a pending task does not keep them alive; each
     * get() can return null once they are collected.
     */
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    private final WeakReference<GifImageView> avatarGifView;
    private Bitmap avatar;
    private String initials;
    private final ContactPhoneEntry contactPhoneEntry;
    private final String displayNameToShow;
    private GifDrawable gifDrawable;
    private WeakReference<Context> context;
    private ContactsDBFacade contactsDBFacade;

    public DialerBitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry, ImageView avatarImageView, GifImageView avatarGifView, TextView initialsTextView) {
        this.context = new WeakReference<Context>(context);

        // The facade is built from the context passed in, not from the weak reference.
        this.contactsDBFacade = new ContactsDBFacade(context);

        this.contactPhoneEntry = contactPhoneEntry;
        this.displayNameToShow = contactPhoneEntry.getDisplayNameToShow();

        this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
        this.initialsTextView = new WeakReference<TextView>(initialsTextView);
        this.avatarGifView = new WeakReference<GifImageView>(avatarGifView);

        // A non-null tag is assumed to be an earlier task of this class on the same view.
        // Cancelling it lets only the newest task update the view.
        if (avatarImageView.getTag() != null) {
            DialerBitmapWorkerTask oldDialerBitmapWorkerTask = (DialerBitmapWorkerTask) avatarImageView.getTag();
            oldDialerBitmapWorkerTask.cancel(true);
        }

        if (initialsTextView.getTag() != null) {
            DialerBitmapWorkerTask oldDialerBitmapWorkerTask = (DialerBitmapWorkerTask) initialsTextView.getTag();
            oldDialerBitmapWorkerTask.cancel(true);
        }

        if (avatarGifView.getTag() != null) {
            DialerBitmapWorkerTask oldDialerBitmapWorkerTask = (DialerBitmapWorkerTask) avatarGifView.getTag();
            oldDialerBitmapWorkerTask.cancel(true);
        }

        // Tagging all three views marks this task as their current owner, which the finally block
        // in onPostExecute checks before clearing.
        avatarGifView.setTag(this);
        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.add(TAG, ": doInBackground");

        if (contactPhoneEntry != null) {

            // A zero id means unresolved and is looked up by unformatted number and name, then
            // written back onto the shared entry.
            if (this.contactPhoneEntry.contactId == 0) {
                this.contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted, contactPhoneEntry.displayName, contactPhoneEntry.isCustomContactEntry);
            }

            if (this.contactPhoneEntry.photoId == 0 && this.contactPhoneEntry.contactId != 0) {
                this.contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            // The dialer tries the large photo first and falls back to the thumbnail, the reverse
            // of the list tasks. No cropping or bitmap caching happens here.
            avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);

            if (avatar == null) {
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            // The GIF check runs only when a bitmap was found. Any failure while reading the MIME
            // type or building the drawable leaves gifDrawable null, so the static bitmap is shown
            // instead.
            if (avatar != null) {
                try {
                    Uri photoUri = contactsDBFacade.getAvatarUriFromContactId(contactPhoneEntry.contactId);

                    if (TextUtils.equals(FileUtils.getMimeType(context.get(), photoUri), "image/gif")) {
                        ContentResolver resolver = context.get().getContentResolver();
                        gifDrawable = new GifDrawable(resolver, photoUri);

                        // The GIF URI is cached under the normalized number, not the contact id.
                        AvatarCache.getInstance().storeInCallGifUri(this.contactPhoneEntry.normalizedNumber, photoUri);
                    }
                } catch (Exception e) {
                }
            }
        }

        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }

    /**
     * The two-argument getDrawable(int, Theme) needs API level 21, which the lint suppression
     * covers.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(final Void params) {
        try {
            Log.add(TAG, ": onPostExecute");

            // Priority is GIF, then static bitmap, then initials. Each case hides the other two
            // views so that only one avatar shows.
            if (gifDrawable != null) {

                // The GIF and bitmap branches act only when the target view is currently
                // INVISIBLE. If it is already visible, this task leaves all three views as they
                // are.
                if (avatarGifView.get().getVisibility() == View.INVISIBLE) {
                    avatarImageView.get().setVisibility(View.INVISIBLE);
                    initialsTextView.get().setVisibility(View.INVISIBLE);
                    avatarGifView.get().setVisibility(View.VISIBLE);
                    avatarGifView.get().setImageDrawable(gifDrawable);
                    // The GIF is shown from frame 0 at normal speed before starting.
                    gifDrawable.setLoopCount(0);
                    gifDrawable.setSpeed(1.0F);
                    gifDrawable.start();
                }
            } else if (avatar != null) {

                if (avatarImageView.get().getVisibility() == View.INVISIBLE) {
                    avatarGifView.get().setVisibility(View.INVISIBLE);
                    initialsTextView.get().setVisibility(View.INVISIBLE);
                    avatarImageView.get().setVisibility(View.VISIBLE);
                    avatarImageView.get().setImageBitmap(avatar);
                }
            } else {
                // The initials branch runs whenever neither image was loaded and updates the views
                // regardless of their current visibility.
                Drawable circleBackground = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);

                if (null != contactPhoneEntry) {
                    circleBackground.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
                }

                avatarImageView.get().setVisibility(View.INVISIBLE);
                avatarGifView.get().setVisibility(View.INVISIBLE);

                initialsTextView.get().setBackground(circleBackground);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception, including a view collected before this point, is logged and the
            // remaining UI steps are skipped; the finally block still runs.
            Log.printStackTrace(e);
        } finally {
            // A tag is cleared only if it still points to this task, so a newer task that has
            // retagged the view keeps its claim.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }

            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }

            if (avatarGifView.get() != null && avatarGifView.get().getTag() == this) {
                avatarGifView.get().setTag(null);
            }
        }
    }
}
