package com.meldevo.beam.task.videocall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

/**
 * A simple subclass of {@link AsyncTask} used as a utility class for
 * loading a contact's avatar off the main thread.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

    /** Name of the contact */
    private String displayNameToShow;
    /** Initials of the contact */
    private String initials;


    /** Avatar retrieved from the search */
    private Bitmap avatar;

    /** View for the avatar */
    private WeakReference<ImageView> avatarImageView;
    /** View for the initials */
    private WeakReference<TextView> initialsTextView;
    /** View for the blur background */
    private WeakReference<ImageView> background;
    /** View for the foreground */
    private WeakReference<ImageView> blurForegroundImageView;
    /** Context reference */
    private WeakReference<Context> context;

    /** An animation for the avatar or initials when they are shown */
    private Animation zoomInAnim;

    /** Whether we should use blur or not */
    private boolean isBlur = true;
    /** Whether we are in multi pane mode or not */
    private boolean isMultiPaneMode;

    /** Whether this user is offering video or not */
    private boolean isOfferingVideo;
    /** Whether we have got a full picture or not */
    private boolean isFullPicture;

    /** DB facade to search in the contacts */
    private ContactsDBFacade contactsDBFacade;

    /** The contact entry we are searching */
    private ContactPhoneEntry contactPhoneEntry;


    /**
     * Normal construction
     * @param context               The context
     * @param contactPhoneEntry     The entry we are searching
     * @param avatarImageView       The view for the avatar
     * @param initialsTextView      The view for the initials
     * @param background            The blurred background
     * @param isOfferingVideo       Whether the user is offering video or not
     */
    public BitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry,
                            ImageView avatarImageView, TextView initialsTextView,
                            ImageView background, boolean isOfferingVideo) {
        // The blur path is only taken when both isBlur and isMultiPaneMode hold, so this
        // constructor never blurs an offered-video picture; it leaves blurForegroundImageView
        // unset, which is safe only because that field is read on the blur path alone.
        isBlur = false;

        init(context, contactPhoneEntry, avatarImageView, initialsTextView, background, isOfferingVideo);
    }

    /**
     * Multi pane construction (with blur)
     * @param context                   The context
     * @param contactPhoneEntry         The entry we are searching
     * @param avatarImageView           The view for the avatar
     * @param initialsTextView          The view for the initials
     * @param background                The blurred background
     * @param blurForegroundImageView   The view showing the picture over the blurred background
     * @param isOfferingVideo           Whether the user is offering video or not
     * @param isMultiPaneMode           Whether we are in multi pane mode or not
     */
    public BitmapWorkerTask(Context context, ContactPhoneEntry contactPhoneEntry,
                            ImageView avatarImageView, TextView initialsTextView,
                            ImageView background, ImageView blurForegroundImageView,
                            boolean isOfferingVideo, boolean isMultiPaneMode) {
        // This constructor keeps isBlur at its default true, so blurring of an offered-video
        // picture depends on isMultiPaneMode alone.
        this.isMultiPaneMode = isMultiPaneMode;
        this.blurForegroundImageView = new WeakReference<>(blurForegroundImageView);

        init(context, contactPhoneEntry, avatarImageView, initialsTextView, background, isOfferingVideo);
    }

    private void init(final Context context, final ContactPhoneEntry contactPhoneEntry,
                      final ImageView avatarImageView, final TextView initialsTextView,
                      final ImageView background, final boolean isOfferingVideo) {

        this.context = new WeakReference<>(context);

        this.contactPhoneEntry = contactPhoneEntry;
        // The display name is read here on the calling thread, so a null contactPhoneEntry fails
        // in the constructor even though doInBackground checks for null.
        displayNameToShow = contactPhoneEntry.getDisplayNameToShow();

        this.background = new WeakReference<>(background);
        this.avatarImageView = new WeakReference<>(avatarImageView);
        this.initialsTextView = new WeakReference<>(initialsTextView);
        this.isOfferingVideo = isOfferingVideo;
        this.isFullPicture = true;

        // One animation instance is shared by the avatar and the initials; only one of them is
        // started per run.
        zoomInAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_in_big_offset);

        contactsDBFacade = new ContactsDBFacade(context);

        // Stops a zoom still running from an earlier task before this one takes the views over.
        initialsTextView.clearAnimation();
        avatarImageView.clearAnimation();

        // Cancel any previous task bound to these views
        if (avatarImageView.getTag() != null) {
            // The tag holds the task that last claimed the view; cancelling it keeps a slower
            // older task from overwriting this contact's picture. The cast assumes nothing else
            // ever sets a tag on these views.
            final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask)avatarImageView.getTag();
            bitmapWorkerTask.cancel(true);
        }
        if (initialsTextView.getTag() != null) {
            final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask)initialsTextView.getTag();
            bitmapWorkerTask.cancel(true);
        }
        // Claims both views; onPostExecute clears the tag only while it still points at this task.
        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
    }

    /**
     * The actual code which should be run in a background thread.
     */
    @Override
    protected Void doInBackground(Void... params) {

        // Results are written back into the entry, so a later task for the same entry skips the
        // lookups. With a null entry only the initials are computed.
        if (contactPhoneEntry != null) {

            // Contact ID
            if (contactPhoneEntry.contactId == 0) {
                // Search for the ID
                contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted, contactPhoneEntry.displayName, (contactPhoneEntry.isCustomContactEntry));

            }

            // Photo ID
            if (contactPhoneEntry.photoId == 0 && contactPhoneEntry.contactId != 0) {
                // The photo ID is stored on the entry but the bitmap lookups below use only the
                // contact ID.
                contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId, (contactPhoneEntry.isCustomContactEntry));
            }

            // Bitmap, falling back to the thumbnail when no large avatar exists
            if ((avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, (contactPhoneEntry.isCustomContactEntry))) == null){
                // A thumbnail is never blurred or shown as a background; the full-picture branches
                // below rely on this flag.
                isFullPicture                   = false;
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, (contactPhoneEntry.isCustomContactEntry));
            }
        }

        // Initials are computed even when an avatar is found, so the fallback in onPostExecute
        // never needs a background call.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        return null;
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Void _void) {

        try {
            // Both views start hidden so only the one chosen below becomes visible. A view that
            // has been collected makes get() return null; the resulting exception is caught below
            // and the tags are still released.
            initialsTextView.get().setVisibility(View.INVISIBLE);
            avatarImageView.get().setVisibility(View.INVISIBLE);

            if (avatar != null) {
                // We check video or not video

                if (isOfferingVideo) {
                    if (isFullPicture) {
                        // Picture (if can be retrieved) is displayed in blur background
                        if (isBlur && isMultiPaneMode) {
                            // Multi pane: blurred copy behind, sharp picture in front.
                            setBlurBackground(background.get(), avatar);
                            blurForegroundImageView.get().setVisibility(View.VISIBLE);
                            this.blurForegroundImageView.get().setImageBitmap(avatar);
                        } else {
                            // Without blur the full picture itself fills the background.
                            this.background.get().setImageBitmap(avatar);
                        }
                    }  else {
                        // A thumbnail is too small for a background, so it goes in the round
                        // avatar view instead.
                        avatarImageView.get().setVisibility(View.VISIBLE);
                        avatarImageView.get().setImageBitmap(avatar);
                        this.avatarImageView.get().startAnimation(zoomInAnim);
                    }
                } else {
                    avatarImageView.get().setVisibility(View.VISIBLE);
                    avatarImageView.get().setImageBitmap(avatar);
                    this.avatarImageView.get().startAnimation(zoomInAnim);

                    if (isFullPicture) {
                        // For voice the sharp avatar is shown in front and its blurred copy
                        // behind.
                        setBlurBackground(background.get(), avatar);
                    }
                }

            } else {

                // Set the color to grey
                Drawable circle = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                // SRC_ATOP tints only the opaque pixels, so the circle shape keeps its edges.
                circle.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);

                initialsTextView.get().setBackground(circle);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);

                this.initialsTextView.get().startAnimation(zoomInAnim);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Runs on success or failure so the views are not left tagged with a finished task;
            // the identity check leaves a newer task's claim in place.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this) {
                avatarImageView.get().setTag(null);
            }
            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }
        }
    }

    /// HELPERS ///

    /**
     * BG Setter
     *
     * @param background the background source
     * @param bitmap  the bitmap to use
     */
    public void setBlurBackground(ImageView background, Bitmap bitmap) {
        // The blur runs as its own task, so the avatar appears first and the background fades in
        // later. The radius of 25 is passed to each of the four passes.
        BlurBitmapTask blurBitmapTask = new BlurBitmapTask(context.get(), background, bitmap, 25f);
        blurBitmapTask.execute();
    }
}
