/*
 * Loads a caller's avatar off the main thread and shows it in one of three views: an animated GIF
 * view, a still image view, or a text view with initials on a circle. The constructor cancels any
 * earlier task tagged on the same views and tags them with itself. doInBackground resolves the
 * contact, loads a large or thumbnail bitmap and, when the avatar URI has a GIF MIME type, a
 * GifDrawable. onPostExecute then picks the view and releases the tags, while setBlurBackground
 * separately starts a blur task with the radius given at construction.
 */
package com.meldevo.beam.task.call.incoming;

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
import com.meldevo.beam.task.videocall.BlurBitmapTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    /**
     * Views and context are held weakly so they can be collected while the task runs; a cleared
     * view makes onPostExecute throw, which is caught and logged.
     */
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    private WeakReference<Context> context;
    private WeakReference<GifImageView> avatarGifView;


    private ContactsDBFacade contactsDBFacade;
    private ContactPhoneEntry contactPhoneEntry;
    private float blurRadius;
    /**
     * Read once in the constructor, so initials use the name as it was then; it stays null for a
     * null entry.
     */
    private String displayNameToShow;

    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs strictly after it,
     * so no locking is used.
     */
    private Bitmap avatar;
    private GifDrawable gifDrawable;
    private String initials;

    public BitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry, ImageView avatarImageView, TextView initialsTextView, GifImageView avatarGifView, float blurRadius) {
        this.context = new WeakReference<>(context);
        contactsDBFacade = new ContactsDBFacade(context);
        this.contactPhoneEntry = contactPhoneEntry;
        this.blurRadius = blurRadius;
        if(contactPhoneEntry!=null){
            displayNameToShow = contactPhoneEntry.getDisplayNameToShow();
        }

        this.avatarImageView = new WeakReference<>(avatarImageView);
        this.avatarGifView = new WeakReference<>(avatarGifView);
        this.initialsTextView = new WeakReference<>(initialsTextView);

        // Precondition: all three views are non-null and any existing tag is a task of this class,
        // or the cast throws. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
        // the older task can no longer write to these views.
        if (avatarImageView.getTag() != null) {
            BitmapWorkerTask task = (BitmapWorkerTask) avatarImageView.getTag();
            task.cancel(true);
        }
        if (initialsTextView.getTag() != null) {
            BitmapWorkerTask task = (BitmapWorkerTask) initialsTextView.getTag();
            task.cancel(true);
        }

        if (avatarGifView.getTag() != null) {
            BitmapWorkerTask task = (BitmapWorkerTask) avatarGifView.getTag();
            task.cancel(true);
        }

        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
        avatarGifView.setTag(this);

    }


    @Override
    protected Void doInBackground(Void... params) {
        if (contactPhoneEntry != null) {

            // A contactId of 0 means unresolved; the id found by number and name is written back
            // into the caller's entry, so a later task reusing that entry skips the query.
            if (contactPhoneEntry.contactId == 0)
                contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted, contactPhoneEntry.displayName, contactPhoneEntry.isCustomContactEntry);

            if (contactPhoneEntry.photoId == 0 && contactPhoneEntry.contactId!=0)
                contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);

            // The large avatar is preferred and the thumbnail is the fallback; if both are null,
            // the initials view is shown.
            avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            if (avatar == null) {
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            // The GIF check runs only when a still bitmap was found, so a contact with no bitmap
            // never gets a GIF.
            if (avatar != null) {

                try {
                    Uri avatarUri = contactsDBFacade.getAvatarUriFromContactId(contactPhoneEntry.contactId);
                    String mimeType = FileUtils.getMimeType(context.get(), avatarUri);
                    if (TextUtils.equals(mimeType, "image/gif")) {
                        ContentResolver cR = context.get().getContentResolver();
                        gifDrawable = new GifDrawable(cR, avatarUri);
                        // The URI is cached under the normalized number only after the drawable
                        // was built, so a failed decode or a cleared context caches nothing.
                        AvatarCache.getInstance().storeInCallGifUri(contactPhoneEntry.normalizedNumber, avatarUri);
                    }
                } catch (Exception e) {
                    // fall back to the static avatar
                }
            }
            // Only set for a non-null entry; with a null entry the fallback circle shows no text,
            // because setText(null) leaves the view empty.
            initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
        try {
            // All three views are hidden first so that only the chosen one becomes visible.
            initialsTextView.get().setVisibility(View.GONE);
            avatarImageView.get().setVisibility(View.GONE);
            avatarGifView.get().setVisibility(View.GONE);
            // The GIF takes priority over the still bitmap; a loop count of 0 makes the gif
            // library repeat it without end.
            if (gifDrawable != null) {
                avatarGifView.get().setVisibility(View.VISIBLE);
                avatarGifView.get().setImageDrawable(gifDrawable);
                // The calls i(0) and h(1.0f) are made before start(), so they take effect from the
                // first frame.
                gifDrawable.setLoopCount(0);
                gifDrawable.setSpeed(1.0f);
                gifDrawable.start();
            } else if (avatar != null) {
                avatarImageView.get().setVisibility(View.VISIBLE);
                avatarImageView.get().setImageBitmap(avatar);
            } else {
                Drawable circle = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                // Only a real entry gets the grey tint; a null entry gets the circle untinted.
                if (contactPhoneEntry != null) {
                    circle.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
                }
                initialsTextView.get().setBackground(circle);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Each tag is cleared only while it still points at this task, which leaves a tag set
            // by any other task intact.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this)
                avatarImageView.get().setTag(null);
            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this)
                initialsTextView.get().setTag(null);
            if (avatarGifView.get() != null && avatarGifView.get().getTag() == this)
                avatarGifView.get().setTag(null);
        }
    }
    /**
     * Independent of the avatar load: it blurs the given bitmap into the given view using the
     * constructor's radius and the context, which may already be cleared.
     */
    public void setBlurBackground(ImageView iv, Bitmap avatar) {
        BlurBitmapTask bBTask = new BlurBitmapTask(context.get(), iv, avatar, blurRadius);
        bBTask.execute();
    }
}
