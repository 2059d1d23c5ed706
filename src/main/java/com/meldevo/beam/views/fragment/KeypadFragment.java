/*
 * A dial pad screen that turns taps on twelve key views, an erase button, a contact button and
 * call or transfer buttons into calls on a KeypadController. onCreateView runs initViews,
 * initControllers, initContent and initAdapter in that order, because each step reads fields that
 * the step before it assigns. Text in the number field passes through KeypadTextWatcher, which
 * switches between the result list and the empty view and notifies the controller. The current
 * action and search text are saved into the instance state and read back by initContent. Contact
 * capability callbacks are registered in onStart and removed in onStop, and they recheck the video
 * button when the changed number contains the search text.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.KeypadSearchContactAdapter;
import com.meldevo.beam.controllers.KeypadController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.sound.SummitSounds;
import com.meldevo.utils.DeviceOrientationUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneNumberTextWatcher;

import java.lang.ref.WeakReference;

import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactSearchEntry;
import oblafen.settings.PreferencesController;
import oblafen.uce.UCEListener;

/**
 * The fragment is its own listener for clicks, long clicks and touches on its views, and it also
 * receives capability callbacks from the contact manager.
 */
public class KeypadFragment extends OblafenFragment implements View.OnLongClickListener
        , View.OnTouchListener, View.OnFocusChangeListener, UCEListener, View.OnClickListener {
    private static final String TAG = "KeypadFragment";

    /**
     * Bundle keys shared by the argument bundles built below and by onSaveInstanceState, so
     * initContent can read either source with the same keys.
     */
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    /**
     * Action codes stored in EXTRA_ACTION; refreshScreen lays out buttons for 0, 2, 3 and 4, and
     * any other value only reaches the controller.
     */
    public static final int EXTRA_ACTION_CALL = 0;
    public static final int EXTRA_ACTION_CALL_DIRECT_TRANSFER = 2;
    public static final int EXTRA_ACTION_CALL_CONSULTATIVE_TRANSFER = 3;
    public static final int EXTRA_ACTION_NEW_LINE = 4;

    /**
     * Arguments for a plain call with no prefilled number; initContent also falls back to
     * EXTRA_ACTION_CALL when the key is absent.
     */
    static public Bundle getCallActionBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, EXTRA_ACTION_CALL);
        return bundle;
    }

    /**
     * Same as the plain call bundle plus a prefilled number; initContent ignores the text when it
     * is null or empty.
     */
    static public Bundle getCallActionBundle(String keypadNumberExtra) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, EXTRA_ACTION_CALL);
        bundle.putString(EXTRA_SEARCH_TEXT, keypadNumberExtra);
        return bundle;
    }

    /**
     * Arguments that make refreshScreen show only the direct transfer button.
     */
    static public Bundle getCallDirectTransferActionBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, EXTRA_ACTION_CALL_DIRECT_TRANSFER);
        return bundle;
    }

    /**
     * Arguments that make refreshScreen show only the consultative transfer button.
     */
    static public Bundle getCallConsultativeTransferActionBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, EXTRA_ACTION_CALL_CONSULTATIVE_TRANSFER);
        return bundle;
    }

    /**
     * Arguments for adding a line, laid out the same way as a plain call.
     */
    static public Bundle getNewLineActionBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, EXTRA_ACTION_NEW_LINE);
        return bundle;
    }

    private View videoCallButton;
    private ImageView voiceCallButton;
    private ImageView transfer;
    private ImageView consultativeTransfer;
    private EditText keypadField;
    private ImageButton eraseButton;
    private ImageButton contactButton;

    /**
     * Index 0 to 9 hold the digit keys, 10 holds the keypad_key_p view, whose click sends '#', and
     * 11 holds the star key; every slot is filled in initViews before listeners are attached.
     */
    private final View keys[] = new View[12];
    private KeypadController keypadController;
    private KeypadSearchContactAdapter searchContactAdapter;
    private RecyclerView searchContactList;
    private View emptyView;
    private View videoCallButtonArea;
    private View keypadView;
    /**
     * Assigned in onCreateView before initViews runs, because initViews and initAdapter branch on
     * it.
     */
    private boolean isMultiPaneMode = false;
    /**
     * Read in initContent with a default of true and checked on every ACTION_DOWN in onTouch.
     */
    private boolean dialpadTonesEnabled;
    private View keypadHide;
    private TextView videoCallText;
    /**
     * True only on orientation-restricted devices in landscape, where the soft keyboard replaces
     * the key table and the text watcher must refresh the search itself.
     */
    private boolean isUsingSoftKeyboard = false;
    /**
     * Set just before a programmatic setText so the next afterTextChanged skips its search
     * refresh; afterTextChanged clears it on every call, so it covers only one change.
     */
    private boolean ignoreNextTextChanged = false;
    private View voiceCallButtonArea;
    /**
     * Set by a long press on keys 0, 10 or 11, which return false and so are still followed by a
     * click; the next click on any of those three keys consumes the flag instead of typing a
     * character.
     */
    private boolean ignoreNextZero;
    /**
     * Created from keypadField in initViews and handed to the controller in initControllers, so
     * initViews has to run first.
     */
    InputConnection inputConnection;

    /**
     * Must run after initControllers, since the adapter is built with the controller and then
     * registered back on it; multi-pane landscape gets a two-column grid, every other case a
     * vertical list.
     */
    private void initAdapter(View view) {
        Log.add(TAG, ": initAdapter");

        //Setup Contact List
        searchContactAdapter = new KeypadSearchContactAdapter(getContext(), keypadController);
        searchContactList.setAdapter(searchContactAdapter);
        if (isMultiPaneMode && DeviceOrientationUtils.isLandscape(getContext()))
            searchContactList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        else
            searchContactList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

        keypadController.setSearchContactAdapter(searchContactAdapter);
    }

    /**
     * A non-null savedInstanceState takes priority over the argument bundle. The saved action is
     * honoured only inside a non-fullscreen VoiceCallActivity; otherwise the action stays
     * EXTRA_ACTION_CALL. Example: a recreated view with saved action 2 in a non-fullscreen call
     * shows the direct transfer top bar, then refreshScreen(2) shows only the transfer button.
     */
    private void initContent(Bundle bundle, @Nullable Bundle savedInstanceState) {
        Log.add(TAG, ": initContent: bundle=" + bundle + " savedInstanceState=", savedInstanceState);

        // Tones default to on when the preference has never been stored.
        dialpadTonesEnabled = PreferencesController.getBooleanPreference(getActivity(), "settings_dialpad_tones", true);

        int action = EXTRA_ACTION_CALL;

        // View was recreated
        if (savedInstanceState != null) {
            // The top bar mode matches the restored action; a restored EXTRA_ACTION_CALL leaves
            // the top bar untouched.
            if (getActivity() != null &&
                    getActivity() instanceof VoiceCallActivity &&
                    !((VoiceCallActivity) getActivity()).isFullScreen()) {
                if (savedInstanceState.containsKey(EXTRA_ACTION)) {
                    action = savedInstanceState.getInt(EXTRA_ACTION);
                    if (action == EXTRA_ACTION_NEW_LINE) {
                        ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.ADD_CALL);
                    } else if (action == EXTRA_ACTION_CALL_DIRECT_TRANSFER) {
                        ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.DIRECT_TRANSFER_CALL);
                    } else if (action == EXTRA_ACTION_CALL_CONSULTATIVE_TRANSFER) {
                        ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.CONSULTATIVE_TRANSFER_CALL);
                    }
                }
            }
            // The search text is restored whatever the host activity, as long as it is not empty.
            if (savedInstanceState.containsKey(KeypadFragment.EXTRA_SEARCH_TEXT) && !TextUtils.isEmpty(savedInstanceState.getString(KeypadFragment.EXTRA_SEARCH_TEXT))) {
                String keypadNumber = savedInstanceState.getString(KeypadFragment.EXTRA_SEARCH_TEXT);
                // The watcher would otherwise refresh the search because of setText, and the
                // explicit refresh below would run it a second time.
                if(isUsingSoftKeyboard){
                    ignoreNextTextChanged = true;
                }
                keypadField.setText(keypadNumber);
                keypadController.refreshKeypadSearch(getContext(), keypadNumber, false);
            }
        } else if (bundle != null) {
            // Missing EXTRA_ACTION falls back to a plain call.
            action = bundle.getInt(EXTRA_ACTION, EXTRA_ACTION_CALL);
            if (bundle.containsKey(KeypadFragment.EXTRA_SEARCH_TEXT) && !TextUtils.isEmpty(bundle.getString(KeypadFragment.EXTRA_SEARCH_TEXT))) {
                String keypadNumber = bundle.getString(KeypadFragment.EXTRA_SEARCH_TEXT);
                if(isUsingSoftKeyboard){
                    ignoreNextTextChanged = true;
                }
                keypadField.setText(keypadNumber);
                keypadController.refreshKeypadSearch(getContext(), keypadNumber, false);
            }
        }

        // Runs even when both bundles are null, so a fresh keypad always gets the
        // EXTRA_ACTION_CALL layout.
        refreshScreen(action);
    }

    /**
     * Needs the views and the input connection from initViews; it starts the controller with empty
     * text and disabled keypad buttons before initContent may fill the field.
     */
    private void initControllers() {
        Log.add(TAG, ": initControllers");

        keypadController = new KeypadController(getActivity(), this);
        keypadController.setCallButtons(videoCallButtonArea, videoCallButton, videoCallText, voiceCallButton, consultativeTransfer, transfer);
        keypadController.setKeypadEditView(keypadField);
        keypadController.clearKeypadText();
        keypadController.setKeypadButtonsEnabled(false, null);
        keypadController.setInputConnection(inputConnection);
    }

    /**
     * Looks up every view, wires listeners and picks between the on-screen keys and the soft
     * keyboard; it must run first because all later init steps use these fields.
     */
    private void initViews(View view) {
        Log.add(TAG, ": initViews");

        searchContactList = view.findViewById(R.id.keypad_result_list);
        emptyView = view.findViewById(R.id.keypad_empty_container);

        videoCallButtonArea = view.findViewById(R.id.keypad_video_call_button_area);
        voiceCallButtonArea = view.findViewById(R.id.keypad_calling_button_area);

        videoCallButton = view.findViewById(R.id.keypad_video_call_button);
        videoCallText = view.findViewById(R.id.keypad_video_call_text);

        voiceCallButton = (ImageView) view.findViewById(R.id.keypad_voice_call_button);
        consultativeTransfer = view.findViewById(R.id.keypad_consultative_transfer_button);
        transfer = view.findViewById(R.id.keypad_direct_transfer_button);

        keypadHide = view.findViewById(R.id.keypad_hide_button);
        // In multi-pane mode the hide button gets no listener, so the hide branch in onClick only
        // runs in single-pane mode.
        if (!isMultiPaneMode) {
            keypadHide.setOnClickListener(this);
        }

        videoCallButtonArea.setOnClickListener(this);
        voiceCallButton.setOnClickListener(this);
        AnimationHelper.addScaleTouchListener(voiceCallButton);
        AnimationHelper.addScaleTouchListener(transfer);
        AnimationHelper.addScaleTouchListener(consultativeTransfer);
        consultativeTransfer.setOnClickListener(this);
        transfer.setOnClickListener(this);

        keypadField = view.findViewById(R.id.keypad_text);
        // The watcher is given a weak reference to the field and the US_VERIZON number format.
        PhoneNumberTextWatcher watcher = new KeypadTextWatcher(new WeakReference<>(keypadField), NumberUtils.FORMAT.US_VERIZON);
        keypadField.addTextChangedListener(watcher);
        // A fresh EditorInfo is enough here because only the resulting connection is kept for the
        // controller.
        inputConnection = keypadField.onCreateInputConnection(new EditorInfo());

        eraseButton = view.findViewById(R.id.keypad_erase_button);
        eraseButton.setOnClickListener(this);
        eraseButton.setOnLongClickListener(this);
        contactButton = view.findViewById(R.id.keypad_contact_button);
        contactButton.setOnClickListener(this);

        keys[0] = view.findViewById(R.id.keypad_key0);
        keys[1] = view.findViewById(R.id.keypad_key1);
        keys[2] = view.findViewById(R.id.keypad_key2);
        keys[3] = view.findViewById(R.id.keypad_key3);
        keys[4] = view.findViewById(R.id.keypad_key4);
        keys[5] = view.findViewById(R.id.keypad_key5);
        keys[6] = view.findViewById(R.id.keypad_key6);
        keys[7] = view.findViewById(R.id.keypad_key7);
        keys[8] = view.findViewById(R.id.keypad_key8);
        keys[9] = view.findViewById(R.id.keypad_key9);
        keys[10] = view.findViewById(R.id.keypad_key_p);
        keys[11] = view.findViewById(R.id.keypad_key_star);

        // Every key gets the click listener, which types the character, and the touch listener,
        // which plays the key tone.
        for (View key : keys) {
            key.setOnClickListener(this);
            key.setOnTouchListener(this);
        }
        // Long press is wired only on keys 0, 1, 10 and 11; onLongClick has branches for exactly
        // these plus the erase button.
        keys[0].setOnLongClickListener(this);
        keys[1].setOnLongClickListener(this);
        keys[10].setOnLongClickListener(this);
        keys[11].setOnLongClickListener(this);
        keypadView = view.findViewById(R.id.keypad_keys_table);

        // On phones and other orientation-restricted devices in landscape, the key table is hidden
        // and the bottom area shrinks to its content, so the soft keyboard becomes the input.
        if (UICommons.isOrientationRestricted(getContext()) &&
                DeviceOrientationUtils.isLandscape(getContext())) {
            // Show native keyboard automatically to interact with the dialer
            // Hide the keypad view on phones and small devices
            Log.add(TAG, ": initViews: is phone and landscape, make the keyboard appear");
            isUsingSoftKeyboard = true;
            keypadField.setShowSoftInputOnFocus(true);
            keypadView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.findViewById(R.id.keypad_bottom_area_container).getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.findViewById(R.id.keypad_bottom_area_container).setLayoutParams(params);
        } else {
            // Otherwise the on-screen keys are the only input, and focusing the field does not
            // raise the soft keyboard.
            keypadField.setShowSoftInputOnFocus(false);
            keypadView.setVisibility(View.VISIBLE);
        }

        // The video call controls start disabled; afterTextChanged asks the controller to recheck
        // them on each text change.
        videoCallButtonArea.setEnabled(false);
        videoCallButton.setEnabled(false);
        videoCallText.setEnabled(false);
    }

    /**
     * The bundle becomes the arguments read by onCreateView through getArguments().
     */
    public static KeypadFragment newInstance(Bundle bundle) {
        KeypadFragment fragment = new KeypadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rechecks the video button only when the changed username contains the current search text.
     * Example: username "5551234567" with search "1234" matches, search "999" does not, and a null
     * uri or empty username never matches.
     */
    private void notifyDataSetChangeOnCapUpdate(Uri uri) {
        Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: uri=", uri);
        String uriToUpdate = null;
        if (uri != null && !TextUtils.isEmpty(uri.getUsername())) {
            uriToUpdate = uri.getUsername();
            Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: uriToUpdate=", uriToUpdate);
        }

        boolean isSameMdn = false;
        // contains() makes a partial number typed so far count as the same number.
        if (!TextUtils.isEmpty(keypadController.getSearchText()) && uriToUpdate != null
                && uriToUpdate.contains(keypadController.getSearchText())) {
            isSameMdn = true;
        }
        Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: isSameMdn=", isSameMdn);
        if (isSameMdn) {
            // Update the view on the UI thread
            getActivity().runOnUiThread(() -> {
                keypadController.checkVideoButtonStateChange(keypadController.getSearchText());
            });
        }
    }

    /**
     * Inside a voice call this removes the extra top bar and, in multi-pane mode, returns the call
     * screen to full screen; it returns false in every case.
     */
    @Override
    public boolean handleBackKey() {
        Log.add(TAG, ": handleBackKey");
        if (getActivity() instanceof VoiceCallActivity) {
            ((VoiceCallActivity) getActivity()).hideExtraTopBarView();
            if (isMultiPaneMode) {
                ((VoiceCallActivity) getActivity()).setFullScreen(true);
            }
        }
        return false;
    }

    /**
     * In case the keypad is shown in a voice call activity this will hide it
     */
    public void hideVoiceCallKeypad() {
        // Outside VoiceCallActivity this does nothing. Multi-pane switches the call screen to full
        // screen, while single-pane hides the keypad fragment through
        // VoiceFragmentsViewsController.
        Log.add(TAG, ": hideVoiceCallKeypad");
        if (getActivity() instanceof VoiceCallActivity) {
            ((VoiceCallActivity) getActivity()).hideExtraTopBarView();
            if (isMultiPaneMode) {
                ((VoiceCallActivity) getActivity()).setFullScreen(true);
            } else {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        Log.add(TAG, ": onAttach");
        super.onAttach(activity);
    }

    /**
     * Dispatches by view id. The hide and transfer buttons are matched by resource id, the other
     * controls by the id of their stored view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == eraseButton.getId()) {
            keypadController.onKeypadPressed(v.getContext(), KeypadController.KEY_ERASE);
        } else if (id == contactButton.getId()) {
            // Opens a single-selection phone picker through whichever fragment controller belongs
            // to the host; any other host activity gets no response.
            if (getActivity() instanceof HomeActivity) {
                HomeFragmentsViewsController.getInstance().
                        showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),
                                ContactMainFragment.getPickerBundle(ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION,
                                        ContactMainFragment.CONTACT_MAIN_MODE.SINGLE_PICKER_MODE,
                                        ContactMainFragment.CONTACT_MAIN_RESULT_MODE.SELECT_MODE),
                                true);
            } else if (getActivity() instanceof VoiceCallActivity) {
                VoiceFragmentsViewsController.getInstance().
                        showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(),
                                ContactMainFragment.getPickerBundle(ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION,
                                        ContactMainFragment.CONTACT_MAIN_MODE.SINGLE_PICKER_MODE,
                                        ContactMainFragment.CONTACT_MAIN_RESULT_MODE.SELECT_MODE),
                                true);
            }
        } else if (id == R.id.keypad_hide_button) {
            // In a call the hide goes through hideVoiceCallKeypad; otherwise the home keypad
            // fragment is hidden.
            if (getActivity() instanceof VoiceCallActivity) {
                hideVoiceCallKeypad();
            } else {
                HomeFragmentsViewsController.getInstance().
                        hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name(), true);
            }
        } else if (id == keys[0].getId()) {
            // Drops the click that follows a long press, which has already typed '+'.
            if (ignoreNextZero) {
                ignoreNextZero = false;
                return;
            }
            keypadController.onKeypadPressed(v.getContext(), '0');
        } else if (id == keys[1].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '1');
        } else if (id == keys[2].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '2');
        } else if (id == keys[3].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '3');
        } else if (id == keys[4].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '4');
        } else if (id == keys[5].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '5');
        } else if (id == keys[6].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '6');
        } else if (id == keys[7].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '7');
        } else if (id == keys[8].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '8');
        } else if (id == keys[9].getId()) {
            keypadController.onKeypadPressed(v.getContext(), '9');
        } else if (id == keys[10].getId()) {
            // Shares the long-press flag with key 0; the long press has already typed '#' or ';'.
            if (ignoreNextZero) {
                ignoreNextZero = false;
                return;
            }
            keypadController.onKeypadPressed(v.getContext(), '#');
        } else if (id == keys[11].getId()) {
            // Drops the click after a long press that has already typed '*' or ','.
            if (ignoreNextZero) {
                ignoreNextZero = false;
                return;
            }
            keypadController.onKeypadPressed(v.getContext(), '*');
        } else if (id == videoCallButtonArea.getId()) {
            // Video call
            placeCall(true);
        } else if (id == voiceCallButton.getId()) {
            // Voice call
            keypadController.onVoiceCallBtnClicked(v.getContext());
        } else if (id == R.id.keypad_consultative_transfer_button) {
            // Both transfer buttons clear the matching dialing flag on VoiceCallHandler and pass
            // the click to the controller.
            keypadController.consultativeTransferClicked();
            VoiceCallHandler.getInstance().setDialingConsultativeTransfer(false);
        } else if (id == R.id.keypad_direct_transfer_button) {
            VoiceCallHandler.getInstance().setDialingDirectTransfer(false);
            keypadController.directTransferClicked();
        }
    }

    /**
     * The init order is fixed: views, then controller, then content, then adapter, because each
     * step reads fields set by the ones before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        View view = inflater.inflate(R.layout.aa_keypad_screen_view, container, false);

        // Must be set before initViews, which decides on it whether to wire the hide button.
        isMultiPaneMode = UICommons.isMultiPaneMode(view.getContext());

        Bundle bundle = getArguments();

        // init Views
        initViews(view);

        // init Controllers
        initControllers();

        // init content
        initContent(bundle, savedInstanceState);

        // init Adapter
        initAdapter(view);

        return view;
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.add(TAG, ": onFocusChange: hasFocus=", hasFocus);
    }

    /**
     * Only the erase branch returns true, which consumes the press so no click follows; all the
     * other branches return false, so the click still arrives, and the keys that typed a character
     * set ignoreNextZero to drop it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == eraseButton.getId()) {
            // A long press on erase sends KEY_ERASE_ALL, where a normal click sends KEY_ERASE.
            keypadController.onKeypadPressed(v.getContext(), KeypadController.KEY_ERASE_ALL);
            return true;
        } else if (v.getId() == keys[0].getId()) {
            // A long press on 0 types '+', and the following click must not add a '0'.
            keypadController.onKeypadPressed(v.getContext(), '+');
            // Ignore the click that follows the long press
            ignoreNextZero = true;
        } else if (v.getId() == keys[1].getId()) {
            // Voice-mail
            try {
                // Any failure starting the voicemail call is logged and not passed on.
                CallHelper.createNewVoicemailCall(getActivity());
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        } else if (v.getId() == keys[10].getId()) {
            // With an empty field or the cursor at position 0 this types '#'; otherwise ';'.
            // Example: "555" with the cursor at 3 gives "555;", while the cursor at 0 gives '#'.
            if (keypadField.getText().toString().isEmpty() || keypadField.getSelectionStart() <= 0) {
                keypadController.onKeypadPressed(v.getContext(), '#');
            } else {
                keypadController.onKeypadPressed(v.getContext(), ';');
            }
            // Ignore the click that follows the long press
            ignoreNextZero = true;
        } else if (v.getId() == keys[11].getId()) {
            // Same rule as key 10: '*' at the start or in an empty field, ',' after existing text.
            if (keypadField.getText().toString().isEmpty() || keypadField.getSelectionStart() <= 0) {
                keypadController.onKeypadPressed(v.getContext(), '*');
            } else {
                keypadController.onKeypadPressed(v.getContext(), ',');
            }
            // Ignore the click that follows the long press
            ignoreNextZero = true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * Replaces the arguments and reruns initContent with no saved state, so the new bundle sets
     * the action; when the bundle has no text, the current field text stays.
     */
    @Override
    public void onNewIntent(Bundle bundle) {
        Log.add(TAG, ": onNewIntent: bundle=", bundle);
        if (bundle != null) {
            setArguments(bundle);
            initContent(getArguments(), null);
        }
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        // Clears focus on every resume so the field is not focused when the screen returns.
        keypadField.clearFocus();
    }

    /**
     * The action is saved only inside VoiceCallActivity, which is also the only host where
     * initContent reads it back; empty search text is not saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        if (getActivity() instanceof VoiceCallActivity) {
            outState.putInt(EXTRA_ACTION, keypadController.getCurrentAction());
        }
        if (!TextUtils.isEmpty(keypadController.getSearchText())) {
            outState.putString(EXTRA_SEARCH_TEXT, keypadController.getSearchText());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceCapsChanged(boolean sync, UriCaps uri, long caps, long oldCaps) {
        Log.add(TAG, ": onServiceCapsChanged: uri=", uri);

        // Sync updates and null uris are ignored; only other capability changes can refresh the
        // video button.
        if (!sync && uri != null) {
            Log.add(TAG, ": onServiceCapsChanged: uri.value=", uri.getValue(), " newCaps=", caps, " oldCaps=", oldCaps);
            notifyDataSetChangeOnCapUpdate(uri);
        }
    }

    @Override
    public void onServiceCapsReceived(boolean sync, UriCaps uri, long caps) {
        // Received capabilities are only logged; changes are handled in onServiceCapsChanged.
        Log.add(TAG, ": onServiceCapsReceived: uri=", uri, " caps=", caps);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
        // Registration lasts from onStart to onStop, so capability callbacks reach the fragment
        // only while it is started.
        VerizonSDK.getInstance().getContactManager().addListener(this);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
        VerizonSDK.getInstance().getContactManager().removeListener(this);
    }

    /**
     * Plays the key tone on ACTION_DOWN when tones are enabled. It returns false so the click and
     * long-click handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        Log.add("KeypadFragment: onTouch: action =", action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (dialpadTonesEnabled) {
                    SoundEffectController.getInstance().playSound(SummitSounds.SOUND_KEYPAD_CLICK, AudioManager.STREAM_MUSIC);
                }
                break;
        }
        return false;
    }

    /**
     * Does nothing when the search text is null or empty. A selected contact search entry takes
     * priority over the raw typed string, and the text is cleared only after a call was started.
     */
    public void placeCall(boolean isVideo) {
        Log.add(TAG, ": placeCall: isVideoCall=" + isVideo);
        String phoneToCall = keypadController.getSearchText();
        Log.add(TAG, ": placeCall: dialerString=" + phoneToCall);

        if (phoneToCall != null && phoneToCall.length() > 0) {
            ContactSearchEntry phoneSearchEntry = keypadController.getSelectedContactSearchEntry();
            if (isVideo) {
                if (phoneSearchEntry != null) {
                    CallHelper.createNewVideoCall(getActivity(), phoneSearchEntry);
                } else {
                    CallHelper.createNewVideoCall(getActivity(), phoneToCall);
                }
            } else {
                if (phoneSearchEntry != null) {
                    CallHelper.createNewVoiceCall(getActivity(), phoneSearchEntry);
                } else {
                    CallHelper.createNewVoiceCall(getActivity(), phoneToCall);
                }
            }
            keypadController.clearKeypadText();
        }
    }

    /**
     * Stores the action on the controller and sets which buttons are visible. Example: action 3
     * shows only consultative transfer; single-pane then makes the video area invisible and
     * refreshes the call status bar, while multi-pane removes it and resets the voice area margin
     * to 0. Actions 0 and 4 show voice and video, with a 50-pixel left margin in multi-pane mode.
     */
    public void refreshScreen(int action) {
        Log.add(TAG, ": refreshScreen: action=" + action);
        keypadController.setCurrentAction(action);
        switch (action) {
            case EXTRA_ACTION_CALL_DIRECT_TRANSFER:
                transfer.setVisibility(View.VISIBLE);
                consultativeTransfer.setVisibility(View.GONE);
                voiceCallButton.setVisibility(View.GONE);
                break;
            case EXTRA_ACTION_CALL_CONSULTATIVE_TRANSFER:
                transfer.setVisibility(View.GONE);
                consultativeTransfer.setVisibility(View.VISIBLE);
                voiceCallButton.setVisibility(View.GONE);
                break;
            case EXTRA_ACTION_CALL:
            case EXTRA_ACTION_NEW_LINE:
                transfer.setVisibility(View.GONE);
                consultativeTransfer.setVisibility(View.GONE);
                voiceCallButton.setVisibility(View.VISIBLE);
                videoCallButtonArea.setVisibility(View.VISIBLE);
                if (!isMultiPaneMode) {
                    return;
                }
                // In multi-pane mode offset the voice call button area
                ((ViewGroup.MarginLayoutParams) voiceCallButtonArea.getLayoutParams()).setMargins(50, 0, 0, 0);
                voiceCallButtonArea.requestLayout();
                return;
            // An unknown action changes no views.
            default:
                return;
        }
        // Transfer actions
        if (!isMultiPaneMode) {
            videoCallButtonArea.setVisibility(View.INVISIBLE);
            HomeFragmentsViewsController.getInstance().refreshCallStatusBarActiveLine();
            return;
        }
        videoCallButtonArea.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) voiceCallButtonArea.getLayoutParams()).setMargins(0, 0, 0, 0);
        voiceCallButtonArea.requestLayout();
    }

    /**
     * The controller is null before onCreateView has run, and the call is then dropped.
     */
    public void setKeypadSearchEntry(ContactListEntry contactListEntry) {
        Log.add(TAG, ": setContactSearchEntry: entry=" + contactListEntry);
        if (keypadController != null) {
            keypadController.setKeypadSearchEntry(contactListEntry);
        }
    }

    /**
     * Protects the soft-keyboard search from running again because of this programmatic text
     * change.
     */
    public void setKeypadText(String formatNumber) {
        Log.add(TAG, ": setKeypadText: formatNumber=" + formatNumber);
        if(isUsingSoftKeyboard){
            ignoreNextTextChanged = true;
        }
        keypadField.setText(formatNumber);
    }

    /**
     * Adds keypad behaviour on top of the phone-number formatting, calling the superclass first in
     * each callback so formatting happens before the keypad logic.
     */
    private class KeypadTextWatcher extends PhoneNumberTextWatcher {
        public KeypadTextWatcher(WeakReference<EditText> editTextWeakReference, NumberUtils.FORMAT format) {
            super(editTextWeakReference, format);
        }

        /**
         * Each change rechecks the video button against the current text and notifies the
         * controller; the search itself is refreshed here only in soft-keyboard mode.
         */
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            keypadController.checkVideoButtonStateChange(keypadField.getText().toString());
            keypadController.notifyKeypadTextChanged();
            if(!ignoreNextTextChanged && isUsingSoftKeyboard) {
                keypadController.refreshKeypadSearch(KeypadFragment.this.getContext(), keypadField.getText().toString(), true);
            }
            // Cleared unconditionally, so one setText suppresses exactly one search refresh.
            ignoreNextTextChanged = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        /**
         * Empty text hides the erase button and result list and shows the empty view; any text
         * reverses all three.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            if (s.toString().isEmpty()) {
                eraseButton.setVisibility(View.INVISIBLE);
                searchContactList.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                eraseButton.setVisibility(View.VISIBLE);
                searchContactList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
