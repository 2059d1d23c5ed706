/*
 * Shows the participants of one conference call as RecyclerView rows, each with a name, a number,
 * an avatar and a remove button. For each row, the contact is looked up by the participant's URI,
 * with a default entry built from the URI when the database has no match. The avatar is chosen in
 * this order: the user's own profile picture, a cached GIF, a cached bitmap, a cached initials
 * drawable, and finally a background task. The remove button opens a confirmation dialog, and
 * onConfirmRemoveConferenceParticipant then asks the telephony manager to drop the participant. On
 * success it removes the row from the shared list, sliding the row out first when it is on screen,
 * and keeps currentSize in step with the list.
 */
package com.meldevo.beam.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.ProfileController;
import com.meldevo.beam.database.ProfileDBFacade;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.beam.task.manageline.BitmapWorkerTask;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.telephony.ConferenceParticipant;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class VoiceCallConferenceParticipantAdapter extends RecyclerView.Adapter<VoiceCallConferenceParticipantAdapter.ViewHolder> {
    private static final String TAG = "ConferenceParticipantAdapter";
    public int currentSize = 0;
    public int animationDuration = 200;
    ContactsDBFacade contactsDBFacade;
    /**
     * Held weakly so the adapter does not keep the fragment reachable; the context, activity and
     * content resolver are read through it when rows are created, bound and removed.
     */
    private WeakReference<VoiceCallFragment> fragment;
    /**
     * The caller's list, not a copy, so its indices are the adapter positions and removals here
     * change the caller's list too.
     */
    private ArrayList<ConferenceParticipant> conferenceParticipants;
    private RecyclerView recyclerView;
    /**
     * Goes into the remove dialog's bundle together with the participant URI.
     */
    private String sessionId;
    /**
     * The local user's profile, loaded once here and used for the picture and the host label on
     * the user's own row.
     */
    private ProfileEntry profileEntry;
    /**
     * Only stored and exposed through isExpanded and setExpanded; binding does not read it.
     */
    private boolean isExpanded;

    public VoiceCallConferenceParticipantAdapter(VoiceCallFragment fragment, String sessionId, ArrayList<ConferenceParticipant> conferenceParticipants, boolean isExpanded) {
        this.fragment = new WeakReference<>(fragment);
        this.sessionId = sessionId;
        this.conferenceParticipants = conferenceParticipants;
        this.isExpanded = isExpanded;
        // The item count is taken from the list size here and returned by getItemCount; in this
        // class it is only lowered when a dropped participant is removed.
        this.currentSize = conferenceParticipants.size();
        this.contactsDBFacade = new ContactsDBFacade(fragment.getActivity());
        // The profile and its picture are read only at construction, so later profile changes show
        // up only in a new adapter.
        profileEntry = new ProfileDBFacade(fragment.getContext()).getProfileEntry();
        ProfileController.recoverProfilePicture(fragment.getContext(), profileEntry);
    }

    /**
     * Only opens the confirmation dialog; the drop request itself is sent from
     * onConfirmRemoveConferenceParticipant.
     */
    private void onRemoveParticipantClicked(ConferenceParticipant cp, String phoneNumber, VoiceCallConferenceParticipantAdapter.ViewHolder holder) {
        Log.add(TAG, ": onRemoveParticipantClicked: participant Uri=", cp.uri);
        Bundle b = VerizonDialogFragment.getRemoveConferenceParticipantBundle(this.sessionId, cp.uri, phoneNumber);
        VerizonDialogFragmentManager.show(b);
    }

    @Override
    public int getItemCount() {
        return currentSize;
    }

    /**
     * Matches by URI rather than by object, so a freshly built participant with the same URI still
     * finds its row; returns -1 for null input or no match.
     */
    public int getItemPosition(ConferenceParticipant conferenceParticipant) {
        if (conferenceParticipant == null) return -1;

        for (final ConferenceParticipant participant : conferenceParticipants) {
            if (TextUtils.equals(participant.uri, conferenceParticipant.uri)) {
                return conferenceParticipants.indexOf(participant);
            }
        }
        return -1;
    }

    /**
     * Same lookup keyed by a URI string; a null or empty string gives -1 without scanning.
     */
    public int getItemPositionByUri(String uri) {
        if (TextUtils.isEmpty(uri)) return -1;

        for (final ConferenceParticipant participant : conferenceParticipants) {
            if (TextUtils.equals(participant.uri, uri)) {
                return conferenceParticipants.indexOf(participant);
            }
        }
        return -1;
    }

    /**
     * Returns the list element itself, so it can be passed to remove(Object) even after positions
     * have shifted.
     */
    public ConferenceParticipant getParticiapantByUri(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        for (final ConferenceParticipant participant : conferenceParticipants) {
            if (TextUtils.equals(participant.uri, uri)) {
                return participant;
            }
        }
        return null;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that removal can find the on-screen holder; onConfirmRemoveConferenceParticipant
        // needs this set, that is, the adapter attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Positions below currentSize index straight into the shared list.
        final ConferenceParticipant conferenceParticipant = conferenceParticipants.get(position);
        if (conferenceParticipant == null) {
            Log.add(TAG, ": onBindViewHolder: conferenceParticipant, line is null");
            return;
        }

        DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(new Uri(conferenceParticipant.uri));
        // With no database match, the row still gets an entry derived from the URI, so name,
        // number and avatar lookups below have something to work with.
        final ContactPhoneEntry contactPhoneEntry = dbContactPhoneEntry == null ? ContactPhoneEntry.toDefaultContactPhoneEntry(new Uri(conferenceParticipant.uri)) : dbContactPhoneEntry.toContactPhoneEntry();

        //Initialize to show the contact info
        if (!TextUtils.isEmpty(contactPhoneEntry.getDisplayNameToShow())) {
            holder.displayName.setVisibility(View.VISIBLE);
            holder.displayName.setText(contactPhoneEntry.getDisplayNameToShow());
        } else {
            holder.displayName.setVisibility(View.GONE);
        }

        // The number line is skipped when it would repeat the name, for example an unsaved caller
        // whose display name is the number itself gets one line.
        if (!TextUtils.isEmpty(contactPhoneEntry.getPhoneNumberToShow()) && !contactPhoneEntry.getPhoneNumberToShow().equals(contactPhoneEntry.getDisplayNameToShow())) {
            holder.displayNumber.setVisibility(View.VISIBLE);
            holder.displayNumber.setText(contactPhoneEntry.getPhoneNumberToShow());
        } else {
            holder.displayNumber.setVisibility(View.GONE);
        }

        // All three cache lookups happen up front, keyed by normalized number, and for the
        // initials by display name; the branches below use the first that is present.
        Bitmap avatarCacheBitmap = AvatarCache.getInstance().getInCallSmallAvatar(contactPhoneEntry.normalizedNumber);
        Drawable initial = AvatarCache.getInstance().getInCallSmallInitial(contactPhoneEntry.getDisplayNameToShow());
        android.net.Uri gifUri = AvatarCache.getInstance().getInCallGifUri(contactPhoneEntry.normalizedNumber);


        // The user's own row with a profile picture takes priority over every cached avatar.
        if (conferenceParticipant.uri.equals(VerizonSDK.getInstance().getClientManager().getMyselfUri()) && profileEntry != null && profileEntry.profilePicture != null) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageBitmap(profileEntry.profilePicture);
            holder.initials.setVisibility(View.GONE);
            holder.avatarGif.setVisibility(View.GONE);
        } else if (gifUri != null) {
            // The GIF is set up when the GIF view is currently GONE or shows a different GIF. A
            // holder that already shows this GIF keeps the drawable it has.
            if (holder.avatarGif.getVisibility() == View.GONE || !gifUri.equals(holder.avatarGif.getTag())) {
                holder.avatarGif.setTag(gifUri);
                holder.avatarGif.setVisibility(View.VISIBLE);
                holder.initials.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.GONE);
                try {
                    // The GIF is decoded from the content URI through the resolver; on IOException
                    // it is only logged and the GIF view stays visible with whatever drawable it
                    // had.
                    ContentResolver cr = fragment.get().getContext().getContentResolver();
                    GifDrawable gifDrawable = new GifDrawable(cr, gifUri);
                    holder.avatarGif.setImageDrawable(gifDrawable);
                    // A loop count of 0 makes the GIF repeat without end.
                    gifDrawable.setLoopCount(0);
                    gifDrawable.setSpeed(1.0f);
                    gifDrawable.start();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        } else if (avatarCacheBitmap != null) {
            // The other avatar views are hidden only when the avatar view is GONE; the bitmap
            // is applied on every bind.
            if (holder.avatar.getVisibility() == View.GONE) {
                holder.avatarGif.setVisibility(View.GONE);
                holder.initials.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
            }
            holder.avatar.setImageBitmap(avatarCacheBitmap);
        } else if (initial != null) {
            if (holder.initials.getVisibility() == View.GONE) {
                holder.avatarGif.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.GONE);
                holder.initials.setVisibility(View.VISIBLE);
            }
            holder.initials.setBackground(initial);
            holder.initials.setText(AvatarUtils.getContactInitialsFromDisplayName(contactPhoneEntry.getDisplayNameToShow()));
        } else {
            // Clearing the tag makes a later bind that does find a GIF URI reload it instead of
            // trusting a stale tag on this recycled holder.
            holder.avatarGif.setTag(null);
            // The task receives all three avatar views so it can pick which one to show once it
            // has loaded the contact's image.
            BitmapWorkerTask task = new BitmapWorkerTask(fragment.get().getContext(), contactPhoneEntry, holder.avatar, holder.initials, holder.avatarGif);
            task.execute();
        }

        // The user's own row is labelled with the host string, dims to half opacity and hides the
        // remove button; the else branch restores both because holders are recycled between rows.
        if (conferenceParticipant.uri.equals(VerizonSDK.getInstance().getClientManager().getMyselfUri())) {
            if (profileEntry != null && !TextUtils.isEmpty(profileEntry.getFirstLastName())) {
                // When the profile has a name, it replaces the contact name and the number line is
                // forced visible even if the earlier check hid it.
                holder.displayName.setText(profileEntry.getFirstLastName() + " " + holder.context.getResources().getString(R.string.voice_call_line_conference_host_label));
                holder.displayNumber.setVisibility(View.VISIBLE);
                holder.displayNumber.setText(contactPhoneEntry.getPhoneNumberToShow());
            } else {
                holder.displayName.setText(contactPhoneEntry.getDisplayNameToShow() + " " + holder.context.getResources().getString(R.string.voice_call_line_conference_host_label));
                holder.displayNumber.setVisibility(View.GONE);
            }
            holder.actionButton.setVisibility(View.GONE);
            holder.itemContainer.setAlpha(0.5f);
        } else {
            holder.itemContainer.setAlpha(1f);
            holder.actionButton.setVisibility(View.VISIBLE);
            // The number handed to the dialog is the number view's current text, read at click
            // time rather than at bind time.
            holder.actionButton.setOnClickListener(view -> {
                if (holder.actionButton.getVisibility() == View.VISIBLE) {
                    onRemoveParticipantClicked(conferenceParticipant, holder.displayNumber.getText().toString(), holder);
                }
            });
        }
    }

    public void onConfirmRemoveConferenceParticipant(String uri, String sessionId) {
        // The drop is requested first and its result alone decides whether the list changes; on
        // failure nothing is removed.
        boolean isRequestSuccess = VerizonSDK.getInstance().getTelephonyManager().dropConferenceParticipant(sessionId, uri);
        // The holder is looked up before any removal, while the participant's position is still
        // valid. It is null when the row is off screen, and in that case no animation runs and the
        // participant is removed at once.
        VoiceCallConferenceParticipantAdapter.ViewHolder holder = (VoiceCallConferenceParticipantAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(getItemPositionByUri(uri));
        if (isRequestSuccess) {
            if (holder != null) {
                final VoiceCallConferenceParticipantAdapter.ViewHolder finalHolder = holder;
                // Duration is overridden to 300 ms below, and removal waits for the animation to
                // end.
                Animation animation = AnimationUtils.loadAnimation(fragment.get().getActivity(), (android.R.anim.slide_out_right));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden first so the row does not flash back between the animation ending
                        // and the removal being laid out.
                        finalHolder.itemView.setVisibility(View.INVISIBLE);

                        // Looked up again by URI because positions may have shifted during the
                        // animation; a null result means the participant is already gone, so the
                        // list and count change at most once.
                        ConferenceParticipant item = getParticiapantByUri(uri);
                        if (item != null) {
                            notifyItemRemoved(conferenceParticipants.indexOf(item));
                            conferenceParticipants.remove(item);
                            currentSize--;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setDuration(300);
                finalHolder.itemView.startAnimation(animation);
            } else {
                // Off-screen case: the row is removed at once, with the list, count and
                // notification updated together.
                int position = getItemPositionByUri(uri);
                if (position >= 0) {
                    conferenceParticipants.remove(position);
                    currentSize--;
                    notifyItemRemoved(position);
                }
            }
        } else {
            // The list and count are left as they were, so the row stays.
            Toast.makeText(fragment.get().getActivity(), "a error occurred during removing participant", Toast.LENGTH_LONG).show();
        }
    }

    @NonNull
    @Override
    public VoiceCallConferenceParticipantAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params are set explicitly to full width and
        // content height.
        View view = View.inflate(fragment.get().getContext(), R.layout.voice_call_conference_participant_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VoiceCallConferenceParticipantAdapter.ViewHolder(view.getContext(), view);
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Caches the row's views once per holder; the stored context supplies the host label string
     * during binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        private View actionButton;
        private RoundedImageView avatar;
        private GifImageView avatarGif;
        private TextView initials;
        private TextView displayName;
        private TextView displayNumber;
        private RelativeLayout itemContainer;

        public ViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            actionButton = itemView.findViewById(R.id.conference_item_line_action_layout);
            // Gives the remove button its touch scaling feedback, set once when the holder is
            // created rather than on every bind.
            UICommons.setTouchScaleSelector(actionButton, 100, 1.1f);
            avatar = itemView.findViewById(R.id.conference_item_avatar);
            avatarGif = itemView.findViewById(R.id.conference_item_avatar_gif);
            initials = itemView.findViewById(R.id.conference_item_avatar_initials);
            displayName = itemView.findViewById(R.id.conference_item_display_name);
            displayNumber = itemView.findViewById(R.id.conference_item_display_number);
            itemContainer = itemView.findViewById(R.id.conference_item_container);
        }
    }
}
