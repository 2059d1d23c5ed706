/*
 * Runs the voicemail greeting settings screen. At construction it reads the recording limits and
 * the allowed greeting types from the server config. Once a settings controller is attached, it
 * loads the user's greetings with a background task and picks which name and custom greeting to
 * hold, along with their local audio path and bytes. UI callbacks send recording and playback to
 * the shared greeting audio handler and swap row visibility. Saves and deletes run SDK calls on
 * plain threads, then return to the UI thread to hide the progress dialog and update the settings
 * controller, while greeting add, update and delete events keep the cached list, held greetings
 * and active type in step. The activity and settings controller are read straight from their weak
 * references in dialog and UI-thread code, so setActivity should run before
 * setGreetingSettingController starts the load.
 */
package com.meldevo.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.settings.GreetingSettingController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.vvm.LoadVoicemailGreetingsTask;
import com.meldevo.beam.utils.GreetingAudioHandler;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.voicemail.GreetingKey;
import oblafen.voicemail.GreetingType;
import oblafen.voicemail.ServerConfigKey;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;

/**
 * Acts both as a visual voicemail listener, registered with the SDK's voicemail manager in the
 * constructor, and as the callback target of the greetings loading task.
 */
public class GreetingController implements VisualVoicemailListener, LoadVoicemailGreetingsTask.VoicemailGreetingsLoadingListener {
    private static final String TAG = "GreetingController";

    /**
     * Greetings from the last fetch. A fetch replaces the whole list, ADD events append to it and
     * UPDATE events replace an entry matched by id. saveGreeting searches it for the phone-number
     * greeting.
     */
    private final ArrayList<VoicemailGreeting> greetings = new ArrayList<>();

    /**
     * Filled once in the constructor from a comma-separated config value, keeping first-seen order
     * with duplicates and entries that parse to null dropped.
     */
    private List<GreetingType> allowedGreetingTypesList = new ArrayList<>();
    private boolean isRecording = false;
    /**
     * Set by row clicks and reset to the active type after each fetch or when the active greeting
     * is deleted; saveGreeting acts on this value, not on the active one.
     */
    private GreetingType chosenGreetingType = GreetingType.UNKNOWN; // current selection by user.
    /**
     * Set from the active flag after a fetch, by ADD events, by UPDATE events flagged active, and
     * set back to PHONENUMBER when the active greeting is deleted.
     */
    private GreetingType activeGreetingType = GreetingType.PHONENUMBER; // calculated active greeting type

    /**
     * Server greetings held for the name and custom slots. Null means the server has none, so
     * saving that slot uploads the local recording as a new greeting instead of activating an
     * existing one.
     */
    private VoicemailGreeting fetchedNameGreeting, fetchedCustomGreeting; // name and custom greetings fetched which can be active or not.

    /**
     * Weak references let the activity and settings screen be collected. Every later get() is
     * dereferenced directly, so these must be set before the UI methods run.
     */
    private WeakReference<Activity> activity;
    private WeakReference<GreetingSettingController> greetingSettingController;

    /**
     * Recording limits in seconds; recording and seek bar code multiplies them by 1000 to get
     * milliseconds for the audio handler.
     */
    private int maxNameRecordingTime;
    private int maxCustomRecordingTime;
    private int maxInboxStorageTotalKb;
    /**
     * Local audio for each slot, kept as a path and its bytes. Recording, a fetch or an ADD-event
     * download fills them, and deleting that slot clears them. When both are null, an ADD event
     * downloads the attachment.
     */
    private String greetingNameFilePath, greetingCustomFilePath;
    private byte[] greetingNameData, greetingCustomData;
    /**
     * Greeting waiting for delete confirmation; deleteGreeting sets it, onConfirmDeleteClicked
     * reads it and the DELETE event handler clears it.
     */
    private VoicemailGreeting greetingToDelete;

    /**
     * The last dialog made by showProgressDialog; each call replaces the reference with a new
     * dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set the Activity that this controller can use
     *
     * @param activity Activity that will use this controller. Will be set to a weak reference
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setGreetingSettingController(GreetingSettingController greetingSettingController) {
        this.greetingSettingController = new WeakReference<>(greetingSettingController);
        // Loading starts here rather than in the constructor because the fetch callback cancels
        // the settings controller's progress dialog and reports to it.
        loadVoicemailGreetings();
    }

    public GreetingController() {
        // Registers before reading config, so greeting events can reach this controller from
        // construction onward.
        VerizonSDK.getInstance().getVoicemailManager().addVisualVoicemailListener(this);
        // The second argument gives 10 and 60 seconds as defaults for the name and custom limits,
        // and 20480 KB for inbox storage.
        maxNameRecordingTime = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailConfig(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS, 10);
        maxCustomRecordingTime = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailConfig(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS, 60);
        maxInboxStorageTotalKb = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailConfig(ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB, 20480);

        // The default string lists all three types as PHONENUMBER, NAME and CUSTOM, joined by
        // commas.
        String allowedGreetingTypes = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailConfig(ServerConfigKey.GREETING_TYPES_ALLOWED,
                GreetingType.PHONENUMBER.toString() + "," + GreetingType.NAME.toString() + "," + GreetingType.CUSTOM.toString());
        if (allowedGreetingTypes != null) {
            // Each comma-separated token is parsed with GreetingType.create. For example,
            // "NAME,CUSTOM,NAME" yields [NAME, CUSTOM], because the repeated NAME is skipped by
            // the contains check.
            for (String greetingTypeString : Arrays.asList(allowedGreetingTypes.split(","))) {
                GreetingType greetingType = GreetingType.create(greetingTypeString);
                if ((greetingType != null) && !allowedGreetingTypesList.contains(greetingType)) {
                    allowedGreetingTypesList.add(greetingType);
                }
            }
        }

        Log.add(TAG, ": GreetingController: ", "maxNameRecordingTime=", maxNameRecordingTime, " maxCustomRecordingTime=", maxCustomRecordingTime, " allowedGreetingTypesList=", allowedGreetingTypesList);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes this listener from the voicemail manager when the object is finalized, matching
        // the registration in the constructor.
        VerizonSDK.getInstance().getVoicemailManager().removeVisualVoicemailListener(this);
    }

    public List<GreetingType> getAllowedGreetingTypesList() {
        // Returns the list itself rather than a copy, so changes made by the caller alter this
        // controller's list.
        return allowedGreetingTypesList;
    }

    /**
     * Get the current active Voicemail Greetings to this user.
     */
    public GreetingType getActiveGreetingType() {
        return activeGreetingType;
    }

    /**
     * Get the current chosen greeting type by the user.
     *
     * @return current greeting type that is chosen by the user
     */
    public GreetingType getChosenGreetingType() {
        return chosenGreetingType;
    }


    public String getGreetingNameFilePath() {
        return greetingNameFilePath;
    }

    public String getGreetingCustomFilePath() {
        return greetingCustomFilePath;
    }

    public byte[] getGreetingNameData() {
        return greetingNameData;
    }

    public byte[] getGreetingCustomData() {
        return greetingCustomData;
    }

    public int getMaxNameRecordingTime() {
        return maxNameRecordingTime;
    }

    public int getMaxCustomRecordingTime() {
        return maxCustomRecordingTime;
    }

    // ---------------------  UI calls  ---------------------
    public void setRecordedAudio(GreetingType greetingType) {
        // Copies the audio handler's latest recording path and bytes into the slot for the given
        // type; types other than NAME and CUSTOM leave all fields unchanged.
        if (greetingType == GreetingType.NAME) {
            greetingNameFilePath = GreetingAudioHandler.getInstance().getRecordAudioPath();
            greetingNameData = GreetingAudioHandler.getInstance().getRecordedData();
        } else if (greetingType == GreetingType.CUSTOM) {
            greetingCustomFilePath = GreetingAudioHandler.getInstance().getRecordAudioPath();
            greetingCustomData = GreetingAudioHandler.getInstance().getRecordedData();
        }
    }

    public void hideLayout(final RelativeLayout layout, int initialHeight, int duration) {
        // Collapses the layout by animating its height from initialHeight to 0, and sets it GONE
        // only at the end so the shrink stays visible.
        ValueAnimator mAnimator = slideAnimator(initialHeight, 0, layout);
        mAnimator.setDuration(duration);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.GONE);
            }
        });
        mAnimator.start();
    }

    public void showLayout(final RelativeLayout layout, int initialHeight, int duration) {
        // Made visible first so the growth from height 0 to initialHeight can be seen; the layout
        // ends at initialHeight.
        layout.setVisibility(View.VISIBLE);
        ValueAnimator mAnimator = slideAnimator(0, initialHeight, layout);
        mAnimator.setDuration(duration);
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end, final RelativeLayout layout) {
        // Each frame writes the animated int into the layout's height and requests a new layout,
        // for example stepping from 0 to 300 pixels over the given duration.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = value;
                layout.requestLayout();
            }
        });
        return animator;
    }

    private void updateSeekBarCurrentTime(int currentPosition, TextView textView) {
        // Milliseconds to whole seconds by integer division, so 2999 ms shows as 2 seconds.
        int currentInSec = currentPosition / 1000;
        textView.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(currentInSec));
    }

    public void onUpdateRecording(int progress, TextView textView, SeekBar seekBar, GreetingType greetingTypeRecording) {
        // Subtracts the progress from the type's limit in milliseconds. For a custom limit of 60 s
        // and progress 15000, the bar is set to 45000 and the label shows 45 seconds.
        int in_progress = ((greetingTypeRecording == GreetingType.NAME ? maxNameRecordingTime : maxCustomRecordingTime) * 1000) - progress;
        seekBar.setProgress(in_progress);
        updateSeekBarCurrentTime(in_progress, textView);
    }

    public void startRecording(GreetingType greetingTypeRecording) {
        isRecording = true;
        if (greetingTypeRecording == GreetingType.NAME) {
            // The limit goes to the handler in milliseconds, for example 10 s becomes 10000 for a
            // name greeting.
            GreetingAudioHandler.getInstance().startRecording(activity.get(), maxNameRecordingTime * 1000, greetingSettingController.get());
        } else if (greetingTypeRecording == GreetingType.CUSTOM) {
            GreetingAudioHandler.getInstance().startRecording(activity.get(), maxCustomRecordingTime * 1000, greetingSettingController.get());
        }
    }

    public void stopRecording() {
        isRecording = false;
        GreetingAudioHandler.getInstance().stopRecording(greetingSettingController.get());
    }

    public void cancelRecording() {
        isRecording = false;
        GreetingAudioHandler.getInstance().cancelRecording(greetingSettingController.get());
    }

    public void onStartRecording(View openRow, View closedRow) {
        // Collapses the open row while recording starts; switchViews flips the pair only when the
        // open row is currently showing.
        if (isVisible(openRow))
            switchViews(openRow, closedRow);
    }

    public void onPause(View openRow, View closedRow) {
        // Brings the open row back only when it is hidden, so repeated calls leave it open.
        if (!isVisible(openRow))
            switchViews(openRow, closedRow);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void onFinishedRecording(TextView textView, SeekBar seekBar, View openRow, View closedRow) {
        isRecording = false;
        // Resets the seek bar and label to zero and reopens the row so the next take starts from
        // the beginning.
        seekBar.setProgress(0);

        if (!isVisible(openRow))
            switchViews(openRow, closedRow);

        textView.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(0));
    }

    public void onCancelRecording(TextView textView, SeekBar seekBar, View openRow, View closedRow) {
        seekBar.setProgress(0);

        if (!isVisible(openRow))
            switchViews(openRow, closedRow);

        textView.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(0));
    }

    public void onUpdate(int progress, TextView textView, SeekBar seekBar) {
        seekBar.setProgress(progress);
        updateSeekBarCurrentTime(progress, textView);
    }

    public void onFinishedPlay(TextView textView, SeekBar seekBar, View openRow, View closedRow) {

        seekBar.setProgress(0);

        if (!isVisible(openRow))
            switchViews(openRow, closedRow);

        textView.setText(GreetingAudioHandler.getInstance().formatSecondsToMinute(0));
    }

    public void seekToAndResumePlaying(int seek, GreetingType greetingType) {
        if (greetingType == GreetingType.NAME) {
            // Seeks in the held bytes for the type; for other types nothing is played.
            GreetingAudioHandler.getInstance().seekToAndResumePlaying(seek, greetingNameData);
        } else if (greetingType == GreetingType.CUSTOM) {
            GreetingAudioHandler.getInstance().seekToAndResumePlaying(seek, greetingCustomData);
        }
    }

    public void pausePlayback(GreetingType greetingType) {
        GreetingAudioHandler.getInstance().pausePlaying(greetingSettingController.get());
    }

    public void switchViews(View openRow, View closedRow) {
        // Driven only by the open row's state: whichever way it is set, the closed row gets the
        // opposite visibility.
        if (isVisible(openRow)) {
            openRow.setVisibility(View.GONE);
            closedRow.setVisibility(View.VISIBLE);
        } else {
            openRow.setVisibility(View.VISIBLE);
            closedRow.setVisibility(View.GONE);
        }
    }

    public boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public void playGreetingAudio(Context context, SeekBar seekBar, GreetingType greetingType) {
        // Playback starts at the seek bar's current position, so after a pause or a drag it
        // resumes where the thumb sits.
        int currentPosition = seekBar.getProgress();

        if (greetingType == GreetingType.NAME) {
            GreetingAudioHandler.getInstance().startPlaying(currentPosition, greetingNameData, context, greetingSettingController.get());
        } else if (greetingType == GreetingType.CUSTOM) {
            GreetingAudioHandler.getInstance().startPlaying(currentPosition, greetingCustomData, context, greetingSettingController.get());
        }
    }

    public void stopPlayback(GreetingType currentGreetingType) {
        // With no bytes held for the type there is no playback to stop, so the handler is not
        // called.
        if (currentGreetingType == GreetingType.NAME && greetingNameData != null) {
            GreetingAudioHandler.getInstance().stopPlaying(greetingNameData, greetingSettingController.get());
        } else if (currentGreetingType == GreetingType.CUSTOM && greetingCustomData != null) {
            GreetingAudioHandler.getInstance().stopPlaying(greetingCustomData, greetingSettingController.get());
        }
    }

    /**
     * Saves by the chosen type. A phone-number choice activates the cached phone-number greeting.
     * Name and custom choices activate the held server greeting by id when one exists, or upload
     * the local recording as a new active greeting otherwise. Each path shows a progress dialog
     * before its background work, and that work hides it again on the UI thread.
     */
    public void saveGreeting() {
        Log.add(TAG, ": saveGreeting: ", "currentGreetingMode=", chosenGreetingType);

        VoicemailGreeting voicemailGreeting = null;
        if (chosenGreetingType == GreetingType.PHONENUMBER) {
            showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_updating_greeting));
            // The first cached greeting of type PHONENUMBER is used.
            for (VoicemailGreeting greeting : greetings) {
                if (greeting.getType() == GreetingType.PHONENUMBER) {
                    voicemailGreeting = greeting;
                    break;
                }
            }
            if (voicemailGreeting == null) {
                // Without a phone number greeting on the server there is nothing to activate. The
                // progress dialog shown above is hidden before the error is shown.
                hideProgressDialog();
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.get().getString(R.string.voicemail_error_retry_later)));
                return;
            }
        } else if (chosenGreetingType == GreetingType.NAME) {
            voicemailGreeting = fetchedNameGreeting;

            if (voicemailGreeting == null) {
                showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_saving_new_greeting));

                // The upload is described as AMR audio, with the local path split into its
                // directory and file name and the duration given as whole seconds, for example 7
                // becomes "7".
                HashMap<GreetingKey, String> params = new HashMap<>();
                params.put(GreetingKey.CONTENT_TYPE, "audio/amr");
                params.put(GreetingKey.DATA_PATH, getLocationFromPath(greetingNameFilePath));
                params.put(GreetingKey.DATA_FILE, getFileNameFromPath(greetingNameFilePath));
                params.put(GreetingKey.CONTENT_DURATION, String.valueOf((int) Math.ceil(GreetingAudioHandler.getInstance().getAudioDuration(greetingNameData))));
                setVoicemailNewGreetingActiveTask(GreetingType.NAME.getValue(), params);
                return;
            }
            showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_updating_greeting));
        } else if (chosenGreetingType == GreetingType.CUSTOM) {
            voicemailGreeting = fetchedCustomGreeting;
            if (voicemailGreeting == null) {
                showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_saving_new_greeting));

                HashMap<GreetingKey, String> params = new HashMap<>();
                params.put(GreetingKey.CONTENT_TYPE, "audio/amr");
                params.put(GreetingKey.DATA_PATH, getLocationFromPath(greetingCustomFilePath));
                params.put(GreetingKey.DATA_FILE, getFileNameFromPath(greetingCustomFilePath));
                params.put(GreetingKey.CONTENT_DURATION, String.valueOf((int) Math.ceil(GreetingAudioHandler.getInstance().getAudioDuration(greetingCustomData))));
                setVoicemailNewGreetingActiveTask(GreetingType.CUSTOM.getValue(), params);
                return;
            }
            showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_updating_greeting));
        } else {
            // UNKNOWN or any other type saves nothing and shows no dialog.
            return;
        }

        // Reached only with a held or cached greeting, whose id is activated on a background
        // thread.
        setVoicemailGreetingActiveTask(voicemailGreeting.getId());
    }

    /**
     * Sets the seek bar maximum in milliseconds from the held audio's duration in seconds, for
     * example 12 s gives 12000 and a formatted label. Other types get maximum 0 and an empty
     * label.
     */
    public void setPlayAudioUi(GreetingType greetingTypeToPlay, SeekBar seekBarTotalPlayTime, TextView milliTextView) {
        int audioDuration;
        String currentTime, audioName;
        if (greetingTypeToPlay == GreetingType.NAME) {
            audioDuration = GreetingAudioHandler.getInstance().getAudioDuration(greetingNameData);
            currentTime = GreetingAudioHandler.getInstance().formatSecondsToMinute(audioDuration);
            audioName = getFileNameFromPath(greetingNameFilePath);
            seekBarTotalPlayTime.setMax(audioDuration * 1000);
        } else if (greetingTypeToPlay == GreetingType.CUSTOM) {
            audioDuration = GreetingAudioHandler.getInstance().getAudioDuration(greetingCustomData);
            currentTime = GreetingAudioHandler.getInstance().formatSecondsToMinute(audioDuration);
            audioName = getFileNameFromPath(greetingCustomFilePath);
            seekBarTotalPlayTime.setMax(audioDuration * 1000);
        } else {
            seekBarTotalPlayTime.setMax(0);
            currentTime = "";
            audioName = "";
        }
        milliTextView.setText(currentTime);
    }

    // ------------------------  Util calls  ------------------------
    private String getLocationFromPath(String filePath) {
        // Removes the part from the last '/' onward, so "/a/b/c.amr" becomes "/a/b". The path must
        // be non-null and contain a '/', or substring throws.
        return filePath.replace(filePath.substring(filePath.lastIndexOf('/')), "");
    }

    private String getFileNameFromPath(String filePath) {
        // "/a/b/c.amr" gives "c.amr", a path without '/' is returned whole, and null or empty
        // gives "".
        return TextUtils.isEmpty(filePath) ? "" : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    private void showProgressDialog(String message) {
        Log.add(TAG, ": showProgressDialog");
        // The dialog is indeterminate and cannot be cancelled by the user, so it stays until
        // hideProgressDialog or a greeting event closes it.
        progressDialog = new ProgressDialog(activity.get());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        Log.add(TAG, ": hideProgressDialog");
        // Cancels only while the activity is alive; otherwise the reference is left as it is.
        if (progressDialog != null && activity != null && activity.get() != null &&
                !activity.get().isFinishing() && !activity.get().isDestroyed()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    // ------------------------ On onClick methods -------------------------
    public void onConfirmDeleteClicked() {
        Log.add(TAG, ": onConfirmDeleteClicked: ");
        // Does nothing when no greeting is pending. The server delete runs off the UI thread, and
        // local state is cleared only later, by the DELETE greeting event; here, only a failure is
        // reported.
        if (greetingToDelete != null) {
            showProgressDialog(activity.get().getString(R.string.visual_voicemail_dialog_deleting_greeting));
            new Thread(() -> {
                boolean isSuccess = VerizonSDK.getInstance().getVoicemailManager().deleteVoicemailGreeting(greetingToDelete);
                Log.add(TAG, ": onConfirmDeleteClicked: ", "isSuccess=", isSuccess);

                // The result goes back to the UI thread, because the dialog and the error fragment
                // must be touched there.
                activity.get().runOnUiThread(() -> {
                    hideProgressDialog();
                    if (!isSuccess) {
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.get().getString(R.string.voicemail_greeting_delete_failure)));
                    }
                });
            }).start();
        }
    }

    /**
     * Stops playback of the slot first. If the server holds no greeting for it, the local
     * recording is discarded at once and the row reset, with no confirmation. Otherwise, the user
     * is asked to confirm.
     */
    public void onGreetingDeleteClicked(GreetingType greetingTypeToDelete) {
        Log.add(TAG, ": onGreetingDeleteClicked: ", "greetingType=", greetingTypeToDelete);

        VoicemailGreeting greetingToDelete;
        if (greetingTypeToDelete == GreetingType.NAME) {
            stopPlayback(GreetingType.NAME);
            greetingToDelete = fetchedNameGreeting;
            if (greetingToDelete == null) {
                fetchedNameGreeting = null;
                greetingNameFilePath = null;
                greetingNameData = null;
                greetingSettingController.get().toggleSaveButtonState();
                greetingSettingController.get().uiSetGreetingNameMode(false);
                return;
            }
        } else if (greetingTypeToDelete == GreetingType.CUSTOM) {
            stopPlayback(GreetingType.CUSTOM);
            greetingToDelete = fetchedCustomGreeting;
            if (greetingToDelete == null) {
                fetchedCustomGreeting = null;
                greetingCustomFilePath = null;
                greetingCustomData = null;
                greetingSettingController.get().toggleSaveButtonState();
                greetingSettingController.get().uiSetGreetingCustomMode(false);
                return;
            }
        } else {
            return;
        }

        deleteGreeting(greetingToDelete);
    }

    public void onGreetingTypeRowClicked(GreetingType clickedGreetingType) {
        Log.add(TAG, ": onGreetingTypeRowClicked: ", "greetingType=", clickedGreetingType);
        // Any recording in progress is cancelled before the selection changes.
        cancelRecording();

        chosenGreetingType = clickedGreetingType;
        // Stops the audio of the slots not chosen: NAME stops CUSTOM, CUSTOM stops NAME, and any
        // other type stops both.
        if (chosenGreetingType != GreetingType.NAME) {
            if (chosenGreetingType == GreetingType.CUSTOM) {
                stopPlayback(GreetingType.NAME);
            } else {
                stopPlayback(GreetingType.NAME);
                stopPlayback(GreetingType.CUSTOM);
            }
        } else {
            stopPlayback(GreetingType.CUSTOM);
        }

        // The layout update is posted to the UI thread because the settings controller draws the
        // rows.
        activity.get().runOnUiThread(() -> {
            greetingSettingController.get().uiGreetingShowLayout(clickedGreetingType, false, true, true);
        });
    }


    //-------------------- VoicemailListener methods --------------------------

    @Override
    public void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, VoicemailEventType voicemailEventType) {
        // Only logged; these listener events do not change greeting state here.
        Log.add(TAG, ": onVisualVoicemailEvent: ", "entry=" + voicemailEntry, "type=", voicemailEventType);
    }

    @Override
    public void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, VoicemailEventType voicemailEventType) {
        Log.add(TAG, ": onVisualVoicemailAttachmentEvent: ", "entry=" + voicemailAttachment, ", type=", voicemailEventType);
    }

    @Override
    public void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType voicemailConnectionEventType) {
        Log.add(TAG, ": onVisualVoicemailServerConnectionEvent: ", "type=", voicemailConnectionEventType);
    }

    @Override
    public void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType voicemailProvisioningEventType) {
        Log.add(TAG, ": onVisualVoicemailProvisioningEvent: ", "type=", voicemailProvisioningEventType);
    }

    @Override
    public void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, VoicemailEventType voicemailEventType) {
        Log.add(TAG, ": onVisualVoicemailGreetingEvent: ", "entry=" + voicemailGreeting, ", type=", voicemailEventType);

        // Dispatches by event type, then hides the progress dialog after any greeting event,
        // whichever save or delete started it.
        if (voicemailEventType == VoicemailEventType.ADD) {
            // a new greeting was added
            handleOnNewGreetingEvent(voicemailGreeting);
        } else if (voicemailEventType == VoicemailEventType.UPDATE) {
            handleOnUpdateGreetingEvent(voicemailGreeting);
        } else if (voicemailEventType == VoicemailEventType.DELETE) {
            handleOnDeleteGreetingEvent(voicemailGreeting);
        }
        hideProgressDialog();
    }

    /**
     * Appends the new greeting and makes its type active. For a name or custom greeting it becomes
     * the held one, and its attachment is downloaded only when the slot holds no local path and no
     * bytes, so local audio is kept. Any other type sets the active type to PHONENUMBER.
     */
    public void handleOnNewGreetingEvent(VoicemailGreeting voicemailGreeting) {
        Log.add(TAG, ": handleOnNewGreetingEvent: ", "entry=" + voicemailGreeting);
        greetings.add(voicemailGreeting);

        if (voicemailGreeting.getType() == GreetingType.NAME) {
            fetchedNameGreeting = voicemailGreeting;
            activeGreetingType = GreetingType.NAME;

            if (greetingNameFilePath == null && greetingNameData == null) {
                // The attachment path and bytes are fetched on a new thread, and the play UI is
                // enabled on the UI thread only when both came back non-null.
                Thread thread = new Thread(() -> {
                    greetingNameFilePath = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachment(voicemailGreeting.getAttachmentId()).getPath();
                    greetingNameData = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachmentContent(voicemailGreeting.getAttachmentId());

                    if (greetingNameFilePath != null && greetingNameData != null) {
                        activity.get().runOnUiThread(() -> {
                            greetingSettingController.get().setLayoutPlayAudioUi(GreetingType.NAME);
                            greetingSettingController.get().uiSetGreetingNameMode(true);
                        });
                    }
                });
                thread.start();
            }
        } else if (voicemailGreeting.getType() != GreetingType.CUSTOM) {
            activeGreetingType = GreetingType.PHONENUMBER;
        } else {
            fetchedCustomGreeting = voicemailGreeting;
            activeGreetingType = GreetingType.CUSTOM;

            if (greetingCustomFilePath == null && greetingCustomData == null) {
                Thread thread = new Thread(() -> {
                    greetingCustomFilePath = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachment(voicemailGreeting.getAttachmentId()).getPath();
                    greetingCustomData = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachmentContent(voicemailGreeting.getAttachmentId());

                    if (greetingCustomFilePath != null && greetingCustomData != null) {
                        activity.get().runOnUiThread(() -> {
                            greetingSettingController.get().setLayoutPlayAudioUi(GreetingType.CUSTOM);
                            greetingSettingController.get().uiSetGreetingCustomMode(true);
                        });
                    }
                });
                thread.start();
            }
        }
        // Refreshes the rows for the new greeting's type on the UI thread.
        activity.get().runOnUiThread(() ->
                greetingSettingController.get().uiGreetingShowLayout(voicemailGreeting.getType(), true, false, false));
    }

    /**
     * Runs entirely on the UI thread. A greeting flagged active becomes the active type and its
     * layout is shown, and the cached entry with the same id, if any, is replaced by the new
     * object.
     */
    public void handleOnUpdateGreetingEvent(VoicemailGreeting voicemailGreeting) {
        Log.add(TAG, ": handleOnUpdateGreetingEvent: ", "entry=" + voicemailGreeting);

        activity.get().runOnUiThread(() -> {
            if (voicemailGreeting.isActiveFlag()) {
                activeGreetingType = voicemailGreeting.getType();
                if (greetingSettingController != null && greetingSettingController.get() != null) {
                    greetingSettingController.get().uiGreetingShowLayout(voicemailGreeting.getType(), true, false, false);
                }
            }

            // Only the first entry with a matching id is replaced; an unknown id leaves the list
            // unchanged.
            int index = -1;
            for (VoicemailGreeting greeting : greetings) {
                if (TextUtils.equals(greeting.getId(), voicemailGreeting.getId())) {
                    index = greetings.indexOf(greeting);
                    break;
                }
            }
            if (index != -1)
                greetings.set(index, voicemailGreeting);
            // The fetched greeting of its type is replaced too, so that a later delete hands on its
            // current active flag.
            if (fetchedNameGreeting != null && TextUtils.equals(fetchedNameGreeting.getId(), voicemailGreeting.getId()))
                fetchedNameGreeting = voicemailGreeting;
            if (fetchedCustomGreeting != null && TextUtils.equals(fetchedCustomGreeting.getId(), voicemailGreeting.getId()))
                fetchedCustomGreeting = voicemailGreeting;
        });
    }

    /**
     * Runs on the UI thread. It clears the local slot of the deleted greeting's type and redraws
     * the active layout. If the deleted greeting was active, both active and chosen fall back to
     * PHONENUMBER. Finally the save button is refreshed and the pending delete is cleared.
     */
    public void handleOnDeleteGreetingEvent(VoicemailGreeting voicemailGreeting) {
        Log.add(TAG, ": handleOnDeleteGreetingEvent: ", "entry=" + voicemailGreeting);

        activity.get().runOnUiThread(() -> {
            greetings.remove(greetingToDelete);

            if (voicemailGreeting.getType() == GreetingType.NAME) {
                fetchedNameGreeting = null;
                greetingNameFilePath = null;
                greetingNameData = null;
                greetingSettingController.get().uiSetGreetingNameMode(false);
                greetingSettingController.get().uiGreetingShowLayout(activeGreetingType, false, false, false);
            } else if (voicemailGreeting.getType() == GreetingType.CUSTOM) {
                fetchedCustomGreeting = null;
                greetingCustomFilePath = null;
                greetingCustomData = null;
                greetingSettingController.get().uiSetGreetingCustomMode(false);
                greetingSettingController.get().uiGreetingShowLayout(activeGreetingType, false, false, false);
            }

            if (voicemailGreeting.isActiveFlag()) {
                // Chosen follows active here, so a later save targets the phone-number greeting.
                activeGreetingType = chosenGreetingType = GreetingType.PHONENUMBER;
                greetingSettingController.get().uiGreetingShowLayout(GreetingType.PHONENUMBER, true, true, true);
            }
            greetingSettingController.get().toggleSaveButtonState();
            greetingToDelete = null;
        });
    }

    private void deleteGreeting(VoicemailGreeting greeting) {
        // Stores the greeting before showing the question dialog, because the delete itself waits
        // for onConfirmDeleteClicked.
        greetingToDelete = greeting;
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getQuestionDialogBundle(activity.get().getString(R.string.visual_voicemail_dialog_delete_greeting_title),
                activity.get().getString(R.string.visual_voicemail_dialog_delete_greeting_message)));
    }

    /**
     * Replaces the cached list with the fetched greetings and picks the held and active ones. new
     * Handler() binds to the calling thread's Looper, so this callback must arrive on a thread
     * that has one. The settings controller's progress dialog is cancelled 400 ms later.
     */
    @Override
    public void onVoicemailGreetingsFetched(Map<VoicemailGreeting, VoicemailAttachment> voicemailGreetingsMap, Map<String, byte[]> voicemailGreetingsData) {
        Log.add(TAG, ": onVoicemailGreetingsFetched:");
        greetings.clear();
        greetings.addAll(voicemailGreetingsMap.keySet());
        initActiveGreeting(voicemailGreetingsMap, voicemailGreetingsData);
        //hiding progress dialog in 400 ms.
        new Handler().postDelayed(() -> {
            greetingSettingController.get().cancelProgressDialog();
        }, 400);
    }

    /**
     * For each name or custom greeting with an attachment id, a thread picks the held greeting for
     * that slot, while the loop itself takes the active type from the greetings flagged active,
     * the last one in the map's order winning. With none flagged, it shows an error and sets both
     * types to UNKNOWN.
     */
    private GreetingType initActiveGreeting(Map<VoicemailGreeting, VoicemailAttachment> voicemailGreetingsMap, Map<String, byte[]> voicemailGreetingsData) {
        GreetingType returnedGreetingType = GreetingType.UNKNOWN;
        for (VoicemailGreeting greeting : voicemailGreetingsMap.keySet()) {
            // load attachments of name and custom greetings in the background
            if (greeting != null && greeting.getAttachmentId() != null && (greeting.getType() != GreetingType.PHONENUMBER)) {
                Thread thread = new Thread(() -> {
                    VoicemailAttachment attachment = voicemailGreetingsMap.get(greeting);
                    byte[] attachmentData = voicemailGreetingsData.get(greeting.getAttachmentId());

                    if (attachment != null) {
                        // Several threads compare and write the same slot fields, so the check and
                        // the three assignments are done under the controller's lock.
                        synchronized (GreetingController.this) {
                            if (greeting.getType() == GreetingType.NAME) {
                                // A candidate replaces the current name greeting when none is held
                                // yet, when it is flagged active and the held one is not, or when
                                // both have the same flag and its initial time is later.
                                if ((fetchedNameGreeting == null) || (greeting.isActiveFlag() && !fetchedNameGreeting.isActiveFlag()) || (greeting.isActiveFlag() == fetchedNameGreeting.isActiveFlag() && greeting.getInitialTimeMillis() > fetchedNameGreeting.getInitialTimeMillis())) {
                                    fetchedNameGreeting = greeting;
                                    greetingNameFilePath = attachment.getPath();
                                    greetingNameData = attachmentData;
                                }
                            } else if (greeting.getType() == GreetingType.CUSTOM) {
                                // The result does not depend on thread order. With two inactive
                                // custom greetings at times 1000 and 2000, the one at 2000 is
                                // held. With an active one at 1000 and an inactive one at 2000,
                                // the active one is held.
                                if ((fetchedCustomGreeting == null) || (greeting.isActiveFlag() && !fetchedCustomGreeting.isActiveFlag()) || (greeting.isActiveFlag() == fetchedCustomGreeting.isActiveFlag() && greeting.getInitialTimeMillis() > fetchedCustomGreeting.getInitialTimeMillis())) {
                                    fetchedCustomGreeting = greeting;
                                    greetingCustomFilePath = attachment.getPath();
                                    greetingCustomData = attachmentData;
                                }
                            }
                        }
                    }
                });
                thread.start();
            }
            if (greeting.isActiveFlag()) {
                returnedGreetingType = greeting.getType();
            }
        }

        // UNKNOWN here means no fetched greeting carried the active flag.
        if (returnedGreetingType == GreetingType.UNKNOWN) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.get().getString(R.string.voicemail_greeting_load_active_error)));
        }

        Log.add(TAG, ": getActiveGreetingFromList: ", "returnedGreetingType=", returnedGreetingType);
        activeGreetingType = returnedGreetingType; // update activeGreetingType
        chosenGreetingType = activeGreetingType; // by default choosenGreetingType will be same as activeGreetingType.
        return returnedGreetingType;
    }

    private void loadVoicemailGreetings() {
        // The task reports back through onVoicemailGreetingsFetched on this controller.
        LoadVoicemailGreetingsTask loadVoicemailGreetingsTask = new LoadVoicemailGreetingsTask(this);
        loadVoicemailGreetingsTask.execute();
    }

    //---------------------- Tasks --------------------------------

    private void saveNewGreeting(String greetingType, Map params) {
        // Called on a background thread, since the SDK call blocks. The result is handled on the
        // UI thread: success tells the settings controller the save is done, and failure resets
        // the save button and shows an error.
        boolean isSuccess = VerizonSDK.getInstance().getVoicemailManager().setNewVisualVoicemailGreetingActive(greetingType, params, true);
        activity.get().runOnUiThread(() -> {
            hideProgressDialog();
            if (isSuccess) {
                greetingSettingController.get().uiSaveButtonClicked();
            } else {
                greetingSettingController.get().toggleSaveButtonState();
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.get().getString(R.string.voicemail_greeting_saving_failure)));
            }
        });
    }

    private void setVoicemailGreetingActiveTask(String savingGreetingId) {
        Thread thread = new Thread(() -> {
            // Activates an existing greeting by id off the UI thread; the result is handled back
            // on the UI thread.
            boolean isSuccess = VerizonSDK.getInstance().getVoicemailManager().setExistingVisualVoicemailGreetingActive(savingGreetingId);
            activity.get().runOnUiThread(() -> {
                hideProgressDialog();
                if (isSuccess) {
                    greetingSettingController.get().uiSaveButtonClicked();
                } else {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.get().getString(R.string.voicemail_greeting_updating_failure)));
                }
            });
        });
        thread.start();
    }

    private void setVoicemailNewGreetingActiveTask(String greetingType, Map params) {
        Thread thread = new Thread(() -> {
            // Any type value other than CUSTOM's uses the name path. The size in bytes is divided
            // by 1024 to give whole kilobytes for the log, for example 5000 bytes becomes 4.
            long greetingAudioSize = FileUtils.getFileSize(greetingType.equals(GreetingType.CUSTOM.getValue()) ? greetingCustomFilePath : greetingNameFilePath);
            greetingAudioSize = greetingAudioSize / 1024;
            Log.add(TAG, ": setVoicemailNewGreetingActiveTask: ", "greetingType=" + greetingType, " greetingAudioSize=", greetingAudioSize);
            saveNewGreeting(greetingType, params);
        });
        thread.start();
    }
}
