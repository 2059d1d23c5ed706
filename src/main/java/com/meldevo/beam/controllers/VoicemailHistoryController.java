/*
 * Drives the visual-voicemail history screen through one shared instance. It holds the list the
 * adapter shows, refills it from a background load task filtered by the current search, and
 * patches it when the voicemail manager reports added, updated or deleted entries. For the chosen
 * entry it loads the audio bytes on a worker thread and plays them with a MediaPlayer. A 100 ms
 * CountDownTimer pushes the player's progress to a seek bar and time label, while the code handles
 * audio focus, speaker routing and a proximity wake lock. Reply, share, save and delete flows go
 * through dialogs. setFragment must run first, since it creates the audio and power services.
 */
package com.meldevo.beam.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.VoicemailHistoryAdapter;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.vvm.LoadVisualVoicemailsTask;
import com.meldevo.beam.task.vvm.SyncVoicemailsTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.utils.VvmAttachmentMediaDataSource;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.VoicemailHistoryFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import oblafen.Uri;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;

/**
 * Receives two kinds of callbacks: finished loads from LoadVisualVoicemailsTask through
 * onVoicemailsFetched, and live voicemail and server connection events from the SDK listener
 * registered in onResume and removed in onPause and onStop.
 */
public class VoicemailHistoryController implements LoadVisualVoicemailsTask.VisualVoicemailLoadingListener, VisualVoicemailListener {

    /**
     * Request code passed with the share chooser in onShareButtonClicked, so the fragment can
     * recognize that result.
     */
    public static int SHARE_VOICEMAIL_REQUEST_CODE = 2001;
    /**
     * Pattern for the share subject timestamp: abbreviated weekday and month, day, 12-hour time
     * and AM/PM marker, in the device locale.
     */
    private static final String VVM_DETAIL_DATE_FORMAT = "EEE, MMM dd h:mm a";
    private static final String TAG = "VoicemailHistoryController";

    /**
     * Created on the first getInstance call and reused afterwards, so state such as the selection
     * and the current search outlives any single fragment.
     */
    private static VoicemailHistoryController instance;
    /**
     * Backing list that the adapter displays; each change made here is followed by an adapter
     * notify call so rows and positions stay in step.
     */
    private final ArrayList<VoicemailEntry> vvmHistoryList = new ArrayList<>();
    /**
     * Views, adapter and fragment are held weakly so this long-lived instance does not keep them
     * alive; any get() may return null once they are gone.
     */
    private WeakReference<VoicemailHistoryAdapter>  adapter;
    private WeakReference<View> playButton, stopButton;
    private WeakReference<SeekBar> seekBar;
    private WeakReference<TextView> currentTime;
    private WeakReference<VoicemailHistoryFragment> frag;
    private WeakReference<RecyclerView> listView;
    private WeakReference<TextView> multiDeleteTextView;
    /**
     * Built anew by each requestAudioFocus call on Android O and later, and handed back by
     * abandonAudioFocus.
     */
    private AudioFocusRequest audioFocusRequest;

    private AudioManager audioManager;
    private boolean isSpeakerOn;
    /**
     * Audio mode saved by requestAudioFocus before it switches to MODE_NORMAL, and restored by
     * abandonAudioFocus; until the first request it is 0.
     */
    private int previousAudioMode;

    /**
     * True between onVoicemailAudioStart and a pause or finish; it guards stopVoiceMail,
     * pauseVoiceMail and the wake-lock handling in the speaker methods.
     */
    private boolean isPlaying;
    private CountDownTimer mCountDownTimer;
    /**
     * Proximity wake lock, acquired only while playing through the earpiece so the screen turns
     * off against the ear.
     */
    private PowerManager.WakeLock wakeLock;
    private MediaPlayer media;
    private ProgressDialog progressDialog;
    private VoicemailEntry voicemailEntry;
    private VoicemailAttachment attachment;
    /**
     * Raw audio bytes loaded on a worker thread by setVoiceMailEntry; null until then, which makes
     * play, save and share show the loading error.
     */
    private byte[] attachmentContent;
    /**
     * Set by showLoadingView and cleared by hideLoadingView, which runs when a load result
     * arrives.
     */
    private boolean isLoadingVvmSearch = false;
    /**
     * Filter term applied in onVoicemailsFetched; an empty string shows every loaded entry.
     */
    private String currentSearch = "";
    /**
     * Playback position in milliseconds, updated on each timer tick and reset to 0 on stop or
     * finish.
     */
    private int mediaCurrentPosition = 0;
    private boolean isMultiDeleteVisible = false, isMultiDeleteAllChecked = false;
    /**
     * Ids of entries checked in multi-delete mode, compared against VoicemailEntry.getId values.
     */
    private final List<String> selectedVoicemailHistoryList = new ArrayList<>();
    /**
     * Entry awaiting the confirm dialog; set by deleteVisualVoicemail and cleared by
     * onConfirmDeleteClicked once its delete thread starts.
     */
    private VoicemailEntry voicemailEntryToDelete;
    /**
     * Reflects the last server connection event: true only after SYNCH_BEGIN.
     */
    boolean isVoicemailSyncing = false;
    private boolean isFirstItemVisible = true;
    /**
     * One-shot flag consumed by updateVoicemailHistoryIfNeeded.
     */
    boolean refreshVoicemailsList = false;

    private VoicemailHistoryController() {
    }

    /**
     * Releases the focus request made by requestAudioFocus on Android O and later, and on all
     * versions puts back the audio mode saved there; called from both the pause and the finish UI
     * handlers.
     */
    private void abandonAudioFocus() {
        Log.add(TAG, ": abandonAudioFocus");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null)
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        audioManager.setMode(previousAudioMode);
    }

    /**
     * Splits a second count into hours, minutes and seconds, zero-padding minutes and seconds and
     * adding hours only when above zero. For 65 this gives "01:05"; for 3725 it gives hours 1,
     * remainder 125, minutes 2, seconds 5, so "1:02:05".
     */
    private static String formatSecondsToMinute(int secs) {
        int hours = secs / 3600;
        int remainder = secs - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int seconds = remainder;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if (mins < 10) {
            sb.append(0);
        }
        sb.append(mins);
        sb.append(":");
        if (seconds < 10)
            sb.append(0);
        return sb.append(seconds).toString();
    }

    /**
     * Formats epoch milliseconds with VVM_DETAIL_DATE_FORMAT, using a new SimpleDateFormat on each
     * call.
     */
    private String formatUnixTimeToTimestamp(long unixTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(VVM_DETAIL_DATE_FORMAT, Locale.getDefault());
        Date date = new Date(unixTime);
        return sdf.format(date);
    }

    /**
     * Looks up the contact card behind the phone entry and collects the address of each visible
     * field whose type is the contact email type, casting that field to EmailEntry. With no card
     * or no fields the list is empty, and onClickReply then offers only call and message.
     */
    @NonNull
    private List<String> getContactEmails(ContactPhoneEntry contactPhoneEntry) {
        List<String> emailList = new ArrayList<>();
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(getContext());
        ContactCardEntry contactCardEntry = contactsDBFacade.getContactCardEntry(contactPhoneEntry
                .contactId, contactPhoneEntry.isCustomContactEntry);
        if (contactCardEntry != null) {
            List<FieldEntry> fields = contactCardEntry.getAllVisibleFieldEntries();
            if (fields != null) {
                for (FieldEntry iEntry : fields) {
                    if (iEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
                        EmailEntry entry = (EmailEntry) iEntry;
                        emailList.add(entry.email);
                    }
                }
            }
        }
        return emailList;
    }

    /**
     * Returns the fragment's activity, which may be null once the fragment is detached; throws if
     * setFragment was never called.
     */
    private Context getContext() {
        return frag.get().getActivity();
    }

    public static VoicemailHistoryController getInstance() {
        if (instance == null) {
            instance = new VoicemailHistoryController();
        }
        return instance;
    }

    /**
     * Keeps the entries that match currentSearch. It checks, in order, the contact name
     * case-insensitively (or the formatted number when there is no name), then the contact's
     * normalized number as an exact substring, then the transcription case-sensitively. The first
     * match stops the checks, so each entry is added at most once and tagged with the term via
     * setSearch. The result is empty when the fragment is gone. Example: with search "ann", an
     * entry whose contact is named "Anna" matches at the name step.
     */
    private List<VoicemailEntry> getSearchedVoicemails(List<VoicemailEntry> voicemailEntryList) {
        Log.add(TAG, ": getSearchedVoicemails: voicemails=" + voicemailEntryList);
        List<VoicemailEntry> searched = new ArrayList<>();
        if (frag.get() != null) {
            for (VoicemailEntry iEntry : voicemailEntryList) {
                ContactsDBFacade contactsDBFacade = new ContactsDBFacade(frag.get().getContext());

                // search
                String number = "";
                // The lookup number starts from normalizedNumber; when that is present and a
                // formatted number also exists, the normalized form of the formatted number
                // replaces it. With no normalized number, the number stays empty and the contact
                // is sought by the sender's remote URI instead.
                if (iEntry.getContactPhoneEntry() != null) {
                    if (!TextUtils.isEmpty(iEntry.getContactPhoneEntry().normalizedNumber))
                        number = iEntry.getContactPhoneEntry().normalizedNumber;
                    if (!TextUtils.isEmpty(number)) {
                        if (!TextUtils.isEmpty(iEntry.getContactPhoneEntry().numberFormatted))
                            number = NumberUtils.normalizeNumber(iEntry.getContactPhoneEntry().numberFormatted);
                    }
                }

                DBContactPhoneEntry contact;
                if (!TextUtils.isEmpty(number))
                    contact = contactsDBFacade.getFirstContactFoundWithNumber(number);
                else contact = contactsDBFacade.getContactFromRemoteUri(new Uri(iEntry.getFromEndpoint()));

                ContactPhoneEntry cpe;
                // Senders with no stored contact get a default entry built from the sender
                // endpoint, so the name and number checks below still have values.
                if (contact == null) {
                    cpe = ContactPhoneEntry.toDefaultContactPhoneEntry(new Uri(iEntry.getFromEndpoint()));
                } else {
                    cpe = contact.toContactPhoneEntry();
                }
                // The formatted username of the sender endpoint serves as the name to match when
                // the contact has no display name.
                String formattedPhoneNumberForUx = NumberUtils.getFormattedPhoneNumberForUx(new Uri(iEntry.getFromEndpoint()).getUsername());
                boolean isAdded = false;
                // verify if name contains the searched word
                String nameToVerify = formattedPhoneNumberForUx;
                if (!TextUtils.isEmpty(cpe.displayName))
                    nameToVerify = cpe.displayName;
                if (nameToVerify.toLowerCase().contains(currentSearch.toLowerCase())) {
                    iEntry.setSearch(currentSearch);
                    searched.add(iEntry);
                    isAdded = true;
                }
                // verify if number contain the same sequence
                if (!isAdded) {
                    // Compared without case folding: search "555" matches any normalized number
                    // that contains that digit run.
                    if (cpe.normalizedNumber.contains(currentSearch)) {
                        iEntry.setSearch(currentSearch);
                        searched.add(iEntry);
                        isAdded = true;
                    }
                }
                // verify if transcription contains the searched word
                if (!isAdded) {
                    // Unlike the name check, the transcription check is case-sensitive.
                    if (!TextUtils.isEmpty(iEntry.getTranscriptionText())) {
                        if (iEntry.getTranscriptionText().contains(currentSearch)) {
                            iEntry.setSearch(currentSearch);
                            searched.add(iEntry);
                        }
                    }
                }
            }
        }
        return searched;
    }

    /**
     * Clears the search-loading flag and hides the activity's search spinner; when the fragment is
     * gone it does nothing and the flag stays set.
     */
    private void hideLoadingView() {
        Log.add(TAG, ": hideLoadingView");
        if (frag != null && frag.get() != null) {
            isLoadingVvmSearch = false;
            FragmentActivity act = frag.get().getActivity();
            if (act instanceof HomeActivity) {
                ((HomeActivity) act).hideSearchLoadingView();
            }
        }
    }

    /**
     * Cancels the dialog only while the activity is alive and not finishing; otherwise the
     * reference is kept, so a later call may still cancel it.
     */
    private void hideProgressDialog() {
        Log.add(TAG, ": hideProgressDialog");
        if (progressDialog != null) {
            if (frag != null && frag.get() != null) {
                if (frag.get().getActivity() != null && !frag.get().getActivity().isFinishing() && !frag.get().getActivity().isDestroyed()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Gets the audio service from the fragment's context and forces speaker output off;
     * audioManager stays null when the fragment is gone.
     */
    private void initAudioManager() {
        Log.add(TAG, ": initAudioManager");
        if (frag.get() != null) {
            audioManager = (AudioManager) frag.get().getContext().getSystemService(Context.AUDIO_SERVICE);
            refreshSpeakerMode(false);
        }
    }

    /**
     * Builds and synchronously prepares a player for the in-memory attachment, tagged as
     * voice-communication speech. Nothing is created when there is no context or no content, so
     * media stays null. An IOException from setting the source or preparing is logged.
     */
    private void initMediaPlayer() {
        Log.add(TAG, ": initMediaPlayer");
        try {
            if (getContext() != null && attachment != null && attachmentContent != null && attachmentContent.length > 0) {
                media = new MediaPlayer();
                media.setAudioAttributes(new AudioAttributes.Builder().
                        setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).
                        setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).
                        build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M the bytes feed a MediaDataSource directly; older versions
                    // pass them as a base64 data URI string instead.
                    media.setDataSource(new VvmAttachmentMediaDataSource(attachmentContent));
                } else {
                    String file64Data = "data:audio/mp3;base64," + Base64.encodeToString(attachmentContent, Base64.DEFAULT);
                    media.setDataSource(file64Data);
                }
                media.prepare();

            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Creates, but does not acquire, a proximity screen-off wake lock; acquire and release happen
     * in the playback and speaker handlers.
     */
    private void initPowerManager() {
        Log.add(TAG, ": initPowerManager");
        if (frag.get() != null) {
            PowerManager oPowerManager = (PowerManager) frag.get().getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = oPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "OneTalk:VoicemailHistoryController");
        }
    }

    /**
     * Check the buttons visibility and state.
     *
     * @return true if the play button is shown, else false.
     */
    private boolean isPlayButtonShown() {
        // Play button visibility stands for the paused or stopped state in the button-swap logic.
        return playButton.get().getVisibility() == View.VISIBLE;
    }

    /**
     * Pauses the voicemail.
     */
    private void pauseAudio() {
        Log.addLog(TAG, ": pauseAudio");
        // The timer is cancelled first so no progress update runs after the pause. The player and
        // mediaCurrentPosition are kept, and a later playVoiceMail resumes from the seek bar's
        // progress.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (media != null) {
            media.pause();
            onVoicemailAudioPause();
        }
    }

    private void placeCallToVoiceMailSender() {
        Log.add(TAG, ": placeCallToVoiceMailSender");
        // Playback stops before the call starts; no call is placed for a null or empty sender
        // endpoint.
        stopVoiceMail();

        String endpoint = voicemailEntry.getFromEndpoint();
        if (endpoint != null && endpoint.length() > 0) {
            CallHelper.createNewVoiceCall(getContext(), endpoint);
        }
    }

    /**
     * Plays the voicemail.
     *
     * @param from the start position to play from.
     * @param isSpeakerOn the speaker mode.
     */
    private void playAudio(final int from, final boolean isSpeakerOn) {
        Log.addLog(TAG, ": playAudio: from:" + from + " isSpeakerOn:" + isSpeakerOn);
        // Focus and audio mode are taken before any player work; if an error follows, the finished
        // handler in the catch block hands them back.
        requestAudioFocus();
        try {
            if (media == null) { // wasn't retrieved ok before
                initMediaPlayer();
            }

            // The start position comes from the seek bar's progress, in milliseconds.
            mediaCurrentPosition = from;
            refreshSpeakerMode(isSpeakerOn);

            Log.addLog(TAG, ": playAudio currentPositions.get(filepath)=", mediaCurrentPosition);
            media.seekTo(mediaCurrentPosition);

            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            // The timer runs for the remaining time and ticks every 100 ms. For a 30000 ms message
            // started at 12000 ms it lasts 18000 ms, giving about 180 updates to the seek bar and
            // time label.
            mCountDownTimer = new CountDownTimer(media.getDuration() - media.getCurrentPosition(), 100) {

                public void onTick(long millisUntilFinished) {
                    int currentPos = media.getCurrentPosition();
                    mediaCurrentPosition = currentPos;
                    onVoicemailAudioUpdate(currentPos);
                }

                // On completion the player is released and cleared before stopAudio runs, so
                // stopAudio finds no player and only cancels the timer and resets the position.
                public void onFinish() {
                    mediaCurrentPosition = 0;
                    media.release();
                    media = null;
                    onVoicemailAudioFinishedPlay();
                    stopAudio();
                }
            };

            media.setLooping(false); // only play once, then stop
            media.start();
            mCountDownTimer.start();
            onVoicemailAudioStart();
        } // end try

        catch (Throwable t) {
            // Any failure lands here, including a null player when initMediaPlayer had no content.
            // Clearing media and running the finished handler resets the buttons, seek bar and
            // audio focus.
            Log.printStackTrace(t);
            media = null;
            onVoicemailAudioFinishedPlay();
        }
    }

    /**
     * Needs audioManager, which setFragment creates.
     */
    private void refreshSpeakerMode(boolean isSpeakerOn) {
        Log.addLog(TAG, ": refreshSpeakerMode isSpeakerOn =", isSpeakerOn);
        audioManager.setSpeakerphoneOn(isSpeakerOn);
    }

    private void requestAudioFocus() {
        Log.add(TAG, ": requestAudioFocus");
        // On Android O and later a transient exclusive focus request is made. On every version the
        // current mode is saved and MODE_NORMAL is set, for abandonAudioFocus to restore later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE).
                            build();
            audioManager.requestAudioFocus(audioFocusRequest);
        }
        previousAudioMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Writes the cached bytes to the attachment path, copies that file into shared storage,
     * reports the outcome in a Snackbar, then deletes the temporary file. Any exception is logged
     * and no message is shown.
     */
    private void saveVoicemailAudioLocally(byte[] attachmentContent, String attachmentFilename) {
        Log.add(TAG, ": saveVoicemailAudioLocally");

        try {
            File constructedAudioFile = FileUtils.writeIntoFile(this.attachmentContent, attachment.getPath());
            android.net.Uri outParamUri = android.net.Uri.fromFile(constructedAudioFile);
            boolean isDone = false;
            String savedPath;

            String fileExtension = FileUtils.getFileExtension(attachmentFilename);

            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(voicemailEntry.getUpdateTimeMillis());
            // The name is "Voicemail_from_", the sender's display name, an underscore, the update
            // time as year_month_day_hour_minute_second, and the extension of the attachment file
            // name.
            String filename = "Voicemail_from_" + voicemailEntry.getContactPhoneEntry().getDisplayNameToShow() + "_" + timeStamp + "." + fileExtension;

            Log.add(TAG, ": saveVoicemailAudioLocally: filename=", filename);
            // From Android Q the copy goes through copyAudioToFile and the reported path is the
            // app folder under Music. Older versions copy into the external media folder and run a
            // media scan on success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isDone = FileUtils.copyAudioToFile(getContext(), filename, outParamUri);
                savedPath = "Music/" + getContext().getResources().getString(R.string.folder_path) + "/" + filename;
            } else {
                File parentFolderPath = FileUtils.getExternalMediaFolder(getContext());
                File outParamFile = new File(parentFolderPath, filename);
                isDone = FileUtils.copyUriToFile(getContext(), outParamFile, outParamUri);
                savedPath = outParamFile.getAbsolutePath();
                if (isDone) {
                    FileUtils.scanMediaFile(getContext(), outParamFile);
                }
            }
            String message;
            if (isDone) {
                message = getContext().getString(R.string.voicemail_dialog_store_file_success, savedPath);
            } else {
                message = getContext().getString(R.string.voicemail_dialog_store_file_error);
            }
            Snackbar.make(Objects.requireNonNull(frag.get().getView()), message, Snackbar.LENGTH_LONG).show();
            if (constructedAudioFile.exists())
                constructedAudioFile.delete();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Runs when a seek bar drag ends. It seeks the existing player, shows the new position at once
     * and replaces the tick timer with one sized to the remaining time. Playback restarts with the
     * new timer only when the player is already playing; a paused player just moves. Nothing
     * happens when there is no player.
     */
    private void seekToAndPlay(int msec) {
        requestAudioFocus();
        Log.addLog(TAG, ": seekToAndPlay: msec:" + msec);
        if (media != null) {
            media.seekTo(msec);
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            onVoicemailAudioUpdate(msec);
            // The local copy lets the timer read positions from this player even after the media
            // field is reassigned.
            MediaPlayer mediaFinal = media;
            mCountDownTimer = new CountDownTimer(mediaFinal.getDuration() - mediaFinal.getCurrentPosition(), 100) {

                public void onTick(long millisUntilFinished) {
                    int currentPos = mediaFinal.getCurrentPosition();
                    mediaCurrentPosition = currentPos;
                    onVoicemailAudioUpdate(currentPos);
                }

                public void onFinish() {
                    mediaCurrentPosition = 0;
                    media.release();
                    media = null;
                    onVoicemailAudioFinishedPlay();
                    stopAudio();
                }
            };

            if (media.isPlaying()) {
                mediaFinal.start();
                mCountDownTimer.start();
                onVoicemailAudioStart();
            }
        }
    }

    /**
     * Opens a chooser for a mailto intent addressed to the chosen contact email.
     */
    private void sendEmailToVoiceMailSender(String emailReceiver) {
        Log.add(TAG, ": sendEmailToVoiceMailSender");
        Intent intentEmail = new Intent(Intent.ACTION_SENDTO,
                android.net.Uri.fromParts("mailto", emailReceiver, null	));
        getContext().startActivity(Intent.createChooser(intentEmail,""));
    }

    /**
     * Stops audio, then opens messaging for the sender through posted steps spaced 400 ms apart,
     * so the fragment changes run one after another. Outside multi-pane mode, with messaging
     * hidden, messaging is shown at 0 ms.
     */
    private void sendMessageToVoicemailSender() {
        Log.add(TAG, ": sendMessageToVoicemailSender");
        stopAudio();
        HomeFragmentsViewsController hfvc = HomeFragmentsViewsController.getInstance();
        Handler handler = new Handler();
        int delay = 0;
        // In multi-pane mode, a visible profile settings pane is hidden at 400 ms and messaging is
        // shown at 800 ms; without that pane, messaging is shown at 400 ms.
        if (UICommons.isMultiPaneMode(getContext())) {
            if (hfvc.getFragmentController().isFragmentVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name())) {
                delay+=400;
                handler.postDelayed(() -> {
                    hfvc.hideFragmentViewIfVisible(
                            FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), true);
                }, delay);
            }
            delay+=400;
            handler.postDelayed(() -> {
                Bundle args = MessagingFragment.getMessagingDisplayModeBundle(voicemailEntry.getContactPhoneEntry());
                hfvc.showFragmentView(
                        FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), args, true);
            }, delay);
        }
        // A messaging view that is already visible is hidden at the current delay first, and the
        // final show runs 400 ms later.
        if (hfvc.getFragmentController().isFragmentVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name())) {
            handler.postDelayed(() -> {
                hfvc.hideFragmentViewIfVisible(
                        FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), true);
            }, delay);
            delay+=400;
        }
        handler.postDelayed(() -> {
            Bundle args = MessagingFragment.getMessagingDisplayModeBundle(voicemailEntry.getContactPhoneEntry());
            hfvc.showFragmentView(
                    FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), args, true);
        }, delay);
    }

    /**
     * Show a ProgressDialog with the provided message as a parameter.
     *
     * @param message The message to be shown.
     */
    private void showProgressDialog(String message){
        Log.add(TAG, ": showProgressDialog: message=", message);
        // Builds a non-cancelable indeterminate dialog; none is shown when the fragment is gone.
        if (frag.get() != null) {
            progressDialog = new ProgressDialog(frag.get().getContext());
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Cancels the timer, stops and releases any player, and resets the position to 0. The
     * finished-play UI handler runs only when a player existed.
     */
    private void stopAudio() {
        Log.addLog(TAG, ": stopAudio");
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (media != null) {
            media.stop();
            media.release();
            media = null;
            onVoicemailAudioFinishedPlay();
        }
        mediaCurrentPosition = 0;
    }

    /**
     * Switch play and stop buttons.
     */
    private void switchPlayButtonAndStopButton() {
        if (isPlayButtonShown()) {
            playButton.get().setVisibility(View.GONE);
            stopButton.get().setVisibility(View.VISIBLE);
        } else {
            playButton.get().setVisibility(View.VISIBLE);
            stopButton.get().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selection count in the multi-delete label; throws if setMultiDeleteTextView was
     * never called, because only the referent is null-checked.
     */
    private void updateMultideleteTextView() {
        TextView tv = multiDeleteTextView.get();
        if (tv != null) {
            tv.setText(tv.getContext().getString(R.string.home_screen_multi_delete_count, selectedVoicemailHistoryList.size()));
        } else {
            Log.w(TAG, ": updateMultideleteTextView: can't get reference to multi delete textview");
        }
    }

    /**
     * Clear the selected voicemailEntry history list.
     */
    public void clearSelectedVoicemailHistoryList() {
        // Also clears the select-all flag and redraws every row so the checkmarks disappear.
        selectedVoicemailHistoryList.clear();
        isMultiDeleteAllChecked = false;
        if (adapter != null && adapter.get() != null)
            adapter.get().notifyDataSetChanged();
        updateMultideleteTextView();
    }

    /**
     * Delete the selected voicemailEntry history.
     */
    public void deleteSelectedVoicemails() {
        Log.add(TAG + ": deleteSelectedVoicemails: selectedVoicemailHistoryList.size()=", selectedVoicemailHistoryList.size());
        // With one selected id, the matching entry goes through the single-delete confirm. With
        // several, a question dialog naming the count is shown. With none, multi-delete mode is
        // toggled through the activity.
        if (selectedVoicemailHistoryList.size() > 0) {
            // delete the one, if there is only one.
            if (selectedVoicemailHistoryList.size() == 1) {
                for (int i = 0; i < vvmHistoryList.size(); i++) {
                    // Objects.equals tolerates null ids on either side.
                    if (Objects.equals(vvmHistoryList.get(i).getId(), selectedVoicemailHistoryList.get(0))) {
                        deleteVisualVoicemail(vvmHistoryList.get(i));
                        break;
                    }
                }
                return;
            } else {
                Bundle args = VerizonDialogFragment.getQuestionDialogBundle(frag.get().getString(R.string.voicemail_history_dialog_delete_multiple_title), frag.get().getString(R.string.voicemail_history_dialog_delete_multiple_message, selectedVoicemailHistoryList.size()));
                VerizonDialogFragmentManager.show(args);
            }
        } else { // No items selected
            ((HomeActivity) frag.get().getActivity()).toggleMultiDelete();
        }
    }

    /**
     * The index must lie within vvmHistoryList.
     */
    public void deleteVisualVoicemail(int voicemailEntryIndex) {
        deleteVisualVoicemail(vvmHistoryList.get(voicemailEntryIndex));
    }

    public void deleteVisualVoicemail(final VoicemailEntry voicemail) {
        Log.add(TAG, ": deleteVisualVoicemail: voicemail=" + voicemail);
        // Stores the entry for onConfirmDeleteClicked and asks for confirmation; the delete itself
        // happens only after the confirm button.
        voicemailEntryToDelete = voicemail;
        if (frag.get() != null) {
            Bundle args = VerizonDialogFragment.getQuestionDialogBundle(frag.get().getString(R.string.visual_voicemail_dialog_delete_title), frag.get().getString(R.string.visual_voicemail_dialog_delete_message));
            VerizonDialogFragmentManager.show(args);
        }
    }

    /**
     * Deletes the locally written audio file at the attachment path, returning true only when a
     * file existed and was removed.
     */
    public boolean deleteVoicemailEntryFile() {
        boolean result = false;
        Log.add(TAG, "deleteVoicemailEntryFile: voice=" + voicemailEntry);
        if (voicemailEntry!= null && attachment != null && !TextUtils.isEmpty(attachment.getPath())){
            File voicemailFile = new File(attachment.getPath());
            if (voicemailFile.exists())
                result = voicemailFile.delete();
        }
        Log.add(TAG, "deleteVoicemailEntryFile: result=" + result);
        return result;
    }

    /**
     * Remove the voicemailEntry ID from the selected list.
     *
     * @param voicemailEntryId The voicemailEntry ID to be removed.
     */
    public void deselectVoicemailHistory(String voicemailEntryId) {
        selectedVoicemailHistoryList.remove(voicemailEntryId);
        updateMultideleteTextView();
        // Any deselection clears the select-all flag.
        getInstance().setMultiDeleteAllChecked(false);
    }

    public VoicemailHistoryAdapter getAdapter() {
        return adapter != null ? adapter.get() : null;
    }

    public VoicemailEntry getCurrentEntry() {
        return voicemailEntry;
    }

    public String getCurrentSearch() {
        return currentSearch;
    }

    public VoicemailHistoryFragment getFragment() {
        return frag.get();
    }

    public RecyclerView getListView() {
        return listView.get();
    }

    public int getMultiDeleteSelectedCount() {
        return selectedVoicemailHistoryList.size();
    }

    public VoicemailEntry getVoiceMailEntry() {
        Log.add(TAG, ": getVoiceMailEntry");
        return voicemailEntry;
    }

    /**
     * Returns null only for a negative index or an empty list; any other index must be below the
     * list size.
     */
    public VoicemailEntry getVvmHistoryEntry(int index) {
        if (vvmHistoryList.size() > 0 && index >= 0) {
            return vvmHistoryList.get(index);
        }
        return null;
    }

    /**
     * Returns the live list; changes made through it need an adapter notify.
     */
    public ArrayList<VoicemailEntry> getVvmHistoryList() {
        return vvmHistoryList;
    }

    /**
     * @return true if earpiece is available (Phone with phone call capabilities), else false (for example: on Tablet).
     *
     */
    public boolean isEarpieceAvailable () {
        return VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.HEADSET_EARPIECE);
    }

    /**
     * @return true if first item in the list is visible
     */
    public boolean isFirstItemVisible() {
        return isFirstItemVisible;
    }

    public boolean isLoadingVvmHistory() {
        return isLoadingVvmSearch;
    }

    public boolean isMultiDeleteVisible() {
        return isMultiDeleteVisible;
    }

    /**
     * @return true if all the list items selected.
     */
    public boolean isSelectedAllItems() {
        // Builds the id list of all entries and checks that the selection covers it; with an empty
        // history this returns true.
        List<String> idList = new ArrayList<>();
        for (VoicemailEntry v : vvmHistoryList) {
            idList.add(v.getId());
        }
        return selectedVoicemailHistoryList.containsAll(idList);
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    /**
     * @return true if the voicemailEntry history entry is already selected, else false.
     *
     * @param voicemailHistoryEntryID The voicemailEntry history entry ID.
     */
    public boolean isVoicemailHistoryEntrySelected(String voicemailHistoryEntryID) {
        return selectedVoicemailHistoryList.contains(voicemailHistoryEntryID);
    }

    /**
     * @return true if the Voicemail sync is on going, else false.
     */
    public boolean isVoicemailSyncing() {
        return isVoicemailSyncing;
    }

    public void loadVisualVoicemails() {
        Log.add(TAG, ": loadVisualVoicemails");
        new LoadVisualVoicemailsTask(this).execute();
    }

    public void markSeen() {
        // Clears the unseen flag locally before telling the voicemail manager, so a second call
        // for the same entry does nothing. Called from worker threads.
        if (voicemailEntry != null && voicemailEntry.isUnseenFlag()){
            voicemailEntry.setUnseenFlag(false);
            VerizonSDK.getInstance().getVoicemailManager().markVisualVoicemailSeen(voicemailEntry.getId());
        }
    }

    public void onCancelDeleteClicked() {
        // Re-enables the activity's multi-delete button after a delete dialog is dismissed, but
        // only while multi-delete mode is visible.
        if (frag.get() != null) {
            if (frag.get().getActivity() != null) {
                if (frag.get().getActivity() instanceof HomeActivity) {
                    if (isMultiDeleteVisible) ((HomeActivity) frag.get().getActivity()).setMultiDeleteBtnEnabled(true);
                }
            }
        }
    }

    void onChooseReplyOption(String replyOption) {
        Log.add(TAG, "onChooseReplyOption: option=" + replyOption);
        if (voicemailEntry!= null) {
            // Options are matched against the localized call and message labels; any other option
            // is one of the contact emails added by onClickReply and is used as the address.
            if (replyOption.equals(getContext().getString(R.string.message_history_call))) {
                placeCallToVoiceMailSender();
            } else if (replyOption.equals(getContext().getString(R.string.messaging_message))) {
                sendMessageToVoicemailSender();
            } else {
                sendEmailToVoiceMailSender(replyOption);
            }
        }
    }

    public void onClickReply() {
        // Builds the reply chooser with call and message first, then one entry per contact email.
        // The drawable list must stay index-aligned with the options. onChooseReplyOption receives
        // the choice.
        stopVoiceMail();
        ArrayList<Object> replyOptionsList = new ArrayList<>();

        replyOptionsList.add(R.string.message_history_call);
        replyOptionsList.add(R.string.messaging_message);
        ArrayList<Integer> drawables = new ArrayList<>();
        drawables.add(R.drawable.aa_icon_call_black);
        drawables.add(R.drawable.aa_icon_message_black);

        ContactPhoneEntry contactPhoneEntry = voicemailEntry.getContactPhoneEntry();
        List<String> emailList = getContactEmails(contactPhoneEntry);
        if (emailList.size() > 0) {
            for (String email : emailList) {
                replyOptionsList.add(email);
                drawables.add(R.drawable.aa_icon_email);
            }
        }

        Bundle dialogOptions = VerizonDialogFragment.getChooserBundle(replyOptionsList, drawables, getContext().getString(R.string.visual_voicemail_dialog_reply_title, contactPhoneEntry.getDisplayNameToShow()), "");

        VerizonDialogFragmentManager.show(dialogOptions);
    }

    /**
     * Handles the UI actions when confirm delete click occurred, single/multi voicemail entries removal.
     *
     */
    public void onConfirmDeleteClicked() {
        Log.add(TAG, ": onConfirmDeleteClicked: ");
        // The multi path runs when the selection is non-empty and multi-delete mode is visible;
        // otherwise the single entry stored by deleteVisualVoicemail is deleted.
        if (!selectedVoicemailHistoryList.isEmpty() && isMultiDeleteVisible) {
            showProgressDialog(frag.get().getActivity().getString(R.string.visual_voicemail_dialog_multiple_deleting));

            // Deletion runs off the UI thread, and results go back to it only if the fragment and
            // activity still exist. The failure count picks the plural, the singular or no error
            // dialog: 3 shows the multiple-failure text with 3, and 0 shows nothing.
            new Thread(() -> {
                int failedCount = VerizonSDK.getInstance().getVoicemailManager().deleteMultipleVisualVoicemails(selectedVoicemailHistoryList);
                Log.add(TAG, ": onConfirmDeleteClicked: failedCount=", failedCount);
                if (frag != null && frag.get() != null &&
                        frag.get().getActivity() != null)
                    frag.get().getActivity().runOnUiThread(() -> {
                        if (frag.get().getActivity() instanceof HomeActivity) {
                            ((HomeActivity) frag.get().getActivity()).setMultiDelete(false);
                        }
                        hideProgressDialog();
                        String message = null;
                        if (failedCount > 1) {
                            message = frag.get().getString(R.string.visual_voicemail_multi_delete_multiple_failure, failedCount);
                        } else if (failedCount == 1) {
                            message = frag.get().getString(R.string.visual_voicemail_multi_delete_one_failure);
                        }
                        if (message != null)
                            VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(message));
                    });
            }).start();
        } else {
            if (voicemailEntryToDelete != null && frag.get() != null &&
                    frag.get().getActivity() != null) {
                showProgressDialog(frag.get().getActivity().getString(R.string.visual_voicemail_dialog_deleting));
                // The id and entry are captured because voicemailEntryToDelete is cleared below,
                // possibly before the thread runs.
                final String voicemailID = voicemailEntryToDelete.getId();
                final VoicemailEntry entryToDelete = voicemailEntryToDelete;
                new Thread(() -> {
                    boolean isSuccess = VerizonSDK.getInstance().getVoicemailManager().deleteVisualVoicemail(voicemailID);
                    Log.add(TAG, ": onConfirmDeleteClicked: isSuccess=", isSuccess);
                    if (frag != null && frag.get() != null &&
                            frag.get().getActivity() != null)
                        frag.get().getActivity().runOnUiThread(() -> {
                            hideProgressDialog();
                            if (!isSuccess) {
                                VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(frag.get().getString(R.string.visual_voicemail_delete_failure)));
                            } else {
                                // On success the row is found through the adapter and removed from
                                // both list and view; the empty-list text shows when nothing
                                // remains.
                                int itemPos = adapter.get().getItemPosition(entryToDelete);
                                if (itemPos != -1) {
                                    vvmHistoryList.remove(itemPos);
                                    adapter.get().notifyItemRemoved(itemPos);
                                    frag.get().setEmptyListTextViewVisible(vvmHistoryList.isEmpty());
                                }
                            }
                        });
                }).start();
                voicemailEntryToDelete = null;
            }
        }
    }

    public void onMenuSaveClick() {
        Log.add(TAG, ": onMenuSaveClick");
        // Playback stops before saving. Without storage permissions it requests them and calls
        // itself again once they are granted, or shows a settings dialog for the permanently
        // denied ones.
        stopVoiceMail();
        if (PermissionHelper.hasAllStoragePermissions(getContext())) {
            if (attachment != null && !TextUtils.isEmpty(attachment.getPath()) && attachmentContent != null && attachmentContent.length != 0)
                saveVoicemailAudioLocally(attachmentContent, attachment.getFileName());
            else
                showLoadingVoiceMailError();
        } else {
            PermissionHelper.requestStoragePermissions(getContext(), (isGranted, deniedPermissions, permanentDeniedPermissions) -> {
                if (isGranted) {
                    onMenuSaveClick();
                } else {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(frag.get(), permanentDeniedPermissions)));
                }
            });
        }
    }

    public void onPause() {
        Log.add(TAG, ": onPause");
        // The same listener removal and stop are repeated in onStop.
        VerizonSDK.getInstance().getVoicemailManager().removeVisualVoicemailListener(this);
        stopVoiceMail();
    }

    public void onResume() {
        Log.add(TAG, ": onResume");
        // Registers for live events, then reloads the list through the load task.
        VerizonSDK.getInstance().getVoicemailManager().addVisualVoicemailListener(this);
        loadVisualVoicemails();
    }

    public void onScrollFirstItemVisibilityChange(boolean isVisible) {
        // Stores the visibility and asks the activity to refresh its filter banner.
        isFirstItemVisible = isVisible;
        if (frag != null && frag.get() != null &&
                frag.get().getActivity() instanceof HomeActivity) {
            ((HomeActivity) frag.get().getActivity()).updateFilterBanner();
        }
    }

    public void onSelectAllClicked() {
        Log.add(TAG, ": onSelectAllClicked");
        // The selection is cleared first, then filled with every entry id when select-all turns
        // on, and left empty when it turns off.
        selectedVoicemailHistoryList.clear();
        isMultiDeleteAllChecked = !isMultiDeleteAllChecked;
        if (isMultiDeleteAllChecked) {
            for (VoicemailEntry v : vvmHistoryList) {
                selectedVoicemailHistoryList.add(v.getId());
            }
        }
        updateMultideleteTextView();
        adapter.get().notifyDataSetChanged();
    }

    public void onShareButtonClicked() {
        Log.add(TAG, ": onShareButtonClicked");
        stopVoiceMail();
        // Writes the cached bytes to the attachment path and shares that file as audio/amr through
        // a file-provider URI. The sender and time form the subject and the transcription is the
        // text.
        if (attachment != null && !TextUtils.isEmpty(attachment.getPath()) && attachmentContent != null && attachmentContent.length != 0) {

            File constructedAudioFile = FileUtils.writeIntoFile(this.attachmentContent, attachment.getPath());

            Intent shareVoicemailIntent = new Intent(Intent.ACTION_SEND);
            shareVoicemailIntent.putExtra(Intent.EXTRA_SUBJECT, "Voicemail from " + NumberUtils.getFormattedPhoneNumberForUx(voicemailEntry.getFromEndpoint()) + " | " + formatUnixTimeToTimestamp(voicemailEntry.getUpdateTimeMillis()));
            shareVoicemailIntent.putExtra(Intent.EXTRA_TEXT, "Transcription Text : \n " + voicemailEntry.getTranscriptionText());
            shareVoicemailIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.fromFileToExternalWriting(getContext(), constructedAudioFile, frag.get().getString(R.string.oblafen_file_provider_authority)));
            shareVoicemailIntent.setType("audio/amr");
            if (frag != null && frag.get() != null)
                frag.get().startActivityForResult(Intent.createChooser(shareVoicemailIntent, getContext().getString(R.string.viewer_share)), SHARE_VOICEMAIL_REQUEST_CODE);
        } else {
            showLoadingVoiceMailError();
        }
    }

    public void onStop() {
        Log.add(TAG, ": onStop");
        stopVoiceMail();
        VerizonSDK.getInstance().getVoicemailManager().removeVisualVoicemailListener(this);
    }

    @Override
    public void onVisualVoicemailAttachmentEvent(VoicemailAttachment attachment, VoicemailEventType type) {

    }

    @Override
    public void onVisualVoicemailEvent(final VoicemailEntry entry, final VoicemailEventType event) {
        Log.add(TAG, ": onVisualVoicemailEvent: type = " + event.name());
        // Events arrive off the UI thread, and the list changes run on it. The position is looked
        // up before any change: ADD inserts at the top, UPDATE replaces in place and DELETE
        // removes. UPDATE and DELETE do nothing when the entry is not listed. The badge refreshes
        // after each event.
        if (frag != null && frag.get() != null &&
                frag.get().getActivity() != null)
            frag.get().getActivity().runOnUiThread(() -> {
                if (adapter.get() != null && frag != null && frag.get() != null) {
                    int itemPos = adapter.get().getItemPosition(entry);
                    if (event == VoicemailEventType.ADD) {
                        frag.get().setEmptyListTextViewVisible(false);
                        vvmHistoryList.add(0, entry);
                        adapter.get().notifyItemInserted(0);
                    } else if (event == VoicemailEventType.UPDATE) {
                        if (itemPos != -1) {
                            vvmHistoryList.remove(itemPos);
                            vvmHistoryList.add(itemPos, entry);
                            adapter.get().notifyItemChanged(itemPos);
                        }
                    } else if (event == VoicemailEventType.DELETE) {
                        if (itemPos != -1) {
                            vvmHistoryList.remove(itemPos);
                            adapter.get().notifyItemRemoved(itemPos);
                            frag.get().setEmptyListTextViewVisible(vvmHistoryList.isEmpty());
                        }
                    }
                }
                if (frag != null && frag.get() != null && frag.get().getActivity() instanceof HomeActivity) {
                    ((HomeActivity) frag.get().getActivity()).refreshVoicemailBadge();
                }
            });
    }

    @Override
    public void onVisualVoicemailGreetingEvent(VoicemailGreeting greeting, VoicemailEventType type) {

    }

    @Override
    public void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType type) {

    }

    @Override
    public void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType event) {
        Log.add(TAG, ": onVisualVoicemailServerConnectionEvent: type = " + event.name());
        // Any event other than SYNCH_BEGIN clears the syncing flag; the banner is then
        // re-evaluated.
        this.isVoicemailSyncing = event == VoicemailConnectionEventType.SYNCH_BEGIN;
        refreshFirstSyncBanner();
    }

    public void onVoicemailAudioFinishedPlay() {
        // Resets the UI after a stop, finish or error: it gives back audio focus and mode, zeroes
        // the seek bar and label, shows the play button and releases a held wake lock.
        abandonAudioFocus();
        seekBar.get().setProgress(0);
        if (!isPlayButtonShown()) {
            switchPlayButtonAndStopButton();
        }
        isPlaying = false;
        currentTime.get().setText(formatSecondsToMinute(0));
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void onVoicemailAudioPause() {
        // Like the finished handler, but the seek bar and label stay at the paused position.
        abandonAudioFocus();
        if (!isPlayButtonShown()) {
            switchPlayButtonAndStopButton();
        }
        isPlaying = false;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void onVoicemailAudioStart() {
        // The seek bar max becomes the player's duration in milliseconds, replacing the estimate
        // from setupSeekBarAndTimeLabels.
        seekBar.get().setMax(media != null ?  media.getDuration(): 0);
        if (playButton != null && stopButton != null) {
            if (isPlayButtonShown()) {
                switchPlayButtonAndStopButton();
            }
            isPlaying = true;
            // The wake lock is taken only when output is not on the speaker, so the proximity
            // sensor can blank the screen at the ear.
            if (!wakeLock.isHeld() && !audioManager.isSpeakerphoneOn()) {
                wakeLock.acquire();
            }
        }
    }

    public void onVoicemailAudioUpdate(int currentPosition) {
        seekBar.get().setProgress(currentPosition);

        // The position arrives in milliseconds: 65400 becomes 65 seconds, shown as "01:05".
        int secsElapsed = currentPosition / 1000;
        currentTime.get().setText(formatSecondsToMinute(secsElapsed));
    }

    @Override
    public void onVoicemailsFetched(List<VoicemailEntry> loadedEntries) {
        Log.add(TAG, ": onVoicemailsFetched: voicemails=" + loadedEntries);
        List<VoicemailEntry> toShow;
        // Replaces the whole list with the loaded entries, filtered through getSearchedVoicemails
        // when a search term is set, then redraws and ends the search-loading state.
        if (!TextUtils.isEmpty(currentSearch)) {
            toShow = getSearchedVoicemails(loadedEntries);
        } else {
            toShow = loadedEntries;
        }
        vvmHistoryList.clear();
        vvmHistoryList.addAll(toShow);

        if (adapter != null && adapter.get() != null)
            adapter.get().notifyDataSetChanged();
        hideLoadingView();
        if (frag != null && frag.get() != null)
            frag.get().setEmptyListTextViewVisible(vvmHistoryList.isEmpty());
    }

    public void pauseVoiceMail() {
        Log.add(TAG, ": pauseVoiceMail");
        // Pauses only while playing with content loaded.
        if (isPlaying && attachment != null && attachmentContent != null && attachmentContent.length > 0) {
            pauseAudio();
        }
    }

    public void playVoiceMail() {

        // Cleared up front; onVoicemailAudioStart sets it again once playback begins.
        isPlaying = false;
        if (attachment != null && attachmentContent != null && attachmentContent.length != 0) {
            if (frag != null && frag.get() != null &&
                    frag.get().getActivity() != null) {
                // Starts from the seek bar's progress so a paused message resumes; the speaker is
                // forced on when there is no earpiece.
                frag.get().getActivity().runOnUiThread(() -> playAudio(seekBar.get().getProgress(), !isEarpieceAvailable() || isSpeakerOn));

                // Seen marking runs on a worker thread since it calls the voicemail manager.
                new Thread(this::markSeen).start();
            }
        } else {
            showLoadingVoiceMailError();
        }
    }

    public void refreshFirstSyncBanner() {
        Log.add(TAG, ": refreshFirstSyncBanner");
        // Acts only while the voicemail tab is current: it shows the sync banner while the first
        // sync is running and hides it otherwise.
        boolean isFirstSyncCompleted = VerizonSDK.getInstance().getVoicemailManager().isFirstSyncCompleted();
        if (frag != null && frag.get() != null && frag.get().getActivity() instanceof HomeActivity) {
            Log.add(TAG, ": refreshFirstSyncBanner: isVoicemailSyncing=", isVoicemailSyncing, ", isFirstSyncCompleted=", isFirstSyncCompleted, ", currentNavTab=", ((HomeActivity) frag.get().getActivity()).getCurrentNavTab());
            if (((HomeActivity) frag.get().getActivity()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
                if (!isFirstSyncCompleted && isVoicemailSyncing) ((HomeActivity) frag.get().getActivity()).showMessagingStateSyncBanner();
                else ((HomeActivity) frag.get().getActivity()).hideMessagingStateBanner();
            }
        }
    }

    public void scrollListToTop(boolean isSmoothScroll) {
        // Exceptions, including one from an unset list reference, are logged.
        try {
            if (isSmoothScroll) listView.get().smoothScrollToPosition(0);
            else listView.get().scrollToPosition(0);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Add the voicemailEntry history entry ID to the list.
     *
     * @param voicemailHistoryEntryID The voicemailEntry history entry ID.
     */
    public void selectVoicemailHistory(String voicemailHistoryEntryID) {
        // Adds the id and recomputes the select-all flag against the full list.
        selectedVoicemailHistoryList.add(voicemailHistoryEntryID);
        updateMultideleteTextView();
        getInstance().setMultiDeleteAllChecked(getInstance().isSelectedAllItems());
    }

    public void setAdapter(VoicemailHistoryAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    public void setCurrentSearch(String currentSearch) {
        this.currentSearch = currentSearch;
        // Reloads so that onVoicemailsFetched applies the new term.
        loadVisualVoicemails();
    }

    public void setFragment(VoicemailHistoryFragment frag) {
        // Must be called before playback or speaker changes, since it creates the audio manager
        // and wake lock they use; speaker output is also switched off here.
        this.frag = new WeakReference<>(frag);
        initAudioManager();
        initPowerManager();
    }

    public void setListView(RecyclerView listView) {
        this.listView = new WeakReference<>(listView);
    }

    public void setMultiDeleteAllChecked(boolean multiDeleteAllChecked) {
        isMultiDeleteAllChecked = multiDeleteAllChecked;
    }

    public void setMultiDeleteTextView(TextView multiDeleteTextView) {
        this.multiDeleteTextView = new WeakReference<>(multiDeleteTextView);
    }

    public void setMultiDeleteVisible(boolean multiDeleteVisible) {
        isMultiDeleteVisible = multiDeleteVisible;
        if (adapter != null && adapter.get() != null) {
            // Collapses any expanded row before redrawing into or out of multi-delete mode.
            adapter.get().collapseLastExpandedEntry();
            adapter.get().notifyDataSetChanged();
        }
    }

    public void setPlayAndStopControlButtons(View playButton, View stopButton) {
        // Button visibility is the play state the swap logic reads.
        this.playButton = new WeakReference<>(playButton);
        this.stopButton = new WeakReference<>(stopButton);
    }

    public void setRefreshVoicemailsList(boolean refreshVoicemailsList) {
        Log.add(TAG, ": setRefreshVoicemailsList: refreshVoicemailsList=", refreshVoicemailsList);
        this.refreshVoicemailsList = refreshVoicemailsList;
    }

    /**
     * Set speaker state on/off according to given speakerState parameter.
     *
     * <p>If parameter speakerState is true, putting the speaker state on, else - put it off.</p>
     *
     * @param speakerState speaker new state to be put on/off.
     */
    public void setSpeakerOn(boolean speakerState) {
        // Without an earpiece the speaker state cannot change. Otherwise, during playback, the
        // wake lock follows the speaker state: it is released when switching to the speaker and
        // acquired when switching back to the earpiece.
        if (!isEarpieceAvailable()) {
            Log.add(TAG, ": setSpeakerOn: can't change speaker state on Tablet");
            return; // Ignoring speaker state on tablet since earpiece is unavailable.
        }
        isSpeakerOn = speakerState;
        refreshSpeakerMode(isSpeakerOn);
        // Manage the wakelock.
        if (isPlaying) {
            if (isSpeakerOn && wakeLock.isHeld()) {
                wakeLock.release();
            } else if (!isSpeakerOn && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    public void setVoiceMailEntry(VoicemailEntry voiceMailEntry) {
        Log.add(TAG, ": setVoiceMailEntry");
        // A player left from another voicemail must not be reused for this one.
        if (voicemailEntry == null || !TextUtils.equals(voicemailEntry.getId(), voiceMailEntry.getId())) {
            stopAudio();
        }
        voicemailEntry = voiceMailEntry;

        // Devices without an earpiece start on the speaker; others start on the earpiece.
        isSpeakerOn = !isEarpieceAvailable();
        refreshSpeakerMode(isSpeakerOn);

        // Get attachment.
        new Thread(() -> {
            // The attachment and its bytes load on a worker thread, so play, save and share report
            // the loading error until both are set.
            attachment = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachment(voicemailEntry.getAttachmentId());
            attachmentContent = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailAttachmentContent(voicemailEntry.getAttachmentId());

            // mark as seen once the transcription is available
            if (voicemailEntry.getTranscriptionText() != null && !voicemailEntry.getTranscriptionText().isEmpty()) {
                markSeen();
            }
        }).start();
    }

    public void setupSeekBarAndTimeLabels(SeekBar sb, TextView vmCurTime, TextView vmDuration) {
        Log.add(TAG, ": setupSeekBarAndTimeLabels");

        // Before playback the seek bar is scaled from the entry's duration: 45 seconds gives a max
        // of 45000 and a label of "00:45".
        sb.setEnabled(true);

        vmCurTime.setText(formatSecondsToMinute(0));

        String vmDurationString = formatSecondsToMinute(voicemailEntry.getDurationSecs());
        sb.setMax(voicemailEntry.getDurationSecs() * 1000);
        vmDuration.setText(vmDurationString);

        // Seek to the chosen position when the drag ends.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek runs only when the drag ends and only once the audio bytes are loaded.
                if (attachment != null && attachmentContent != null && attachmentContent.length > 0) {
                    seekToAndPlay(seekBar.getProgress());
                }
            }
        });

        // These references are the ones the playback handlers update, so the views passed last are
        // the ones that move.
        seekBar = new WeakReference<>(sb);
        currentTime = new WeakReference<>(vmCurTime);
    }

    public void showLoadingView() {
        Log.add(TAG, ": showLoadingView");
        if (frag != null && frag.get() != null) {
            // Sets the loading flag and shows the activity's search spinner, only while the
            // fragment is alive.
            isLoadingVvmSearch = true;
            FragmentActivity act = frag.get().getActivity();
            if (act instanceof HomeActivity) {
                ((HomeActivity) act).showSearchLoadingView();
            }
        }
    }

    public void showLoadingVoiceMailError() {
        // Throws through requireNonNull when the activity is gone.
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(Objects.requireNonNull(frag.get().getActivity()).getString(R.string.voicemail_loading_error_message)));
    }

    public void stopVoiceMail() {
        Log.add(TAG, ": stopVoiceMail");
        // Stops only while playing with content loaded; otherwise nothing changes.
        if (isPlaying && attachment != null && attachmentContent != null && attachmentContent.length > 0) {
            stopAudio();
        }
    }

    public void syncMessages() {
        Log.add(TAG, ": syncVisualVoicemailMessages: ");
        // Starts a background sync task.
        new SyncVoicemailsTask().execute();
    }

    /**
     * Toggle speakerPhone state on/off.
     *
     * <p>The method also get parameter of view (ImageButton) that represents the speakerPhone button, for the purpose
     * of changing the button icon color according to the new speaker state. if the device is using the speakerPhone,
     * set red icon color; else color the icon in black.</p>
     *
     * <p>Finally, the method then call private method refreshSpeakerMode that handles switching between speaker and
     * earpiece audio output of the system.</p>
     */
    public void toggleSpeakerphone(ImageButton speakerPhoneButton) {
        Log.add(TAG, ": toggleSpeakerphone");
        if (!isEarpieceAvailable()) {
            Log.add(TAG, ": toggleSpeakerphone: can't toggle speakerPhone on Tablet");
            return; // Ignoring speaker state on tablet since earpiece is unavailable.
        }
        isSpeakerOn = !isSpeakerOn;
        if (speakerPhoneButton != null) {
            // The icon turns red with the speaker on and black with it off; the wake-lock handling
            // below matches setSpeakerOn.
            if (isSpeakerOn)
                speakerPhoneButton.setColorFilter(ContextCompat.getColor(speakerPhoneButton.getContext(), R.color.draw_color_red), PorterDuff.Mode.SRC_IN);
            else
                speakerPhoneButton.setColorFilter(ContextCompat.getColor(speakerPhoneButton.getContext(), R.color.black));
        }
        refreshSpeakerMode(isSpeakerOn);
        // Manage the wakelock.
        if (isPlaying) {
            if (isSpeakerOn && wakeLock.isHeld()) {
                wakeLock.release();
            } else if (!isSpeakerOn && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    public void updateVoicemailHistoryIfNeeded() {
        Log.add(TAG, ": updateVoicemailHistoryIfNeeded: refreshVoicemailsList=", refreshVoicemailsList);
        // Reloads only when the flag is set, then clears it, so repeated calls load once.
        if (refreshVoicemailsList) {
            loadVisualVoicemails();
            refreshVoicemailsList = false;
        }
    }

}
