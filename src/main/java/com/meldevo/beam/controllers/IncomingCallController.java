package com.meldevo.beam.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.call.incoming.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.utils.threads.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.MMtelSession;
import oblafen.vma.VmaConversation;

import pl.droidsonroids.gif.GifImageView;

/**
 * This class is able to handle incoming calls, wait for user action, etc. It also needs to display Avatars,
 * Names, etc based on incoming session information.
 */
public class IncomingCallController {

    /**
     * Reads the ringing call at construction. Any failure during setup rejects the call, and the
     * absence of a ringing call closes the screen.
     */
    private static final String TAG = "IncomingCallController";

    /**
     * This is the incoming session invitation
     */
    private MMtelSession invitation = null;
    /**
     * The remote uri of the caller
     */
    private Uri remoteUri = null;
    /**
     * The remote uri of the actual caller - in some cases (redirects etc)
     */
    private Uri remoteViaUri = null;
    /**
     * The contact phone entry of the caller if saved in the contact database
     */
    private ContactPhoneEntry contactPhoneEntry = null;
    private ContactsDBFacade contactsDBFacade;
    private WeakReference<IncomingCallActivity> activity;

    private VmaConversation conversation;
    private WeakReference<EditText> messageComposer;
    private WeakReference<ImageButton> messageSendButton;

    public IncomingCallController(IncomingCallActivity activity) {
        try {
            this.activity = new WeakReference<>(activity);
            contactsDBFacade = new ContactsDBFacade(activity);
            invitation = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
            if (invitation != null) {
                remoteUri = new Uri(invitation.getRemoteURI(), invitation.getRemoteDisplayName());
                remoteViaUri = new Uri(invitation.getRemoteUriHistoryInfo(), invitation.getRemoteDisplayNameHistoryInfo());
                DBContactPhoneEntry dbPhoneEntry = contactsDBFacade.getContactFromRemoteUri(remoteUri);
                // Callers not found in the database get a default entry built from the remote URI.
                contactPhoneEntry = (dbPhoneEntry == null) ? ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri) : dbPhoneEntry.toContactPhoneEntry();
                if (contactPhoneEntry != null) {
                    // A call URI is derived from the normalized number when the entry has none.
                    if (contactPhoneEntry.remoteUri == null) {
                        // initialize other fields
                        contactPhoneEntry.remoteUri = VerizonSDK.getInstance().getContactManager().formatUriFromPhoneNumber(
                                contactPhoneEntry.normalizedNumber, UriFormat.CALL);
                    }
                }
                Log.add(TAG, ": IncomingCallController: contactPhoneEntry=", contactPhoneEntry);
            } else {
                // No ringing call means nothing to answer, so the screen is closed right away.
                finish();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            // Catching Throwable here means a broken setup never leaves the caller ringing with no
            // usable screen. The call is rejected instead.
            rejectCall();
        }
    }

    private boolean isProvisionedForQuickReply() {
        Log.add(TAG, ": isProvisionedForQuickReply");
        boolean isProvisioned = true;
        // Only an enhanced dialer needs messaging provisioning. Otherwise quick reply is always
        // treated as provisioned.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
            isProvisioned = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
        }
        Log.add(TAG, ": isProvisionedForQuickReply: isProvisioned=", isProvisioned);
        return isProvisioned;
    }

    @SuppressLint("MissingPermission")
    public void accept(boolean audioOnly) {
        Log.add(TAG, ": accept: acceptAsVoiceOnly=", audioOnly);
        if (activity.get() != null && invitation != null) {
            // Video is accepted only when the user did not ask for audio only and the invitation
            // carries any video media type. Unlike isVideoCall, this also counts unknown non-NONE
            // types.
            if (!audioOnly && invitation.getVideoMediaType() != CallMediaType.MEDIA_NONE) {
                try {
                    // user wants to accept the call as video
                    final Bundle args = VideoCallFragment.getAcceptSessionBundle(contactPhoneEntry);
                    // The video path does not call finish; this method leaves the activity open.
                    CallHelper.showVideoCall(activity.get(), args);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else {
                // user wants to accept the call as voice only
                try {
                    if (!PermissionHelper.hasAllAudioPermissions(activity.get())) {
                        // if we do not have the audio permissions, we should request first
                        PermissionHelper.requestAudioPermissions((Context) activity.get(), (result, permissionsRequested, permissionsDenied) -> {
                            if (result) {
                                final Bundle voiceArgs = VoiceCallFragment.getAcceptSessionBundle(contactPhoneEntry);
                                CallHelper.showVoiceCall(activity.get(), voiceArgs);
                                finish();
                            } else {
                                if (activity != null && activity.get() != null) {
                                    final Bundle args = VerizonDialogFragment.getPermissionSettingsBundle(
                                            UICommons.getDeniedRationalPermissions(activity.get(), permissionsDenied));
                                    VerizonDialogFragmentManager.show(args, activity.get());
                                }
                            }
                        });
                    } else {
                        final Bundle voiceArgs = VoiceCallFragment.getAcceptSessionBundle(contactPhoneEntry);
                        CallHelper.showVoiceCall(activity.get(), voiceArgs);
                        finish();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    public void finish() {
        Log.add(TAG, ": finish");
        // Skipped when the activity has been collected or is already finishing, so it is not
        // hidden twice.
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            activity.get().hide(true); // should animate for incoming call activity finishing
        }
    }

    public void initConversation() {
        Log.add(TAG, ": initConversation");
        if (isProvisionedForQuickReply() && contactPhoneEntry != null) {
            final ArrayList<String> recipientList = new ArrayList<>();
            recipientList.add(contactPhoneEntry.normalizedNumber);
            try {
                Log.add(TAG, ": initConversation: recipientList=", recipientList);
                conversation = VerizonSDK.getInstance().getVmaMessagingManager().getOrCreateConversation(recipientList);
                Log.add(TAG, ": initConversation: conversation=", conversation);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public boolean isVideoCall() {
        CallMediaType mediaDirection = CallMediaType.MEDIA_NONE;
        if (invitation != null) {
            mediaDirection = invitation.getVideoMediaType();
        }
        // Any direction other than none counts as video, including inactive.
        return (mediaDirection == CallMediaType.MEDIA_SEND_ONLY || mediaDirection == CallMediaType.MEDIA_SEND_RECEIVE ||
                mediaDirection == CallMediaType.MEDIA_RECEIVE_ONLY || mediaDirection == CallMediaType.MEDIA_INACTIVE);
    }

    /**
     * Validate the send button status: disabled or enabled, based on the provisioning status and text
     */
    public void refreshSendQuickResponseButton() {
        // Both views are weak references set through their setters. If either setter has not been
        // called, this throws.
        if (messageSendButton.get() != null && messageComposer.get() != null) {
            // Sending requires provisioning and non-empty text.
            boolean buttonStatus = isProvisionedForQuickReply() && (messageComposer.get().getText().length() > 0);
            UICommons.setEnabled(messageSendButton.get(), buttonStatus, false);
        }
    }

    /**
     * Rejects the ringing call on a background thread and closes the incoming call screen.
     */
    public void rejectCall() {
        Log.add(TAG, ": rejectCall");
        // The reject runs through ThreadManager with delay 0, while the screen closes at once
        // without waiting for it.
        final Runnable rejectCallRunnable = () -> VerizonSDK.getInstance().getTelephonyManager().rejectCall();
        ThreadManager.queueTask(rejectCallRunnable, 0);
        finish();
    }

    /**
     * Send the text passed in the parameter to the caller
     *
     * @param message The message
     */
    public void sendMessageText(String message) {
        try {
            Log.add(TAG, ": sendMessageText: message=", message, " conversation=", conversation);
            boolean isProv = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
            Log.add(TAG, ": sendMessageText: isProvisioned=", isProv);
            if (isProv) {
                // check to see if we can send SMS/MMS - we cannot send SMS/MMS using the quick response if we are an enhanced dialer and it is not the default messaging application
                if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
                    Log.add(TAG, ": sendMessageText: enhanced not default messaging app");
                } else {
                    // Nothing is sent unless initConversation created a conversation first.
                    if (conversation != null) {
                        final long convId = conversation.threadId;
                        Log.add(TAG, ": sendMessageText: threadId=", convId);
                        VerizonSDK.getInstance().getVmaMessagingManager().sendTextMessage(convId, message);
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Function that sets the avatar in an image button
     *
     * @param profilePhotoView blank image view
     * @param initialsTextView text view
     * @param animView         gif view for custom contacts
     */
    public void setAvatar(ImageView profilePhotoView, TextView initialsTextView, GifImageView animView) {
        // The task receives the activity and entry as they are, and either may be null.
        BitmapWorkerTask task = new BitmapWorkerTask(activity.get(), contactPhoneEntry, profilePhotoView, initialsTextView, animView, 3f);
        task.execute();
    }

    /**
     * Based on the given video / audio only call, set the icon on call header, the, and the icon in the action bar.
     *
     * @param callTypeContainerView   The container layout that holds two linear layouts - one for voice and one for video
     * @param videoInviteIconView     The icon that shows that it is a video call
     * @param voiceOnlyInviteIconView The icon that shows that it is a audio only call
     * @param acceptCallTextView      The text to display in the action view
     */
    public void setCallType(LinearLayout callTypeContainerView, View videoInviteIconView,
                            View voiceOnlyInviteIconView, TextView acceptCallTextView) {
        if (invitation != null) {
            CallMediaType mediaDirection = invitation.getVideoMediaType();
            Log.add(TAG, ": setCallType : invitation=", invitation, ", mediaDirection=", mediaDirection);
            if (isVideoCall()) {
                // put the video on top of the audio
                callTypeContainerView.removeView(videoInviteIconView);
                // Index 2 assumes the container holds at least two children after the removal;
                // otherwise addView throws.
                callTypeContainerView.addView(videoInviteIconView, 2);
                voiceOnlyInviteIconView.setVisibility(View.VISIBLE);
                acceptCallTextView.setText(activity.get().getString(R.string.incoming_call_voice));
            } else {
                voiceOnlyInviteIconView.setVisibility(View.GONE);
                acceptCallTextView.setText(activity.get().getString(R.string.incoming_call_accept));
            }
        }
    }

    /**
     * Set the display name, as well as all the other phone types for the received call. The receiver who that is the
     * actual caller - might be different than the actual person that received the call - and see the redirection,
     * if set.
     *
     * @param displayNameTextView        the name of the person calling
     * @param phoneNumberTextView        the phone number of the caller
     * @param redirectLayout             the layout holding redirect information/view
     * @param originatingDisplayTextView the originating/redirected display name
     * @param originatingNumberTextView  the orginating/redirected phone number
     */
    public void setDisplayName(TextView displayNameTextView, TextView phoneNumberTextView, View redirectLayout,
                               TextView originatingDisplayTextView, TextView originatingNumberTextView) {
        Log.add(TAG, ": setDisplayName: contactPhoneEntry=" + contactPhoneEntry);
        if (contactPhoneEntry != null) {
            displayNameTextView.setText(contactPhoneEntry.getDisplayNameToShow());
            // A positive contactId means a saved contact, whose name already identifies the
            // caller, so the number is hidden.
            if (contactPhoneEntry.contactId > 0) {
                phoneNumberTextView.setVisibility(View.GONE);
            } else {
                // this is not a contact - display also the "phone number" as the display name only if they're not the same
                if (!contactPhoneEntry.getDisplayNameToShow().equals(contactPhoneEntry.getPhoneNumberToShow())) {
                    phoneNumberTextView.setVisibility(View.VISIBLE);
                    phoneNumberTextView.setText(contactPhoneEntry.getPhoneNumberToShow());
                } else {
                    phoneNumberTextView.setVisibility(View.GONE);
                }
            }
            if (remoteViaUri != null) {
                final String displayName = remoteViaUri.displayName;
                final String numberOfViaDevice = NumberUtils.getFormattedPhoneNumberForUx(remoteViaUri.getUsername());
                ContactPhoneEntry entry = new ContactPhoneEntry();
                // The redirect block is left untouched when the via-number is empty, so its
                // earlier visibility remains.
                if (!TextUtils.isEmpty(numberOfViaDevice)) {
                    final DBContactPhoneEntry otherDeviceContact = contactsDBFacade.getFirstContactFoundWithNumber(numberOfViaDevice);
                    if (otherDeviceContact != null) {
                        entry = otherDeviceContact.toContactPhoneEntry();
                    } else {
                        entry.numberNotFormatted = numberOfViaDevice;
                        entry.normalizedNumber = NumberUtils.normalizeNumber(numberOfViaDevice);
                        entry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(entry.normalizedNumber);
                        entry.displayName = displayName;
                    }
                    // Name and number are both shown only when both are present and differ. If
                    // only the number exists, it is shown alone; if neither exists, the method
                    // returns with the redirect views untouched.
                    if (!TextUtils.isEmpty(entry.getDisplayNameToShow()) && !TextUtils.isEmpty(entry.getPhoneNumberToShow()) &&
                            !entry.getDisplayNameToShow().equals(entry.getPhoneNumberToShow())) {
                        // we can display all the fields because they're valid and not equal
                        redirectLayout.setVisibility(View.VISIBLE);
                        originatingDisplayTextView.setVisibility(View.VISIBLE);
                        originatingNumberTextView.setVisibility(View.VISIBLE);
                        originatingDisplayTextView.setText(entry.getDisplayNameToShow());
                    } else {
                        if (!TextUtils.isEmpty(entry.getPhoneNumberToShow())) {
                            // it is valid to display just the number below the main display name
                            redirectLayout.setVisibility(View.VISIBLE);
                            originatingDisplayTextView.setVisibility(View.GONE);
                            originatingNumberTextView.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    }
                    originatingNumberTextView.setText(entry.getPhoneNumberToShow());
                }
            }
        }
    }

    /**
     * (Weakly) Set the message composer to the passed in edit text
     *
     * @param messageComposer The edit text
     */
    public void setMessageComposer(EditText messageComposer) {
        this.messageComposer = new WeakReference<>(messageComposer);
    }

    /**
     * (Weakly) Set the message send button to the passed in image button
     *
     * @param messageSendButton The image button
     */
    public void setMessageSendButton(ImageButton messageSendButton) {
        this.messageSendButton = new WeakReference<>(messageSendButton);
    }

    /**
     * Sets the phone type based on the contact information for this call. If the phone number is not available in
     * the type of the contact (e.g. Mobile, Home, etc) - it will hide it.
     *
     * @param phoneTypeTextView The phone type text view
     */
    public void setPhoneType(TextView phoneTypeTextView) {
        Log.add(TAG, ": setPhoneType");
        if (contactPhoneEntry != null) {
            if (!TextUtils.isEmpty(contactPhoneEntry.numberLabel)) {
                phoneTypeTextView.setText(contactPhoneEntry.numberLabel);
            } else {
                // An empty label hides the view, but a later non-empty label does not make it
                // visible again.
                phoneTypeTextView.setVisibility(View.GONE);
            }
        }
    }
}
