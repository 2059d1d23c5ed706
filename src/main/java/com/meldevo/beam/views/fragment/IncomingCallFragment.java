/*
 * Builds the ringing-call screen and hands every view to an IncomingCallController, which fills in
 * caller details, avatar and call type and carries out the call actions. onCreateView creates the
 * controller first. Then initViews passes it the views and wires one listener to the four buttons
 * and the composer. Only after that is initConversation queued. Taps on accept, voice-only, reject
 * and send are told apart by view identity, and each becomes a single controller call; send also
 * rejects the call. Edits in the composer only refresh the send button through the controller.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.IncomingCallController;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import pl.droidsonroids.gif.GifImageView;

/**
 * The ringing call: who calls (name, number, number type, redirection), answer (with video when
 * offered), answer as voice only, reject, or reject with a quick text message to the caller.
 */
public class IncomingCallFragment extends OblafenFragment implements View.OnClickListener, TextWatcher {

    private static final String TAG = "IncomingCallFragment";

    /**
     * Built anew in each onCreateView from the hosting activity, so the host must be an
     * IncomingCallActivity or the cast throws.
     */
    private IncomingCallController incomingCallController;

    /**
     * Kept as fields because onClick tells the clicked view apart by comparing against them;
     * messageComposer is also read there for the text to send.
     */
    private View acceptButton;
    private View voiceOnlyInviteIconView;
    private View rejectButton;
    private EditText messageComposer;
    private ImageButton messageSendButton;

    /**
     * The bundle becomes the fragment's arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static IncomingCallFragment newInstance(Bundle bundle) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.aa_incoming_call_fragment, container, false);

        // The controller reads the ringing call; it closes the screen itself when there is none.
        incomingCallController = new IncomingCallController((IncomingCallActivity) getActivity());
        // Runs after the controller exists, since every view is passed straight to it.
        initViews(view);
        // Queued with no delay instead of run here, and only after the controller already holds
        // every view.
        ThreadManager.queueTask(() -> incomingCallController.initConversation(), 0);
        return view;
    }

    private void initViews(View view) {
        TextView displayNameTextView = view.findViewById(R.id.incoming_call_display_name);
        TextView phoneNumberTextView = view.findViewById(R.id.incoming_call_phone_number);
        TextView phoneTypeTextView = view.findViewById(R.id.incoming_call_phone_type);
        View redirectLayout = view.findViewById(R.id.incoming_call_redirect_layout);
        TextView originatingDisplayTextView = view.findViewById(R.id.incoming_call_originating_display_name);
        TextView originatingNumberTextView = view.findViewById(R.id.incoming_call_originating_number);
        ImageView avatarImageView = view.findViewById(R.id.incoming_call_avatar_image);
        TextView initialsTextView = view.findViewById(R.id.incoming_call_avatar_initials);
        GifImageView avatarGifView = view.findViewById(R.id.incoming_call_avatar_gif);
        LinearLayout callTypeContainerView = view.findViewById(R.id.incoming_call_type_container);
        View videoInviteIconView = view.findViewById(R.id.incoming_call_video_invite_icon);
        TextView acceptCallTextView = view.findViewById(R.id.incoming_call_accept_text);

        voiceOnlyInviteIconView = view.findViewById(R.id.incoming_call_voice_only_icon);
        acceptButton = view.findViewById(R.id.incoming_call_accept_button);
        rejectButton = view.findViewById(R.id.incoming_call_reject_button);
        messageComposer = view.findViewById(R.id.incoming_call_message_composer);
        messageSendButton = view.findViewById(R.id.incoming_call_message_send_button);

        incomingCallController.setDisplayName(displayNameTextView, phoneNumberTextView, redirectLayout,
                originatingDisplayTextView, originatingNumberTextView);
        incomingCallController.setPhoneType(phoneTypeTextView);
        incomingCallController.setAvatar(avatarImageView, initialsTextView, avatarGifView);
        incomingCallController.setCallType(callTypeContainerView, videoInviteIconView, voiceOnlyInviteIconView, acceptCallTextView);
        incomingCallController.setMessageComposer(messageComposer);
        incomingCallController.setMessageSendButton(messageSendButton);
        // Called once here so the send button matches the composer before any edit;
        // afterTextChanged keeps the two in step after that.
        incomingCallController.refreshSendQuickResponseButton();

        // One listener serves all four views, and onClick tells them apart by reference.
        acceptButton.setOnClickListener(this);
        voiceOnlyInviteIconView.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        messageSendButton.setOnClickListener(this);
        messageComposer.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            Log.add(TAG, ": onClick: accept");
            incomingCallController.accept(false);
        } else if (view == voiceOnlyInviteIconView) {
            Log.add(TAG, ": onClick: accept voice only");
            incomingCallController.accept(true);
        } else if (view == rejectButton) {
            Log.add(TAG, ": onClick: reject");
            incomingCallController.rejectCall();
        } else if (view == messageSendButton) {
            // The quick message goes to the caller and the call is rejected.
            String message = messageComposer.getText().toString();
            Log.add(TAG, ": onClick: send quick message");
            // The text is copied before queuing, so the task sends what the composer held at the
            // tap even if the composer changes later.
            ThreadManager.queueTask(() -> incomingCallController.sendMessageText(message), 0);
            // Runs at once, without waiting for the queued send.
            incomingCallController.rejectCall();
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit, clearing the field included, re-evaluates the send button.
        incomingCallController.refreshSendQuickResponseButton();
    }
}
