/*
 * Loads the other party's avatar in the background after a call ends, then shows either a fixed
 * layout (conference, voicemail, emergency, call park), the avatar image, or initials on a grey
 * circle. The constructor cancels any earlier task tagged on the avatar and initials views and
 * tags both with itself. doInBackground skips the contact lookup for conference, voicemail and
 * call-park entries and otherwise loads a large or thumbnail bitmap. onPostExecute then makes one
 * element visible and releases the tags.
 */
package com.meldevo.beam.task.callDisconnected;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "BitmapWorkerTask";
    private final WeakReference<ImageView> avatarImageView;
    private final WeakReference<TextView> initialsTextView;
    /**
     * The four special layouts are held weakly but never tagged; only the avatar and initials
     * views carry the task tag used for cancelling.
     */
    private final WeakReference<RelativeLayout> confLayout;
    private final WeakReference<RelativeLayout> voicemailLayout;
    private final WeakReference<RelativeLayout> emergencyLayout;
    private final WeakReference<RelativeLayout> callParkLayout;
    private WeakReference<Context> context;
    private final WeakReference<RelativeLayout> mainAreaLayout;


    /**
     * Falls back to the conference string for a null entry, so initials are always derived from
     * some name.
     */
    private final String displayNameToShow;

    private ContactsDBFacade contactsDBFacade;
    private final ContactPhoneEntry contactPhoneEntry;

    private Bitmap avatar;
    /**
     * An immutable copy of the large avatar, set only when the large one loaded; it stays null
     * when only a thumbnail, or nothing at all, was found.
     */
    private Bitmap fullPicture;
    private String initials;

    public BitmapWorkerTask(Context context,
                            ContactPhoneEntry contactPhoneEntry,
                            ImageView avatarImageView,
                            TextView initialsTextView,
                            RelativeLayout confLayout,
                            RelativeLayout voicemailLayout,
                            RelativeLayout emergencyLayout,
                            RelativeLayout callParkLayout,
                            RelativeLayout mainAreaLayout) {
        this.context = new WeakReference<>(context);
        contactsDBFacade = new ContactsDBFacade(context);
        this.contactPhoneEntry = contactPhoneEntry;
        this.displayNameToShow = contactPhoneEntry != null ? contactPhoneEntry.getDisplayNameToShow() : context.getString(R.string.dialer_incall_conference);

        this.confLayout = new WeakReference<>(confLayout);
        this.voicemailLayout = new WeakReference<>(voicemailLayout);
        this.emergencyLayout = new WeakReference<>(emergencyLayout);
        this.callParkLayout = new WeakReference<>(callParkLayout);

        this.avatarImageView = new WeakReference<>(avatarImageView);
        this.initialsTextView = new WeakReference<>(initialsTextView);
        this.mainAreaLayout = new WeakReference<>(mainAreaLayout);

        this.fullPicture = null;

        // Any existing tag must be a task of this class or the cast throws; a cancelled AsyncTask
        // receives onCancelled instead of onPostExecute, so the older task cannot overwrite the
        // views.
        if (avatarImageView.getTag() != null) {
            BitmapWorkerTask task = (BitmapWorkerTask) avatarImageView.getTag();
            task.cancel(true);
        }
        if (initialsTextView.getTag() != null) {
            BitmapWorkerTask task = (BitmapWorkerTask) initialsTextView.getTag();
            task.cancel(true);
        }

        avatarImageView.setTag(this);
        initialsTextView.setTag(this);
    }


    @Override
    protected Void doInBackground(Void... params) {
        // Entries that onPostExecute shows as fixed layouts skip the database work. The voicemail
        // test uses the local user's normalized number from the client manager. Emergency entries
        // are not excluded here, so their avatar is still loaded, although the emergency layout
        // wins when shown.
        if (contactPhoneEntry != null && !contactPhoneEntry.isConference(context.get()) && !contactPhoneEntry.isVoiceMail(context.get(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber()) && !contactPhoneEntry.isCallPark() && !contactPhoneEntry.isGroupCallPark()) {
            // A contactId of 0 means unresolved; the id found by number and name is written back
            // into the caller's entry.
            if (contactPhoneEntry.contactId == 0)
                contactPhoneEntry.contactId = contactsDBFacade.getContactIDFromNumberName(contactPhoneEntry.numberNotFormatted, contactPhoneEntry.displayName, contactPhoneEntry.isCustomContactEntry);

            if (contactPhoneEntry.photoId == 0 && contactPhoneEntry.contactId != 0)
                contactPhoneEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);

            avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            Log.add(TAG, ": doInBackground: avatar=", avatar);

            // The thumbnail path never fills fullPicture, so after this block it stays null.
            if (avatar == null) {
                avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
                if (fullPicture != null)
                    fullPicture = null;
            } else {
                // Passing false yields an immutable copy in the same config, separate from the
                // bitmap handed to the ImageView.
                fullPicture = avatar.copy(avatar.getConfig(), false);
            }
        }
        // Runs for every entry, including skipped and null ones; a null entry gets initials from
        // the conference string, but initials are shown only in the final branch.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
        try {
            // INVISIBLE keeps the avatar's space in the layout, while the special layouts use GONE
            // and collapse. A null entry is shown as a conference. Any exception is only
            // logged, and the tags are still released.
            initialsTextView.get().setVisibility(View.INVISIBLE);
            avatarImageView.get().setVisibility(View.INVISIBLE);

            confLayout.get().setVisibility(View.GONE);
            voicemailLayout.get().setVisibility(View.GONE);
            emergencyLayout.get().setVisibility(View.GONE);
            callParkLayout.get().setVisibility(View.GONE);

            // Branch order sets priority: conference, voicemail, emergency, call park, then the
            // loaded bitmap, and finally initials.
            if (contactPhoneEntry == null || contactPhoneEntry.isConference(context.get())) {
                confLayout.get().setVisibility(View.VISIBLE);
            } else if (contactPhoneEntry.isVoiceMail(context.get(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())) {
                voicemailLayout.get().setVisibility(View.VISIBLE);
            } else if (contactPhoneEntry.isEmergency()) {
                emergencyLayout.get().setVisibility(View.VISIBLE);
            } else if (contactPhoneEntry.isCallPark() || contactPhoneEntry.isGroupCallPark()) {
                callParkLayout.get().setVisibility(View.VISIBLE);
            } else if (avatar != null) {
                avatarImageView.get().setVisibility(View.VISIBLE);
                avatarImageView.get().setImageDrawable(null);
                avatarImageView.get().setImageBitmap(avatar);
            } else {
                Drawable circle = context.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                // Always tinted grey, since a null entry is caught by the first branch and never
                // reaches this one.
                circle.setColorFilter(context.get().getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
                initialsTextView.get().setBackground(circle);
                initialsTextView.get().setText(initials);
                initialsTextView.get().setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // A tag is cleared only while it still points at this task, so a tag set by any other
            // task is left untouched.
            if (avatarImageView.get() != null && avatarImageView.get().getTag() == this)
                avatarImageView.get().setTag(null);
            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this)
                initialsTextView.get().setTag(null);

        }
    }
}
