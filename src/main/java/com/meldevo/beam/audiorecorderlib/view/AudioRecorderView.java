/*
 * Implements a compound Android view that records a voice note from the microphone into an AAC
 * file, lets the user preview it with a progress circle and a wave animation, and hands the file
 * path to registered listeners. The constructor reads XML attributes into an AudioRecorderConfig
 * and init inflates the layout; affectingValue then applies the config to the views, and
 * initConfig, usually reached through the nested Builder, applies a new config later. Touches on
 * the circle icon drive a state machine held in state (idle, recording, preview stopped, preview
 * playing), while VOICE_NOTE_MODE separates hold-to-record from tap-to-toggle. Recording and
 * playback are paced by CountDownTimers and delayed Handler posts, and refreshState redraws the
 * controls after each state change. Listener events all go through the VoiceNoteViewListener list.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.beam.audiorecarderlib.R;
import com.meldevo.beam.audiorecorderlib.helper.BluetoothManager;
import com.meldevo.beam.audiorecorderlib.helper.PermissionUtil;
import com.meldevo.beam.audiorecorderlib.helper.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The view is also the OnErrorListener of each MediaRecorder it creates, so errors reported by the
 * recorder reach onError and from there every listener's onRecordingError.
 */
public class AudioRecorderView extends RelativeLayout implements MediaRecorder.OnErrorListener {
    /**
     * The runtime permissions that refreshPermissionCheck checks and that are passed to listeners;
     * getRequiredPermissions returns this array itself, not a copy.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Values of state. VOICE_NOTE_IDLE and VOICE_NOTE_RECORDING are also reused as the two values
     * of VOICE_NOTE_MODE, so a comparison against them has to be read against the field it tests.
     * VOICE_NOTE_NOT_INITIATE holds only until init sets state to idle.
     */
    public static final int VOICE_NOTE_NOT_INITIATE = -1;
    public static final int VOICE_NOTE_IDLE = 0;
    public static final int VOICE_NOTE_RECORDING = 1;
    public static final int VOICE_NOTE_PREVIEW_STOPPED = 2;
    public static final int VOICE_NOTE_PREVIEW_PLAYING = 3;

    static final String TAG = "AudioRecorderView";
    /**
     * Baseline wave amplitude. It is the idle wave height, the divisor applied to the recorder's
     * peak level before the decibel conversion, and the floor that the scaled decibels are added
     * to. It is static and not final, so a change affects every instance.
     */
    static float IDLE_AMPLITUDE = 3.0f;
    /**
     * Default limit in milliseconds (30000 is 30 s). The instance field maxRecordTime starts from
     * it, and affectingValue replaces it only with a positive config value.
     */
    public static final double AUDIO_RECORDER_MAX_RECORD_TIME = 30000;
    /**
     * Subfolder of the app's internal files directory, used when config.saveFolderPath is empty or
     * null.
     */
    private static final String DEFAULT_FOLDER = "audiorecorderlib";

    /**
     * Tick interval in milliseconds for the recording timer, so the on-screen counter is refreshed
     * as often as the timer can deliver ticks.
     */
    private final int TICK_TIME = 1;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the view. Every
     * delayed step of recording, stopping and sending runs through it, and removeCallbacks on it
     * cancels the pending touch and record runnables.
     */
    private final Handler handler = new Handler();
    private LayoutInflater mInflater;
    private View root;

    private Context context;

    private TextView recordAgainText, sendText, circleText, sentText, recordText, timePreviewUpdateText,
            timePreviewUpdatePrefixSep, timePreviewUpdatePrefixText,
            timePreviewStaticText, timePreviewStaticPrefixSep, timePreviewStaticPrefixText,
            timeSecCountDownText, timeStaticCountDownText, timeStaticCountDownSep;

    private ImageView recordAgainImg, sendImg, circleIcon, animatedCircle;
    /**
     * Bounds of each touched control, captured on ACTION_DOWN in parent coordinates. ACTION_MOVE
     * converts the finger position by adding the view's left and top and tests it against these
     * bounds to detect a slide-off.
     */
    private RectF circleContainer, circleRecordAgainContainer, circleAttachContainer, circlePlayPreviewContainer;

    private RelativeLayout timeLayout, timePreviewLayout;
    private View fullScreenCountDownBody, voiceNoteBody;

    private TextView missingPermission, requestPermissionBtn;

    /**
     * Registered listeners in insertion order. Duplicates are kept, so a listener added twice
     * receives each event twice. The list is created in initCreation and stays null when the view
     * is built in edit mode.
     */
    private ArrayList<VoiceNoteViewListener> listeners;

    /**
     * Replaced with a new instance on every startRecording and released in stopRecording.
     */
    private BluetoothManager btManager;

    /**
     * Each flag is true while the finger stays inside the bounds captured on ACTION_DOWN.
     * isInCircleView also decides in stopRecording whether a hold-mode take is sent or deleted,
     * and it is set back to true after each stop.
     */
    private boolean isInCircleView, isInRecordAgainView, isInAttachView, isInPlayPreviewView;

    /**
     * recordCountDown drives the elapsed-time counter and ends the take at maxRecordTime,
     * countDownAmplitude feeds the wave from the recorder level, and audioTrackCountDown tracks
     * the playback position during preview.
     */
    private CountDownTimer recordCountDown, audioTrackCountDown, countDownAmplitude;

    /**
     * init sets audioRecorderView to this view. voiceNoteBubbleView is the bubble inflated into
     * config.anchorBubble, and it stays null when no ViewGroup anchor was given.
     */
    private RelativeLayout audioRecorderView, voiceNoteBubbleView;

    /**
     * Switched to hold mode only by touchRunnable after a long press. stopRecording's delayed step
     * and resetRecorder switch it back to toggle mode.
     */
    public int VOICE_NOTE_MODE = 1; // 0 for hold record, 1 for toggle record
    /**
     * audioFullName is the bare file name and recordAudioPath is the absolute path of the latest
     * take. Both are set when recording starts and kept until the next take, so preview, send and
     * delete all act on them.
     */
    private String audioFullName, recordAudioPath;
    AudioRecorderConfig config = new AudioRecorderConfig();

    // 30 seconds by default
    double maxRecordTime = AUDIO_RECORDER_MAX_RECORD_TIME;

    private int state = VOICE_NOTE_NOT_INITIATE;
    /**
     * Milliseconds recorded in the latest take. The recording timer's ticks write it, and it is
     * kept after the stop so the preview counters and the progress circle can use it.
     */
    double recordCounterMilli = 0;

    /**
     * isAudioPrepare is cleared when a new take starts and set once prepareAudio has a player.
     * recordAllowed is cleared by stopRecording and set again by resetRecorder or by a cancelled
     * hold-mode take; in between, startRecording does nothing. recordInProgress turns true only
     * after the recorder has actually started.
     */
    private boolean isAudioPrepare = false, recordAllowed = true, recordInProgress = false;
    MediaRecorder mediaRecorder;
    /**
     * mediaPlayer plays the preview and is released and set to null before each new playback or
     * send. mpStart and mpCancel hold the start and cancel sounds created in init.
     */
    private MediaPlayer mediaPlayer, mpStart, mpCancel;

    /**
     * Set by touchRunnable once a press has lasted long enough. While state is recording,
     * refreshState shows the hold hint text only when this flag is true.
     */
    private boolean isPressed = false;
    /**
     * In this class, only the package accessors near the end read or write these three flags.
     */
    private boolean voiceNoteStarted, recordDiscarded, stopRequested;

    /**
     * Posted 300 ms after ACTION_DOWN and removed on ACTION_UP, so it runs only for a press held
     * that long. It checks again that the icon is still pressed, then switches VOICE_NOTE_MODE to
     * hold mode. From then on the following ACTION_UP stops and sends the take, and a slide off
     * the icon cancels it.
     */
    private final Runnable touchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!circleIcon.isPressed()) return;
            isPressed = true;
            VOICE_NOTE_MODE = VOICE_NOTE_IDLE;
            if (Util.validateMicAvailability()) {
                showVoiceNoteBubble();
            }
        }
    };

    /**
     * Created anew on each startRecording and posted 400 ms later. It is kept in a field so that a
     * slide-off in hold mode can remove it before the recorder is created.
     */
    private Runnable recordRunnable;
    /**
     * Parity of taps in toggle mode. It is true until the first release after starting and is
     * flipped on each ACTION_UP while recording, so the second tap stops. Example: a tap released
     * at 200 ms flips it to false, the record runnable starts the recorder at 400 ms, and the next
     * release sees false with recordInProgress true and stops.
     */
    private boolean isFirstTouch = true;

    AudioRecorderProgressCircleView circleView;
    WaveView waveView;

    /**
     * Created for each playback in createVisualizer and released in stopPlayingRecordAudio.
     */
    private Visualizer audioOutput = null;

    /**
     * Last waveform intensity read from the Visualizer, in the range 0 to 255/256.
     */
    public float intensity = 0f;
    /**
     * Platform short animation duration in milliseconds, used for the button scale animations and
     * the sent-text fades.
     */
    private int shortAnimTime;

    public AudioRecorderView(Context context) {
        this(context, null);
    }

    public AudioRecorderView(Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are read into config before initCreation inflates the layout, so the
     * affectingValue call at the end of init already sees the XML values.
     */
    public AudioRecorderView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shortAnimTime=getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.context = context;
        initAttributes(attrs);
        initCreation();
    }

    /**
     * Applies every config field to the views and attaches the button listeners. It runs at the
     * end of init and again on each initConfig, so a later call replaces the earlier click and
     * touch listeners rather than adding more.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void affectingValue() {
        // condition on 'maxRecordTime' will allow the user to set MAX_RECORD_TIME through layout
        if (this.config.maxRecordTime > 0) {
            // A layout value of 45000 gives a 45 s limit here, and a Builder value of 45 also
            // arrives as 45000 because setMaxRecordTime multiplies by 1000. A zero or negative
            // value leaves the earlier limit in place.
            this.maxRecordTime = this.config.maxRecordTime;
        }

        Log.d(TAG, "affectingValue: config.maxRecordTime=" + this.config.maxRecordTime +
                ", AUDIO_RECORDER_MAX_RECORD_TIME=" + AUDIO_RECORDER_MAX_RECORD_TIME +
                ", config.circleColor=" + this.config.circleColor);

        // progress circle and icons coloring
        circleView.changeThemeColor(config.circleColor);

        // background color
        Util.setColorFromResIdIntoBackground(this.getContext(), this.config.backgroundColor, root);

        // text color
        Util.setColorFromResIdIntoTextView(this.getContext(), this.config.textColor, recordAgainText, sendText,
                sentText, circleText, recordText);

        // timer text color
        Util.setColorFromResIdIntoTextView(this.getContext(), this.config.textTimerActiveColor,
                timePreviewUpdateText, timePreviewStaticText, timeSecCountDownText);

        // timer static text color 'and:sec'
        Util.setColorFromResIdIntoTextView(this.getContext(), this.config.textTimerNoChangeTextColor,
                timePreviewUpdatePrefixText, timePreviewUpdatePrefixSep, timePreviewStaticPrefixText, timePreviewStaticPrefixSep,
                timeStaticCountDownText, timeStaticCountDownSep);

        // timer text size
        if (this.config.timerTextSize != 0) {
            // A size of 0 means unset and leaves the layout's text sizes untouched.
            Util.setAllCountersTextSize(this.config.timerTextSize, timePreviewUpdatePrefixText, timePreviewUpdatePrefixSep, timePreviewUpdateText,
                    timePreviewStaticPrefixText, timePreviewStaticPrefixSep, timePreviewStaticText, timeSecCountDownText, timeStaticCountDownText, timeStaticCountDownSep);
        }

        // wave color
        if (this.config.waveColor != 0) {
            waveView.setWaveColor(this.config.waveColor);
        }

        // icons and their colors
        Util.setImageViewSelector(circleIcon, this.config.iconPlay, this.config.iconPlayOverlay,
                R.drawable.recordaudiolib_icon_play_selector);

        // The recording-circle drawable is applied only when both the view and the drawable exist;
        // otherwise the layout's own background stays.
        if (animatedCircle != null && this.config.animatedRecordingIconCircle != null) {
            animatedCircle.setBackground(this.config.animatedRecordingIconCircle);
        }

        // For these two buttons the same drawable is passed as both the normal and the overlay
        // image, unlike the circle icon, which has a separate overlay.
        Util.setImageViewSelector(recordAgainImg, this.config.iconRecordAgain, this.config.iconRecordAgain,
                R.drawable.recordaudiolib_record_again);
        Util.setImageViewSelector(sendImg, this.config.iconAttach, this.config.iconAttach,
                R.drawable.recordaudiolib_icon_attach);

        // make circleProgressView know which view it is being attached to
        circleView.setParentView(this);

        // init counters values
        setTime(this.config.isCountDown ? maxRecordTime : 0);

        // show and hide main parent view
        this.audioRecorderView.setVisibility(View.VISIBLE);
        // The root is made visible and animated in before the start visibility is chosen. With
        // isStartVisible false, hideView therefore finds the view visible and hides it instead of
        // returning early.
        Util.setAnimation(this.getContext(), this.config.animationIn, 0, null, this.audioRecorderView);
        if (this.config.isStartVisible) {
            showView(this.config.withStartAnimation);
        } else {
            hideView(this.config.withStartAnimation);
        }

        // strings set
        if (!TextUtils.isEmpty(this.config.textRecord)) {
            circleText.setText(this.config.textRecord);
        }
        if (!TextUtils.isEmpty(this.config.textRecordAgain)) {
            recordAgainText.setText(this.config.textRecordAgain);
        }
        if (!TextUtils.isEmpty(this.config.textSend)) {
            sendText.setText(this.config.textSend);
        }
        if (!TextUtils.isEmpty(this.config.textSending)) {
            sentText.setText(this.config.textSending);
        }

        if (!TextUtils.isEmpty(this.config.textMissingPermission)) {
            missingPermission.setText(this.config.textMissingPermission);
        }
        if (!TextUtils.isEmpty(this.config.textRequestPermissionBtn)) {
            requestPermissionBtn.setText(this.config.textRequestPermissionBtn);
        }
        Util.setColorFromResIdIntoTextView(this.getContext(),
                this.config.textRequestPermissionBtnColor, this.requestPermissionBtn);
        // The request button is shown only on API 23 and later, where runtime permissions exist.
        // Its click only notifies listeners; the view itself requests nothing.
        if (this.config.showRequestPermissionBtn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissionBtn.setVisibility(VISIBLE);
            this.requestPermissionBtn.setOnClickListener(view -> fireOnRequestPermission());        
        } else {
            this.requestPermissionBtn.setVisibility(GONE);
        }

        // start circle icon animation
        startRecIconAnim();

        // Each call inflates a fresh bubble layout into the anchor. Applying a config again with
        // the same ViewGroup anchor therefore adds another bubble there, and voiceNoteBubbleView
        // points at the newest one.
        setVoiceNoteBubbleView(this.config.anchorBubble);

        if (!this.config.showCircleView) {
            circleView.setVisibility(View.INVISIBLE);
        }

        if (!this.config.showCircleNoteRec) {
            this.circleText.setVisibility(View.INVISIBLE);
        } else {
            this.circleText.setVisibility(View.VISIBLE);
        }

        // fullScreenInit moves the timer layouts into the full-screen body, so reaching this line
        // again on the same view runs into the single-call rule described there.
        if (this.config.isFullScreen) {
            fullScreenInit();
        }

        if (this.config.showWaveView) {
            this.waveView.setVisibility(VISIBLE);
        } else {
            this.waveView.setVisibility(GONE);
        }

        // The wave is reset to the idle baseline each time the config is applied, which discards
        // any running amplitude animation.
        this.waveView.clearAnimation();
        this.waveView.setAmplitude(IDLE_AMPLITUDE);
        this.waveView.setHeightAddition(this.config.heightAddition);

        // add input listener on views
        if (this.config.isNoteText) {
            // Record again stops and drops any preview player, deletes the recorded file and
            // returns to idle. Returning to idle also allows the next take.
            recordAgainText.setOnClickListener(view -> {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlayingRecordAudio();
                    }
                    // The player is released and dropped, so prepareAudio later creates a new
                    // one.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                deleteFileNotUsed();
                resetRecorder();
            });
            
            // sendVoiceNote stops any preview itself before sending.
            sendText.setOnClickListener(view -> sendVoiceNote());
        } else {
            // On ACTION_DOWN the button scales up to 1.1. Leaving its bounds scales it back and
            // clears isInRecordAgainView, so the release then does nothing. A release still inside
            // discards the take in the same way as the text variant.
            recordAgainImg.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isInRecordAgainView = true;
                        circleRecordAgainContainer = new RectF(view.getLeft(), view.getTop(),
                                view.getRight(), view.getBottom());
                        view.animate().scaleX(1.1f).setDuration(shortAnimTime).start();
                        view.animate().scaleY(1.1f).setDuration(shortAnimTime).start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the view, so adding its left and top
                        // puts them in the parent space of the captured bounds. Example: a view at
                        // left 100 touched at x 30 tests 130 against the range from 100 to its
                        // right edge.
                        if (isInRecordAgainView && !circleRecordAgainContainer.contains(
                                view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {
                            view.animate().scaleX(1f).setDuration(shortAnimTime).start();
                            view.animate().scaleY(1f).setDuration(shortAnimTime).start();
                            isInRecordAgainView = false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Any running scale animation is cancelled first, so the return to normal
                        // size is not overridden by it.
                        view.animate().cancel();
                        view.animate().scaleX(1f).setDuration(shortAnimTime).start();
                        view.animate().scaleY(1f).setDuration(shortAnimTime).start();
                        if (isInRecordAgainView) {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    stopPlayingRecordAudio();
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            deleteFileNotUsed();
                            resetRecorder();
                        }
                        return true;
                }
                return false;
            });

            // The same press, slide-off and release pattern as the record-again button, ending in
            // sendVoiceNote instead of a discard.
            sendImg.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isInAttachView = true;
                        circleAttachContainer = new RectF(view.getLeft(), view.getTop(),
                                view.getRight(), view.getBottom());
                        view.animate().scaleX(1.1f).setDuration(shortAnimTime).start();
                        view.animate().scaleY(1.1f).setDuration(shortAnimTime).start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isInAttachView && !circleAttachContainer.contains(view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {
                            view.animate().scaleX(1f).setDuration(shortAnimTime).start();
                            view.animate().scaleY(1f).setDuration(shortAnimTime).start();
                            isInAttachView = false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        view.animate().cancel();
                        view.animate().scaleX(1f).setDuration(shortAnimTime).start();
                        view.animate().scaleY(1f).setDuration(shortAnimTime).start();
                        if (isInAttachView) {
                            sendVoiceNote();
                        }
                        return true;
                }
                return false;
            });
        }
    }

    /**
     * Attaches a Visualizer to the player's audio session and drives the wave from waveform
     * captures. Example: a first byte of 0 gives an intensity of 128 / 256 = 0.5, scaled by 0.75
     * to 0.375 and mapped by normalizedAmplitude to 6 + 0.375 * 9 = 9.375. A byte of -128 gives 0
     * and the floor of 6.
     */
    private void createVisualizer(MediaPlayer mp) {
        // attach a visualizer to the player's audio session
        audioOutput = new Visualizer(mp.getAudioSessionId());
        audioOutput.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // Only the first sample of each capture is used. The signed byte range -128 to 127
                // is shifted to 0 to 255 and divided by 256.
                intensity = (bytes[0] + 128f) / 256f;
                waveView.setAnimatedAmplitude(normalizedAmplitude(intensity * 0.75f,0,1));
            }
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
        }, 5000, true, false);
        audioOutput.setEnabled(true);
    }

    /**
     * Notifies every listener in registration order. hideVoiceNoteBubble and showVoiceNoteBubble
     * call it only when config.isBubbleNotificationEnabled is set.
     */
    private void fireOnBubbleDisplay(boolean show) {
        for (VoiceNoteViewListener listener : listeners) {
            listener.onBubbleDisplay(show);
        }
    }

    /**
     * refreshPermissionCheck calls this, and init runs that check before any listener can be
     * added. A listener registered afterwards only hears about a missing permission on a later
     * refreshPermissionCheck call.
     */
    private void fireOnPermissionMissing() {
        if (listeners == null) {
            return;
        }
        for (VoiceNoteViewListener listener : listeners) {
            listener.onPermissionMissing(getRequiredPermissions());
        }
    }

    /**
     * Passes the path of the latest take, the one that failed to play.
     */
    private void fireOnReadError() {
        for (VoiceNoteViewListener listener : listeners) {
            listener.onReadError(this.recordAudioPath);
        }
    }

    /**
     * start is true once the recorder has started and false when stopRecording runs. Both of those
     * calls depend on config.isRecordingNotificationEnabled; setRecordingNotification calls this
     * method directly without that check.
     */
    private void fireOnRecording(boolean start) {
        for (VoiceNoteViewListener listener : listeners) {
            listener.onRecording(start);
        }
    }

    /**
     * Fired when setting up or starting the recorder throws, when the synchronous part of
     * startRecording throws, and from onError for errors that the recorder reports.
     */
    private void fireOnRecordingError() {
        for (VoiceNoteViewListener listener_ : listeners) {
            listener_.onRecordingError();
        }
    }

    /**
     * Wired to the permission request button. Listeners receive the permission list and act on it;
     * the view requests nothing itself.
     */
    private void fireOnRequestPermission() {
        if (listeners == null) {
            return;
        }
        for (VoiceNoteViewListener listener_ : listeners) {
            listener_.onRequestPermission(getRequiredPermissions());
        }
    }

    public static String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    /**
     * Reads layout attributes into config. Resource and colour attributes default to 0 when
     * absent, and boolean attributes default to the config's current value, so only booleans
     * present in the XML change anything. The TypedArray is recycled in the finally block even if
     * a read throws.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioRecorderView, 0, 0);
            try {
                if (config == null) {
                    config = new AudioRecorderConfig();
                }
                config.circleColor = typedArray.getResourceId(R.styleable.AudioRecorderView_circleColor, 0);
                config.backgroundColor = typedArray.getResourceId(R.styleable.AudioRecorderView_bgColor, 0);
                config.textColor = typedArray.getResourceId(R.styleable.AudioRecorderView_recorderTextColor, 0);
                config.heightAddition = typedArray.getResourceId(R.styleable.AudioRecorderView_waveViewHeightAddition, 0);
                config.textTimerActiveColor = typedArray.getResourceId(R.styleable.AudioRecorderView_textTimerActiveColor, 0);
                config.textTimerNoChangeTextColor = typedArray.getResourceId(R.styleable.AudioRecorderView_textTimerNoChangeTextColor, 0);
                config.textRequestPermissionBtnColor = typedArray.getResourceId(R.styleable.AudioRecorderView_textRequestPermissionBtnColor, 0);
                // Read as milliseconds with a default of 30000, unlike Builder.setMaxRecordTime,
                // which takes seconds.
                config.maxRecordTime = typedArray.getInteger(R.styleable.AudioRecorderView_recordMaxTime, 30000);
                config.iconMicrophone = typedArray.getDrawable(R.styleable.AudioRecorderView_iconMicrophone);
                config.iconMicrophoneOverlay = typedArray.getDrawable(R.styleable.AudioRecorderView_iconMicrophoneOverlay);
                config.iconPlay = typedArray.getDrawable(R.styleable.AudioRecorderView_iconPlay);
                config.iconPlayOverlay = typedArray.getDrawable(R.styleable.AudioRecorderView_iconPlayOverlay);
                config.iconStop = typedArray.getDrawable(R.styleable.AudioRecorderView_iconStop);
                config.iconStopOverlay = typedArray.getDrawable(R.styleable.AudioRecorderView_iconStopOverlay);
                config.iconAttach = typedArray.getDrawable(R.styleable.AudioRecorderView_iconAttach);
                config.iconRecordAgain = typedArray.getDrawable(R.styleable.AudioRecorderView_iconRecordAgain);
                config.animatedRecordingIconCircle = typedArray.getDrawable(R.styleable.AudioRecorderView_animatedRecordingIconCircle);
                config.animatedPreviewIconCircle = typedArray.getDrawable(R.styleable.AudioRecorderView_animatedPreviewIconCircle);
                config.animationIn = typedArray.getResourceId(R.styleable.AudioRecorderView_animationIn, 0);
                config.animationOut = typedArray.getResourceId(R.styleable.AudioRecorderView_animationOut, 0);
                config.animationRecIconIn = typedArray.getResourceId(R.styleable.AudioRecorderView_animationRecIconIn, 0);
                config.animationRecTextIn = typedArray.getResourceId(R.styleable.AudioRecorderView_animationRecTextIn, 0);
                config.animationRecTextOut = typedArray.getResourceId(R.styleable.AudioRecorderView_animationRecTextOut, 0);
                config.textBubbleColor = typedArray.getResourceId(R.styleable.AudioRecorderView_textBubbleColor, 0);
                config.iconBubbleBg = typedArray.getDrawable(R.styleable.AudioRecorderView_iconBubbleBg);
                config.animationBubbleIn = typedArray.getResourceId(R.styleable.AudioRecorderView_animationBubbleIn, 0);
                config.animationBubbleOut = typedArray.getResourceId(R.styleable.AudioRecorderView_animationBubbleOut, 0);
                config.isStartVisible = typedArray.getBoolean(R.styleable.AudioRecorderView_isStartVisible, config.isStartVisible);
                config.isHideAfterSend = typedArray.getBoolean(R.styleable.AudioRecorderView_isHideAfterSend, config.isHideAfterSend);
                config.showCircleView = typedArray.getBoolean(R.styleable.AudioRecorderView_showCircleView, config.showCircleView);
                config.isNoteText = typedArray.getBoolean(R.styleable.AudioRecorderView_isNoteText, config.isNoteText);
                config.showCircleNoteRec = typedArray.getBoolean(R.styleable.AudioRecorderView_showCircleNoteRec, config.showCircleNoteRec);
                config.isFullScreen = typedArray.getBoolean(R.styleable.AudioRecorderView_isFullScreen, config.isFullScreen);
                config.showWaveView = typedArray.getBoolean(R.styleable.AudioRecorderView_showWaveView, config.showWaveView);
                config.isCountDown = typedArray.getBoolean(R.styleable.AudioRecorderView_isCountDown, config.isCountDown);
                config.withStartAnimation = typedArray.getBoolean(R.styleable.AudioRecorderView_withStartAnimation, config.withStartAnimation);
                config.textRecord = typedArray.getString(R.styleable.AudioRecorderView_textRecord);
                config.textStopRecording = typedArray.getString(R.styleable.AudioRecorderView_textStopRecording);
                config.textPreview = typedArray.getString(R.styleable.AudioRecorderView_textPreview);
                config.textStop = typedArray.getString(R.styleable.AudioRecorderView_textStop);
                config.textRecordAgain = typedArray.getString(R.styleable.AudioRecorderView_textRecordAgain);
                config.textSend = typedArray.getString(R.styleable.AudioRecorderView_textSend);
                config.textSending = typedArray.getString(R.styleable.AudioRecorderView_textSending);
                config.textReleaseToSend = typedArray.getString(R.styleable.AudioRecorderView_textReleaseToSend);
                config.textMissingPermission = typedArray.getString(R.styleable.AudioRecorderView_textMissingPermission);
                config.textRequestPermissionBtn = typedArray.getString(R.styleable.AudioRecorderView_textRequestPermissionBtn);
                config.showRequestPermissionBtn = typedArray.getBoolean(R.styleable.AudioRecorderView_showRequestPermissionBtn, config.showRequestPermissionBtn);
                config.isRecordingNotificationEnabled = typedArray.getBoolean(R.styleable.AudioRecorderView_isRecordingNotificationEnabled, config.isRecordingNotificationEnabled);
                config.isHideKeyboardOnShow = typedArray.getBoolean(R.styleable.AudioRecorderView_isHideKeyboardOnShow, config.isHideKeyboardOnShow);
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * A new manager is created on every call, so btManager always holds the one made for the
     * latest take.
     */
    private void initBluetooth() {
        btManager = new BluetoothManager();
        btManager.init(this.getContext());
    }

    /**
     * In the layout editor nothing is inflated and listeners stays null, so methods that touch
     * child views or listeners cannot work in that mode.
     */
    private void initCreation() {
        if (isInEditMode()) {
            return;
        }

        mInflater = LayoutInflater.from(context);
        listeners = new ArrayList<>();

        init();

    }

    private void initTimeDisplay(double milliSec,
                                 TextView containerText,  View prefixText, View separatorView) {
        // The value is truncated to whole milliseconds, so 8500.9 becomes 8500. The prefix and
        // separator views are shown only when the formatted text has no colon.
        @SuppressLint("DefaultLocale")
        String tmpTime = Util.getReadableDuration((long) milliSec, "00");
        containerText.setText(tmpTime);
        prefixText.setVisibility(tmpTime.contains(":") ? View.GONE : View.VISIBLE);
        separatorView.setVisibility(tmpTime.contains(":") ? View.GONE : View.VISIBLE);
    }

    /**
     * Listeners get the path while the sent animation is still running. With isHideAfterSend set,
     * the whole view is hidden with its out animation straight away.
     */
    private void notifySendFile(String filePath) {
        // notify listener and pass the new file to them
        for (VoiceNoteViewListener listener : listeners) {
            listener.sendFile(filePath);
        }
        if (this.config != null && this.config.isHideAfterSend) {
            hideView(true);
        }
    }

    /**
     * Resets the preview counters, then creates a player for the file or resets an existing one. A
     * player from MediaPlayer.create is already prepared, so isAudioPrepare can be set without
     * calling prepare. Exceptions are only printed and leave isAudioPrepare as it was.
     */
    private void prepareAudio(String audioPath) {
        Log.d(TAG, " prepareAudio: audioPath=" + audioPath);

        try {
            resetPreviewCounter();
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context.getApplicationContext(), Uri.fromFile(new File(audioPath)));
                // On completion the circle is filled to 100 of 100 and the wave is idled before
                // stopPlayingRecordAudio moves back to the stopped preview state.
                mediaPlayer.setOnCompletionListener(mp -> {
                    circleView.updateCircleView(100d, 100d);
                    waveView.clearAnimation();
                    waveView.setAmplitude(IDLE_AMPLITUDE);
                    stopPlayingRecordAudio();
                });
            } else {
                mediaPlayer.reset();
            }

            mediaPlayer.setLooping(false);
            Log.d(TAG, " prepareAudio: mediaPlayer.getDuration() = " + mediaPlayer.getDuration());
            isAudioPrepare = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the static preview counter to maxRecordTime - recordCounterMilli and the moving counter
     * to zero. Example: with a 30000 ms limit and 8500 ms recorded, the static counter gets 21500
     * ms.
     */
    private void resetPreviewCounter() {
        Log.d(TAG, " resetPreviewCounter ");

        setPreviewTimeStatic(maxRecordTime - recordCounterMilli);
        setPreviewTimeUpdate(0);
    }

    /**
     * Stops and releases any preview player, hides the record controls and shows the sent text.
     * The text fades in, stays for 1500 ms and fades out, and then the view resets to idle.
     * Listeners are notified right after the fade-in starts, not after it ends. Any exception is
     * printed and skips the remaining steps.
     */
    private void sendVoiceNote() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    stopPlayingRecordAudio();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Hold mode never showed the record-again and send controls, because stopRecording put
            // it in idle, so only toggle mode has to hide them.
            if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) {
                sentText.setVisibility(View.VISIBLE);
                circleIcon.setVisibility(View.INVISIBLE);
                this.circleText.setVisibility(View.INVISIBLE);
            } else {
                sentText.setVisibility(View.VISIBLE);
                circleIcon.setVisibility(View.INVISIBLE);
                this.circleText.setVisibility(View.INVISIBLE);
                if (!this.config.isNoteText) {
                    recordAgainImg.setVisibility(View.INVISIBLE);
                    sendImg.setVisibility(View.INVISIBLE);
                } else {
                    recordAgainText.setVisibility(View.INVISIBLE);
                    sendText.setVisibility(View.INVISIBLE);
                }
            }

            // The fade-in and fade-out each last shortAnimTime. The fade-out is declared final so
            // that the fade-in's listener can start it.
            AlphaAnimation alphaUP = new AlphaAnimation(0.0f, 1.0f);
            alphaUP.setInterpolator(new AccelerateInterpolator());
            alphaUP.setDuration(shortAnimTime);
            final AlphaAnimation alphaDown = new AlphaAnimation(1.0f, 0.0f);
            alphaDown.setInterpolator(new AccelerateInterpolator());
            alphaDown.setDuration(shortAnimTime);
            alphaUP.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After a 1500 ms pause the text is hidden and the fade-out starts; when the
                    // fade-out ends, resetRecorder runs.
                    handler.postDelayed(() -> {
                        sentText.setVisibility(View.GONE);
                        sentText.startAnimation(alphaDown);
                    }, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resetting here returns to idle and sets recordAllowed, so a new take can
                    // start only after the animations have ended.
                    resetRecorder();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            sentText.startAnimation(alphaUP);

            // In hold mode this runs from stopRecording's delayed step, after the recorder has
            // been stopped and released.
            notifySendFile(recordAudioPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static preview counter, filled by resetPreviewCounter.
     */
    private void setPreviewTimeStatic(double milliSec) {
        initTimeDisplay(milliSec, timePreviewStaticText,
                timePreviewStaticPrefixText, timePreviewStaticPrefixSep);
    }

    /**
     * Moving preview counter, advanced by the playback timer.
     */
    private void setPreviewTimeUpdate(double milliSec) {
        initTimeDisplay(milliSec, timePreviewUpdateText,
                timePreviewUpdatePrefixText, timePreviewUpdatePrefixSep);
    }

    /**
     * Main recording counter. Each tick of the recording timer updates it, and refreshState resets
     * it when state is idle.
     */
    final void setTime(double milliSec) {
        initTimeDisplay(milliSec, timeSecCountDownText, timeStaticCountDownText, timeStaticCountDownSep);
    }

    /**
     * Only a ViewGroup anchor gets a bubble. With any other anchor, voiceNoteBubbleView keeps its
     * earlier value; while it is null, showing and hiding fall back to the record icon animation.
     * The bubble background is replaced only when both an anchor and a background drawable are
     * configured, and exceptions are printed.
     */
    private void setVoiceNoteBubbleView(final View anchor) {
        Log.d(TAG, "setVoiceNoteBubble: anchor=" + anchor + ", config.textColor=" + config.textColor);
        try {
            if (anchor instanceof ViewGroup) {
                // Inflated with a null parent and then added, so the bubble root gets the anchor's
                // default layout params.
                View root = mInflater.inflate(R.layout.audio_recorder_bubble, null);
                voiceNoteBubbleView = root.findViewById(R.id.outgoing_voice_note_area);
                ViewGroup bubbleAnchor = (ViewGroup) anchor;
                bubbleAnchor.addView(root);
                if (voiceNoteBubbleView != null) {
                    final ImageView img = voiceNoteBubbleView.findViewById(R.id.voice_note_rec_icon_bubble);
                    TextView textView = voiceNoteBubbleView.findViewById(R.id.release_text);

                    if (config.anchorBubble != null) {
                        if (config.iconBubbleBg != null) {
                            voiceNoteBubbleView.findViewById(R.id.voice_note_bubble_bg).setBackground(config.iconBubbleBg);
                        }
                    }
                    if (!TextUtils.isEmpty(this.config.textReleaseToSend)) {
                        textView.setText(this.config.textReleaseToSend);
                    }
                    Util.setColorFromResIdIntoTextView(this.getContext(), this.config.textBubbleColor, textView);
                    if (img != null) {
                        // The record icon inside the bubble starts its animation as soon as the
                        // bubble is built.
                        Util.setAnimation(this.getContext(), this.config.animationRecIconIn, R.anim.recordaudiolib_rec, null, img);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the latest take from the start. A CountDownTimer as long as the file updates the
     * preview counter and the circle every millisecond, and a Visualizer on the player's session
     * animates the wave. Any exception is reported to listeners as a read error with the file
     * path.
     */
    private void startPlayingRecordAudio() {
        Log.d(TAG, " startPlayingRecordAudio=" + recordAudioPath);
        try {
            if (recordAudioPath.trim().length() != 0 && recordAudioPath == null) {
                return;
            }
            // The only caller in this class releases and clears the player first, so this normally
            // creates a fresh player for the current file.
            if (!isAudioPrepare || mediaPlayer == null) {
                prepareAudio(recordAudioPath);
            }
            // Seeking to zero and resetting the circle sweep make a replay start from an empty
            // circle.
            mediaPlayer.seekTo(0);
            circleView.resetSweepAngle();

            Log.d(TAG, " startPlayingRecordAudio : mp.getDuration() =" + mediaPlayer.getDuration());
            // The timer runs for the player's duration as read before start. Each tick reads the
            // current position, so missed ticks do not put the counter out of step.
            audioTrackCountDown = new CountDownTimer(mediaPlayer.getDuration(), 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setPreviewTimeUpdate(mediaPlayer.getCurrentPosition());
                    // The circle receives maxRecordTime - recordCounterMilli and the current
                    // playback position in milliseconds.
                    circleView.updateCircleView(maxRecordTime - recordCounterMilli, mediaPlayer.getCurrentPosition());
                }

                @Override
                public void onFinish() {
                    // The visualizer is only disabled here. It is released in
                    // stopPlayingRecordAudio, which the player's completion listener calls.
                    audioOutput.setEnabled(false);

                    waveView.clearAnimation();
                    waveView.setAmplitude(IDLE_AMPLITUDE);
                }
            };
            // The Visualizer is attached after the player has started, on this player's audio
            // session.
            audioTrackCountDown.start();
            mediaPlayer.start();
            createVisualizer(mediaPlayer);
            audioOutput.setEnabled(true);
            // state moves to preview playing only after every step has succeeded. If a step
            // throws, the catch leaves state as it was.
            state = VOICE_NOTE_PREVIEW_PLAYING;
            refreshState();

        } catch (Exception e) {
            e.printStackTrace();
            fireOnReadError();
        }
    }

    /**
     * Begins a take in two phases. The synchronous part switches the icon to stop, starts the rec
     * icon animation, connects a headset through a new BluetoothManager, plays the start sound and
     * sets state to recording at once. recordRunnable creates the recorder 400 ms later and gives
     * up if state changed in the meantime. When recordAllowed is false, only the icon, animation
     * and headset steps run.
     */
    private void startRecording() {

        Util.setImageViewSelector(circleIcon, this.config.iconStop, this.config.iconStopOverlay,
                R.drawable.recordaudiolib_icon_stop_selector);
        // recordInProgress stays false until recordRunnable has actually started the recorder, so
        // in toggle mode a release before then stops nothing.
        recordInProgress = false;

        try{
            showRecIcon();
            initBluetooth();
            btManager.connectionToHeadset(this.getContext());
        } catch (Exception e){
            e.printStackTrace();
        }

        if (!recordAllowed) {
            return;
        }

        Log.d(TAG, " startRecording");
        try {

            // Without an available microphone the method returns with state unchanged, while the
            // icon already shows stop.
            if (!Util.validateMicAvailability()) {
                return;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The start sound is muted in silent and vibrate ringer modes but still played, so the
            // sequence is the same in every mode.
            Log.d(TAG, "starting bluetooth");
            // play start sound
            if (am != null && (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                mpStart.setVolume(0, 0);
            } else {
                mpStart.setVolume(1, 1);
            }
            mpStart.start();

            // state is set before the recorder exists. A release during the 400 ms wait sees
            // recording and stops, and the runnable then exits without recording. Example: press
            // at 0 ms, hold mode from 300 ms, release at 350 ms; stopRecording sets idle, and at
            // 400 ms the runnable sees idle, redraws and returns.
            state = VOICE_NOTE_RECORDING;

            Log.d(TAG, " recordInProgress=" + recordInProgress +
                    ", state=" + state +
                    ", isFirstTouch=" + isFirstTouch);

            recordRunnable = () -> {
                try {
                    // Exits when a stop already happened during the delay; refreshState redraws
                    // for whatever state that stop set.
                    if (state != VOICE_NOTE_RECORDING) {
                        refreshState();
                        return;
                    }

                    // Progress and elapsed time restart from zero for each take.
                    circleView.resetSweepAngle();
                    circleView.updateCircleView(0d, 0d);
                    recordCounterMilli = 0;

                    // The counter is derived from the remaining time each onTick reports, so
                    // recordCounterMilli follows elapsed time even when ticks are dropped. The
                    // timer length truncates maxRecordTime to an int number of milliseconds.
                    recordCountDown = new CountDownTimer((int) maxRecordTime, (long) TICK_TIME) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            recordCounterMilli = (int) maxRecordTime - millisUntilFinished;
                            // Example: with a 30000 ms limit and 21500 ms left, recordCounterMilli
                            // is 8500. Count-down mode then shows 21500 ms and count-up mode shows
                            // 8500 ms.
                            double max = maxRecordTime;

                            // record count down or up
                            setTime(AudioRecorderView.this.config.isCountDown ? (max - recordCounterMilli) : recordCounterMilli);
                        }

                        @Override
                        public void onFinish() {
                            // Reaching the limit stops in the same way as a release: stopRecording
                            // chooses preview or idle from VOICE_NOTE_MODE. isPressed is cleared
                            // after the stop.
                            stopRecording();
                            isPressed = false;
                        }
                    };

                    // Every 150 ms the peak level since the previous read is turned into decibels
                    // above IDLE_AMPLITUDE and scaled onto the wave. Example: a peak of 300 gives
                    // a ratio of 100, 20 * log10(100) = 40 dB, and an amplitude of 3 + 40 * 2.9 =
                    // 119. A peak of 3 or less gives a ratio of at most 1, 0 dB and the idle
                    // amplitude of 3.
                    countDownAmplitude = new CountDownTimer((int) maxRecordTime, 150) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (mediaRecorder != null) {
                                double ratio = mediaRecorder.getMaxAmplitude() / IDLE_AMPLITUDE;
                                double db = 0;// calculate the amplitude to dB
                                if (ratio > 1)
                                    db = 20 * Math.log10(ratio);
                                waveView.setAnimatedAmplitude((float) (IDLE_AMPLITUDE + db * (IDLE_AMPLITUDE - 0.1)));
                            }
                        }

                        @Override
                        public void onFinish() {
                            waveView.clearAnimation();
                            waveView.setAmplitude(IDLE_AMPLITUDE);
                        }
                    };
                    // Cleared so that the next preview creates or prepares a player for the new
                    // file.
                    isAudioPrepare = false;
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setOnErrorListener(AudioRecorderView.this);
                    // MediaRecorder requires this order: source, output format, encoder, output
                    // file, then prepare and start. The output format must be set before the
                    // encoder.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    // A non-empty config.saveFolderPath takes precedence. The result of mkdirs is
                    // only logged; a folder that cannot be created makes file creation or prepare
                    // throw into the catch below.
                    File folder = null;
                    if (!TextUtils.isEmpty(config.saveFolderPath)) {
                        folder = new File(config.saveFolderPath);
                    }
                    if (folder == null) {
                        folder = new File(context.getFilesDir(), DEFAULT_FOLDER);
                    }
                    boolean success = true;
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }
                    Log.d(TAG, " folder=" + folder + ", exists" + success);
                    // Files are named by whole seconds since the epoch. Two takes started in the
                    // same second therefore share a path, and the second one reuses the existing
                    // file.
                    audioFullName = (System.currentTimeMillis() / 1000) + ".aac";
                    recordAudioPath = folder.getAbsolutePath() + "/" + audioFullName;

                    Log.d(TAG, " init: audioFullName=" + audioFullName);

                    File fileOut = new File(recordAudioPath);
                    if (!fileOut.exists()) {
                        success = fileOut.createNewFile();
                    }
                    Log.d(TAG, " setOutputFile=" + recordAudioPath + ", exists=" + success);
                    mediaRecorder.setOutputFile(recordAudioPath);

                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // The timers start only after the recorder has started, so the counter and the
                    // limit measure actual recording time.
                    recordCountDown.start();
                    countDownAmplitude.start();

                    if (this.config != null && this.config.isRecordingNotificationEnabled) {
                        fireOnRecording(true);
                    }

                    Log.d(TAG, " recordRunnable: " +
                            " recordInProgress=" + recordInProgress +
                            ", state=" + state +
                            ", isFirstTouch=" + isFirstTouch);

                    // Marks the first toggle tap as used and enables stopping, then redraws the
                    // controls for recording.
                    isFirstTouch = false;
                    recordInProgress = true;
                    refreshState();

                } catch (Exception e) {
                    // On any failure the partly built recorder is released, listeners get
                    // onRecordingError, and resetRecorder returns to idle and allows a new
                    // attempt.
                    e.printStackTrace();
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    fireOnRecordingError();
                    resetRecorder();
                }
            };

            // During this 400 ms window a slide-off in hold mode removes the runnable, so no
            // recorder and no file are created.
            handler.postDelayed(recordRunnable, 400);

        } catch (Exception e) {
            // Failures before the runnable is posted are reported to listeners; state is left as
            // the try block set it.
            e.printStackTrace();
            fireOnRecordingError();
            return;
        }
    }

    /**
     * The finally block releases the recorder even when stop throws. MediaRecorder.stop throws a
     * RuntimeException when no valid audio was captured, for example right after start. That
     * exception then reaches the catch in stopRecording's delayed step, which deletes the file in
     * hold mode.
     */
    private void stopMediaRecorder() {
        Log.d(TAG, " stopRecording: recorder=" + mediaRecorder);

        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Ends a take in three steps. At once, it releases the headset, blocks new takes, sets state
     * to idle in hold mode or to preview stopped in toggle mode, cancels both timers and notifies
     * listeners. After 100 ms a hold-mode bubble is hidden. After 500 ms the recorder is stopped
     * and released, and a hold-mode take is sent if the finger ended inside the icon and deleted
     * otherwise.
     */
    final void stopRecording() {
        Log.d(TAG, " stopRecording");

        try{
            btManager.release(this.getContext());
            btManager.disconnectFromHeadset();
        } catch (Exception e){
            e.printStackTrace();
        }

        recordInProgress = false;
        // Cleared so a press cannot start a new take before the delayed stop has settled.
        // resetRecorder, or the hold-mode cancel branch below, sets it again.
        recordAllowed = false;

        circleView.updateCircleView(0d, 0d);

        if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) {
            state = VOICE_NOTE_IDLE;
        } else {
            state = VOICE_NOTE_PREVIEW_STOPPED;
        }

        refreshState();

        try {
            // recordRunnable assigns both timers one after the other, so one null check serves
            // both. Any exception here is ignored.
            if (recordCountDown != null) {
                recordCountDown.cancel();
                countDownAmplitude.cancel();
            }
        } catch (Exception e) {
            // do nothing
        }

        if (this.config != null && this.config.isRecordingNotificationEnabled) {
            fireOnRecording(false);
        }

        // Both delayed steps read VOICE_NOTE_MODE when they run, not when stopRecording was
        // called.
        handler.postDelayed(() -> {
            if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) {
                hideVoiceNoteBubble();
            }
        }, 100);

        handler.postDelayed(() -> {
            try {
                // recorded is false when the stop came during the 400 ms wait or after a failed
                // start; then nothing is sent or deleted.
                boolean recorded = mediaRecorder != null;
                stopMediaRecorder();

                if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) {
                    // isInCircleView is false after a slide-off or onActivityPause, which turns a
                    // hold-mode stop into a discard.
                    if (isInCircleView && recorded) { // send
                        sendVoiceNote();
                    } else { // cancel
                        if (recorded) {
                            deleteFileNotUsed();
                        }
                        recordAllowed = true;
                    }
                }
                // Restored for the next press: the finger counts as inside, and the mode is toggle
                // until touchRunnable switches it to hold again.
                isInCircleView = true;
                VOICE_NOTE_MODE = VOICE_NOTE_RECORDING;
            } catch (Exception e) {
                // If stopping fails, a hold-mode take is deleted and recording is allowed again. A
                // toggle-mode take keeps its file and stays in the stopped preview.
                e.printStackTrace();
                if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) {
                    deleteFileNotUsed();
                    recordAllowed = true;
                }
                isInCircleView = true;
                VOICE_NOTE_MODE = VOICE_NOTE_RECORDING;
            }
        }, 500);
    }

    public void addVoiceNoteViewListener(VoiceNoteViewListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Stops and releases the recorder and the preview player and cancels all three timers, each in
     * its own try block so that a failure in one does not skip the rest. The wave is idled only
     * when a recording timer exists. resetRecorder calls this first.
     */
    public void clearMediaAndCounter() {
        // stop and release the MediaRecorder instance
        try {
            if (this.mediaRecorder != null) {
                this.mediaRecorder.stop();
                this.mediaRecorder.reset();
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stop and release the MediaPlayer instance
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // cancel the recorder CountDown instance
        try {
            if (recordCountDown != null) {
                recordCountDown.cancel();
                countDownAmplitude.cancel();

                waveView.clearAnimation();
                waveView.setAmplitude(IDLE_AMPLITUDE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // cancel the audio track CountDown instance
        try {
            if (audioTrackCountDown != null) {
                audioTrackCountDown.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file of the latest take if it exists. An empty or null path does nothing, and
     * the result of delete is ignored. recordAudioPath is kept, so a second call targets the same
     * path and finds no file.
     */
    public void deleteFileNotUsed() {
        if (TextUtils.isEmpty(this.recordAudioPath)) {
            return;
        }
        File audioFile = new File(recordAudioPath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    /**
     * Rearranges the layout for full-screen mode. It shows the full-screen body, makes the body's
     * parent fill its own parent, and moves the recording and preview timer layouts into the
     * full-screen body, centred vertically. It also puts the hint text above the circle and
     * enlarges the timer texts. Call it once per view: on a second call the timer layouts already
     * have a parent, and ViewGroup.addView throws IllegalStateException for such a child.
     */
    public void fullScreenInit() {
        // show fullscreen_body layout
        fullScreenCountDownBody.setVisibility(VISIBLE);

        // change fullscreen_body size to match parent
        ((RelativeLayout) fullScreenCountDownBody.getParent()).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        // remove the record timer layout from body
        ((ViewGroup) voiceNoteBody).removeView(timeLayout);
        ((ViewGroup) voiceNoteBody).removeView(timePreviewLayout);

        // change recordtext view position
        RelativeLayout.LayoutParams recordLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 40 is in pixels, while the text sizes below are in scaled pixels.
        recordLayoutParams.addRule(CENTER_HORIZONTAL, TRUE); // align center horizontal
        recordLayoutParams.addRule(ABOVE, R.id.icon_circleview_container); // above circle view
        recordLayoutParams.setMargins(0, 0, 0, 40);
        recordText.setLayoutParams(recordLayoutParams);

        // set the text sizes of timers
        timePreviewStaticText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        timePreviewUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        timePreviewUpdatePrefixSep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        timePreviewStaticPrefixSep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        timePreviewStaticPrefixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        timePreviewUpdatePrefixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        timeSecCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        timeStaticCountDownSep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        timeStaticCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

        // add record timer layout to fullcreen_body
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        // The rules that tied the timer to the old body are removed so it can be centred in its
        // new parent. The same params object is reused.
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout) fullScreenCountDownBody).addView(timeLayout, layoutParams);

        // add preview timer layout to fullcreen_body
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) timePreviewLayout.getLayoutParams();
        layoutParams2.removeRule(RelativeLayout.ABOVE);
        layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout) fullScreenCountDownBody).addView(timePreviewLayout, layoutParams2);
    }

    /**
     * Returns one of the VOICE_NOTE_* state constants; getState below returns the same field.
     */
    public int getCurrentState() {
        return state;
    }

    public void hideRecIcon() {
        stopRecIconAnim();
    }

    /**
     * Returns at once when the text is already hidden. Otherwise it plays the configured out
     * animation, with the library fade-out passed as fallback, and sets the text invisible when
     * the animation ends.
     */
    public void hideRecText() {
        if (recordText.getVisibility() == GONE || recordText.getVisibility() == INVISIBLE) {
            return;
        }

        Util.setAnimation(this.getContext(), this.config.animationRecTextOut, R.anim.recordaudiolib_fadeout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordText.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, recordText);
    }

    /**
     * Does nothing unless the root is visible. When requested, the out animation is started and
     * the view is set to gone at once, without waiting for the animation to end.
     */
    public void hideView(boolean withAnimation) {
        if (audioRecorderView.getVisibility() != VISIBLE) {
            return;
        }

        if (withAnimation) {
            Util.setAnimation(this.getContext(), this.config.animationOut, 0, null, this.audioRecorderView);
        }

        this.audioRecorderView.setVisibility(GONE);
    }

    /**
     * Notifies listeners first when that is enabled; with isBubbleNotificationOnly set, the views
     * are left untouched. Otherwise the hint text and the bubble animate out, and the bubble
     * becomes gone when its animation ends. Without a bubble, the record icon animation stops
     * instead.
     */
    public void hideVoiceNoteBubble() {
        if (this.config != null) {
            if (this.config.isBubbleNotificationEnabled) {
                fireOnBubbleDisplay(false);
            }

            if (this.config.isBubbleNotificationOnly) {
                return;
            }
        }

        if (voiceNoteBubbleView != null) {
            hideRecText();
            Util.setAnimation(this.getContext(), this.config.animationBubbleOut, R.anim.recordaudiolib_bubble_out,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AudioRecorderView.this.voiceNoteBubbleView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }, voiceNoteBubbleView);
        } else {
            hideRecIcon();
        }
    }

    /**
     * Inflates the layout into this view, looks up every child, sets the starting visibility and
     * the circle icon's touch handling, then checks the permission and applies the config. The
     * constructor runs it once.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        // init view
        mInflater.inflate(R.layout.audio_recorder_view, this, true);

        audioRecorderView = this;
        state = VOICE_NOTE_IDLE;

        root = findViewById(R.id.voice_note_root);
        circleView = findViewById(R.id.voice_note_progress_circle);
        recordAgainText = findViewById(R.id.voice_note_record_again_text);
        sendText = findViewById(R.id.voice_note_send_text);
        recordAgainImg = findViewById(R.id.voice_note_record_again_img);
        sendImg = findViewById(R.id.voice_note_send_img);
        animatedCircle = findViewById(R.id.animated_circle);
        sentText = findViewById(R.id.voice_note_sent_text);
        circleText = findViewById(R.id.voice_note_circle_text);
        circleIcon = findViewById(R.id.voice_note_circle_icon);

        fullScreenCountDownBody = findViewById(R.id.fullscreen_textcountdown_body);
        voiceNoteBody = findViewById(R.id.voice_note_body);

        timeLayout = findViewById(R.id.voice_note_time_layout);
        timeSecCountDownText = findViewById(R.id.time_sec);

        timePreviewLayout = findViewById(R.id.voice_note_time_preview_layout);
        timePreviewUpdateText = findViewById(R.id.time_preview_sec_update);
        timePreviewStaticText = findViewById(R.id.time_preview_sec_static);

        timePreviewUpdatePrefixText = findViewById(R.id.time_preview_minute_update);
        timePreviewUpdatePrefixSep = findViewById(R.id.time_preview_separator_update);
        timePreviewStaticPrefixText = findViewById(R.id.time_preview_minute_static);
        timePreviewStaticPrefixSep = findViewById(R.id.time_preview_separator_static);

        timeStaticCountDownText = findViewById(R.id.time_minute);
        timeStaticCountDownSep = findViewById(R.id.time_separator);

        waveView = findViewById(R.id.waveView);

        recordText = findViewById(R.id.voice_note_rec_text);

        // The record-again and send controls appear only in the preview states, where refreshState
        // shows them.
        recordAgainText.setVisibility(INVISIBLE);
        sendText.setVisibility(INVISIBLE);
        recordAgainImg.setVisibility(INVISIBLE);
        sendImg.setVisibility(INVISIBLE);
        timeLayout.setVisibility(VISIBLE);
        timePreviewLayout.setVisibility(INVISIBLE);

        // All slide-off flags start true, so the finger counts as inside until a move shows
        // otherwise.
        isInCircleView = true;
        isInRecordAgainView = true;
        isInAttachView = true;

        Util.setLayoutTransitionType(findViewById(R.id.voice_note_permission_area));

        // The sound players are created once per view and reused for every press.
        mpStart = MediaPlayer.create(getContext(), R.raw.aduio_recorder_start);
        mpCancel = MediaPlayer.create(getContext(), R.raw.aduio_recorder_cancel);
        mpCancel.setVolume(0.5f, 0.5f);
        missingPermission = findViewById(R.id.voice_note_permission_text);
        requestPermissionBtn = findViewById(R.id.voice_note_permission_request_btn);

        // touch listeners
        circleIcon.setOnTouchListener((view, event) -> {
            Log.d(TAG, " setOnTouchListener: action=" + event.getAction());

            // Every event is consumed by returning true, except the hold-mode slide-off, which
            // returns false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    circleIcon.setPressed(true);
                    // From idle, a press starts a take at once in toggle mode and arms
                    // touchRunnable. If the press is still held after 300 ms, it becomes a
                    // hold-to-record press. touchRunnable is armed only while recording is
                    // allowed.
                    if (state == VOICE_NOTE_IDLE) {
                        // if holding the microphone
                        circleContainer = new RectF(view.getLeft(), view.getTop(),
                                view.getRight(), view.getBottom());
                        if (recordAllowed) {
                            handler.postDelayed(touchRunnable, 300);
                        }
                        startRecording();
                    } else if (state == VOICE_NOTE_PREVIEW_STOPPED) {
                        // In the stopped preview, a press only arms playback; playback starts on
                        // release inside the icon.
                        circlePlayPreviewContainer = new RectF(view.getLeft(), view.getTop(),
                                view.getRight(), view.getBottom());
                        isInPlayPreviewView = true;

                        animatedCircle.animate().scaleX(1.1f).setDuration(shortAnimTime).start();
                        animatedCircle.animate().scaleY(1.1f).setDuration(shortAnimTime).start();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Hold-mode cancel. The first move outside the icon bounds removes the pending
                    // record runnable and plays the cancel sound, muted in silent or vibrate
                    // ringer mode. It then stops with isInCircleView false, so the delayed stop
                    // deletes the file instead of sending it.
                    if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE &&
                        isInCircleView && !circleContainer.contains((view.getLeft() + (int) event.getX()),
                            (view.getTop() + (int) event.getY()))) {

                        isInCircleView = false;
                        try {
                            handler.removeCallbacks(recordRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // play cancel sound
                        if (am != null && (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                            mpCancel.setVolume(0.f, 0.f);
                        } else {
                            mpCancel.setVolume(0.5f, 0.5f);
                        }
                        mpCancel.start();

                        stopRecording();
                        isPressed = false;
                        return false;
                    }
                    // Sliding off during a preview press undoes the scale and clears
                    // isInPlayPreviewView, so the release does not start playback.
                    if (state == VOICE_NOTE_PREVIEW_STOPPED && isInPlayPreviewView &&
                        !circlePlayPreviewContainer.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        animatedCircle.animate().scaleX(1f).setDuration(shortAnimTime).start();
                        animatedCircle.animate().scaleY(1f).setDuration(shortAnimTime).start();
                        isInPlayPreviewView = false;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    circleIcon.setPressed(false);
                    // Removing touchRunnable keeps a short tap in toggle mode.
                    handler.removeCallbacks(touchRunnable);
                    if (VOICE_NOTE_MODE == VOICE_NOTE_IDLE) { // hold the mic then release it
                        // Releasing while holding stops the take; with the finger still inside,
                        // the delayed stop sends it.
                        if (state == VOICE_NOTE_RECORDING) {
                            stopRecording();
                            isPressed = false;
                        }
                    } else { // record and stop or play and stop
                        if (state == VOICE_NOTE_PREVIEW_STOPPED) {
                            animatedCircle.animate().cancel();
                            animatedCircle.animate().scaleX(1f).setDuration(shortAnimTime).start();
                            animatedCircle.animate().scaleY(1f).setDuration(shortAnimTime).start();
                            // Any earlier player is released first, so startPlayingRecordAudio
                            // creates a fresh one for the current file.
                            if (isInPlayPreviewView) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        stopPlayingRecordAudio();
                                    }
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                startPlayingRecordAudio();
                            }
                        } else if (state == VOICE_NOTE_PREVIEW_PLAYING) {
                            // Tapping while playing stops playback and releases the player;
                            // stopPlayingRecordAudio has already moved back to the stopped
                            // preview.
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    stopPlayingRecordAudio();
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        } else if (state == VOICE_NOTE_RECORDING) {
                            // Toggle mode needs two taps. The first release only flips
                            // isFirstTouch and shows the record icon, and the next release stops
                            // once the recorder is running. A second tap before recordInProgress
                            // is set only flips the flag back, and recordRunnable then sets it to
                            // false again.
                            if (!isFirstTouch) {
                                if (recordInProgress) {
                                    stopRecording();
                                    hideRecIcon();
                                }
                            } else {
                                showRecIcon();
                            }
                            isFirstTouch = !isFirstTouch;
                        }
                    }
                    // Calls performClick on the icon for every release, so accessibility services
                    // see the click even though the listener consumes the touch.
                    view.performClick();
                    break;
            }
            return true;
        });

        // The permission check runs before affectingValue has applied the config. The permission
        // views are plain layout views, so the check does not depend on config.
        refreshPermissionCheck();
        affectingValue();
    }

    /**
     * Replaces the whole config, including fields the caller left at their defaults, and applies
     * it again. The object is stored, not copied, so later changes to it show up only on the next
     * affectingValue call.
     */
    public void initConfig(AudioRecorderConfig configInput) {
        this.config = configInput;
        affectingValue();
    }

    /**
     * True only between the recorder start and stopRecording. During the 400 ms wait after a press
     * it is still false, while state is already recording.
     */
    public boolean isRecording() {
        return recordInProgress;
    }

    /**
     * Example for the range 0 to 1: 0.5 gives 6 + 0.5 * 9 = 10.5, -0.5 gives -10.5, and 0 gives 6,
     * so a zero magnitude still yields the lower bound. Inputs outside the range extrapolate, and
     * equal bounds divide by zero in double arithmetic, giving infinity or NaN.
     */
    public float normalizedAmplitude(float amplitude,
                                     int normalizeMin,
                                     int normalizeMax) {

        // maps the amplitude from [normalizeMin, normalizeMax] into [yMin, yMax], keeping its sign
        double yMax = 15;

        double yMin = 6;
        int xMax = normalizeMax;
        int xMin = normalizeMin;

        double newAmpValue =
                  (yMin + (Math.abs(amplitude) - xMin) * (yMax - yMin) / (xMax - xMin));

        return (float)Math.copySign(newAmpValue, amplitude);
    }

    /**
     * Stops a take in progress, whether it is still waiting to start or already running. Clearing
     * isInCircleView first makes a hold-mode take be deleted rather than sent; a toggle-mode take
     * stays available as a preview.
     */
    public void onActivityPause() {
        Log.d(TAG, " onActivityPause");
        if (state == VOICE_NOTE_RECORDING || isRecording()) {
            isInCircleView = false;
            stopRecording();
            hideRecIcon();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int errorType, int extra) {
        fireOnRecordingError();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    /**
     * On API 23 and later, a missing permission shows the permission area, hides the recorder body
     * and notifies listeners. When the permission is granted, the body comes back only if the
     * permission area is visible, so a passing check on first display changes nothing. Below API
     * 23 the else branch is always taken.
     */
    public void refreshPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtil.isPermissionsReallyGranted(this.context, AudioRecorderView.getRequiredPermissions())) {
            findViewById(R.id.voice_note_permission_area).setVisibility(VISIBLE);
            findViewById(R.id.voice_note_body).setVisibility(INVISIBLE);
            fireOnPermissionMissing();
        } else {
            if (findViewById(R.id.voice_note_permission_area).getVisibility() == VISIBLE) {
                findViewById(R.id.voice_note_permission_area).setVisibility(GONE);
                findViewById(R.id.voice_note_body).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Redraws the controls for the current state. It sets which timer layout shows, whether the
     * record-again and send controls (text or image, per isNoteText) appear, and the hint text,
     * circle icon, circle text and animated circle background. It writes no state, although idle
     * resets the main counter and the stopped preview resets the preview counters. Exceptions are
     * printed and leave the remaining views as they were.
     */
    public void refreshState() {
        try {

            switch (state) {
                case VOICE_NOTE_IDLE:
                    this.animatedCircle.setBackground(this.config.animatedRecordingIconCircle);

                    // Idle shows the full limit in count-down mode and zero otherwise, the same
                    // choice affectingValue makes.
                    if (this.config.isCountDown) {
                        setTime(maxRecordTime);
                    } else {
                        setTime(0);
                    }
                    timeLayout.setVisibility(View.VISIBLE);
                    timePreviewLayout.setVisibility(View.INVISIBLE);

                    // set visibility of stuff
                    if (!this.config.isNoteText) {
                        recordAgainImg.setVisibility(View.INVISIBLE);
                        sendImg.setVisibility(View.INVISIBLE);
                    } else {
                        recordAgainText.setVisibility(View.INVISIBLE);
                        sendText.setVisibility(View.INVISIBLE);
                    }
                    sentText.setVisibility(View.GONE);

                    circleIcon.setVisibility(View.VISIBLE);
                    if (this.config.showCircleNoteRec) {
                        this.circleText.setVisibility(View.VISIBLE);
                    }
                    recordText.setVisibility(View.VISIBLE);
                    recordText.setText(R.string.recordaudiolib_when_idle_record);

                    Util.setImageViewSelector(circleIcon, this.config.iconMicrophone, this.config.iconMicrophoneOverlay,
                            R.drawable.recordaudiolib_icon_record_selector);
                    if (!TextUtils.isEmpty(this.config.textRecord)) {
                        this.circleText.setText(this.config.textRecord);
                    } else {
                        this.circleText.setText(R.string.recordaudiolib_record);
                    }
                    break;

                case VOICE_NOTE_RECORDING:
                    this.animatedCircle.setBackground(this.config.animatedRecordingIconCircle);

                    timeLayout.setVisibility(View.VISIBLE);
                    timePreviewLayout.setVisibility(View.INVISIBLE);
                    // set visibility of stuff

                    if (!this.config.isNoteText) {
                        recordAgainImg.setVisibility(View.INVISIBLE);
                        sendImg.setVisibility(View.INVISIBLE);
                    } else {
                        recordAgainText.setVisibility(View.INVISIBLE);
                        sendText.setVisibility(View.INVISIBLE);
                    }

                    // The hint appears only for a long press; a toggle-mode take hides the hint
                    // text.
                    if (isPressed) {
                        recordText.setVisibility(View.VISIBLE);
                        recordText.setText(R.string.recordaudiolib_when_holding_record_btn);
                    } else {
                        recordText.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(this.config.textStopRecording)) {
                        this.circleText.setText(this.config.textStopRecording);
                    } else {
                        this.circleText.setText(R.string.recordaudiolib_stop);
                    }
                    break;

                case VOICE_NOTE_PREVIEW_STOPPED:
                    // The stopped preview uses the preview circle drawable; the other three states
                    // use the recording one.
                    this.animatedCircle.setBackground(this.config.animatedPreviewIconCircle);

                    resetPreviewCounter();
                    timeLayout.setVisibility(View.INVISIBLE);
                    timePreviewLayout.setVisibility(View.VISIBLE);
                    // set visibility of stuff
                    if (!this.config.isNoteText) {
                        recordAgainImg.setVisibility(View.VISIBLE);
                        sendImg.setVisibility(View.VISIBLE);
                    } else {
                        recordAgainText.setVisibility(View.VISIBLE);
                        sendText.setVisibility(View.VISIBLE);
                    }

                    recordText.setVisibility(View.INVISIBLE);
                    Util.setImageViewSelector(circleIcon, this.config.iconPlay, this.config.iconPlayOverlay,
                            R.drawable.recordaudiolib_icon_play_selector);
                    if (!TextUtils.isEmpty(this.config.textPreview)) {
                        this.circleText.setText(this.config.textPreview);
                    } else {
                        this.circleText.setText(R.string.recordaudiolib_preview);
                    }
                    break;

                case VOICE_NOTE_PREVIEW_PLAYING:
                    this.animatedCircle.setBackground(this.config.animatedRecordingIconCircle);
                    timeLayout.setVisibility(View.INVISIBLE);
                    timePreviewLayout.setVisibility(View.VISIBLE);
                    // set visibility of stuff
                    if (!this.config.isNoteText) {
                        recordAgainImg.setVisibility(View.VISIBLE);
                        sendImg.setVisibility(View.VISIBLE);
                    } else {
                        recordAgainText.setVisibility(View.VISIBLE);
                        sendText.setVisibility(View.VISIBLE);
                    }
                    recordText.setVisibility(View.INVISIBLE);
                    Util.setImageViewSelector(circleIcon, this.config.iconStop, this.config.iconStopOverlay,
                            R.drawable.recordaudiolib_icon_stop_selector);
                    if (!TextUtils.isEmpty(this.config.textStop)) {
                        this.circleText.setText(this.config.textStop);
                    } else {
                        this.circleText.setText(R.string.recordaudiolib_stop);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public void removeVoiceNoteViewListener(VoiceNoteViewListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns to a fresh idle view. It releases the recorder, player and timers, empties the
     * progress circle, restores toggle mode and the first-tap flag, allows recording and redraws.
     * It keeps the file on disk; callers that discard a take call deleteFileNotUsed before it.
     */
    public void resetRecorder() {
        clearMediaAndCounter();
        // counter view circle reset
        circleView.updateCircleView(0d, 0d);

        // Back to toggle mode, the same value stopRecording's delayed step restores.
        VOICE_NOTE_MODE = VOICE_NOTE_RECORDING;
        isFirstTouch = true;
        state = VOICE_NOTE_IDLE;
        recordAllowed = true;

        refreshState();

        animatedCircle.clearAnimation();
        recordText.clearAnimation();
    }

    public void showRecIcon() {
        startRecIconAnim();
    }

    /**
     * The hint is made visible before its in animation starts, with the library fade-in passed as
     * fallback.
     */
    public void showRecText() {
        Log.d(TAG, " showRecText");
        recordText.setVisibility(VISIBLE);
        Util.setAnimation(this.getContext(), this.config.animationRecTextIn, R.anim.recordaudiolib_fadein, null, recordText);
    }

    /**
     * The delay is zero unless config.isHideKeyboardOnShow is set. In that case the keyboard is
     * hidden first and the view appears after the platform short animation time. The Handler is
     * created on the calling thread, so this must be called from a thread that has a Looper.
     */
    public void showView(boolean withAnimation) {
        // because of the keyboard hiding time, this method delays showing the view briefly
        long delay = 0;

        if (this.config != null && this.config.isHideKeyboardOnShow) {
            Util.hideKeyboardFrom(this.getContext(), this);
            delay = this.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        new Handler().postDelayed(() -> {
            audioRecorderView.setVisibility(VISIBLE);
            if (withAnimation) {
                Util.setAnimation(AudioRecorderView.this.getContext(),
                        AudioRecorderView.this.config.animationIn, 0, null,
                        AudioRecorderView.this.audioRecorderView);
            }
        }, delay);

    }

    /**
     * Mirrors hideVoiceNoteBubble. Listeners are notified when that is enabled, and the
     * notification-only option stops before any view changes. Otherwise the hint and bubble are
     * shown and animated in, or the record icon animation starts when there is no bubble.
     */
    public void showVoiceNoteBubble() {
        if (this.config != null) {
            if (this.config.isBubbleNotificationEnabled) {
                fireOnBubbleDisplay(true);
            }

            if (this.config.isBubbleNotificationOnly) {
                return;
            }
        }

        if (voiceNoteBubbleView != null) {
            showRecText();
            voiceNoteBubbleView.setVisibility(View.VISIBLE);
            Util.setAnimation(this.getContext(), this.config.animationBubbleIn, R.anim.recordaudiolib_bubble_in, null, voiceNoteBubbleView);
        } else {
            showRecIcon();
        }
    }

    /**
     * Runs the configured record icon animation on the animated circle, with the library scale
     * animation passed as fallback.
     */
    public void startRecIconAnim() {
        Util.setAnimation(this.getContext(), this.config.animationRecIconIn, R.anim.recordaudiolib_record_scale, null, this.animatedCircle);
    }

    /**
     * Stops the player, empties the circle, releases the visualizer, cancels the playback timer
     * and returns to the stopped preview. Any exception is printed and skips the later steps,
     * including the state change.
     */
    public void stopPlayingRecordAudio() {
        try {
            if (mediaPlayer != null) {
                // The player is stopped but not released; later code releases it and sets the
                // field to null, or resets the player through prepareAudio.
                mediaPlayer.stop();
                circleView.updateCircleView(0d, 0d);
                audioOutput.setEnabled(false);
                audioOutput.release();
                audioOutput = null;
            }
            audioTrackCountDown.cancel();
            state = VOICE_NOTE_PREVIEW_STOPPED;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the circle animation at once, without an out animation.
     */
    public void stopRecIconAnim() {
        animatedCircle.clearAnimation();
    }

    /**
     * Switches between showView and hideView, both animated. It does nothing before init has set
     * audioRecorderView.
     */
    public void toggleView() {
        if (this.audioRecorderView != null) {
            if (this.audioRecorderView.getVisibility() == VISIBLE) {
                hideView(true);
            } else {
                showView(true);
            }
        }
    }

    // Accessors for the recording runnables, timers and animation listeners of this package.

    int getState() {
        // Same value that getCurrentState returns.
        return state;
    }

    boolean isFirstTouch() {
        return isFirstTouch;
    }

    void setFirstTouch(boolean firstTouch) {
        this.isFirstTouch = firstTouch;
    }

    boolean isRecordInProgress() {
        return recordInProgress;
    }

    void setRecordInProgress(boolean recordInProgress) {
        this.recordInProgress = recordInProgress;
    }

    boolean isVoiceNoteStarted() {
        return voiceNoteStarted;
    }

    void setVoiceNoteStarted(boolean voiceNoteStarted) {
        this.voiceNoteStarted = voiceNoteStarted;
    }

    void setRecordDiscarded(boolean recordDiscarded) {
        this.recordDiscarded = recordDiscarded;
    }

    void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /**
     * The recorded file's name (seconds since epoch + ".aac").
     */
    String getAudioFileName() {
        return audioFullName;
    }

    void setAudioFileName(String audioFileName) {
        this.audioFullName = audioFileName;
    }

    /**
     * The recorded file's absolute path.
     */
    String getAudioFullName() {
        return recordAudioPath;
    }

    void setAudioFullName(String audioFullName) {
        this.recordAudioPath = audioFullName;
    }

    CountDownTimer getRecordTimer() {
        return recordCountDown;
    }

    void setRecordTimer(CountDownTimer recordTimer) {
        this.recordCountDown = recordTimer;
    }

    CountDownTimer getAmplitudeTimer() {
        return countDownAmplitude;
    }

    void setAmplitudeTimer(CountDownTimer amplitudeTimer) {
        this.countDownAmplitude = amplitudeTimer;
    }

    /**
     * Each timer is checked and cancelled separately.
     */
    void cancelRecordTimers() {
        if (recordCountDown != null) {
            recordCountDown.cancel();
        }
        if (countDownAmplitude != null) {
            countDownAmplitude.cancel();
        }
    }

    /**
     * Same stop path as reaching the time limit or releasing the icon.
     */
    void finishRecording() {
        stopRecording();
    }

    /**
     * Returns this view, the listener registered on each MediaRecorder.
     */
    MediaRecorder.OnErrorListener getErrorListener() {
        return this;
    }

    void setRecordingNotification(boolean start) {
        // Fires onRecording directly, without the config.isRecordingNotificationEnabled check used
        // in the recording flow.
        fireOnRecording(start);
    }

    MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    void updatePlaybackPosition(double position) {
        // Updates only the moving preview counter, not the progress circle.
        setPreviewTimeUpdate(position);
    }

    /**
     * The control that throws the recording away (record again).
     */
    View getCancelButton() {
        return this.config.isNoteText ? recordAgainText : recordAgainImg;
    }

    TextView getRecordTextView() {
        return recordText;
    }

    View getVoiceNoteBubble() {
        return voiceNoteBubbleView;
    }

    /**
     * Events raised by this view. Each method is called once per registered entry, in registration
     * order.
     */
    public interface VoiceNoteViewListener {

        void onBubbleDisplay(boolean show);

        /**
         * Receives the required permission array when refreshPermissionCheck finds it missing.
         */
        void onPermissionMissing(String[] permissions);

        void onReadError(String path);

        /**
         * true when the recorder has started, false when stopRecording runs.
         */
        void onRecording(boolean start);

        void onRecordingError();

        void onRequestPermission(String[] permissions);

        /**
         * Receives the absolute path of the recorded AAC file when the take is sent.
         */
        void sendFile(String file);
    }

    /**
     * Collects settings into its own AudioRecorderConfig. into hands that same object to the view
     * and applies it, so setters called after into change the view's config without a redraw until
     * it is applied again. One Builder passed to two views makes them share one config.
     */
    public static class Builder implements AudioRecorderBuilderBase {

        private AudioRecorderConfig config = new AudioRecorderConfig();

        @Override
        public Builder into(@NonNull AudioRecorderView recorderCircle) {
            recorderCircle.initConfig(config);

            return this;
        }

        @Override
        public Builder setAnimatedPreviewIconCircle(Drawable animatedPreviewIconCircle) {
            this.config.animatedPreviewIconCircle = animatedPreviewIconCircle;
            return this;
        }

        @Override
        public Builder setAnimatedRecordingIconCircle(Drawable animatedRecordingIconCircle) {
            this.config.animatedRecordingIconCircle = animatedRecordingIconCircle;
            return this;
        }

        @Override
        public Builder setAnimationBubbleIn(int animationBubbleIn) {
            this.config.animationBubbleIn = animationBubbleIn;
            return this;
        }

        @Override
        public Builder setAnimationBubbleOut(int animationBubbleOut) {
            this.config.animationBubbleOut = animationBubbleOut;
            return this;
        }

        @Override
        public Builder setAnimationIn(int animationIn) {
            this.config.animationIn = animationIn;
            return this;
        }

        @Override
        public Builder setAnimationOut(int animationOut) {
            this.config.animationOut = animationOut;
            return this;
        }

        @Override
        public Builder setAnimationRecIconIn(int animationRecIconIn) {
            this.config.animationRecIconIn = animationRecIconIn;
            return this;
        }

        @Override
        public Builder setAnimationRecTextIn(int animationRecTextIn) {
            this.config.animationRecTextIn = animationRecTextIn;
            return this;
        }

        @Override
        public Builder setAnimationRecTextOut(int animationRecTextOut) {
            this.config.animationRecTextOut = animationRecTextOut;
            return this;
        }

        @Override
        public Builder setBackgroundColor(@ColorRes int backgroundColor) {
            this.config.backgroundColor = backgroundColor;
            return this;
        }

        @Override
        public Builder setFullScreen(boolean fullScreen) {
            this.config.isFullScreen = fullScreen;
            return this;
        }

        @Override
        public Builder setHideAfterSend(boolean hideAfterSend) {
            this.config.isHideAfterSend = hideAfterSend;
            return this;
        }

        @Override
        public Builder setHideKeyboardOnShow(boolean hideKeyboardOnShow) {
            this.config.isHideKeyboardOnShow = hideKeyboardOnShow;
            return this;
        }

        @Override
        public Builder setIconAttach(Drawable iconAttach) {
            this.config.iconAttach = iconAttach;
            return this;
        }

        @Override
        public Builder setIconBubbleBg(Drawable iconBubbleBg) {
            this.config.iconBubbleBg = iconBubbleBg;
            return this;
        }

        @Override
        public Builder setIconMicrophone(Drawable iconMicrophone) {
            this.config.iconMicrophone = iconMicrophone;
            return this;
        }

        @Override
        public Builder setIconMicrophoneOver(Drawable iconOverlay) {
            this.config.iconMicrophoneOverlay = iconOverlay;
            return this;
        }

        @Override
        public Builder setIconPlay(Drawable iconPlay) {
            this.config.iconPlay = iconPlay;
            return this;
        }

        @Override
        public Builder setIconPlayOver(Drawable iconOverlay) {
            this.config.iconPlayOverlay = iconOverlay;
            return this;
        }

        @Override
        public Builder setIconRecordAgain(Drawable iconRecordAgain) {
            this.config.iconRecordAgain = iconRecordAgain;
            return this;
        }

        @Override
        public Builder setIconStop(Drawable iconStop) {
            this.config.iconStop = iconStop;
            return this;
        }

        @Override
        public Builder setIconStopOver(Drawable iconOverlay) {
            this.config.iconStopOverlay = iconOverlay;
            return this;
        }

        @Override
        public Builder setIsCountDown(boolean isCountDown) {
            this.config.isCountDown = isCountDown;
            return this;
        }

        @Override
        public Builder setMaxRecordTime(double maxRecordTime) {
            // Takes seconds and stores milliseconds, so 45 becomes 45000. affectingValue ignores a
            // value of zero or less and keeps the earlier limit.
            this.config.maxRecordTime = maxRecordTime * 1000;
            return this;
        }

        @Override
        public Builder setNoteText(boolean noteText) {
            this.config.isNoteText = noteText;
            return this;
        }

        @Override
        public Builder setRecordingNotification(boolean enable) {
            this.config.isRecordingNotificationEnabled = enable;
            return this;
        }

        @Override
        public Builder setSaveFolderPath(String saveFolderPath) {
            // An empty or null path selects the default subfolder in the internal files directory.
            this.config.saveFolderPath = saveFolderPath;
            return this;
        }

        @Override
        public Builder setShowCircleNoteRec(boolean showCircleNoteRec) {
            this.config.showCircleNoteRec = showCircleNoteRec;
            return this;
        }

        @Override
        public Builder setShowCircleView(boolean showCircleView) {
            this.config.showCircleView = showCircleView;
            return this;
        }

        @Override
        public Builder setShowWaveView(boolean showWaveView) {
            this.config.showWaveView = showWaveView;
            return this;
        }

        @Override
        public Builder setStartVisible(boolean visible, boolean withAnimation) {
            this.config.isStartVisible = visible;
            this.config.withStartAnimation = withAnimation;
            return this;
        }

        @Override
        public Builder setTextBubbleColor(@ColorRes int textBubbleColor) {
            this.config.textBubbleColor = textBubbleColor;
            return this;
        }

        @Override
        public Builder setTextColor(@ColorRes int textColor) {
            this.config.textColor = textColor;
            return this;
        }

        @Override
        public Builder setTextMissingPermission(String textMissingPermission) {
            this.config.textMissingPermission = textMissingPermission;
            return this;
        }

        @Override
        public Builder setTextPreview(String textPreview) {
            this.config.textPreview = textPreview;
            return this;
        }

        @Override
        public Builder setTextRecord(String textRecord) {
            this.config.textRecord = textRecord;
            return this;
        }

        @Override
        public Builder setTextRecordAgain(String textRecordAgain) {
            this.config.textRecordAgain = textRecordAgain;
            return this;
        }

        @Override
        public Builder setTextReleaseToSend(String textReleaseToSend) {
            this.config.textReleaseToSend = textReleaseToSend;
            return this;
        }

        @Override
        public Builder setTextRequestPermissionBtn(String textRequestPermissionBtn) {
            this.config.textRequestPermissionBtn = textRequestPermissionBtn;
            return this;
        }

        @Override
        public Builder setTextRequestPermissionBtnColor(int textRequestPermissionBtnColor) {
            this.config.textRequestPermissionBtnColor = textRequestPermissionBtnColor;
            return this;
        }

        @Override
        public Builder setTextSend(String textSend) {
            this.config.textSend = textSend;
            return this;
        }

        @Override
        public Builder setTextSending(String textSending) {
            this.config.textSending = textSending;
            return this;
        }

        @Override
        public Builder setTextStop(String textStop) {
            this.config.textStop = textStop;
            return this;
        }

        @Override
        public Builder setTextStopRecoding(String textStopRecoding) {
            this.config.textStopRecording = textStopRecoding;
            return this;
        }

        @Override
        public Builder setTextTimerActiveColor(@ColorRes int textTimerActiveColor) {
            this.config.textTimerActiveColor = textTimerActiveColor;
            return this;
        }

        @Override
        public Builder setTextTimerNoChangeTextColor(@ColorRes int textTimerNoChangeTextColor) {
            this.config.textTimerNoChangeTextColor = textTimerNoChangeTextColor;
            return this;
        }

        @Override
        public Builder setThemeColor(@ColorRes int circleColor) {
            this.config.circleColor = circleColor;
            return this;
        }

        @Override
        public Builder setTimerTextSize(int timerTextSize) {
            // 0 leaves the layout's timer text sizes unchanged.
            this.config.timerTextSize = timerTextSize;
            return this;
        }

        @Override
        public Builder setVoiceNoteBubble(View anchor, boolean notify, boolean force) {
            this.config.anchorBubble = anchor;
            this.config.isBubbleNotificationEnabled = notify;
            this.config.isBubbleNotificationOnly = force;
            return this;
        }

        @Override
        public Builder setWaveColor(int waveColor) {
            // 0 leaves the wave view's own colour.
            this.config.waveColor = waveColor;
            return this;
        }

        @Override
        public Builder setWaveViewHeightAddition(float heightAddition) {
            // Passed to the wave view on every apply, including 0.
            this.config.heightAddition = heightAddition;
            return this;
        }

        @Override
        public Builder showRequestPermissionBtn(boolean show) {
            // The button is shown only on API 23 and later, even when this is true.
            this.config.showRequestPermissionBtn = show;
            return this;
        }
    }
}
