/*
 * Drives a voicemail greeting settings screen where the user picks one of three greeting types
 * (phone number, name or custom), and records, previews, deletes and saves the name and custom
 * greetings. loadGreetingSettings inflates and shows the layout, binds every widget, creates a
 * GreetingController, wires the click listeners and reveals only the rows the controller allows. A
 * loading dialog is raised while binding; cancelProgressDialog later removes it and runs initView,
 * which fills the panels from the controller's data. User clicks are forwarded to the controller,
 * and audio events come back through the GreetingAudioHandler.Callback methods. Those callbacks
 * don't say which greeting they concern, so each picks the name or custom widget set by checking
 * which record-play panel is visible, custom first.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.GreetingController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.utils.GreetingAudioHandler;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.Stack;

import oblafen.voicemail.GreetingType;

/**
 * Greeting settings
 */
public class GreetingSettingController extends SettingsListParentController implements View.OnClickListener, GreetingAudioHandler.Callback {

    /**
     * Tag passed to every Log.add call in this class.
     */
    private static final String TAG = "GreetingSettingController";

    /**
     * Created in initController, which loadGreetingSettings runs after initGreetingView; until
     * then it is null, and only initView's audio steps and uiSaveButtonClicked check for that
     * before using it.
     */
    private GreetingController controller;
    private View backButton, saveGreetingButton;
    /**
     * One clickable row per greeting type; initAllowedGreetingTypes is the only code here that
     * makes them visible.
     */
    private RelativeLayout numberGreetingRootlayout, nameGreetingRootlayout, customGreetingRootlayout;
    /**
     * The plain checkmark marks the currently active greeting, and the "Chosen" one marks a
     * pending selection; toggleSaveButtonState relies on the plain mark of the chosen type being
     * GONE to mean the choice differs from the active one.
     */
    private ImageView nameGreetingCheckmark, nameGreetingCheckmarkChosen;
    private ImageView customGreetingCheckmark, customGreetingCheckmarkChosen;
    /**
     * Expandable record/play panel for the name greeting; its visibility is also the test every
     * audio callback uses to route events to the name widgets.
     */
    private RelativeLayout nameGreetingRecordPlayRootlayout;
    /**
     * Both bars get a maximum of 1000 times a value in seconds, so their progress is in
     * milliseconds; the record bar only displays progress, while the play bar can be dragged to
     * seek.
     */
    private SeekBar nameGreetingRecordSeekBar, nameGreetingPlaySeekBar;
    /**
     * Record and play time rows are swapped by uiSetGreetingNameMode so only one is visible at a
     * time.
     */
    private RelativeLayout nameGreetingRecordTimelayout, nameGreetingPlayTimelayout;
    private TextView nameGreetingPlayCurrentTime, nameGreetingPlayTotalTime;
    private TextView nameGreetingRecordTotalTime, nameGreetingRecordCurrentTime;
    private ImageView nameGreetingRecordButton, nameGreetingPlayButton, nameGreetingStopButton, nameGreetingDeleteButton;
    /**
     * Custom-greeting counterpart of the name panel fields above, routed and toggled the same way
     * by uiSetGreetingCustomMode and the callbacks.
     */
    private RelativeLayout customGreetingRecordPlayRootlayout;
    private SeekBar customGreetingRecordSeekBar, customGreetingPlaySeekBar;
    private RelativeLayout customGreetingRecordTimelayout, customGreetingPlayTimelayout;
    private TextView customGreetingPlayCurrentTime, customGreetingPlayTotalTime;
    private TextView customGreetingRecordTotalTime, customGreetingRecordCurrentTime;
    /**
     * The stop button is never set by the mode methods; the controller swaps it with the record or
     * play button as recording and playback start and end.
     */
    private ImageView customGreetingRecordButton, customGreetingPlayButton, customGreetingStopButton, customGreetingDeleteButton;

    /**
     * Phone number greeting has no recording panel, so only its two checkmarks are kept.
     */
    private ImageView numberGreetingCheckmark, numberGreetingCheckmarkChosen;

    /**
     * Shown by initProgressDialog during view binding; cancelProgressDialog cancels it and sets
     * this back to null.
     */
    private ProgressDialog loadingProgressDialog;

    /**
     * Only hands its arguments to the parent; no views or controller exist until
     * loadGreetingSettings runs, so that must be called before any other method here.
     */
    public GreetingSettingController(ProfileSettingsController parentProfileSettingsListController,
                                     Activity activity,
                                     ProfileSettingsFragment parentFragment,
                                     ViewGroup settingsViewContainer,
                                     Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                     RelativeLayout splitPaneDetailsLayout) {
        super(parentProfileSettingsListController, activity, parentFragment, settingsViewContainer, settingViewStack, splitPaneDetailsLayout);
    }

    /**
     * Show only those views which are allowed by the server.
     */
    private void initAllowedGreetingTypes() {
        // Each allowed type reveals its row; rows for types not in the list keep the visibility
        // they were inflated with, and any other enum value is ignored because the switch has no
        // default.
        for (GreetingType type : controller.getAllowedGreetingTypesList()) {
            switch (type) {
                case PHONENUMBER:
                    numberGreetingRootlayout.setVisibility(View.VISIBLE);
                    break;
                case NAME:
                    nameGreetingRootlayout.setVisibility(View.VISIBLE);
                    break;
                case CUSTOM:
                    customGreetingRootlayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void initController() {
        // A fresh controller is made on each load and given this screen and the activity so it can
        // call back into the methods below and drive these views.
        controller = new GreetingController();
        controller.setGreetingSettingController(this);
        controller.setActivity(activity);
    }

    /**
     * Init greeting view and its components
     *
     * @param view the inflated greeting settings view
     */
    private void initGreetingView(View view) {
        // set id, set folder shadow overlay hide/show in dualpane mode
        view.setId(settingViewStack.size() + 100);
        // The left shadow shows only in multi-pane mode, where this view sits beside the settings
        // list.
        view.findViewById(R.id.left_shadow).setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
        // Matched later in onClick by its id, R.id.back_button, rather than by this reference.
        backButton = view.findViewById(R.id.back_button);

        numberGreetingRootlayout = view.findViewById(R.id.greeting_number_root_layout);
        numberGreetingCheckmark = view.findViewById(R.id.greeting_number_checkmark);
        numberGreetingCheckmarkChosen = view.findViewById(R.id.greeting_number_checkmark_chosen);

        nameGreetingRootlayout = view.findViewById(R.id.greeting_name_root_layout);
        nameGreetingCheckmark = view.findViewById(R.id.greeting_name_checkmark);
        nameGreetingCheckmarkChosen = view.findViewById(R.id.greeting_name_checkmark_chosen);

        nameGreetingRecordPlayRootlayout = view.findViewById(R.id.greeting_name_record_play_root_layout);
        nameGreetingRecordSeekBar = view.findViewById(R.id.greeting_name_record_seekbar);
        nameGreetingPlaySeekBar = view.findViewById(R.id.greeting_name_play_seekbar);

        nameGreetingPlayTimelayout = view.findViewById(R.id.greeting_name_time_play_layout);
        nameGreetingRecordTimelayout = view.findViewById(R.id.greeting_name_time_record_layout);
        nameGreetingPlayCurrentTime = view.findViewById(R.id.greeting_name_play_time_current);
        nameGreetingPlayTotalTime = view.findViewById(R.id.greeting_name_play_time_total);
        nameGreetingRecordTotalTime = view.findViewById(R.id.greeting_name_record_time_total);
        nameGreetingRecordCurrentTime = view.findViewById(R.id.greeting_name_record_time_current);

        nameGreetingRecordButton = view.findViewById(R.id.greeting_name_record);
        nameGreetingPlayButton = view.findViewById(R.id.greeting_name_play);
        nameGreetingStopButton = view.findViewById(R.id.greeting_name_stop);
        nameGreetingDeleteButton = view.findViewById(R.id.greeting_name_delete);
        // All four name controls get the same touch listener from AnimationHelper; the custom
        // controls receive the same treatment below.
        AnimationHelper.addScaleTouchListener(nameGreetingRecordButton);
        AnimationHelper.addScaleTouchListener(nameGreetingPlayButton);
        AnimationHelper.addScaleTouchListener(nameGreetingStopButton);
        AnimationHelper.addScaleTouchListener(nameGreetingDeleteButton);

        customGreetingRootlayout = view.findViewById(R.id.greeting_custom_root_layout);
        customGreetingCheckmark = view.findViewById(R.id.greeting_custom_checkmark);
        customGreetingCheckmarkChosen = view.findViewById(R.id.greeting_custom_checkmark_chosen);

        customGreetingRecordPlayRootlayout = view.findViewById(R.id.greeting_custom_record_play_root_layout);
        customGreetingRecordSeekBar = view.findViewById(R.id.greeting_custom_record_seekbar);
        customGreetingPlaySeekBar = view.findViewById(R.id.greeting_custom_play_seekbar);

        customGreetingPlayTimelayout = view.findViewById(R.id.greeting_custom_time_play_layout);
        customGreetingRecordTimelayout = view.findViewById(R.id.greeting_custom_time_record_layout);
        customGreetingPlayCurrentTime = view.findViewById(R.id.greeting_custom_play_time_current);
        customGreetingPlayTotalTime = view.findViewById(R.id.greeting_custom_play_time_total);
        customGreetingRecordTotalTime = view.findViewById(R.id.greeting_custom_record_time_total);
        customGreetingRecordCurrentTime = view.findViewById(R.id.greeting_custom_record_time_current);

        customGreetingRecordButton = view.findViewById(R.id.greeting_custom_record);
        customGreetingPlayButton = view.findViewById(R.id.greeting_custom_play);
        customGreetingStopButton = view.findViewById(R.id.greeting_custom_stop);
        customGreetingDeleteButton = view.findViewById(R.id.greeting_custom_delete);
        AnimationHelper.addScaleTouchListener(customGreetingRecordButton);
        AnimationHelper.addScaleTouchListener(customGreetingPlayButton);
        AnimationHelper.addScaleTouchListener(customGreetingStopButton);
        AnimationHelper.addScaleTouchListener(customGreetingDeleteButton);

        // A single save button serves every greeting type; its enabled state is recomputed by
        // toggleSaveButtonState after each selection or recording.
        saveGreetingButton = view.findViewById(R.id.greeting_save_button);

        // The dialog goes up as soon as the views are bound and, being non-cancelable, stays until
        // cancelProgressDialog, which is also what runs initView to fill these views.
        initProgressDialog();
    }

    /**
     * initial UI state :
     * based on greeting type : set color of tick mark, set open - close state of play record option
     * based on file exist or NOT : set customGreeting mode, set Name Greeting mode
     */
    private void initLayouts() {
        // set mode base on. if name audio is present or not
        uiSetGreetingNameMode(controller.getGreetingNameData() != null && controller.getGreetingNameData().length > 0);
        // set mode base on if custom audio is present or not
        uiSetGreetingCustomMode(controller.getGreetingCustomData() != null && controller.getGreetingCustomData().length > 0);
        // set tick mark color, and open - close play record option
        uiGreetingShowLayout(controller.getActiveGreetingType(), true, true, true);
    }

    /**
     * Runs on every initView call; setting a listener replaces the previous one, so repeated calls
     * do not stack handlers.
     */
    private void initSeekbarListeners() {
        nameGreetingPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar pauses playback so the position is not overwritten by playback
                // updates while dragging; onProgressChanged stays empty, so nothing seeks until
                // release.
                controller.pausePlayback(GreetingType.NAME);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar's progress, in milliseconds given the 1000-per-second
                // maximum, is the position to seek to before playback resumes.
                controller.seekToAndResumePlaying(seekBar.getProgress(), GreetingType.NAME);
            }
        });

        customGreetingPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same pause-on-touch, seek-on-release handling as the name bar, applied to the
                // custom greeting.
                controller.pausePlayback(GreetingType.CUSTOM);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.seekToAndResumePlaying(seekBar.getProgress(), GreetingType.CUSTOM);
            }
        });
    }

    private void initViewsContent() {
        // This class is the single click listener for every control, and onClick tells them apart
        // by view id.
        backButton.setOnClickListener(this);
        numberGreetingRootlayout.setOnClickListener(this);
        nameGreetingRootlayout.setOnClickListener(this);
        customGreetingRootlayout.setOnClickListener(this);
        saveGreetingButton.setOnClickListener(this);

        // Record bars are disabled so they only show recording progress; play bars stay enabled so
        // the user can seek.
        customGreetingRecordSeekBar.setEnabled(false);
        customGreetingPlaySeekBar.setEnabled(true);
        nameGreetingRecordSeekBar.setEnabled(false);
        nameGreetingPlaySeekBar.setEnabled(true);

        nameGreetingPlayButton.setOnClickListener(this);
        nameGreetingStopButton.setOnClickListener(this);
        nameGreetingDeleteButton.setOnClickListener(this);

        customGreetingPlayButton.setOnClickListener(this);
        customGreetingStopButton.setOnClickListener(this);
        customGreetingDeleteButton.setOnClickListener(this);

        nameGreetingRecordButton.setOnClickListener(this);
        customGreetingRecordButton.setOnClickListener(this);
    }

    /**
     * The dialog is cancelled only while the activity is still alive, so its window is not touched
     * after the activity has gone; the field is cleared either way.
     */
    public void cancelProgressDialog() {
        if (loadingProgressDialog != null && activity != null &&
                !activity.isFinishing() && !activity.isDestroyed()) {
            loadingProgressDialog.cancel();
        }
        loadingProgressDialog = null;
        // Clearing the dialog is also the trigger that fills the screen, so this call runs the
        // layout, listener, save-state and audio setup.
        initView();
    }

    @Override
    public boolean handleBackKey() {
        Log.add(TAG, ": handleBackKey");
        controller.cancelRecording(); // stop any recording if going on
        controller.stopPlayback(GreetingType.CUSTOM); // stop any preview(custom) audio if playing
        controller.stopPlayback(GreetingType.NAME);  // stop any preview(name) audio if playing
        // All recording and both previews are stopped before the parent decides how the back key
        // is handled, so no audio keeps running after the screen is left.
        return super.handleBackKey();
    }

    /**
     * If a name or custom greeting file path is present, set the audio
     * duration (from {@link GreetingAudioHandler#getAudioDuration(byte[])})
     * as the seekbar maximum and show it as total time.
     */
    public void initAudioFilesIfPresent() {
        // Presence is judged by the file path, while the duration comes from the byte data; for
        // example a duration of 42 gives a seekbar maximum of 42000 and a total label from
        // formatSecondsToMinute(42).
        int duration;
        String durationText;
        if (controller.getGreetingNameFilePath() != null) {
            duration = GreetingAudioHandler.getInstance().getAudioDuration(controller.getGreetingNameData());
            durationText = GreetingAudioHandler.getInstance().formatSecondsToMinute(duration);
            nameGreetingPlaySeekBar.setMax(1000 * duration);
            nameGreetingPlayTotalTime.setText(durationText);
        }
        // The custom greeting gets the same treatment, independently of whether a name greeting
        // exists.
        if (controller.getGreetingCustomFilePath() != null) {
            duration = GreetingAudioHandler.getInstance().getAudioDuration(controller.getGreetingCustomData());
            durationText = GreetingAudioHandler.getInstance().formatSecondsToMinute(duration);
            customGreetingPlaySeekBar.setMax(1000 * duration);
            customGreetingPlayTotalTime.setText(durationText);
        }
    }

    public void initProgressDialog() {
        // The dialog is built on the SDK lifecycle manager's current activity, while its message
        // text comes from this controller's activity resources.
        loadingProgressDialog = new ProgressDialog(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity());
        loadingProgressDialog.setMessage(activity.getString(R.string.visual_voicemail_dialog_loading_greetings));
        // Indeterminate and non-cancelable, so the user cannot dismiss it; only
        // cancelProgressDialog removes it.
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.show();
    }

    public void initRecordMaxTime() {
        // The maximum recording lengths bound the record bars; for example a name limit of 30
        // gives a maximum of 30000 and a total label from formatSecondsToMinute(30).
        String maxTime = GreetingAudioHandler.getInstance().formatSecondsToMinute(controller.getMaxNameRecordingTime());
        nameGreetingRecordSeekBar.setMax(1000 * controller.getMaxNameRecordingTime());
        nameGreetingRecordTotalTime.setText(maxTime);

        maxTime = GreetingAudioHandler.getInstance().formatSecondsToMinute(controller.getMaxCustomRecordingTime());
        customGreetingRecordSeekBar.setMax(1000 * controller.getMaxCustomRecordingTime());
        customGreetingRecordTotalTime.setText(maxTime);
    }

    public void initView() {
        // initLayouts and toggleSaveButtonState read the controller without a null check, so the
        // guard below protects only the audio duration and recording-limit setup.
        initLayouts();
        initSeekbarListeners();
        toggleSaveButtonState();

        if (controller != null) {
            initAudioFilesIfPresent();

            initRecordMaxTime();
        }
    }

    /**
     * init all of the greeting setting view and listeners
     */
    public void loadGreetingSettings() {

        // Inflated against the container for layout parameters but not attached; showSettingsView
        // is what puts it on screen.
        subMenuView = LayoutInflater.from(activity).inflate(R.layout.aa_settings_greeting_view, settingsViewContainer, false);

        // If inflation yields nothing, nothing is pushed, shown or bound.
        if (subMenuView == null) {
            return;
        }

        // The hierarchy item for this screen is looked up by its settings key and used both for
        // the stack entry and for showing the view.
        SettingsHierarchyItem currentSettingHierarchyItem = profileSettingsController.getHierarchyItem("aa_settings_voice_mail_greeting");

        // The view is pushed and shown before its children are bound; the loading dialog raised
        // during binding then covers it until the data arrives.
        pushSettingsViewToStack(subMenuView, currentSettingHierarchyItem, null);
        showSettingsView(subMenuView, currentSettingHierarchyItem, true, false);

        // Order matters: fields must be bound before listeners are set, and the controller must
        // exist before initAllowedGreetingTypes asks it for the allowed types.
        initGreetingView(subMenuView);
        initController();
        initViewsContent();
        initAllowedGreetingTypes();
    }

    @Override
    public void onCancelRecording() {
        Log.add(TAG, ": onCancelRecording");
        // A cancelled recording resets the record widgets of whichever panel is open, with the
        // custom panel checked first; with neither open the event is dropped.
        if (controller.isVisible(customGreetingRecordPlayRootlayout))
            controller.onCancelRecording(customGreetingRecordCurrentTime, customGreetingRecordSeekBar, customGreetingRecordButton, customGreetingStopButton);
        else if (controller.isVisible(nameGreetingRecordPlayRootlayout))
            controller.onCancelRecording(nameGreetingRecordCurrentTime, nameGreetingRecordSeekBar, nameGreetingRecordButton, nameGreetingStopButton);
    }

    /**
     * No checkable views are handled on this screen, so checked-state changes are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first for every click; the branches below then act only
        // on this screen's view ids.
        super.onClick(v);
        if (v.getId() == R.id.greeting_save_button) {
            // Saving disables the button at once, so a second tap cannot send the same save again
            // until toggleSaveButtonState enables it.
            controller.saveGreeting();
            saveGreetingButton.setEnabled(false);
        } else if (v.getId() == R.id.back_button) {
            // Stops the same audio as handleBackKey; this branch itself performs no navigation.
            controller.cancelRecording(); // stop any recording if going on
            controller.stopPlayback(GreetingType.CUSTOM); // stop any preview(custom) audio if playing
            controller.stopPlayback(GreetingType.NAME);  // stop any preview(name) audio if playing
        } else if (v.getId() == R.id.greeting_number_root_layout) {
            // The controller records the new selection, after which the save state is recomputed
            // against the active greeting.
            controller.onGreetingTypeRowClicked(GreetingType.PHONENUMBER);
            toggleSaveButtonState();
        } else if (v.getId() == R.id.greeting_name_root_layout) {
            // While the name panel is open, taps on its row are ignored, so they do not re-select
            // the type or retrigger the panel.
            if (controller.isVisible(nameGreetingRecordPlayRootlayout))
                return;

            controller.onGreetingTypeRowClicked(GreetingType.NAME);
            toggleSaveButtonState();
        } else if (v.getId() == R.id.greeting_custom_root_layout) {
            // Same guard for the custom row and its panel.
            if (controller.isVisible(customGreetingRecordPlayRootlayout))
                return;

            controller.onGreetingTypeRowClicked(GreetingType.CUSTOM);
            toggleSaveButtonState();
        } else if (v.getId() == R.id.greeting_name_play) {
            // The play seekbar is passed along so playback can drive its progress.
            controller.playGreetingAudio(activity, nameGreetingPlaySeekBar, GreetingType.NAME);

        } else if (v.getId() == R.id.greeting_name_stop) {

            // One stop button serves both recording and playback: any recording in progress is
            // stopped, since isRecording takes no type; otherwise name playback is paused.
            if (controller.isRecording())
                controller.stopRecording();
            else
                controller.pausePlayback(GreetingType.NAME);

        } else if (v.getId() == R.id.greeting_name_delete) {
            // Deletion is only requested here; the actual delete happens in onConfirmDeleteClicked
            // once the user confirms.
            controller.onGreetingDeleteClicked(GreetingType.NAME);

        } else if (v.getId() == R.id.greeting_custom_play) {
            controller.playGreetingAudio(activity, customGreetingPlaySeekBar, GreetingType.CUSTOM);

        } else if (v.getId() == R.id.greeting_custom_stop) {

            // Same dual role as the name stop button, pausing custom playback when nothing is
            // recording.
            if (controller.isRecording())
                controller.stopRecording();
            else
                controller.pausePlayback(GreetingType.CUSTOM);

        } else if (v.getId() == R.id.greeting_custom_delete) {
            controller.onGreetingDeleteClicked(GreetingType.CUSTOM);

        } else if (v.getId() == R.id.greeting_custom_record) {
            // A record tap is ignored while any recording is running, so two recordings can never
            // overlap.
            if (controller.isRecording())
                return;

            controller.startRecording(GreetingType.CUSTOM);

        } else if (v.getId() == R.id.greeting_name_record) {
            if (controller.isRecording())
                return;

            controller.startRecording(GreetingType.NAME);
        }
    }

    /**
     * Delete the Greeting(name or custom).(Yes button is clicked on dialog)
     */
    public void onConfirmDeleteClicked() {
        Log.add(TAG, ": onConfirmDeleteClicked");
        // Completes the delete requested earlier by onGreetingDeleteClicked.
        controller.onConfirmDeleteClicked();
    }

    @Override
    public void onFinishedPlayPreview(int timeAudio) {
        // The finished duration is only logged; the reset of the play widgets does not use it.
        Log.add(TAG, ": onFinishedPlayPreview: timeAudio=", timeAudio);
        // Playback end resets the play widgets of whichever panel is open, custom first; if
        // neither is open nothing is reset.
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            controller.onFinishedPlay(customGreetingPlayCurrentTime, customGreetingPlaySeekBar, customGreetingPlayButton, customGreetingStopButton);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            controller.onFinishedPlay(nameGreetingPlayCurrentTime, nameGreetingPlaySeekBar, nameGreetingPlayButton, nameGreetingStopButton);
        }
    }

    @Override
    public void onFinishedRecording() {
        Log.add(TAG, ": onFinishedRecording");
        // A finished recording resets the record widgets, stores the recorded audio for that type,
        // sets the play bar and total time from it, and switches the panel to preview mode.
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            controller.onFinishedRecording(customGreetingRecordCurrentTime, customGreetingRecordSeekBar, customGreetingRecordButton, customGreetingStopButton);
            controller.setRecordedAudio(GreetingType.CUSTOM);
            controller.setPlayAudioUi(GreetingType.CUSTOM, customGreetingPlaySeekBar, customGreetingPlayTotalTime);
            uiSetGreetingCustomMode(true);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            controller.onFinishedRecording(nameGreetingRecordCurrentTime, nameGreetingRecordSeekBar, nameGreetingRecordButton, nameGreetingStopButton);
            controller.setRecordedAudio(GreetingType.NAME);
            controller.setPlayAudioUi(GreetingType.NAME, nameGreetingPlaySeekBar, nameGreetingPlayTotalTime);
            uiSetGreetingNameMode(true);
        }
        // Runs even when no panel was open, so a newly recorded greeting can make the save button
        // available.
        toggleSaveButtonState();
    }

    @Override
    public void onPausePlayPreview() {
        Log.add(TAG, ": onPausePlayPreview");
        // Pausing swaps the stop button back to the play button in the open panel.
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            controller.onPause(customGreetingPlayButton, customGreetingStopButton);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            controller.onPause(nameGreetingPlayButton, nameGreetingStopButton);
        }
    }

    @Override
    public void onReadError(String message) {
        Log.add(TAG, ": onReadError");
    }

    @Override
    public void onRecordingError() {
        // Recording errors are only logged; the UI is left as it is.
        Log.add(TAG, ": onRecordingError");
    }

    @Override
    public void onStartPlayPreview() {
        Log.add(TAG, ": onStartPlayPreview");
        // Returning when the play button is already hidden keeps switchViews from running while
        // the stop button is showing.
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            if (!controller.isVisible(customGreetingPlayButton))
                return;
            controller.switchViews(customGreetingPlayButton, customGreetingStopButton);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            if (!controller.isVisible(nameGreetingPlayButton))
                return;
            controller.switchViews(nameGreetingPlayButton, nameGreetingStopButton);
        }
    }

    @Override
    public void onStartRecording() {
        // Starting a recording swaps the record button for the stop button in the open panel.
        Log.add(TAG, ": onStartRecording");
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            controller.onStartRecording(customGreetingRecordButton, customGreetingStopButton);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            controller.onStartRecording(nameGreetingRecordButton, nameGreetingStopButton);
        }
    }

    @Override
    public void onUpdatePlayPreview(int timeAudio) {

        // Each playback tick updates the current time label and play bar of the open panel; unlike
        // the other callbacks, this one is not logged.
        if (controller.isVisible(customGreetingRecordPlayRootlayout))
            controller.onUpdate(timeAudio, customGreetingPlayCurrentTime, customGreetingPlaySeekBar);
        else if (controller.isVisible(nameGreetingRecordPlayRootlayout))
            controller.onUpdate(timeAudio, nameGreetingPlayCurrentTime, nameGreetingPlaySeekBar);
    }

    @Override
    public void onUpdateRecording(boolean shouldStartAnimation, int timeAudio) {
        // Recording ticks are routed the same way, with the greeting type passed so the controller
        // can apply that type's limits.
        if (controller.isVisible(customGreetingRecordPlayRootlayout)) {
            controller.onUpdateRecording(timeAudio, customGreetingRecordCurrentTime, customGreetingRecordSeekBar, GreetingType.CUSTOM);
        } else if (controller.isVisible(nameGreetingRecordPlayRootlayout)) {
            controller.onUpdateRecording(timeAudio, nameGreetingRecordCurrentTime, nameGreetingRecordSeekBar, GreetingType.NAME);
        }
    }

    @Override
    public void sendFile(String fileName) {
        // Only logs the call; no file is sent from this class.
        Log.add(TAG, ": sendFile");
    }

    /**
     * Prepares the play UI for one type while clearing the other type's recording widgets back to
     * zero progress, a visible record button and a zero time label; any other type changes
     * nothing.
     */
    public void setLayoutPlayAudioUi(GreetingType greetingType) {
        Log.add(TAG, ": setLayoutPlayAudioUi: greetingType=", greetingType);
        if (greetingType == GreetingType.NAME) {
            customGreetingRecordSeekBar.setProgress(0);
            // The stop button is swapped back only when the record button is hidden, so a panel
            // that is already idle is left alone.
            if (customGreetingRecordButton.getVisibility() != View.VISIBLE) {
                controller.switchViews(customGreetingStopButton, customGreetingRecordButton);
            }
            customGreetingRecordCurrentTime.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(0));
            controller.setPlayAudioUi(GreetingType.NAME, nameGreetingPlaySeekBar, nameGreetingPlayTotalTime);
        } else if (greetingType == GreetingType.CUSTOM) {
            nameGreetingRecordSeekBar.setProgress(0);
            if (nameGreetingRecordButton.getVisibility() != View.VISIBLE) {
                controller.switchViews(nameGreetingStopButton, nameGreetingRecordButton);
            }
            nameGreetingRecordCurrentTime.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(0));
            controller.setPlayAudioUi(GreetingType.CUSTOM, customGreetingPlaySeekBar, customGreetingPlayTotalTime);
        }
    }

    /**
     * set/reset the enabled state of save button enabled or disabled
     */
    public void toggleSaveButtonState() {
        // Save is enabled only when the chosen type's plain checkmark is hidden, meaning it is not
        // the active greeting; name and custom also need a file path. For example, with the phone
        // number active and name chosen but no name file, the button stays disabled. Any other
        // chosen type leaves the button as it is.
        if (controller.getChosenGreetingType() == GreetingType.PHONENUMBER) {
            saveGreetingButton.setEnabled(numberGreetingCheckmark.getVisibility() == View.GONE);
        } else if (controller.getChosenGreetingType() == GreetingType.NAME) {
            saveGreetingButton.setEnabled(nameGreetingCheckmark.getVisibility() == View.GONE
                    && controller.getGreetingNameFilePath() != null);
        } else if (controller.getChosenGreetingType() == GreetingType.CUSTOM) {
            saveGreetingButton.setEnabled(customGreetingCheckmark.getVisibility() == View.GONE
                    && controller.getGreetingCustomFilePath() != null);
        }
    }

    /**
     * 1) Set the tick image mark of clicked option active/chosen based on
     * {@code showCheckMarkAfterClick} boolean value.
     * <p>
     * 2) Open/Close the record-play view of any selected option..if
     * {@code #nameGreetingRecordPlayRootlayout} and
     * {@code #customGreetingRecordPlayRootlayout} already Open then close them
     * first.
     *
     * @param greetingType       : Name/phonenumber/custom greeting mode
     * @param showCheckMarkAfterClick : {@code true}- show the active tick mark, {@code false}- show the chosen tick mark
     * @param setVisibleLayout   : {@code true}- visible name/custom layout
     * @param isAnimated         : {@code true}- open/close the layouts with animation
     */
    public void uiGreetingShowLayout(GreetingType greetingType, boolean showCheckMarkAfterClick, boolean setVisibleLayout, boolean isAnimated) {
        // All four arguments are logged, so each call that changes marks or panels can be traced.
        Log.add(TAG, ": uiGreetingShowLayout: greetingType=", greetingType, " setCheckedActive=", showCheckMarkAfterClick,
                " showContainerLayout=", setVisibleLayout, " animate=", isAnimated);
        // For NAME, the phone number's chosen mark is always cleared; a true flag moves the plain
        // mark to name and hides the others, while false only adds name's chosen mark and leaves
        // the plain marks alone.
        if (greetingType == GreetingType.NAME) {
            numberGreetingCheckmarkChosen.setVisibility(View.GONE);
            if (showCheckMarkAfterClick) {
                nameGreetingCheckmarkChosen.setVisibility(View.GONE);
                nameGreetingCheckmark.setVisibility(View.VISIBLE);// show chosen name
                customGreetingCheckmark.setVisibility(View.GONE);// hide
                numberGreetingCheckmark.setVisibility(View.GONE);
            } else {
                nameGreetingCheckmarkChosen.setVisibility(View.VISIBLE);// show chosen name
            }

            // The custom chosen mark is cleared in both cases, so at most one chosen mark shows.
            customGreetingCheckmarkChosen.setVisibility(View.GONE); // hide other

            // If the name panel is already open, nothing more is done: the custom panel is not
            // touched and no opening animation runs again.
            if (nameGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (setVisibleLayout) {
                if (customGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                    // hide custom greeting record-play layout
                    if (isAnimated) {
                        // Collapsing starts from the panel's measured height, while opening below
                        // uses the fixed dimension resource height; every show and hide here
                        // passes the same 350 value.
                        controller.hideLayout(customGreetingRecordPlayRootlayout, customGreetingRecordPlayRootlayout.getMeasuredHeight(), 350);
                    } else {
                        customGreetingRecordPlayRootlayout.setVisibility(View.GONE);
                    }
                }
                // Show name record-play layout
                if (isAnimated) {
                    controller.showLayout(nameGreetingRecordPlayRootlayout, activity.getResources().getDimensionPixelSize(R.dimen.greetings_record_play_layout_height), 350);
                } else {
                    nameGreetingRecordPlayRootlayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (greetingType == GreetingType.CUSTOM) {
            // Mirrors the NAME branch for CUSTOM, with the roles of the two panels swapped.
            numberGreetingCheckmarkChosen.setVisibility(View.GONE);
            nameGreetingCheckmarkChosen.setVisibility(View.GONE);//hide other
            if (showCheckMarkAfterClick) {
                customGreetingCheckmarkChosen.setVisibility(View.GONE);
                customGreetingCheckmark.setVisibility(View.VISIBLE);
                nameGreetingCheckmark.setVisibility(View.GONE);// hide
                numberGreetingCheckmark.setVisibility(View.GONE);// hide
            } else {
                customGreetingCheckmarkChosen.setVisibility(View.VISIBLE);// show chosen
            }

            // An already open custom panel ends the call in the same way, before any animation.
            if (customGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (setVisibleLayout) {
                if (nameGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                    // hide name greeting record-play layout
                    if (isAnimated)
                        controller.hideLayout(nameGreetingRecordPlayRootlayout, nameGreetingRecordPlayRootlayout.getMeasuredHeight(), 350);
                    else
                        nameGreetingRecordPlayRootlayout.setVisibility(View.GONE);
                }
                // Show custom greeting record-play layout
                if (isAnimated)
                    controller.showLayout(customGreetingRecordPlayRootlayout, activity.getResources().getDimensionPixelSize(R.dimen.greetings_record_play_layout_height), 350);
                else
                    customGreetingRecordPlayRootlayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Any type other than NAME or CUSTOM, including PHONENUMBER or null, lands in this
            // branch, which has no panel of its own and so only closes the others.
            if (showCheckMarkAfterClick) {
                numberGreetingCheckmarkChosen.setVisibility(View.GONE);
                numberGreetingCheckmark.setVisibility(View.VISIBLE); // show chosen tick mark
                customGreetingCheckmark.setVisibility(View.GONE); // hide tick mark
                nameGreetingCheckmark.setVisibility(View.GONE); // hide tick mark
            } else {
                numberGreetingCheckmarkChosen.setVisibility(View.VISIBLE);// show chosen tick mark
            }
            nameGreetingCheckmarkChosen.setVisibility(View.GONE); // hide other tick mark
            customGreetingCheckmarkChosen.setVisibility(View.GONE); // hide other tick mark

            // Without setVisibleLayout only the checkmarks change, and any open panel stays open.
            if (!setVisibleLayout)
                return;

            // The animated path hides only the panels that are open, while the plain path sets
            // both panels to GONE directly.
            if (isAnimated) {
                if (nameGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                    controller.hideLayout(nameGreetingRecordPlayRootlayout, nameGreetingRecordPlayRootlayout.getMeasuredHeight(), 350);
                }
                if (customGreetingRecordPlayRootlayout.getVisibility() == View.VISIBLE) {
                    controller.hideLayout(customGreetingRecordPlayRootlayout, customGreetingRecordPlayRootlayout.getMeasuredHeight(), 350);
                }
            } else {
                nameGreetingRecordPlayRootlayout.setVisibility(View.GONE);
                customGreetingRecordPlayRootlayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show/Hide chosen tick mark response based on selected greeting type
     */
    public void uiSaveButtonClicked() {
        // After a save, the chosen type becomes the one with the plain checkmark; if the chosen
        // type is none of the three, the plain marks stay as they are.
        if (controller != null) {
            if (controller.getChosenGreetingType() == GreetingType.PHONENUMBER) {
                numberGreetingCheckmark.setVisibility(View.VISIBLE);
                nameGreetingCheckmark.setVisibility(View.GONE);
                customGreetingCheckmark.setVisibility(View.GONE);
            } else if (controller.getChosenGreetingType() == GreetingType.NAME) {
                numberGreetingCheckmark.setVisibility(View.GONE);
                nameGreetingCheckmark.setVisibility(View.VISIBLE);
                customGreetingCheckmark.setVisibility(View.GONE);
            } else if (controller.getChosenGreetingType() == GreetingType.CUSTOM) {
                numberGreetingCheckmark.setVisibility(View.GONE);
                nameGreetingCheckmark.setVisibility(View.GONE);
                customGreetingCheckmark.setVisibility(View.VISIBLE);
            }
            // Every chosen mark is cleared, since after saving there is no pending selection left
            // to show.
            numberGreetingCheckmarkChosen.setVisibility(View.GONE);
            nameGreetingCheckmarkChosen.setVisibility(View.GONE);
            customGreetingCheckmarkChosen.setVisibility(View.GONE);
        }
    }

    /**
     * Update list UI of custom greeting according to given mode.
     *
     * @param isPlayPreviewMode : {@code true}-If preview of audio is present,{@code false}-for
     *                          recording mode
     */
    public void uiSetGreetingCustomMode(boolean isPlayPreviewMode) {
        // Preview mode shows play, seek, delete and time controls; recording mode shows only the
        // record controls, so a greeting can be deleted only after one exists.
        Log.add(TAG, ": uiSetGreetingCustomMode: isPlayPreviewMode=", isPlayPreviewMode);
        if (isPlayPreviewMode) {
            customGreetingRecordButton.setVisibility(View.GONE);
            customGreetingRecordSeekBar.setVisibility(View.GONE);
            customGreetingRecordTimelayout.setVisibility(View.GONE);

            customGreetingPlayButton.setVisibility(View.VISIBLE);
            customGreetingPlaySeekBar.setVisibility(View.VISIBLE);
            customGreetingDeleteButton.setVisibility(View.VISIBLE);
            customGreetingPlayTimelayout.setVisibility(View.VISIBLE);
        } else {
            customGreetingRecordButton.setVisibility(View.VISIBLE);
            customGreetingRecordSeekBar.setVisibility(View.VISIBLE);
            customGreetingRecordTimelayout.setVisibility(View.VISIBLE);

            customGreetingPlayButton.setVisibility(View.GONE);
            customGreetingPlaySeekBar.setVisibility(View.GONE);
            customGreetingDeleteButton.setVisibility(View.GONE);
            customGreetingPlayTimelayout.setVisibility(View.GONE);
        }
    }

    /**
     * update list UI of name greeting according to given mode.
     *
     * @param isPlayPreviewMode : {@code true}-If preview of audio is present,{@code false}-for
     *                          recording mode
     */
    public void uiSetGreetingNameMode(boolean isPlayPreviewMode) {
        // Name-greeting counterpart of uiSetGreetingCustomMode, toggling the same set of controls
        // in the same way.
        Log.add(TAG, ": uiSetGreetingNameMode: isPlayPreviewMode=", isPlayPreviewMode);
        if (isPlayPreviewMode) {
            nameGreetingRecordButton.setVisibility(View.GONE);
            nameGreetingRecordSeekBar.setVisibility(View.GONE);
            nameGreetingRecordTimelayout.setVisibility(View.GONE);

            nameGreetingPlayButton.setVisibility(View.VISIBLE);
            nameGreetingPlaySeekBar.setVisibility(View.VISIBLE);
            nameGreetingDeleteButton.setVisibility(View.VISIBLE);
            nameGreetingPlayTimelayout.setVisibility(View.VISIBLE);
        } else {
            nameGreetingRecordButton.setVisibility(View.VISIBLE);
            nameGreetingRecordSeekBar.setVisibility(View.VISIBLE);
            nameGreetingRecordTimelayout.setVisibility(View.VISIBLE);

            nameGreetingPlayButton.setVisibility(View.GONE);
            nameGreetingPlaySeekBar.setVisibility(View.GONE);
            nameGreetingDeleteButton.setVisibility(View.GONE);
            nameGreetingPlayTimelayout.setVisibility(View.GONE);
        }
    }
}
