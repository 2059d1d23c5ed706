/*
 * Shows the call lines of an expanded call status bar as a RecyclerView list: held local calls,
 * remote shared-line calls, parked calls and other states, each row with caller identity, a state
 * label, up to two action buttons and an elapsed-time display. Rows are built from StatusBarLine
 * wrappers, which hide whether the source is a VerizonLine or a CallParkLine. pauseTimer and
 * resumeTimer on the adapter flip a shared flag and rebind every row, and each bind then detaches
 * or attaches that row's chronometer tick listener. Each action button first runs its own call
 * action and then the optional actionClickCallback.
 */
package com.meldevo.beam.adapters;

import sticky.header.recycler.StickyHeaderAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.task.banner.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ConferenceParticipant;

public class CallStatusBarExtraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {
    private static final String TAG = "CallStatusBarExtraAdapter";
    /**
     * Owned list; setLines clears it and copies the caller's elements in, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<StatusBarLine> lines = new ArrayList<>();
    /**
     * Optional hook run after every action button's own action; null means nothing extra runs.
     */
    private Runnable actionClickCallback;
    /**
     * Starts false, so newly bound rows have no tick listener until resumeTimer is called, even
     * though each holder attaches one in its constructor.
     */
    private boolean isTimerEnabled;

    @Override
    public long getHeaderId(int position) {
        if (position < 1)
            return 0;

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.aa_call_status_bar_extra_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The cast to HeaderViewHolder is guarded, so a holder of another type is logged
            // instead of crashing the bind.
            try {
                ((HeaderViewHolder) holder).line.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).
                inflate(R.layout.aa_call_status_bar_extra_item, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Wraps an action so the call action runs first and the shared callback second; the callback
     * is read at click time, so a later setActionClickCallback also affects listeners already
     * attached.
     */
    private View.OnClickListener getOnClickListener(@NonNull Runnable runnable) {
        return v -> {
            runnable.run();

            if (actionClickCallback != null)
                actionClickCallback.run();
        };
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // Applying the flag on every bind is what lets pauseTimer and resumeTimer reach each
        // visible row through notifyDataSetChanged.
        if (isTimerEnabled)
            holder.resumeTimer();
        else
            holder.pauseTimer();

        final StatusBarLine line = lines.get(position);
        boolean isTypeImageReq = true;
        boolean isConferenceReq = line.getVerizonLineCallerEntry().isConference(holder.context);
        // Voicemail is detected by comparing the caller entry with the local user's normalized
        // number.
        boolean isVoiceMailReq = line.getVerizonLineCallerEntry().isVoiceMail(holder.context, VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber());
        // Parking states only choose the park avatar; they have no switch case, so their state
        // label comes from the default branch.
        boolean isParkingReq = (line.getCallStatusState() == VerizonCallStatusController.CALL_STATUS_STATE.PARKING
                || line.getCallStatusState() == VerizonCallStatusController.CALL_STATUS_STATE.PARKING_GROUP);
        boolean isEmergencyReq = line.getVerizonLineCallerEntry().isEmergency();

        // Only HOLD sets the chronometer base and shows the timer text; every other case hides the
        // timer text, which also makes the tick listener skip formatting for that row.
        switch (line.getCallStatusState()) {
            case HOLD:
                holder.state.setText(R.string.ongoing_call_state_on_hold);
                holder.remoteState.setVisibility(View.GONE);
                // The base is the session's active timestamp, the park creation time, or the
                // current time, as chosen by getCreateTimestamp.
                holder.chronometer.setBase(line.getCreateTimestamp());
                holder.chronometer.setVisibility(View.VISIBLE);
                holder.chronometerText.setVisibility(View.VISIBLE);
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Icon.setImageDrawable(holder.context.getDrawable(R.drawable.aa_call_status_bar_action_call_negative));
                holder.action1Text.setText(R.string.ongoing_call_end_call);
                holder.actionSeparator.setVisibility(View.VISIBLE);
                holder.action2Button.setVisibility(View.VISIBLE);
                holder.action2Icon.setImageDrawable(holder.context.getDrawable(R.drawable.aa_call_status_bar_action_call_positive));
                holder.action2Text.setText(R.string.ongoing_call_switch_call);
                // End call hangs up by call id; the switch button below unholds the same call and
                // then opens the full call screen.
                holder.action1Button.setOnClickListener(getOnClickListener(() -> VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(line.getCallId())));
                holder.action2Button.setOnClickListener(getOnClickListener(() -> {
                    VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(line.getCallId());

                    // The video or voice screen is picked from the line's video flag, and each is
                    // given an unhold bundle built from the caller entry.
                    boolean isVideo = line.getVerizonLine().isVideoCall();
                    Context context = holder.context;
                    VerizonLineCallerEntry callerEntry = line.getVerizonLineCallerEntry();

                    if (isVideo)
                        CallHelper.showVideoCall(context, VideoCallFragment.getUnholdSessionBundle(callerEntry));
                    else
                        CallHelper.showVoiceCall(context, VoiceCallFragment.getUnholdBundle(callerEntry));
                }));
                break;
            case REMOTE_ACTIVE:
                holder.state.setText(R.string.ongoing_call_state_remote);
                holder.remoteState.setText(R.string.voice_call_line_adapter_active);
                holder.remoteState.setVisibility(View.VISIBLE);
                holder.chronometerText.setVisibility(View.GONE);
                // The barge button shows only when the line allows barging; REMOTE_ON_HOLD below
                // does the same with canRetrieveLine, and both call bargeOrRetrieveCall.
                holder.action1Button.setVisibility(line.verizonLine.canBargeLine() ? View.VISIBLE : View.GONE);
                holder.action1Icon.setImageDrawable(holder.context.getDrawable(R.drawable.aa_call_status_bar_action_call_positive));
                holder.action1Text.setText(R.string.actions_barge);
                holder.actionSeparator.setVisibility(View.GONE);
                holder.action2Button.setVisibility(View.GONE);
                holder.action1Button.setOnClickListener(getOnClickListener(() -> CallHelper.bargeOrRetrieveCall(holder.context, line.getVerizonLine())));
                break;
            case REMOTE_ON_HOLD:
                holder.state.setText(R.string.ongoing_call_state_remote);
                holder.remoteState.setText(R.string.voice_call_line_adapter_hold);
                holder.remoteState.setVisibility(View.VISIBLE);
                holder.chronometerText.setVisibility(View.GONE);
                holder.action1Button.setVisibility(line.verizonLine.canRetrieveLine() ? View.VISIBLE : View.GONE);
                holder.action1Icon.setImageDrawable(holder.context.getDrawable(R.drawable.aa_call_status_bar_action_call_positive));
                holder.action1Text.setText(R.string.actions_retrieve);
                holder.actionSeparator.setVisibility(View.GONE);
                holder.action2Button.setVisibility(View.GONE);
                holder.action1Button.setOnClickListener(getOnClickListener(() -> CallHelper.bargeOrRetrieveCall(holder.context, line.getVerizonLine())));
                break;
            // A remote line that is still ringing offers no action, so both buttons and the
            // separator are hidden.
            case REMOTE_CALLING:
                holder.state.setText(R.string.ongoing_call_state_remote);
                holder.remoteState.setText(R.string.notification_calling_title);
                holder.remoteState.setVisibility(View.VISIBLE);
                holder.chronometerText.setVisibility(View.GONE);
                holder.action1Button.setVisibility(View.GONE);
                holder.actionSeparator.setVisibility(View.GONE);
                holder.action2Button.setVisibility(View.GONE);
                break;
            case PARKED:
                holder.state.setText(R.string.ongoing_call_state_parked);
                holder.remoteState.setVisibility(View.GONE);
                holder.chronometerText.setVisibility(View.GONE);
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Icon.setImageDrawable(holder.context.getDrawable(R.drawable.aa_call_status_bar_action_call_positive));
                holder.action1Text.setText(R.string.actions_retrieve);
                holder.actionSeparator.setVisibility(View.GONE);
                holder.action2Button.setVisibility(View.GONE);

                // Retrieving a parked call dials the call-park retrieve number as a new voice
                // call. Audio permissions are checked first. If they are missing they are
                // requested, the same call is made if they are granted, and a settings dialog
                // listing the denied permissions is shown if they are refused.
                holder.action1Button.setOnClickListener(getOnClickListener(() -> {
                    if (PermissionHelper.hasAllAudioPermissions(holder.context)) {
                        // Only the unformatted number is set on the entry; no name or label goes
                        // with it.
                        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                        contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();

                        CallHelper.createNewVoiceCall(holder.context, contactPhoneEntry);
                    } else {
                        PermissionHelper.requestAudioPermissions(holder.context, (granted, permissions, deniedPermissions) -> {
                            if (granted) {
                                ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                                contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();

                                CallHelper.createNewVoiceCall(holder.context, contactPhoneEntry);
                            } else {
                                VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(
                                        UICommons.getDeniedRationalPermissions(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity(), deniedPermissions)));
                            }
                        });
                    }
                }));
                break;
            // Any state without a case above, including PARKING and PARKING_GROUP, gets the
            // unknown label and no actions.
            default:
                holder.state.setText(R.string.ongoing_call_state_unknown);
                holder.remoteState.setVisibility(View.GONE);
                holder.chronometerText.setVisibility(View.GONE);
                holder.action1Button.setVisibility(View.GONE);
                holder.actionSeparator.setVisibility(View.GONE);
                holder.action2Button.setVisibility(View.GONE);
        }

        // Default texts from the caller entry; the conference, voicemail and emergency branches
        // below may replace them before they are written at the end.
        String nameTxt = line.getVerizonLineCallerEntry().getDisplayNameToShow();
        String typeTxt = line.getVerizonLineCallerEntry().numberLabel;
        String numberTxt = line.getVerizonLineCallerEntry().numberFormatted;

        // Reset because an earlier bind of this recycled holder may have hidden them.
        holder.phoneType.setVisibility(View.VISIBLE);
        holder.phoneNumber.setVisibility(View.VISIBLE);

        // Conference, voicemail, parking and emergency lines replace the call-type icon and the
        // contact avatar with a fixed avatar.
        if (isConferenceReq || isVoiceMailReq || isParkingReq || isEmergencyReq) {
            isTypeImageReq = false;
        }

        if (!isTypeImageReq) {
            // Everything is hidden first, and then exactly one fixed avatar is shown, chosen in
            // the order conference, voicemail, emergency, parking.
            holder.typeImage.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.initials.setVisibility(View.INVISIBLE);

            holder.confAvatar.setVisibility(View.INVISIBLE);
            holder.voicemailAvatar.setVisibility(View.INVISIBLE);
            holder.emergencyAvatar.setVisibility(View.INVISIBLE);
            holder.parkAvatar.setVisibility(View.INVISIBLE);

            if (isConferenceReq) {
                holder.confAvatar.setVisibility(View.VISIBLE);

                // Participants are only queried when a call id exists; a park line with no
                // matching session has a null id and keeps the caller entry's number.
                if (!TextUtils.isEmpty(line.getCallId())) {
                    ConferenceParticipant[] participants = VerizonSDK.getInstance().getTelephonyManager().getParticipants(line.getCallId());

                    // With no participants the number row is hidden. Otherwise the number text
                    // becomes the participant count and the maximum, for example 3 and 5 inserted
                    // into the conference string resource.
                    if (participants.length == 0) {
                        holder.phoneNumber.setVisibility(View.INVISIBLE);
                        numberTxt = "";
                    } else {
                        numberTxt = String.format(holder.context.getString(R.string.voice_call_line_adapter_conference_participants),
                                String.valueOf(participants.length),
                                String.valueOf(VerizonSDK.getInstance().getTelephonyManager().getMaximumNumberOfConferenceParticipants(line.getCallId()))
                        );
                    }
                }
                // Conferences never show a number type label.
                typeTxt = "";
            } else if (isVoiceMailReq) {
                holder.voicemailAvatar.setVisibility(View.VISIBLE);

                // Voicemail and emergency rows show a fixed name and hide both the type and the
                // number.
                nameTxt = holder.context.getString(R.string.dialer_in_call_voice_mail);
                holder.phoneType.setVisibility(View.INVISIBLE);
                holder.phoneNumber.setVisibility(View.INVISIBLE);
            } else if (isEmergencyReq) {
                holder.emergencyAvatar.setVisibility(View.VISIBLE);

                nameTxt = holder.context.getString(R.string.line_emergency);
                holder.phoneType.setVisibility(View.INVISIBLE);
                holder.phoneNumber.setVisibility(View.INVISIBLE);
            } else if (isParkingReq) {
                // Parking rows keep the caller's name, type and number and only swap the avatar.
                holder.parkAvatar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.typeImage.setVisibility(View.VISIBLE);
            // A row without a VerizonLine is treated as a voice call.
            boolean isVideoReq = line.getVerizonLine() != null && line.getVerizonLine().isVideoCall();
            holder.typeImage.setImageResource(
                    isVideoReq ? R.drawable.aa_icon_video_white : R.drawable.aa_icon_call_white);

            holder.confAvatar.setVisibility(View.INVISIBLE);
            holder.voicemailAvatar.setVisibility(View.INVISIBLE);
            holder.emergencyAvatar.setVisibility(View.INVISIBLE);
            holder.parkAvatar.setVisibility(View.INVISIBLE);

            // Each bind starts a new BitmapWorkerTask that is given the avatar and initials views
            // to fill from the caller entry.
            new BitmapWorkerTask(holder.context, line.getVerizonLineCallerEntry(), holder.avatar, holder.initials).execute();
        }

        // Texts are written last, so the overrides chosen above take effect.
        holder.name.setText(nameTxt);
        holder.phoneType.setText(typeTxt);
        holder.phoneNumber.setText(numberTxt);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Only the contents change here; there is no notify call, so the caller has to trigger the
     * refresh.
     */
    public void setLines(List<StatusBarLine> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
    }

    /**
     * Passing null removes the extra action.
     */
    public void setActionClickCallback(Runnable runnable) {
        this.actionClickCallback = runnable;
    }

    /**
     * Rebinding every row makes each bound holder drop its tick listener, so the visible timer
     * text stops updating.
     */
    public void pauseTimer() {
        Log.add(TAG, ": pauseTimer");
        isTimerEnabled = false;
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row reattaches each holder's tick listener, so the timers update again.
     */
    public void resumeTimer() {
        Log.add(TAG, ": resumeTimer");
        isTimerEnabled = true;
        notifyDataSetChanged();
    }

    /**
     * Wraps either a VerizonLine with an explicit state or a CallParkLine that is always PARKED.
     * Each getter prefers the VerizonLine and falls back to the park line.
     */
    public static class StatusBarLine {
        private VerizonCallStatusController.CALL_STATUS_STATE callStatusState;
        private CallParkLine callParkLine;
        private VerizonLine verizonLine;

        //For callPark line
        public StatusBarLine(CallParkLine callParkLine) {
            // Park lines have no state of their own, so they are fixed to PARKED, which selects
            // the retrieve action when bound.
            this.callParkLine = callParkLine;
            this.callStatusState = VerizonCallStatusController.CALL_STATUS_STATE.PARKED;
        }

        public StatusBarLine(VerizonLine verizonLine, VerizonCallStatusController.CALL_STATUS_STATE callStatusState) {
            this.verizonLine = verizonLine;
            this.callStatusState = callStatusState;
        }

        public VerizonLine getVerizonLine() {
            return verizonLine;
        }

        public CallParkLine getCallParkLine() {
            return callParkLine;
        }

        public java.lang.String getOblafenClientId() {
            // The client id and URI come from the VerizonLine when there is one, otherwise from
            // the park line.
            return verizonLine != null ? verizonLine.getOblafenClientId() : callParkLine.oblafenClientId;
        }

        public java.lang.String getUri() {
            return verizonLine != null ? verizonLine.getUri() : callParkLine.getUri();
        }

        public VerizonCallStatusController.CALL_STATUS_STATE getCallStatusState() {
            return callStatusState;
        }

        /**
         * A VerizonLine carries its own call id. A park line is matched to a live session by its
         * remote URI, and the result is null when no session exists.
         */
        public java.lang.String getCallId() {
            if (verizonLine != null)
                return verizonLine.getCallId();
            MMtelSession mMtelSession = VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(callParkLine.getUri());
            return mMtelSession == null ? null : mMtelSession.getSessionId();
        }

        /**
         * Fallback order: the active timestamp of the VerizonLine's session, then the park line's
         * creation time, then now. A VerizonLine with no session therefore gets the current time,
         * and its timer starts at 0.
         */
        public long getCreateTimestamp() {
            MMtelSession mMtelSession = verizonLine != null ? VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(verizonLine.getCallId()) : null;

            if (mMtelSession != null)
                return mMtelSession.getActiveTimestamp();

            return callParkLine != null ? callParkLine.getCreateTimeStamp() : System.currentTimeMillis();
        }

        /**
         * The caller entry comes from whichever wrapped line is present.
         */
        public VerizonLineCallerEntry getVerizonLineCallerEntry() {
            return verizonLine != null ? verizonLine.getVerizonLineCallerEntry() : callParkLine.getVerizonLineCallerEntry();
        }

        /**
         * Equality follows the wrapped line. A StatusBarLine also equals a bare VerizonLine or
         * CallParkLine it wraps, so list searches can use either kind of object.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (o == this) {
                return true;
            }

            if (o instanceof StatusBarLine) {
                if (verizonLine != null) {
                    return verizonLine.equals(((StatusBarLine) o).getVerizonLine());
                } else if (callParkLine != null) {
                    return callParkLine.equals(((StatusBarLine) o).getCallParkLine());
                }
            } else if (o instanceof VerizonLine) {
                // Delegates to the argument's own equals against the wrapped line.
                return o.equals(verizonLine);
            } else if (o instanceof CallParkLine) {
                return o.equals(callParkLine);
            }

            return false;
        }
    }

    /**
     * Holds only the separator line that onBindHeaderViewHolder hides for the first row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View line;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.call_status_bar_extra_header_separator_line);
        }
    }

    /**
     * Caches the row's views and, as the chronometer tick listener, writes the elapsed time into
     * chronometerText on each tick.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements ChronometerView.OnChronometerTickListener {
        private static final String TAG = "ItemViewHolder";
        /**
         * Taken from the item view and used for drawables, strings, permission checks and the call
         * screens started by the buttons.
         */
        Context context;
        ImageView avatar;
        ImageView confAvatar;
        ImageView parkAvatar;
        RelativeLayout voicemailAvatar;
        RelativeLayout emergencyAvatar;
        ImageView typeImage;
        TextView initials;
        TextView name;
        TextView phoneType;
        TextView phoneNumber;
        TextView state;
        TextView remoteState;
        View action1Button;
        View action2Button;
        ImageView action1Icon;
        ImageView action2Icon;
        TextView action1Text;
        TextView action2Text;
        View actionSeparator;
        TextView chronometerText;
        ChronometerView chronometer;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();

            avatar = itemView.findViewById(R.id.status_bar_extra_item_avatar);
            confAvatar = itemView.findViewById(R.id.status_bar_extra_item_conf_avatar);
            parkAvatar = itemView.findViewById(R.id.status_bar_extra_item_park_avatar);
            voicemailAvatar = itemView.findViewById(R.id.status_bar_extra_item_voicemail_avatar);
            emergencyAvatar = itemView.findViewById(R.id.status_bar_extra_item_emergency_avatar);
            typeImage = itemView.findViewById(R.id.status_bar_extra_item_type_image);
            initials = itemView.findViewById(R.id.status_bar_extra_item_initials);
            name = itemView.findViewById(R.id.status_bar_extra_item_name_text);
            phoneType = itemView.findViewById(R.id.status_bar_extra_item_number_type_text);
            phoneNumber = itemView.findViewById(R.id.status_bar_extra_item_number_text);
            state = itemView.findViewById(R.id.status_bar_extra_item_state_text);
            remoteState = itemView.findViewById(R.id.status_bar_extra_item_remote_state_text);
            action1Icon = itemView.findViewById(R.id.status_bar_extra_item_action_icon_1);
            action2Icon = itemView.findViewById(R.id.status_bar_extra_item_action_icon_2);
            action1Button = itemView.findViewById(R.id.status_bar_extra_item_action_button_1);
            action2Button = itemView.findViewById(R.id.status_bar_extra_item_action_button_2);
            action1Text = itemView.findViewById(R.id.status_bar_extra_item_action_text_1);
            action2Text = itemView.findViewById(R.id.status_bar_extra_item_action_text_2);
            actionSeparator = itemView.findViewById(R.id.call_status_bar_extra_action_separator_1);
            chronometerText = itemView.findViewById(R.id.status_bar_extra_item_timer_text);
            chronometer = itemView.findViewById(R.id.status_bar_extra_chronometer);

            // The chronometer starts once when the holder is created; later the adapter only
            // attaches or detaches this listener and never stops or restarts the chronometer.
            chronometer.setOnChronometerTickListener(this);
            chronometer.start();
        }

        @Override
        public void onChronometerTick(ChronometerView chronometer) {
            try {
                if (chronometerText != null && chronometerText.getVisibility() != View.GONE) {
                    // createDurationText fills an 8-character buffer, and part of it is shown
                    // depending on the duration.
                    char[] formatBuilder = new char[8];
                    long time = chronometer.getBase();

                    int totalSeconds = 0;

                    // A base of -1 counts as unset and shows zero seconds; otherwise the seconds
                    // are the current time minus the base.
                    if (time != -1) {
                        totalSeconds = (int) (System.currentTimeMillis() - chronometer.getBase()) / 1000;
                    }

                    StringUtils.createDurationText(totalSeconds, formatBuilder);

                    // Skip the hours part of the text when the duration is below one hour
                    int start = 3;

                    // Below one hour, 5 characters from index 3 are shown; for example, 125
                    // seconds gives start 3 and length 5. At 3600 seconds or more, start drops to
                    // 0 and all 8 characters are shown.
                    if (totalSeconds >= 3600)
                        start -= 3;

                    chronometerText.setText(formatBuilder, start, 8 - start);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        /**
         * Only removes the listener; the chronometer keeps running, and its base is still there
         * when resumeTimer reattaches the listener.
         */
        public void pauseTimer() {
            Log.add(TAG, ": pauseTimer");
            chronometer.setOnChronometerTickListener(null);
        }

        public void resumeTimer() {
            Log.add(TAG, ": resumeTimer");
            chronometer.setOnChronometerTickListener(this);
        }
    }
}
