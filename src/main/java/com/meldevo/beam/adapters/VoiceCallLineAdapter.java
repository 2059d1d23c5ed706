/*
 * Shows the active call lines as rows in a RecyclerView, using a pool of three adapter items made
 * up front, and binds each row's avatar, name, number, status and timer from line state read from
 * the SDK. refreshAdapter is the entry point. It fetches the current line appearances and drops a
 * ringing line. It then matches lines to existing slots, frees slots whose line is gone, fills
 * empty slots, and reorders so the current local line comes first and remote lines follow
 * non-remote ones. currentSize limits how many pool slots RecyclerView binds. A conference row
 * rebuilds a nested participant adapter whose expanded flag survives rebinds and drives the
 * animated show and hide of the participant list. Row taps either barge into or retrieve a remote
 * line, or resume a held local one.
 */
package com.meldevo.beam.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.VoiceCallLineAdapterItem;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.task.dialer.DialerBitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.ConferenceParticipant;

import pl.droidsonroids.gif.GifImageView;

public class VoiceCallLineAdapter extends RecyclerView.Adapter<VoiceCallLineAdapter.VoiceCallLineViewHolder> {

    private static final String TAG = "VoiceCallLineAdapter";

    /**
     * Pool of row slots in display order. Nothing in this class adds to or removes from it after
     * construction; slots are reset, refilled and moved, so the pool keeps three entries.
     */
    public ArrayList<VoiceCallLineAdapterItem> lineAdapterItems;
    /**
     * Participants of the conference bound last. It is cleared and refilled in place and handed to
     * the nested adapter, and its size also sets the container height and the participant count
     * label.
     */
    public ArrayList<ConferenceParticipant> actualParticipantsList = new ArrayList<>();
    /**
     * Rebuilt on every conference bind. The old instance's expanded flag is read first so the
     * list's open or closed state carries over.
     */
    public VoiceCallConferenceParticipantAdapter conferenceParticipantAdapter;
    /**
     * Number of rows exposed to RecyclerView, set from the filtered line count in refreshAdapter;
     * onBindViewHolder indexes lineAdapterItems by position, so this count has to stay within the
     * pool size.
     */
    public int currentSize = 0;

    /**
     * Held weakly so the adapter does not keep the fragment alive; every use goes through get() to
     * reach resources, the activity and layout expansion.
     */
    private WeakReference<VoiceCallFragment> fragment;

    /**
     * Seeds the pool with three empty slots built with arguments 0, 1 and 2; currentSize is still
     * 0, so no row appears until refreshAdapter runs.
     */
    public VoiceCallLineAdapter(VoiceCallFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        this.lineAdapterItems = new ArrayList<>();
        this.lineAdapterItems.add(new VoiceCallLineAdapterItem(0));
        this.lineAdapterItems.add(new VoiceCallLineAdapterItem(1));
        this.lineAdapterItems.add(new VoiceCallLineAdapterItem(2));
    }

    /**
     * Logs each slot's id and line, and the line's uri and flags when a line is present, labelled
     * with the refreshAdapter stage name passed in s.
     */
    private void debugAdapterLog(String s) {
        for (int i = 0; i < lineAdapterItems.size(); i++) {
            Log.add(TAG, ": debugAdapterLog(", s, "): index=", i,
                    " itemId=", lineAdapterItems.get(i).id,
                    " line=", lineAdapterItems.get(i).line);
            if (lineAdapterItems.get(i).line != null) {
                Log.add(TAG, ": debugAdapterLog(", s, "): uri=", lineAdapterItems.get(i).line.getUri(),
                        " isCurrentLocalLine=", lineAdapterItems.get(i).line.isCurrentLocalLine(),
                        " isBridgeLine=", lineAdapterItems.get(i).line.isRemoteLine());
            }
        }
    }

    /**
     * Logs the filtered line list that refreshAdapter is about to apply; null entries get only the
     * first log line.
     */
    private void debugNewVerizonLines(ArrayList<VerizonLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            Log.add(TAG, ": debugNewVerizonLines: line=", lines.get(i));
            if (lines.get(i) != null) {
                Log.add(TAG, ": debugNewVerizonLines: uri=", lines.get(i).getUri(),
                        " isCurrentLocalLine=", lines.get(i).isCurrentLocalLine(),
                        " isBridgeLine=", lines.get(i).isRemoteLine());
            }
        }
    }

    /**
     * Refills the shared participant list from the SDK for this call id. It then replaces the
     * nested adapter, passing the previous adapter's expanded flag, or false when none existed
     * yet.
     */
    private void initConferenceParticipantsAdapter(VoiceCallLineViewHolder holder, String conferenceCallId) {
        this.actualParticipantsList.clear();
        this.actualParticipantsList.addAll(new ArrayList<ConferenceParticipant>(
                Arrays.asList(VerizonSDK.getInstance()
                        .getTelephonyManager()
                        .getParticipants(conferenceCallId))));
        boolean isConferenceParticipantExpanded = false;
        if (conferenceParticipantAdapter != null) {
            isConferenceParticipantExpanded = conferenceParticipantAdapter.isExpanded();
        }
        conferenceParticipantAdapter =
                new VoiceCallConferenceParticipantAdapter(
                        fragment.get(),
                        conferenceCallId,
                        actualParticipantsList,
                        isConferenceParticipantExpanded);
        Log.add(TAG, ": initConferenceParticipantsAdapter: conferenceLineCallId=", conferenceCallId,
                " actualParticipantsList=", actualParticipantsList,
                " numberOfLineAppearance=", currentSize,
                " isConferenceParticipantExpanded=", isConferenceParticipantExpanded);
        // Vertical scrolling only; an IndexOutOfBoundsException thrown during child layout is
        // logged and dropped, so a participant list that changes mid-layout does not crash the
        // row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.get().getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    //Caught a known AndroidX recyclerView exception
                    Log.add(TAG, ": onLayoutChildren, known recycler issue");
                }
            }
        };
        // Attaches the custom layout manager, turns off change animations so updated participant
        // rows redraw in place without a cross-fade, then sets the newly built adapter.
        holder.conferenceParticipantRecyclerView.setLayoutManager(
                linearLayoutManager);
        ((SimpleItemAnimator) holder.conferenceParticipantRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        holder.conferenceParticipantRecyclerView.setAdapter(conferenceParticipantAdapter);
    }

    /**
     * If the conference is not the current local line and an adapter already exists, the list is
     * forced closed at once (zero duration) before the adapter is rebuilt, so a background
     * conference row never keeps its list open.
     */
    private void setConferenceCallItem(VoiceCallLineViewHolder holder, VerizonLine conferenceLine) {
        Log.add(TAG, ": setConferenceCallItem");
        if (!conferenceLine.isCurrentLocalLine() && conferenceParticipantAdapter != null) {
            conferenceParticipantAdapter.setExpanded(false);
            fragment.get().expandConferenceLayout(false, 0);
            holder.actionMoreBtn.animate().rotation(0).setDuration(0).start();
        }
        initConferenceParticipantsAdapter(holder, conferenceLine.getCallId());
        holder.infoCallDisplayNameText.setText(holder.context.getText(R.string.dialer_incall_conference));

        // Captured by the click listener below, which keeps using this value until the row is
        // bound again, even if participants join or leave in between.
        int conferenceParticipantsContainerHeight = setConferenceParticipantsContainerHeight(holder);

        // Toggles with the adapter's own animation duration. Taps are ignored while the
        // participant list is empty.
        holder.actionMoreRootContainer.setOnClickListener(v -> {
            if (!actualParticipantsList.isEmpty()) {
                if (conferenceParticipantAdapter.isExpanded()) {
                    hideAnimatedParticipantListLayout(
                            holder,
                            conferenceParticipantsContainerHeight,
                            conferenceParticipantAdapter.animationDuration);
                } else {
                    showAnimatedParticipantListLayout(
                            holder,
                            conferenceParticipantsContainerHeight,
                            conferenceParticipantAdapter.animationDuration);
                }
            }
        });
    }


    /**
     * The height is the item height times the participant count; for example, 3 participants at 48
     * px give 144 px. Container visibility, fragment expansion and arrow rotation are snapped
     * (zero duration) to the adapter's expanded flag, but only when they disagree, so a rebind in
     * a consistent state leaves them alone.
     */
    private int setConferenceParticipantsContainerHeight(VoiceCallLineViewHolder holder) {
        Log.add(TAG, ": setConferenceParticipantsContainerHeight");
        int conferenceParticipantHeight = fragment.get().getResources().getDimensionPixelSize(R.dimen.voice_call_conference_participant_item_height);
        int conferenceParticipantsContainerHeight = conferenceParticipantHeight * actualParticipantsList.size();
        boolean isConferenceParticipantExpanded = false;
        if (conferenceParticipantAdapter != null) {
            isConferenceParticipantExpanded = conferenceParticipantAdapter.isExpanded();
        }
        if (isConferenceParticipantExpanded) {
            if (holder.conferenceParticipantRootContainer.getVisibility() == View.GONE) {
                holder.conferenceParticipantRootContainer.setVisibility(View.VISIBLE);
                fragment.get().expandConferenceLayout(true, 0);
                holder.actionMoreBtn.animate().rotation(180).setDuration(0).start();
            }
        } else {
            if (holder.conferenceParticipantRootContainer.getVisibility() == View.VISIBLE) {
                holder.conferenceParticipantRootContainer.setVisibility(View.GONE);
                fragment.get().expandConferenceLayout(false, 0);
                holder.actionMoreBtn.animate().rotation(0).setDuration(0).start();
            }
        }
        // Applied whether open or closed. The show and hide animators overwrite it frame by frame,
        // and after a hide leaves it at 0 the next bind restores the full value.
        holder.conferenceParticipantRootContainer.getLayoutParams().height = conferenceParticipantsContainerHeight;
        holder.conferenceParticipantRootContainer.requestLayout();
        return conferenceParticipantsContainerHeight;
    }


    /**
     * Reports currentSize rather than the pool size, so trailing unused slots are never bound.
     */
    @Override
    public int getItemCount() {
        return currentSize;
    }

    /**
     * Disables the toggle while running so a second tap cannot start a competing animation. It
     * shrinks the height from full to 0 and rotates the arrow back to 0 degrees. Only when the
     * animation ends does it hide the container, clear the expanded flag, collapse the fragment
     * layout and re-enable the toggle.
     */
    public void hideAnimatedParticipantListLayout(VoiceCallLineViewHolder holder, final int conferenceParticipantsContainerHeight, final int duration) {
        Log.add(TAG, ": hideAnimatedParticipantListLayout");
        UICommons.setEnabled(holder.actionMoreRootContainer, false, false);
        ValueAnimator animator = ValueAnimator.ofInt(conferenceParticipantsContainerHeight, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            holder.conferenceParticipantRootContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
            holder.conferenceParticipantRootContainer.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                holder.conferenceParticipantRootContainer.setVisibility(View.GONE);
                // The flag is cleared only here, so a rebind during the animation still sees the
                // list as expanded.
                conferenceParticipantAdapter.setExpanded(false);
                fragment.get().expandConferenceLayout(false, duration);
                UICommons.setEnabled(holder.actionMoreRootContainer, true, false);
            }
        });
        holder.actionMoreBtn.animate().rotation(0).setDuration(duration).start();
        animator.start();
    }

    /**
     * False when no conference has been bound yet.
     */
    public boolean isConferenceParticipantExpanded() {
        boolean isExpanded = false;
        if (conferenceParticipantAdapter != null) {
            isExpanded = conferenceParticipantAdapter.isExpanded();
        }
        return isExpanded;
    }

    /**
     * Binds in three stages: a timer reset and empty-slot guard, then a layout branch for the
     * current local line versus background lines, then name and number text chosen by call kind.
     */
    @Override
    public void onBindViewHolder(@NonNull final VoiceCallLineViewHolder holder, final int position) {
        Log.add(TAG, ": onBindViewHolder: position=", position);

        final VerizonLine line = lineAdapterItems.get(position).line;


        // The session is looked up only for a present line and may be null. A line counts as held
        // when its network state value is 6 or when the SDK reports its session on hold, so held
        // lines without a session are still caught.
        MMtelSession callSession = line != null
                ? VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(line.getCallId()) : null;
        boolean isLineOnHold = line != null && ((line.getBroadworksState() == 6) ||
                (callSession != null) && VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(callSession.getSessionId()));

        // Stopped before the null check, so a reused holder bound to an empty slot stops ticking
        // the previous call's timer.
        holder.chronometer.setVisibility(View.VISIBLE);
        holder.chronometer.stop();

        if (line == null) {
            Log.add(TAG, ": onBindViewHolder: ignore, line is null");
            return;
        }

        boolean isConferenceCall = line.isConferenceCall();
        boolean isVoicemailCall = line.isVoicemailCall();
        boolean isCallParkCall = line.isCallParkCall();
        boolean isGroupCallParkCall = line.isGroupCallParkCall();
        boolean isEmergencyCall = line.isEmergencyCall();

        // Current local line: full-opacity row with avatar, extra info, HD indicator and larger
        // text. The more-actions toggle starts hidden, and its enabled state follows the
        // fragment's network-transition flag.
        if (line.isCurrentLocalLine()) {
            holder.infoCallTopStatusText.setVisibility(View.GONE);
            holder.infoCallLineTypeImage.setVisibility(View.GONE);

            holder.avatarContainer.setVisibility(View.VISIBLE);
            holder.infoCallExtraRootContainer.setVisibility(View.VISIBLE);
            holder.infoRootLayout.setAlpha(1.0f);
            holder.actionMoreRootContainer.setVisibility(View.GONE);
            UICommons.setEnabled(holder.actionMoreRootContainer, !fragment.get().isActionDisabledDuringNetworkTransition(), false);
            // Always passes true here, so whether the indicator shows depends only on the
            // session's codec.
            refreshHDIndicator(callSession,
                    true,
                    holder.infoCallExtraQualityText,
                    holder.infoCallExtraDurationTextSeparator);

            holder.infoCallDisplayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    holder.context.getResources().getDimension(R.dimen.voice_call_current_line_item_name_text_size));
            holder.infoCallDisplayNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    holder.context.getResources().getDimension(R.dimen.voice_call_current_line_item_number_text_size));
            // Special call kinds hide all three avatar views and show a dedicated icon container
            // instead. A conference shows the participant toggle only when the SDK returns at
            // least one participant.
            if (isConferenceCall || isVoicemailCall || isCallParkCall || isGroupCallParkCall || isEmergencyCall) {
                holder.avatarGif.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.avatarInitials.setVisibility(View.INVISIBLE);

                if (isConferenceCall) {
                    holder.avatarConferenceContainer.setVisibility(View.VISIBLE);
                    final ConferenceParticipant[] conferenceParticipants = VerizonSDK.getInstance().getTelephonyManager().getParticipants(line.getCallId());
                    if (conferenceParticipants.length <= 0) {
                        holder.actionMoreRootContainer.setVisibility(View.GONE);
                    } else {
                        holder.actionMoreRootContainer.setVisibility(View.VISIBLE);
                    }
                } else if (isVoicemailCall) {
                    holder.avatarVoicemailContainer.setVisibility(View.VISIBLE);
                } else if (isCallParkCall || isGroupCallParkCall) {
                    holder.avatarParkContainer.setVisibility(View.VISIBLE);
                } else if (isEmergencyCall) {
                    holder.avatarEmergencyContainer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.avatarConferenceContainer.setVisibility(View.INVISIBLE);
                holder.actionMoreRootContainer.setVisibility(View.INVISIBLE);
                holder.avatarVoicemailContainer.setVisibility(View.INVISIBLE);
                holder.avatarParkContainer.setVisibility(View.INVISIBLE);
                holder.avatarEmergencyContainer.setVisibility(View.INVISIBLE);

                // Ordinary calls load the caller's picture, GIF or initials through a background
                // task into the holder's avatar views. The special icon containers are made
                // invisible first so a reused holder does not keep them.
                new DialerBitmapWorkerTask(fragment.get().getContext(), line.getVerizonLineCallerEntry(),
                        holder.avatar, holder.avatarGif, holder.avatarInitials
                ).execute();
            }

            // Without a call id the row shows the remote status text. With a session, the timer
            // counts from the session's active timestamp. The type line is hidden for conference
            // and voicemail, always shown for emergency calls, and otherwise shown only when the
            // caller entry has a number label.
            if (!line.hasCallId()) {
                holder.infoCallExtraStatusContainer.setVisibility(View.VISIBLE);
                holder.infoCallExtraStatusText.setText(holder.context.getString(R.string.voice_call_line_adapter_remote));
            } else if (callSession != null) {
                holder.infoCallExtraDurationContainer.setVisibility(View.VISIBLE);
                holder.chronometer.isShown();
                holder.chronometer.setBase(callSession.getActiveTimestamp());
                holder.chronometer.start();
                if (isConferenceCall || isVoicemailCall) {
                    holder.infoCallExtraTypeContainer.setVisibility(View.GONE);
                } else {
                    if (isEmergencyCall) {
                        holder.infoCallExtraTypeContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (line.getVerizonLineCallerEntry() != null && !TextUtils.isEmpty(line.getVerizonLineCallerEntry().numberLabel)) {
                            holder.infoCallExtraTypeContainer.setVisibility(View.VISIBLE);
                            holder.infoCallExtraTypeText.setText(line.getVerizonLineCallerEntry().numberLabel);
                        } else {
                            holder.infoCallExtraTypeContainer.setVisibility(View.GONE);
                        }
                    }
                }
                // Consultant and recipient legs of a transfer get a status label naming their
                // role.
                if (line.isConsultantCall()) {
                    holder.infoCallExtraStatusContainer.setVisibility(View.VISIBLE);
                    holder.infoCallExtraStatusText.setText(R.string.dialer_in_call_transfer_call_consultant);
                } else if (line.isRecipientCall()) {
                    holder.infoCallExtraStatusContainer.setVisibility(View.VISIBLE);
                    holder.infoCallExtraStatusText.setText(R.string.dialer_in_call_transfer_call_recipient);
                }
            }
        } else {
            // Background lines: compact row at half opacity with a video or voice icon and a top
            // status line, and no avatar, extra info or toggle.
            holder.infoCallTopStatusText.setVisibility(View.VISIBLE);
            holder.infoCallLineTypeImage.setVisibility(View.VISIBLE);
            holder.avatarContainer.setVisibility(View.GONE);
            holder.infoCallExtraRootContainer.setVisibility(View.GONE);
            holder.actionMoreRootContainer.setVisibility(View.GONE);
            holder.infoRootLayout.setAlpha(0.5f);

            holder.infoCallLineTypeImage.setBackgroundResource(line.isVideoCall() ? R.drawable.aa_icon_video_white : R.drawable.aa_icon_call_white);
            holder.infoCallDisplayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    holder.context.getResources().getDimension(R.dimen.voice_call_background_line_item_name_text_size));
            holder.infoCallDisplayNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    holder.context.getResources().getDimension(R.dimen.voice_call_background_line_item_number_text_size));
            // Remote lines show the hold or active word, two spaces, then the remote label. The
            // icon and only that first word are tinted, red for held and green for active. For
            // example, with Hold and Remote the text is "Hold  Remote" and the span covers
            // characters 0 to 4, because the span length is taken from the word without the
            // spaces.
            if (line.isRemoteLine()) {
                if (isLineOnHold) {
                    String line1 = holder.context.getString(R.string.voice_call_line_adapter_hold) + "  ";
                    String line2 = holder.context.getString(R.string.voice_call_line_adapter_remote);
                    String myText = line1 + line2;
                    Spannable mySpannable = new SpannableString(myText);

                    holder.infoCallLineTypeImage.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                    ForegroundColorSpan myColoredSpan = new ForegroundColorSpan(Color.RED);
                    mySpannable.setSpan(myColoredSpan, 0, holder.context.getString(R.string.voice_call_line_adapter_hold).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.infoCallTopStatusText.setText(mySpannable, TextView.BufferType.SPANNABLE);
                } else {
                    String line1 = holder.context.getString(R.string.voice_call_line_adapter_active) + "  ";
                    String line2 = holder.context.getString(R.string.voice_call_line_adapter_remote);
                    String myText = line1 + line2;
                    Spannable mySpannable = new SpannableString(myText);

                    holder.infoCallLineTypeImage.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                    ForegroundColorSpan myColoredSpan = new ForegroundColorSpan(Color.GREEN);
                    mySpannable.setSpan(myColoredSpan, 0, holder.context.getString(R.string.voice_call_line_adapter_active).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.infoCallTopStatusText.setText(mySpannable, TextView.BufferType.SPANNABLE);
                }
            } else {
                // Non-remote background lines get a white icon. A transfer role label replaces the
                // hold text because it is set afterwards.
                holder.infoCallLineTypeImage.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

                if (isLineOnHold) {
                    holder.infoCallTopStatusText.setText(holder.context.getString(R.string.voice_call_line_adapter_hold));
                }
                if (line.isConsultantCall()) {
                    holder.infoCallTopStatusText.setText(R.string.dialer_in_call_transfer_call_consultant);
                } else if (line.isRecipientCall()) {
                    holder.infoCallTopStatusText.setText(R.string.dialer_in_call_transfer_call_recipient);
                }
            }
        }
        // Name text by call kind. Emergency also puts the local formatted number into the type
        // line. Conference delegates to setConferenceCallItem. Both park kinds show the parked
        // line's caller when the park manager has one, and otherwise the park label, which is also
        // shown as status.
        if (isVoicemailCall) {
            holder.infoCallDisplayNameText.setText(holder.context.getText(R.string.dialer_in_call_voice_mail));
        } else if (isEmergencyCall) {
            holder.infoCallDisplayNameText.setText(holder.context.getText(R.string.line_emergency));
            holder.infoCallExtraTypeText.setVisibility(View.VISIBLE);
            holder.infoCallExtraTypeText.setText(holder.context.getString(R.string.dialer_in_call_emergency_my_number, VerizonSDK.getInstance().getClientManager().getLocalFormattedPhoneNumberForUx()));
        } else if (isConferenceCall) {
            // Must run before the number block below, which reads actualParticipantsList and
            // relies on this call to refresh it.
            setConferenceCallItem(holder, line);
        } else if (isCallParkCall) {
            final VerizonLine verizonLineToPark = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
            int parkLabelRessourceID = R.string.dialer_in_call_parking_call;
            if (verizonLineToPark != null && verizonLineToPark.getVerizonLineCallerEntry() != null) {
                holder.infoCallDisplayNameText.setText(verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow());
            } else {
                holder.infoCallDisplayNameText.setText(holder.context.getString(parkLabelRessourceID));
            }
            holder.infoCallExtraStatusContainer.setVisibility(View.VISIBLE);
            holder.infoCallExtraStatusText.setText(holder.context.getString(parkLabelRessourceID));
        } else if (isGroupCallParkCall) {
            final VerizonLine verizonLineToPark = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
            int parkLabelRessourceID = R.string.dialer_in_call_parking_call_group;
            if (verizonLineToPark != null && verizonLineToPark.getVerizonLineCallerEntry() != null) {
                holder.infoCallDisplayNameText.setText(verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow());
            } else {
                holder.infoCallDisplayNameText.setText(holder.context.getString(parkLabelRessourceID));
            }
            holder.infoCallExtraStatusContainer.setVisibility(View.VISIBLE);
            holder.infoCallExtraStatusText.setText(holder.context.getString(parkLabelRessourceID));
        } else {
            holder.infoCallDisplayNameText.setText(line.getVerizonLineCallerEntry().getDisplayNameToShow());
        }
        // The number line is hidden when it would repeat the name, or for voicemail, except for
        // park and conference rows, which always reach the else branch. There, park rows show the
        // parked caller's number, other non-conference rows show the line's number, and a
        // conference shows its participant count, or hides the line when the list is empty.
        if ((line.getVerizonLineCallerEntry().getDisplayNameToShow().equals(line.getVerizonLineCallerEntry().getPhoneNumberToShow()) || isVoicemailCall) && !isCallParkCall && !isGroupCallParkCall && !isConferenceCall) {
            holder.infoCallDisplayNumberText.setVisibility(View.GONE);
        } else {
            holder.infoCallDisplayNumberText.setVisibility(View.VISIBLE);
            if (isCallParkCall || isGroupCallParkCall) {
                final VerizonLine parkedVerizonLine = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
                if (parkedVerizonLine != null && parkedVerizonLine.getVerizonLineCallerEntry() != null) {
                    holder.infoCallDisplayNumberText.setText(parkedVerizonLine.getVerizonLineCallerEntry().getPhoneNumberToShow());
                }
            } else if (!isConferenceCall) {
                holder.infoCallDisplayNumberText.setText(line.getVerizonLineCallerEntry().getPhoneNumberToShow());
            } else if (!actualParticipantsList.isEmpty()) {
                holder.infoCallDisplayNameText.setText(holder.context.getText(R.string.dialer_incall_conference));
                // The format receives the current participant count and this call's SDK maximum,
                // both as strings, for example 3 and 5.
                String conferenceParticipantNumberFormat = String.format(
                        fragment.get().getString(R.string.voice_call_line_adapter_conference_participants),
                        String.valueOf(actualParticipantsList.size()),
                        String.valueOf(VerizonSDK.getInstance().getTelephonyManager().getMaximumNumberOfConferenceParticipants(line.getCallId())));
                holder.infoCallDisplayNumberText.setText(conferenceParticipantNumberFormat);
            } else {
                holder.infoCallDisplayNumberText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Inflated without a parent, so full-width, wrap-content RecyclerView layout params are set
     * explicitly.
     */
    @NonNull
    @Override
    public VoiceCallLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(
                fragment.get().getContext(),
                R.layout.voice_call_line_item,
                null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new VoiceCallLineViewHolder(view.getContext(), view);
    }

    /**
     * Reconciles the pool with the SDK's current line appearances in stages. Each stage sends its
     * own change or move notification as it edits a slot, so RecyclerView follows individual slots
     * instead of redrawing the whole list.
     */
    public void refreshAdapter() {
        ArrayList<VerizonLine> currentLines = VerizonSDK.getInstance().getLineAppearanceManager().getLinesAppearance();
        Log.add(TAG, ": refreshAdapter: currentLines.size=", currentLines.size());

        // At most one ringing line is dropped, the last one found, so an incoming call does not
        // get a row here.
        int ringingIndex = -1;
        for (VerizonLine line : currentLines) {
            if (line.isRinging()) {
                ringingIndex = currentLines.indexOf(line);
            }
        }

        if (ringingIndex != -1) {
            Log.add(TAG, ": refreshAdapter: removing incoming call, index=", ringingIndex);
            currentLines.remove(ringingIndex);
        }

        // With no lines left, every slot is fully reset and the whole list is refreshed, leaving
        // zero rows.
        currentSize = currentLines.size();
        debugNewVerizonLines(currentLines);

        if (currentLines.size() == 0) {
            for (VoiceCallLineAdapterItem item : lineAdapterItems) {
                item.resetAll();
            }
            notifyDataSetChanged();
            return;
        }

        // The matching loop below only claims slots whose isValid is false and then sets it to
        // true, so each slot is matched to at most one line.
        for (VoiceCallLineAdapterItem item : lineAdapterItems) {
            item.resetParams();
        }
        ArrayList<VerizonLine> verizonLinesToAdd = new ArrayList<>();

        debugAdapterLog("start");

        // Phase 1: each line takes the first unclaimed slot holding the same line according to
        // isSameLine. The slot gets the fresh line object and keeps its position. Lines with no
        // match are queued for phase 3.
        for (VerizonLine line : currentLines) {
            {
                boolean foundLine = false;
                for (VoiceCallLineAdapterItem item : lineAdapterItems) {
                    if (!item.isValid && line.isSameLine(item.line)) {
                        item.isValid = true;
                        int index = lineAdapterItems.indexOf(item);
                        Log.add(TAG, ": refreshAdapter: notifyItemChanged, index=", index);
                        item.line = line;
                        notifyItemChanged(index);
                        foundLine = true;
                        break;
                    }
                }
                if (!foundLine) {
                    verizonLinesToAdd.add(line);
                }
            }
        }

        debugAdapterLog("changed");

        // Phase 2: a slot that still holds a line but was not claimed is reset and moved to the
        // end. i is stepped back because the following slot has shifted into position i. For
        // example, [A, B, C] with B gone becomes [A, C, empty].
        for (int i = 0; i < lineAdapterItems.size(); i++) {
            if (!lineAdapterItems.get(i).isValid && lineAdapterItems.get(i).line != null) {
                Log.add(TAG, ": refreshAdapter: removing line, index=", i);

                lineAdapterItems.get(i).resetAll();
                lineAdapterItems.add(lineAdapterItems.remove(i));
                notifyItemMoved(i, lineAdapterItems.size() - 1);
                i--;
            }
        }

        debugAdapterLog("remove");

        Log.add(TAG, ": refreshAdapter: verizonLinesToAdd.size=", verizonLinesToAdd.size());

        // Phase 3: each new line goes into the first slot with no line, in pool order. A line that
        // finds no free slot is not placed.
        for (VerizonLine line : verizonLinesToAdd) {
            for (VoiceCallLineAdapterItem item : lineAdapterItems) {
                if (item.line == null) {
                    int index = lineAdapterItems.indexOf(item);
                    Log.add(TAG, ": refreshAdapter: adding line, index=", index);
                    item.line = line;
                    notifyItemChanged(index);
                    break;
                }
            }
        }

        debugAdapterLog("add");

        // Phase 4: the first current local line found away from index 0 is moved to the top.
        for (int i = 0; i < lineAdapterItems.size(); i++) {
            if (lineAdapterItems.get(i).line != null && lineAdapterItems.get(i).line.isCurrentLocalLine() && i != 0) {
                Log.add(TAG, ": refreshAdapter: moving current local line to top, index=", i);
                lineAdapterItems.add(0, lineAdapterItems.remove(i));
                notifyItemMoved(i, 0);
                break;
            }
        }

        debugAdapterLog("current");

        // Phase 5: scanning from the end, count becomes 1 once a non-remote line has been seen. A
        // remote line found at a lower index after that is moved to the end, and the scan restarts
        // from the last slot with count reset. For example, [X, R, Y] with R remote and X, Y not
        // becomes [X, Y, R]. Empty slots neither move nor change count.
        for (int i = lineAdapterItems.size() - 1, count = 0; i >= 0; i--) {
            if (lineAdapterItems.get(i).line != null) {
                if (!lineAdapterItems.get(i).line.isRemoteLine()) {
                    count = 1;
                    continue;
                }

                if (count == 1 && lineAdapterItems.get(i).line.isRemoteLine()) {
                    Log.add(TAG, ": refreshAdapter: moving bridge line to end, index=", i);
                    lineAdapterItems.add(lineAdapterItems.remove(i));
                    notifyItemMoved(i, lineAdapterItems.size() - 1);
                    i = lineAdapterItems.size();
                    count = 0;
                }
            }
        }

        debugAdapterLog("bridge");

        Log.add(TAG, ": refreshAdapter: verizonLineAdapterItems.size=", lineAdapterItems.size());
    }

    /**
     * Shows the HD label and its separator only when requested, the session exists, it is not an
     * emergency call, and the audio codec name starts with AMR-WB/. Every other case hides both.
     */
    public void refreshHDIndicator(MMtelSession sessionWithId, boolean showHDIndicator, TextView indicator, View indicatorSeparator) {
        Log.add(TAG, ": refreshHDIndicator: isShow=", showHDIndicator);
        boolean showIsHDIndicator = false;
        if (showHDIndicator) {
            if (sessionWithId != null && !sessionWithId.isEmergencyCall()) {
                String codec = sessionWithId.getAudioCodec(false);
                showIsHDIndicator = codec != null && codec.startsWith("AMR-WB/");
                Log.add(TAG, ": refreshHDIndicator: codec=", codec);
            }
            Log.add(TAG, ": refreshHDIndicator: showHDIndicator=", showIsHDIndicator);
        }
        if (showIsHDIndicator) {
            indicator.setVisibility(View.VISIBLE);
            indicatorSeparator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
            indicatorSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the nested adapter's flag, with no view change or animation. The views follow at
     * the next bind through setConferenceParticipantsContainerHeight. Does nothing before a
     * conference has been bound.
     */
    public void setConferenceParticipantExpanded(boolean isExpanded) {
        if (conferenceParticipantAdapter != null) {
            conferenceParticipantAdapter.setExpanded(isExpanded);
        }
    }

    /**
     * Mirror of the hide path. The fragment expands at the start with the same duration, and the
     * container becomes visible before its height grows from 0 to full. The expanded flag is set
     * only at the end, so a rebind mid-animation still treats the list as collapsed.
     */
    public void showAnimatedParticipantListLayout(VoiceCallLineViewHolder holder, final int conferenceParticipantsContainerHeight, final int duration) {
        Log.add(TAG, ": showAnimatedParticipantListLayout");
        UICommons.setEnabled(holder.actionMoreRootContainer, false, false);
        fragment.get().expandConferenceLayout(true, duration);
        ValueAnimator animator = ValueAnimator.ofInt(0, conferenceParticipantsContainerHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            holder.conferenceParticipantRootContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
            holder.conferenceParticipantRootContainer.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                conferenceParticipantAdapter.setExpanded(true);
                UICommons.setEnabled(holder.actionMoreRootContainer, true, false);
            }
        });
        holder.conferenceParticipantRootContainer.setVisibility(View.VISIBLE);
        holder.actionMoreBtn.animate().rotation(180).setDuration(duration).start();
        animator.start();
    }

    /**
     * Holds one row's views and handles row taps and timer ticks. As an inner class it reads the
     * adapter's pool and fragment directly.
     */
    class VoiceCallLineViewHolder extends RecyclerView.ViewHolder implements ChronometerView.OnChronometerTickListener {
        private Context context;
        private View rootContainer;

        private View avatarContainer;
        private View avatarConferenceContainer;
        private View avatarVoicemailContainer;
        private View avatarEmergencyContainer;
        private View avatarParkContainer;
        private RoundedImageView avatar;
        private GifImageView avatarGif;
        private TextView avatarInitials;

        private View infoRootLayout;
        private View clickableLayout;
        private TextView infoCallTopStatusText;
        private ImageView infoCallLineTypeImage;
        private TextView infoCallDisplayNameText;
        private TextView infoCallDisplayNumberText;
        private View infoCallExtraRootContainer;
        private View infoCallExtraStatusContainer;
        private View infoCallExtraTypeContainer;
        private View infoCallExtraDurationContainer;
        private TextView infoCallExtraStatusText;
        private TextView infoCallExtraTypeText;
        private TextView infoCallExtraDurationText;
        private View infoCallExtraDurationTextSeparator;
        private TextView infoCallExtraQualityText;

        private View actionMoreRootContainer;
        private ImageView actionMoreBtn;

        private RelativeLayout conferenceParticipantRootContainer;
        private RecyclerView conferenceParticipantRecyclerView;

        private ChronometerView chronometer;

        /**
         * Looks up every row view once. The tap listener reads the slot at the holder's adapter
         * position at tap time, so it follows whichever line that slot holds after refreshAdapter
         * moves things.
         */
        public VoiceCallLineViewHolder(final Context context, final View view) {
            super(view);

            this.context = context;
            rootContainer = view.findViewById(R.id.voice_call_line_root_container);

            avatarContainer = view.findViewById(R.id.voice_call_line_avatar_Container);
            avatarConferenceContainer = view.findViewById(R.id.voice_call_line_conference_avatar);
            avatarVoicemailContainer = view.findViewById(R.id.voice_call_line_voicemail_avatar);
            avatarEmergencyContainer = view.findViewById(R.id.voice_call_line_emergency_avatar);
            avatarParkContainer = view.findViewById(R.id.voice_call_line_call_park_avatar);
            avatar = (RoundedImageView) view.findViewById(R.id.voice_call_line_avatar);
            avatarGif = (GifImageView) view.findViewById(R.id.voice_call_line_avatar_gif);
            avatarInitials = (TextView) view.findViewById(R.id.voice_call_line_avatar_initials);

            infoRootLayout = view.findViewById(R.id.voice_call_line_info_root_layout);
            clickableLayout = view.findViewById(R.id.voice_call_line_clickable_layout);
            infoCallTopStatusText = (TextView) view.findViewById(R.id.voice_call_line_top_status_text);
            infoCallLineTypeImage = (ImageView) view.findViewById(R.id.voice_call_line_type_image);
            infoCallDisplayNameText = (TextView) view.findViewById(R.id.voice_call_line_display_name_text);
            infoCallDisplayNumberText = (TextView) view.findViewById(R.id.voice_call_line_display_number_text);
            infoCallExtraRootContainer = view.findViewById(R.id.voice_call_line_extra_info_container);
            infoCallExtraStatusContainer = view.findViewById(R.id.voice_call_line_extra_status_container);
            infoCallExtraTypeContainer = view.findViewById(R.id.voice_call_line_extra_type_container);
            infoCallExtraDurationContainer = view.findViewById(R.id.voice_call_line_extra_duration_container);
            infoCallExtraStatusText = (TextView) view.findViewById(R.id.voice_call_line_extra_status_text);
            infoCallExtraTypeText = (TextView) view.findViewById(R.id.voice_call_line_extra_type_text);
            infoCallExtraDurationText = (TextView) view.findViewById(R.id.voice_call_line_extra_duration_text);
            infoCallExtraDurationTextSeparator = view.findViewById(R.id.voice_call_line_extra_duration_text_separator);
            infoCallExtraQualityText = (TextView) view.findViewById(R.id.voice_call_line_extra_quality_text);

            actionMoreRootContainer = view.findViewById(R.id.voice_call_line_action_more_layout);
            actionMoreBtn = (ImageView) view.findViewById(R.id.voice_call_line_action_more_btn);

            conferenceParticipantRootContainer = (RelativeLayout) view.findViewById(R.id.voice_call_line_conference_participants_container);
            conferenceParticipantRecyclerView = (RecyclerView) view.findViewById(R.id.voice_call_line_conference_participants_rv);
            conferenceParticipantRecyclerView = (RecyclerView) view.findViewById(R.id.voice_call_line_conference_participants_rv);

            chronometer = (ChronometerView) view.findViewById(R.id.voice_call_line_chronometer);
            chronometer.setOnChronometerTickListener(this);

            // Taps do nothing without a current local line. A remote line is barged into or
            // retrieved. Any other line is resumed only when the current local line reports it is
            // resumable.
            clickableLayout.setOnClickListener(v -> {
                final VerizonLine currentLocalLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
                if (currentLocalLine == null) {
                    return;
                }
                // getAdapterPosition can be NO_POSITION during a layout change. In that case the
                // tap is ignored.
                final int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                final VerizonLine selectedLine = lineAdapterItems.get(adapterPosition).line;
                if (selectedLine == null) {
                    return;
                }
                if (selectedLine.isRemoteLine()) {
                    bargeOrRetrieveCall(selectedLine);
                } else if (currentLocalLine.isResumable()) {
                    resumeCall(selectedLine);
                }
            });
        }

        /**
         * Checks in order: the SDK must allow a new call, or a dialog shows the reason; a line
         * with state value 5 must allow barging; a line with state value 6 must allow retrieval.
         * Each failure shows a toast and stops. On success, the new session id is recorded with
         * the app's user feedback manager, and a null session is only logged.
         */
        @SuppressLint("MissingPermission")
        private void bargeOrRetrieveCall(VerizonLine selectedLine) {
            Log.add(TAG, ": bargeOrRetrieveCall : selectedLine=", selectedLine);

            CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall();
            Log.add(TAG, ": bargeOrRetrieveCall : canMakeCallResult=", canMakeCallResult);

            if (canMakeCallResult != CanMakeCallResult.OK) {
                Log.add(TAG, ": bargeOrRetrieveCall: error can't make call");
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
                return;
            }

            if (selectedLine.getBroadworksState() == 5 &&
                    !selectedLine.canBargeLine()) {
                Log.add(TAG, ": bargeOrRetrieveCall : error, can't barge call");
                Toast.makeText(fragment.get().getActivity(),
                        fragment.get().getActivity().getString(R.string.dialer_incall_cannot_barge),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (selectedLine.getBroadworksState() == 6 &&
                    !selectedLine.canRetrieveLine()) {
                Log.add(TAG, ": bargeOrRetrieveCall : error, can't retrieve call");
                Toast.makeText(fragment.get().getActivity(),
                        fragment.get().getActivity().getString(R.string.dialer_incall_cannot_retrieve),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Identifies the network line by client id and network line index rather than by call
            // id.
            final MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().doBargeInOrRetrieve(
                    selectedLine.getOblafenClientId(), selectedLine.getNetworkLineIndex());

            Log.add(TAG, ": bargeOrRetrieveCall : session=", session);

            if (session != null) {
                OneTalkApp.getInstance().getUserFeedbackManager().addBargeRetrieveSessionId(session.getSessionId());
            }
        }

        /**
         * Runs on a new thread and skips the current local line and recipient legs. A video line
         * while HomeActivity is in front is unheld and opened in the video call screen only when
         * its session has active video or a sent video offer; otherwise nothing happens. When the
         * line is not video or the front activity is not HomeActivity, fragment actions are
         * disabled for the network transition and the call is unheld directly.
         */
        private void resumeCall(VerizonLine selectedLine) {
            Log.add(TAG, ": resumeCall: line=", selectedLine);
            new Thread(() -> {
                if (selectedLine != null && !selectedLine.isCurrentLocalLine() && !selectedLine.isRecipientCall()) {
                    Log.add(TAG, ": resumeCall: line not current local or consultative");
                    Log.add(TAG, ": resumeCall: line.isVideoCall=", selectedLine.isVideoCall());
                    AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
                    if (selectedLine.isVideoCall() && activity instanceof HomeActivity) {
                        Log.add(TAG, ": resumeCall: video but currently in voice call activity");
                        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(selectedLine.getCallId());
                        Log.add(TAG, ": resumeCall: session=", session);
                        if (session != null) {
                            Log.add(TAG, ": resumeCall: videoActive=", session.isVideoActive());
                            Log.add(TAG, ": resumeCall: sessionState=", session.getState());
                            if (session.isVideoActive() || session.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) {
                                VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(selectedLine.getCallId());
                                CallHelper.showVideoCall(
                                        activity,
                                        VideoCallFragment.getUnholdVideoBundle(selectedLine.getVerizonLineCallerEntry()));
                            }
                        }
                    } else {
                        Log.add(TAG, ": resumeCall: unhold direct flow");
                        fragment.get().disableActionDuringNetworkTransition();
                        VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(selectedLine.getCallId());
                    }
                }
            }
            ).start();
        }

        /**
         * A base of -1 is skipped. Elapsed seconds are wall-clock now minus the base, divided by
         * 1000, so the base set in onBindViewHolder must be epoch milliseconds. From 3600 s upward
         * all 8 buffer chars are shown; below that only the 5 starting at offset 3. So 3599 s
         * shows the short form and 3600 s the long one.
         */
        @Override
        public void onChronometerTick(ChronometerView chronometer) {
            if (chronometer.getBase() == -1) {
                return;
            }
            char[] bufferTime = new char[8];
            long durationSeconds = (System.currentTimeMillis() - chronometer.getBase()) / 1000;
            UICommons.createDurationText(durationSeconds, bufferTime);
            if (durationSeconds >= 60 * 60) {
                infoCallExtraDurationText.setText(bufferTime, 0, 8);
            } else {
                infoCallExtraDurationText.setText(bufferTime, 3, 5);
            }
        }
    }
}
