/*
 * Shows the screen after a call ends, with the remote party's avatar and name and buttons to
 * cancel, call back by voice or call back by video. getBundle builds the arguments, which carry
 * the remote URI and the call type. onCreateView binds the views and creates the controller.
 * initContent then resolves the contact and its video capability and passes them to
 * refreshDisplayContent. The controller holds the resolved contact and carries out the close and
 * callback actions that onClick routes to it.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.CallDisconnectedController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.uce.VideoCallingState;

public class CallDisconnectedFragment extends OblafenFragment implements View.OnClickListener {

    public static final String LINE_IS_VIDEO_CALL = "line_is_video_call";
    public static final String LINE_REMOTE_URI = "line_remote_uri";
    public static final String SHOW_TIMESTAMP = "show_timestamp";
    private static final String TAG = "CallDisconnectedFragment";

    private RoundedImageView avatarImageView;
    private TextView initialView;
    private RelativeLayout confAvatarLayout;
    private RelativeLayout voicemailAvatarLayout;
    private RelativeLayout emergencyAvatarLayout;
    private RelativeLayout callParkAvatarLayout;
    private ImageView cancelButton;
    private ImageView audioCallButton;
    private ImageView videoCallButton;
    private RelativeLayout mainAreaLayout;
    private TextView titleTextView;
    private TextView bodyTextView;

    private CallDisconnectedController callDisconnectedController;

    /**
     * Builds the arguments newInstance expects: the remote URI as a serializable value, the
     * creation time in milliseconds from System.currentTimeMillis, and whether the ended call was
     * video.
     */
    public static Bundle getBundle(Uri remoteUri, boolean isVideoCall) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LINE_REMOTE_URI, remoteUri);
        bundle.putLong(SHOW_TIMESTAMP, System.currentTimeMillis());
        bundle.putBoolean(LINE_IS_VIDEO_CALL, isVideoCall);
        return bundle;
    }

    /**
     * Must run before initContent, which stores the contact on this controller and may ask it to
     * close the screen.
     */
    private void initControllers() {
        callDisconnectedController = new CallDisconnectedController(getActivity());
    }

    /**
     * Looks up every view the other methods touch and routes the three buttons' clicks to onClick.
     * It must run before initContent, whose refresh writes to these fields.
     */
    private void initViews(View rootView) {
        avatarImageView = rootView.findViewById(R.id.avatar);
        initialView = rootView.findViewById(R.id.avatar_initials);
        confAvatarLayout = rootView.findViewById(R.id.conf_avatar);
        voicemailAvatarLayout = rootView.findViewById(R.id.voicemail_avatar);
        emergencyAvatarLayout = rootView.findViewById(R.id.emergency_avatar);
        callParkAvatarLayout = rootView.findViewById(R.id.call_park_avatar);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        audioCallButton = rootView.findViewById(R.id.audio_call_button);
        videoCallButton = rootView.findViewById(R.id.video_call_button);
        mainAreaLayout = rootView.findViewById(R.id.dialer_main_area);
        titleTextView = rootView.findViewById(R.id.disconnected_text_title);
        bodyTextView = rootView.findViewById(R.id.disconnected_text_body);

        cancelButton.setOnClickListener(this);
        audioCallButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
    }

    public static CallDisconnectedFragment newInstance(Bundle args) {
        CallDisconnectedFragment fragment = new CallDisconnectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only switches the title to the video text and only shows the video button; when a flag is
     * false, the layout's default stays. Any exception is logged and swallowed, so a failure
     * midway leaves the display partly updated.
     */
    private void refreshDisplayContent(ContactPhoneEntry contactPhoneEntry, boolean isVideoCall, boolean isVideoCapable) {
        try {
            Log.add(TAG, ": refreshDisplayContent: contactPhoneEntry=" + contactPhoneEntry +
                ", isVideoCall=" + isVideoCall + ", isVideoCapable=" + isVideoCapable);
            if (isVideoCall) {
                titleTextView.setText(R.string.call_disconnected_title_video);
            }
            if (isVideoCapable) {
                videoCallButton.setVisibility(View.VISIBLE);
            }

            // Update display.
            if (contactPhoneEntry != null) {
                // Passes every avatar variant view and the main area to the controller, which sets
                // them from the entry. setNameText takes no entry, so the name comes from the
                // contact stored on the controller in initContent.
                callDisconnectedController.setAvatar(contactPhoneEntry,
                                avatarImageView,
                                initialView,
                                confAvatarLayout,
                                voicemailAvatarLayout,
                                emergencyAvatarLayout,
                                callParkAvatarLayout,
                                mainAreaLayout);
                callDisconnectedController.setNameText(bodyTextView);
                Log.add(TAG, ": refreshDisplayContent: name=", contactPhoneEntry.getDisplayNameToShow());
            } else {
                Log.add(TAG, ": refreshDisplayContent: lineEntry is null!");
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    @Override
    public boolean handleBackKey() {
        HomeFragmentsViewsController.getInstance().
            hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(), true);
        return true;
    }

    /**
     * Expects the arguments from getBundle. The remote URI must be present, because its username
     * is read without a null check.
     */
    public void initContent(Bundle bundle) {
        Uri remoteUri = (Uri) bundle.getSerializable(LINE_REMOTE_URI);
        boolean isVideoCall = bundle.getBoolean(LINE_IS_VIDEO_CALL);
        Log.add(TAG, ": initContent: remoteUri=", remoteUri, " isVideoCall=", isVideoCall);

        ContactsDBFacade contactDBFacade = new ContactsDBFacade(getContext());
        DBContactPhoneEntry dbContactPhoneEntry = contactDBFacade.getContactFromRemoteUri(remoteUri);
        ContactPhoneEntry contactPhoneEntry = null;
        // A remote party that is not in the contacts database still gets a default entry built
        // from the URI, so unknown numbers can be shown.
        if (dbContactPhoneEntry == null) {
            contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
        } else {
            contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
        }
        // Stored on the controller before the refresh, because setNameText reads the contact from
        // the controller rather than from an argument.
        callDisconnectedController.setContactPhoneEntryEntry(contactPhoneEntry);
        VideoCallingState videoCallingState = VerizonSDK.getInstance().getContactManager().getVideoCallingServiceState(remoteUri.getUsername());
        Log.add(TAG, ": initContent: contactPhoneEntry=", contactPhoneEntry, " videoCallingState=", videoCallingState);
        // isAtLeast compares against the video-capable level, so any state at or above it shows
        // the video callback button.
        boolean isVideoCapable = videoCallingState.isAtLeast(VideoCallingState.VIDEO_CALL_CAPABLE);
        Log.add(TAG, ": initContent: isVideoCapable=", isVideoCapable);

        // If no entry could be made, the screen closes itself instead of showing an empty contact.
        if (contactPhoneEntry != null) {
            refreshDisplayContent(contactPhoneEntry, isVideoCall, isVideoCapable);
        } else {
            callDisconnectedController.closeFragment();
        }
    }

    @Override
    public void onClick(View v) {
        Log.addLog(TAG, " : onClick");
        int id = v.getId();
        if (id == R.id.cancel_button) {
            callDisconnectedController.closeFragment();
        } else if (id == R.id.audio_call_button) {
            callDisconnectedController.makeAudioCall();
        } else if (id == R.id.video_call_button) {
            callDisconnectedController.makeVideoCall();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        // Inflates without attaching; the container only supplies layout parameters.
        View root = layoutInflater.inflate(R.layout.aa_call_disconnected_fragment, container, false);

        Bundle bundle = getArguments();

        // The order matters: the views must exist and the controller must be built before
        // initContent fills them.
        initViews(root);
        initControllers();
        initContent(bundle);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.addLog(TAG, " : onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.addLog(TAG, " : onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.addLog(TAG, " : onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.addLog(TAG, " : onStop");
    }
}
