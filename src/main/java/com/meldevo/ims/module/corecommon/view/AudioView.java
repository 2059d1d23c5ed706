/*
 * Shows one audio file as a compact player: a play/pause button, a seek bar counted in whole
 * seconds, an optional file-name label and a description showing the duration or the time left.
 * Construction reads the XML attributes, inflates a vertical or horizontal layout, then wires the
 * button and the seek bar to the shared AudioPlayer instance. setAudioFile must bind a URI before
 * playback. AudioPlayer then drives the view through the Callback methods, and each of these
 * ignores events for other URIs. During playback, a Handler runnable started on play refreshes the
 * progress and the time left every second until onStop.
 */
package com.meldevo.ims.module.corecommon.view;

import a.q.a.a.b.Logger;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.corecommon.R;
import com.meldevo.ims.module.corecommon.common.AudioPlayer;
import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.corecommon.common.TimeHelper;

public class AudioView extends FrameLayout implements Initiator.ViewInitiator, AudioPlayer.Callback {

    private static final String TAG = "AudioView";
    /**
     * These match the integer read from the display_mode attribute. The default, 0, picks the
     * vertical layout, and any other value picks the horizontal one.
     */
    private static final int DISPLAY_MODE_HORIZONTAL = 1;
    private static final int DISPLAY_MODE_VERTICAL = 0;
    private Runnable progressRunnable;
    private TextView description;
    private TextView fileName;
    private SeekBar progressSeekbar;
    private ImageSwitcher controlButton;
    private LinearLayout container;
    /**
     * Set when a drag starts during playback, so the end of the drag knows to resume.
     */
    private boolean wasPlayingBeforeSeek;
    private Uri audioUri = null;
    private Handler progressHandler;

    private int audioIcon = R.drawable.corecommon_ic_audio;
    private int playIcon = R.drawable.corecommon_ic_play;
    private int pauseIcon = R.drawable.corecommon_ic_pause;

    public AudioView(@NonNull Context context) {
        this(context, null);
    }

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        wasPlayingBeforeSeek = false;
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, AttributeSet attrs, int defStyle) {

        int displayMode = AudioView.DISPLAY_MODE_VERTICAL;
        boolean isTitleEnabled = false;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoreCommonAudioView, defStyle, 0);
            displayMode = typedArray.getInt(R.styleable.CoreCommonAudioView_corecommon_audio_view_display_mode, displayMode);
            // The file-name label stays hidden unless this attribute is true.
            isTitleEnabled = typedArray.getBoolean(R.styleable.CoreCommonAudioView_corecommon_audio_view_display_title, false);
            // Icons are read with getResourceId, so the attribute must hold a resource reference;
            // if it is missing, the default drawable is kept.
            audioIcon = typedArray.getResourceId(R.styleable.CoreCommonAudioView_corecommon_audio_view_audio_icon, audioIcon);
            playIcon = typedArray.getResourceId(R.styleable.CoreCommonAudioView_corecommon_audio_view_play_icon, playIcon);
            pauseIcon = typedArray.getResourceId(R.styleable.CoreCommonAudioView_corecommon_audio_view_pause_icon, pauseIcon);
        }

        // inflate attaches the chosen layout to this view and returns this view, so initViews
        // finds the child views under it. This must run before any step below that uses the
        // children.
        initViews(inflate(context, displayMode == AudioView.DISPLAY_MODE_VERTICAL ? R.layout.corecommon_vertical_audio_view : R.layout.corecommon_horizontal_audio_view, this));
        // Extend controlButton clickable area
        Rect area = new Rect();
        controlButton.getHitRect(area);

        // The margin is in pixels. The hit rectangle grows by it on all four sides, and the
        // TouchDelegate passes touches inside that rectangle to the button.
        float margin = getResources().getDimension(R.dimen.corecommon_spacing_medium);
        area.top -= margin;
        area.right += margin;
        area.bottom += margin;
        area.left -= margin;

        setTouchDelegate(new TouchDelegate(area, controlButton));

        // Needs the container to have a LayoutTransition, because otherwise getLayoutTransition
        // returns null. After each layout animation ends, the description is measured again so its
        // text fits the new size.
        container.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                description.requestLayout();
            }
        });
        // The Handler is bound to the thread that builds the view, so the progress runnables
        // update views on that thread.
        progressHandler = new Handler();

        initControlButton(context);
        initProgressSeekbarView();
        fileName.setVisibility(isTitleEnabled ? VISIBLE : GONE);
    }

    private void initControlButton(@NonNull Context context) {
        // setFactory adds child views, so the factory is set only when the layout has not already
        // supplied them. Each image it makes starts with the audio icon.
        if (controlButton.getChildCount() < 1) {
            controlButton.setFactory(() -> {
                final ImageView myView = new ImageView(context);
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                myView.setImageResource(audioIcon);
                return myView;
            });
        }

        Animation animationOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation animationIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        animationIn.setStartOffset(animationOut.getDuration());

        // Pauses if this URI is playing; otherwise starts the progress ticker and asks AudioPlayer
        // to play. The icon changes only later, in the callbacks.
        controlButton.setOnClickListener(v -> {
            Logger.debug("AudioView init: isAudioType");
            if (AudioPlayer.getInstance().isPlaying(audioUri)) {
                AudioPlayer.getInstance().pauseAudio(audioUri, this);
            } else {
                startSeekbarProgress();
                AudioPlayer.getInstance().playAudio(context, audioUri, this, 0);
            }
        });
    }

    private void initProgressSeekbarView() {
        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags cause a seek, because the ticker's own setProgress calls arrive
                // here with fromUser false. Progress is in seconds, so a position of 42 seeks to
                // 42000 ms.
                if (fromUser) {
                    AudioPlayer.getInstance().seekTo(audioUri, progress * 1000, AudioView.this, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses for the drag, and onStopTrackingTouch resumes it only if it was
                // playing when the touch began.
                if (AudioPlayer.getInstance().isPlaying(audioUri)) {
                    wasPlayingBeforeSeek = true;
                    AudioPlayer.getInstance().pauseAudio(audioUri, AudioView.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlayingBeforeSeek) {
                    wasPlayingBeforeSeek = false;
                    AudioPlayer.getInstance().playAudio(getContext(), audioUri, AudioView.this, 0);
                }
            }
        });
    }

    /**
     * Each tick reschedules itself every second until onStop removes it. Each press of play
     * replaces the previous runnable with a new one.
     */
    private void startSeekbarProgress() {
        if (progressSeekbar != null && description != null) {
            if (progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
            }
            // The max is in whole seconds, from integer division: a 125400 ms file gives 125.
            progressSeekbar.setMax(AudioPlayer.getInstance().getAudioDuration(this.getContext(), audioUri) / 1000);
            progressRunnable = () -> {
                int progress = AudioPlayer.getInstance().getCurrentPosition(audioUri) / 1000;
                progressSeekbar.setProgress(progress);
                // Shows the time left: with a duration of 125400 and a position of 40000, it
                // formats 85400 ms.
                description.setText(TimeHelper.formatDurationMilliseconds(AudioPlayer.getInstance().getAudioDuration(getContext(), audioUri) - AudioPlayer.getInstance().getCurrentPosition(audioUri)));
                if (progressRunnable != null) {
                    progressHandler.postDelayed(progressRunnable, 1000);
                }
            };
            // The first tick comes after one second, not at once.
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    }

    public Uri getAudioFileUri() {
        return audioUri;
    }

    @Override
    public void initViews(@NonNull View view) {
        description = view.findViewById(R.id.core_mini_audio_view_desc);
        fileName = view.findViewById(R.id.core_mini_audio_view_name);
        progressSeekbar = view.findViewById(R.id.core_mini_audio_view_progress);
        controlButton = view.findViewById(R.id.core_mini_audio_view_play);
        container = view.findViewById(R.id.core_mini_audio_view_container);
    }

    @Override
    public void onFinishedPlay(Uri uri, int mediaLength, int playDuration) {
        // Returns the button to the play icon and the bar to zero, for this URI only.
        if (uri.equals(audioUri)) {
            this.controlButton.setImageResource(playIcon);
            this.progressSeekbar.setProgress(0);
        }
    }

    @Override
    public void onPause(Uri uri) {
        if (uri.equals(audioUri)) {
            this.controlButton.setImageResource(playIcon);
        }
    }

    @Override
    public void onStart(Uri uri, int mediaLength) {
        // mediaLength is in milliseconds. The bar max is set in seconds, and the description shows
        // the full length.
        if (uri.equals(audioUri)) {
            this.controlButton.setImageResource(pauseIcon);
            this.progressSeekbar.setMax(mediaLength / 1000);
            this.progressSeekbar.setVisibility(VISIBLE);
            this.description.setText(TimeHelper.formatDurationMilliseconds(mediaLength));
            this.description.requestLayout();
        }
    }

    @Override
    public void onStop(Uri uri, int mediaLenght) {
        if (uri.equals(audioUri)) {
            // Removing the runnable ends the self-rescheduling ticker; the next press of play
            // starts a new one.
            if (progressHandler != null && progressRunnable != null)
                progressHandler.removeCallbacks(progressRunnable);
            progressSeekbar.setProgress(0);
            controlButton.setImageResource(playIcon);
            description.setText(TimeHelper.formatDurationMilliseconds(mediaLenght));
        }
    }

    @Override
    public void onUpdate(Uri uri, int millis, int mediaLength) {
        if (uri.equals(audioUri)) {
            // millis / 1000 drops the remainder, so 59999 ms shows as 59.
            this.progressSeekbar.setProgress(millis / 1000);
        }
    }

    /**
     * Binds the view to a URI. Call it before the user can press play or seek, since those
     * handlers read audioUri. A null or empty name is replaced by the unknown-file string.
     */
    public void setAudioFile(@NonNull Context context, Uri uri, String name) {
        Logger.debug("AudioView setAudioFile: uri=" + uri);

        this.audioUri = uri;

        if (TextUtils.isEmpty(name)) {
            name = context.getResources().getString(R.string.corecommon_unknown_audio_file);
        }

        fileName.setText(name);

        controlButton.setImageResource(playIcon);
        controlButton.setVisibility(VISIBLE);
        // The duration is read from AudioPlayer before playback, so the bar and the description
        // are ready before the first play.
        progressSeekbar.setMax(AudioPlayer.getInstance().getAudioDuration(this.getContext(), audioUri) / 1000);
        progressSeekbar.setVisibility(VISIBLE);

        description.setText(TimeHelper.formatDurationMilliseconds(AudioPlayer.getInstance().getAudioDuration(this.getContext(), audioUri)));
        description.requestLayout();
    }
}
