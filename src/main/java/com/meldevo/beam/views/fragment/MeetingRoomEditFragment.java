/*
 * Shows one meeting room either as editable fields with a Save button or as read-only text with a
 * start-meeting button. The static bundle builders produce the arguments, and onCreateView then
 * runs initController, initBundle and initViews in that order, because initViews reads the room
 * and modes that initBundle sets. Typing in any of the three fields re-runs validate, which
 * decides whether the bottom button is enabled. The bottom button's current label picks its
 * action: Save passes the room to the controller's createRoom or updateRoom, and the start label
 * opens the room URL in another app. editType, displayType and meetingRoom are the shared state;
 * the two switch methods and onSaveInstanceState keep displayType in step with what is on screen.
 */
package com.meldevo.beam.views.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.MeetingRoomEditController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

/**
 * Acts as the click listener for the back, edit, delete and bottom buttons, and as the text
 * watcher for the provider, room-name and URL fields.
 */
public class MeetingRoomEditFragment extends OblafenFragment implements View.OnClickListener, TextWatcher {

    private static final String TAG = "MeetingRoomEditFragment";

    /**
     * These keys are used both in the argument bundle and in the saved-state bundle;
     * onSaveInstanceState writes only EXTRA_DISPLAY_TYPE, and initBundle reads each of the three
     * keys only when it is present.
     */
    private static final String EXTRA_MEETING_ROOM = "EXTRA_MEETING_ROOM";
    private static final String EXTRA_EDIT_TYPE = "EXTRA_EDIT_TYPE";
    private static final String EXTRA_DISPLAY_TYPE = "EXTRA_DISPLAY_TYPE";

    /**
     * CREATE always opens in EDIT with empty fields; only UPDATE can open in DISPLAY.
     */
    public enum EDIT_TYPE {
        CREATE, UPDATE
    }

    /**
     * EDIT shows the input fields and Save; DISPLAY shows the read-only name and URL, the
     * edit/delete icons and the start-meeting button.
     */
    public enum DISPLAY_TYPE {
        EDIT, DISPLAY
    }

    private MeetingRoomEditController meetingRoomEditController;

    /**
     * These defaults apply when the arguments and saved state lack the matching keys.
     */
    private EDIT_TYPE editType = EDIT_TYPE.CREATE;
    private DISPLAY_TYPE displayType = DISPLAY_TYPE.EDIT;
    /**
     * Stays a blank room when no room arrives in the arguments; initBundle gives it id -1, which
     * onClick reads as "not stored yet".
     */
    private MeetingRoom meetingRoom = new MeetingRoom();

    private View leftShadow;
    private View backBtn;
    private TextView title;

    private ImageView meetingRoomImage;

    private View editDeleteContainer;
    private View editBtn;
    private View deleteBtn;

    private View editFieldsContainer;
    private View providerNameFieldContainer;
    private TextView providerNameTextTitle;
    private EditText providerNameEditText;
    private View roomNameFieldContainer;
    private TextView roomNameTextTitle;
    private EditText roomNameEditText;
    private View roomUrlFieldContainer;
    private EditText roomUrlEditText;
    private TextView roomUrlEditTextError;

    private View displayFieldsContainer;
    private TextView displayRoomNameTextView;
    private TextView displayRoomUrlTextView;

    private TextView bottomBtn;

    /**
     * The bundle is expected to come from getCreateBundle or getUpdateBundle, since initBundle
     * reads their keys.
     */
    public static MeetingRoomEditFragment newInstance(Bundle bundle) {
        MeetingRoomEditFragment fragment = new MeetingRoomEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getCreateBundle() {
        Log.add(TAG, ": getCreateBundle");

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EDIT_TYPE, EDIT_TYPE.CREATE.name());
        bundle.putString(EXTRA_DISPLAY_TYPE, DISPLAY_TYPE.EDIT.name());
        return bundle;
    }

    /**
     * Opens in DISPLAY only for a non-null room that passes isValid; for example a null room gives
     * UPDATE plus EDIT with a null parcelable.
     */
    public static Bundle getUpdateBundle(MeetingRoom meetingRoom) {
        Log.add(TAG, ": getUpdateBundle: meetingRoom=" + meetingRoom);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EDIT_TYPE, EDIT_TYPE.UPDATE.name());
        bundle.putString(EXTRA_DISPLAY_TYPE, meetingRoom != null && meetingRoom.isValid() ? DISPLAY_TYPE.DISPLAY.name() : DISPLAY_TYPE.EDIT.name());
        bundle.putParcelable(EXTRA_MEETING_ROOM, meetingRoom);
        return bundle;
    }

    /**
     * Arguments are read first and saved state second, so a restored display type overrides the
     * one from the arguments.
     */
    private void initBundle(Bundle savedInstanceState) {
        Log.add(TAG, ": initBundle: savedInstanceState=" + savedInstanceState);

        // Set on the default room before the arguments may replace it, so a room passed in keeps
        // its own id.
        meetingRoom.id = -1;

        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_EDIT_TYPE)) {
                // The stored string must be the exact name of an EDIT_TYPE constant, otherwise
                // valueOf throws.
                editType = EDIT_TYPE.valueOf(getArguments().getString(EXTRA_EDIT_TYPE));
                // Applied to the default room object; if the arguments then supply a room, that
                // room's own image resource is shown instead.
                meetingRoom.imageResource = R.drawable.aa_meeting_room_other_icon;
            }
            if (getArguments().containsKey(EXTRA_DISPLAY_TYPE)) {
                displayType = DISPLAY_TYPE.valueOf(getArguments().getString(EXTRA_DISPLAY_TYPE));
            }
            if (getArguments().containsKey(EXTRA_MEETING_ROOM) && getArguments().getParcelable(EXTRA_MEETING_ROOM) != null) {
                // A null room in the arguments keeps the blank default room, which initViews
                // then shows in EDIT mode.
                meetingRoom = getArguments().getParcelable(EXTRA_MEETING_ROOM);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_EDIT_TYPE)) {
                editType = EDIT_TYPE.valueOf(savedInstanceState.getString(EXTRA_EDIT_TYPE));
            }
            if (savedInstanceState.containsKey(EXTRA_DISPLAY_TYPE)) {
                displayType = DISPLAY_TYPE.valueOf(savedInstanceState.getString(EXTRA_DISPLAY_TYPE));
            }
            if (savedInstanceState.containsKey(EXTRA_MEETING_ROOM)) {
                meetingRoom = savedInstanceState.getParcelable(EXTRA_MEETING_ROOM);
            }
        }
    }

    /**
     * Only the display type is kept, so a room the user switched into edit mode comes back in edit
     * mode rather than in the mode its arguments asked for.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(EXTRA_DISPLAY_TYPE, displayType.name());
        super.onSaveInstanceState(outState);
    }

    /**
     * The null check keeps one controller per fragment instance even if onCreateView runs again
     * for a new view.
     */
    private void initController() {
        Log.add(TAG, ": initController");
        if (meetingRoomEditController == null) {
            meetingRoomEditController = new MeetingRoomEditController(this);
        }
    }

    /**
     * Wires every view and then picks one of three layouts: empty edit fields for CREATE,
     * read-only text for a valid UPDATE room in DISPLAY, or prefilled edit fields for any other
     * UPDATE.
     */
    private void initViews(View rootView) {
        leftShadow = rootView.findViewById(R.id.left_shadow);
        // The shadow is shown only when the app is in multi-pane mode.
        leftShadow.setVisibility(UICommons.isMultiPaneMode(getContext()) ? View.VISIBLE : View.GONE);

        backBtn = rootView.findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        title = rootView.findViewById(R.id.meeting_room_title);

        meetingRoomImage = rootView.findViewById(R.id.meeting_room_edit_provider_image);
        // imageResource must hold a valid drawable id, which initBundle or the passed room
        // supplies.
        meetingRoomImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), meetingRoom.imageResource, null));
        editDeleteContainer = rootView.findViewById(R.id.meeting_room_edit_delete_container);

        editBtn = rootView.findViewById(R.id.meeting_room_edit_image);
        deleteBtn = rootView.findViewById(R.id.meeting_room_delete_image);
        editBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        editFieldsContainer = rootView.findViewById(R.id.meeting_room_edit_fields);
        providerNameFieldContainer = rootView.findViewById(R.id.meeting_room_edit_provider_name_field_container);
        providerNameTextTitle = rootView.findViewById(R.id.meeting_room_edit_provider_name_text_title);
        providerNameEditText = rootView.findViewById(R.id.meeting_room_edit_provider_name_field_edit_text);
        // Watchers are attached before the fields are prefilled further down, so each setText
        // there runs validate and can enable the button.
        providerNameEditText.addTextChangedListener(this);
        roomNameFieldContainer = rootView.findViewById(R.id.meeting_room_edit_room_name_field_container);
        roomNameTextTitle = rootView.findViewById(R.id.meeting_room_edit_room_name_text_title);
        roomNameEditText = rootView.findViewById(R.id.meeting_room_edit_room_name_field_edit_text);
        roomNameEditText.addTextChangedListener(this);
        roomUrlFieldContainer = rootView.findViewById(R.id.meeting_room_edit_room_url_field_container);
        roomUrlEditText = rootView.findViewById(R.id.meeting_room_edit_room_url_field_edit_text);
        roomUrlEditText.addTextChangedListener(this);
        roomUrlEditTextError = rootView.findViewById(R.id.meeting_room_edit_room_url_field_edit_text_error);

        displayFieldsContainer = rootView.findViewById(R.id.meeting_room_display_fields);
        displayRoomNameTextView = rootView.findViewById(R.id.meeting_room_display_room_name);
        displayRoomUrlTextView = rootView.findViewById(R.id.meeting_room_display_room_url);

        bottomBtn = rootView.findViewById(R.id.meeting_room_edit_bottom_button);
        bottomBtn.setOnClickListener(this);
        // Disabled until validate finds all fields valid; only the DISPLAY branch below enables it
        // directly.
        bottomBtn.setEnabled(false);

        // INVISIBLE rather than GONE keeps the error line's space, so the layout doesn't shift
        // when validate shows it.
        roomUrlEditTextError.setVisibility(View.INVISIBLE);

        // CREATE forces EDIT even if a saved DISPLAY came back from initBundle.
        if (editType == EDIT_TYPE.CREATE) {
            displayType = DISPLAY_TYPE.EDIT;
            title.setText(getContext().getString(R.string.meeting_room_other_title));
            editDeleteContainer.setVisibility(View.GONE);

            editFieldsContainer.setVisibility(View.VISIBLE);
            providerNameFieldContainer.setVisibility(View.VISIBLE);
            providerNameEditText.setVisibility(View.VISIBLE);
            roomNameFieldContainer.setVisibility(View.VISIBLE);
            roomNameEditText.setVisibility(View.VISIBLE);
            roomUrlFieldContainer.setVisibility(View.VISIBLE);
            roomUrlEditText.setVisibility(View.VISIBLE);
            providerNameTextTitle.setText(getContext().getString(R.string.meeting_room_provider_name_title));
            roomNameTextTitle.setText(getContext().getString(R.string.meeting_room_room_name_title));

            displayFieldsContainer.setVisibility(View.GONE);
            bottomBtn.setText(getContext().getString(R.string.bottom_bar_save));
        } else {
            title.setText(meetingRoom.providerName);
            // Both tests are needed: an invalid room, or a display type restored as EDIT, falls
            // through to the edit branch.
            if (meetingRoom.isValid() && displayType == DISPLAY_TYPE.DISPLAY) {
                displayType = DISPLAY_TYPE.DISPLAY;
                editDeleteContainer.setVisibility(View.VISIBLE);

                editFieldsContainer.setVisibility(View.GONE);
                displayFieldsContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(meetingRoom.roomName)) {
                    displayRoomNameTextView.setVisibility(View.VISIBLE);
                    displayRoomNameTextView.setText(meetingRoom.roomName);
                } else {
                    displayRoomNameTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(meetingRoom.roomUrl)) {
                    displayRoomUrlTextView.setVisibility(View.VISIBLE);
                    displayRoomUrlTextView.setText(meetingRoom.roomUrl);
                } else {
                    displayRoomUrlTextView.setVisibility(View.GONE);
                }
                bottomBtn.setEnabled(true);
                bottomBtn.setText(getContext().getString(R.string.meeting_room_start_meeting));
                // Returns early so the Save label at the end of the method doesn't overwrite the
                // start-meeting label.
                return;
            } else {
                displayType = DISPLAY_TYPE.EDIT;
                editDeleteContainer.setVisibility(View.GONE);

                editFieldsContainer.setVisibility(View.VISIBLE);
                // Predefined rooms hide the provider field; onClick also skips copying it back for
                // them.
                providerNameFieldContainer.setVisibility(meetingRoom.isPredefined ? View.GONE : View.VISIBLE);
                providerNameEditText.setVisibility(meetingRoom.isPredefined ? View.GONE : View.VISIBLE);
                if (meetingRoom != null && meetingRoom.isPredefined) {
                    providerNameTextTitle.setText(getContext().getString(R.string.meeting_room_provider_name));
                    roomNameTextTitle.setText(getContext().getString(R.string.meeting_room_room_name));
                } else {
                    providerNameTextTitle.setText(getContext().getString(R.string.meeting_room_provider_name_title));
                    roomNameTextTitle.setText(getContext().getString(R.string.meeting_room_room_name_title));
                }
                if (!TextUtils.isEmpty(meetingRoom.providerName)) {
                    // The field is filled even when hidden, so validate's provider check still
                    // passes for a predefined room that has a provider name.
                    providerNameEditText.setText(meetingRoom.providerName);
                }
                roomNameFieldContainer.setVisibility(View.VISIBLE);
                roomNameEditText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(meetingRoom.roomName)) {
                    roomNameEditText.setText(meetingRoom.roomName);
                }
                roomUrlFieldContainer.setVisibility(View.VISIBLE);
                roomUrlEditText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(meetingRoom.roomUrl)) {
                    roomUrlEditText.setText(meetingRoom.roomUrl);
                }
            }
            // onClick compares the button text against this string to tell saving from starting a
            // meeting.
            bottomBtn.setText(getContext().getString(R.string.bottom_bar_save));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.aa_meeting_room_edit_fragment, container, false);

        initController();
        initBundle(savedInstanceState);
        initViews(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Closing only happens inside HomeActivity, where the fragment view is hidden by its
        // MEETING_ROOM_EDIT tag.
        if (vId == backBtn.getId()) {
            if (getActivity() instanceof HomeActivity) {
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(), true);
            }
        } else if (vId == editBtn.getId()) {
            switchToEditMode();
        } else if (vId == deleteBtn.getId()) {
            // Only shows the confirmation dialog; the deletion itself goes through
            // deleteMeetingRoom.
            Bundle bundle = VerizonDialogFragment.getQuestionDialogBundle(getContext().getString(R.string.meeting_room_delete_room_confirmation_title),
                                                                          getContext().getString(R.string.meeting_room_delete_room_confirmation_message));
            VerizonDialogFragmentManager.show(bundle);
        } else if (vId == bottomBtn.getId()) {
            if (meetingRoomEditController != null && meetingRoom != null) {
                // The button label tells whether it saves the room or starts the meeting
                if (bottomBtn.getText().toString().equals(getContext().getString(R.string.bottom_bar_save))) {
                    // Fields are copied into meetingRoom just before saving, so edits stay off the
                    // room object until Save is pressed.
                    if (!meetingRoom.isPredefined) {
                        meetingRoom.providerName = providerNameEditText.getText().toString();
                    }
                    meetingRoom.roomName = roomNameEditText.getText().toString();
                    meetingRoom.roomUrl = roomUrlEditText.getText().toString();
                    // -1 is the id initBundle gives the default room, so a room never stored goes
                    // to createRoom and any other id to updateRoom.
                    if (meetingRoom.id == -1) {
                        meetingRoomEditController.createRoom(meetingRoom);
                    } else {
                        meetingRoomEditController.updateRoom(meetingRoom);
                    }
                    if (getView().getRootView() != null) {
                        NativeKeyboardController.getInstance().hideKeyboard(getContext(), getView().getRootView());
                    }
                } else {
                    // With an empty URL the start button does nothing.
                    if (!TextUtils.isEmpty(meetingRoom.roomUrl)) {
                        if (!meetingRoom.roomUrl.startsWith("https://") && !meetingRoom.roomUrl.startsWith("http://")) {
                            meetingRoom.roomUrl = "http://" + meetingRoom.roomUrl;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(meetingRoom.roomUrl));
                        // resolveActivity returns null when no installed app handles the URI, and
                        // in that case a toast is shown instead of starting the activity.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            OneTalkApp.getInstance().writeAnalyticsEvent("MeetMe Launched");
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.meeting_room_error_starting_meeting),
                                           Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The button is enabled only when provider and room name are non-empty and the URL is
     * non-empty and matches Patterns.WEB_URL; the error text appears only for a non-empty URL that
     * fails the pattern. For example, an empty URL hides the error but still disables the button.
     */
    private boolean validate() {
        Log.add(TAG, ": validate");
        boolean isProviderValid = !TextUtils.isEmpty(providerNameEditText.getText().toString());
        boolean isRoomValid = !TextUtils.isEmpty(roomNameEditText.getText().toString());
        boolean isUrlEmpty = TextUtils.isEmpty(roomUrlEditText.getText().toString());
        boolean isUrlValid = Patterns.WEB_URL.matcher(roomUrlEditText.getText().toString()).matches();
        roomUrlEditTextError.setVisibility(!isUrlEmpty && !isUrlValid ? View.VISIBLE : View.INVISIBLE);
        boolean isNewValid = isProviderValid && isRoomValid && !isUrlEmpty && isUrlValid;
        bottomBtn.setEnabled(isNewValid);
        return isNewValid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any change in any of the three fields re-checks all of them, not just the one that changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        validate();
    }

    /**
     * Replaces the room without refreshing the views; the next mode switch or click uses the new
     * room.
     */
    public void setMeetingRoom(MeetingRoom meetingRoom) {
        this.meetingRoom = meetingRoom;
    }

    /**
     * Repeats the DISPLAY layout of initViews for the current room but leaves the title as it is;
     * the views must already exist, so it can only run after onCreateView.
     */
    public void switchToDisplayMode() {
        Log.add(TAG, ": switchToDisplayMode");
        editDeleteContainer.setVisibility(View.VISIBLE);

        editFieldsContainer.setVisibility(View.GONE);
        displayFieldsContainer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(meetingRoom.roomName)) {
            displayRoomNameTextView.setVisibility(View.VISIBLE);
            displayRoomNameTextView.setText(meetingRoom.roomName);
        } else {
            displayRoomNameTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(meetingRoom.roomUrl)) {
            displayRoomUrlTextView.setVisibility(View.VISIBLE);
            displayRoomUrlTextView.setText(meetingRoom.roomUrl);
        } else {
            displayRoomUrlTextView.setVisibility(View.GONE);
        }
        // Enabled directly because in this mode the button starts the meeting and validate's field
        // checks don't apply.
        bottomBtn.setEnabled(true);
        bottomBtn.setText(getContext().getString(R.string.meeting_room_start_meeting));
        displayType = DISPLAY_TYPE.DISPLAY;
    }

    /**
     * Rebuilds the edit layout from meetingRoom; the setText calls below fire afterTextChanged, so
     * validate resets the button's enabled state from the field contents after it is enabled here.
     */
    public void switchToEditMode() {
        Log.add(TAG, ": switchToEditMode");
        bottomBtn.setEnabled(true);
        bottomBtn.setText(getContext().getString(R.string.bottom_bar_save));
        editDeleteContainer.setVisibility(View.GONE);

        displayFieldsContainer.setVisibility(View.GONE);

        // Predefined rooms get the plain field titles, other rooms get the input-prompt titles,
        // matching initViews.
        if (meetingRoom != null && meetingRoom.isPredefined) {
            providerNameTextTitle.setText(getContext().getString(R.string.meeting_room_provider_name));
            roomNameTextTitle.setText(getContext().getString(R.string.meeting_room_room_name));
        } else {
            providerNameTextTitle.setText(getContext().getString(R.string.meeting_room_provider_name_title));
            roomNameTextTitle.setText(getContext().getString(R.string.meeting_room_room_name_title));
        }

        editFieldsContainer.setVisibility(View.VISIBLE);
        providerNameFieldContainer.setVisibility(meetingRoom.isPredefined ? View.GONE : View.VISIBLE);
        providerNameEditText.setVisibility(meetingRoom.isPredefined ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(meetingRoom.providerName)) {
            providerNameEditText.setText(meetingRoom.providerName);
        }
        roomNameFieldContainer.setVisibility(View.VISIBLE);
        roomNameEditText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(meetingRoom.roomName)) {
            roomNameEditText.setText(meetingRoom.roomName);
        }
        roomUrlFieldContainer.setVisibility(View.VISIBLE);
        roomUrlEditText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(meetingRoom.roomUrl)) {
            roomUrlEditText.setText(meetingRoom.roomUrl);
        }

        // Recorded last so onSaveInstanceState restores edit mode if the fragment is recreated
        // now.
        displayType = DISPLAY_TYPE.EDIT;
    }

    /**
     * Sends the room currently held, which may have been changed by setMeetingRoom, to the
     * controller; nothing happens if the controller was never created.
     */
    public void deleteMeetingRoom() {
        Log.add(TAG, ": deleteMeetingRoom");
        if (meetingRoomEditController != null) {
            meetingRoomEditController.deleteRoom(meetingRoom);
        }
    }

    /**
     * Each of these lifecycle overrides only logs before calling the superclass; the setup work
     * happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

}
