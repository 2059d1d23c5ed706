/*
 * Hosts a full-screen audio recorder screen. onCreateView inflates the layout, configures the
 * recorder view through its builder, and then creates a controller bound to that view. The
 * controller is registered as the recorder's listener in onStart and removed in onStop, so it gets
 * recorder events only while the fragment is started. Both the back key and the back button reset
 * the recorder and stop playback before leaving. The button hides the fragment through the home
 * views controller, while the back key defers to the superclass for the result. Pause and resume
 * are forwarded to the recorder's own pause and permission-check hooks.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.audiorecorderlib.view.AudioRecorderView;
import com.meldevo.beam.controllers.RecordAudioAttachmentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class RecordAudioAttachmentFragment extends OblafenFragment implements View.OnClickListener {

    private static final String TAG = "RecordAudioAttachmentFragment";

    /**
     * Assigned in initViews. Every lifecycle and click method below dereferences it, so they all
     * assume onCreateView has already run.
     */
    AudioRecorderView audioRecorderView;
    private View backBtn;

    /**
     * Created in initController only after the views exist, because it is handed audioRecorderView
     * right after construction.
     */
    private RecordAudioAttachmentController recordAudioAttachmentController;

    // --- CONSTRUCTOR/INSTANCE FUNCTIONS ---

    public static RecordAudioAttachmentFragment newInstance(Bundle bundle) {
        RecordAudioAttachmentFragment fragment = new RecordAudioAttachmentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns an empty bundle because nothing in the fragment reads arguments, and initController
     * ignores the bundle it is passed.
     */
    public static Bundle getRecordBundle() {
        return new Bundle();
    }

    /**
     * Resets the recorder and stops any playback before going back.
     *
     * @return if action accepted
     */
    @Override
    public boolean handleBackKey() {
        audioRecorderView.resetRecorder();
        audioRecorderView.stopPlayingRecordAudio();
        return super.handleBackKey();
    }

    // --- FUNCTIONS ---

    private void initController(Bundle bundle) {
        Log.add(TAG, ": initController");
        // Needs the fragment to be attached, since it takes getActivity(). It is called from
        // onCreateView after initViews, so audioRecorderView is already non-null when handed to
        // the controller.
        recordAudioAttachmentController = new RecordAudioAttachmentController(getActivity());
        recordAudioAttachmentController.setAudioRecorderView(audioRecorderView);
    }

    private void initViews(View rootView) {
        Log.add(TAG, ": initViews");

        backBtn = rootView.findViewById(R.id.back_button);

        audioRecorderView = rootView.findViewById(R.id.audio_recorder_view);
        audioRecorderView.toggleView();

        // Max record time is in seconds (the builder stores milliseconds): 600 s = 10 min.
        final AudioRecorderView.Builder builder = new AudioRecorderView.Builder()
                .setMaxRecordTime(600D) //10 min
                .setShowCircleNoteRec(false)
                .setShowCircleView(false)
                .setIsCountDown(false)
                .setNoteText(false)
                .setFullScreen(true)
                .setShowCircleView(false)
                .setIsCountDown(false)
                .showRequestPermissionBtn(true)
                .setRecordingNotification(true)
                .setStartVisible(true, true)
                .setHideKeyboardOnShow(true)
                .setTextRequestPermissionBtnColor(R.color.app_theme_red_color)
                .setIconAttach(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_attach))
                .setIconRecordAgain(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_record_audio))
                .setIconMicrophone(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_record_empty))
                .setIconMicrophoneOver(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_record_empty))
                .setIconPlay(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_play_empty))
                .setIconPlayOver(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_play_empty))
                .setIconStop(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_stop_empty))
                .setIconStopOver(ContextCompat.getDrawable(getActivity(), R.drawable.aa_button_overlay_stop_empty))
                .setAnimatedPreviewIconCircle(ContextCompat.getDrawable(getActivity(), R.drawable.aa_icon_overlay_gray_circle))
                .setAnimatedRecordingIconCircle(ContextCompat.getDrawable(getActivity(), R.drawable.aa_icon_overlay_red_circle));

        // Applies every builder option above to the view. resetRecorder follows so the view starts
        // from its reset state once the configuration is in place.
        builder.into(audioRecorderView);
        audioRecorderView.resetRecorder();

        // onClick compares ids against backBtn, so backBtn must be assigned before this listener
        // can fire.
        backBtn.setOnClickListener(this);
    }

    public void initContent() {
        // Nothing to do here
    }

    @Override
    public void onAttach(Activity activity) {
        Log.add(TAG, ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        Log.add(TAG, ": onClick");
        if (view.getId() == backBtn.getId()) {
            // Recording is reset and playback stopped before the view is hidden, so neither
            // continues after the screen closes. Hiding goes by fragment tag through the views
            // controller, not through handleBackKey.
            audioRecorderView.resetRecorder();
            audioRecorderView.stopPlayingRecordAudio();
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.aa_record_audio_attachment_view, container, false);
        // initViews must run before initController, which passes audioRecorderView to the new
        // controller.
        initViews(rootView);
        initController(getArguments());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        audioRecorderView.onActivityPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission state is checked again on every resume, as it can change while the
        // fragment is paused.
        audioRecorderView.refreshPermissionCheck();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with onStop, so the controller listens only between start and stop. Each start
        // adds it again after the previous stop removed it.
        audioRecorderView.addVoiceNoteViewListener(recordAudioAttachmentController);
    }

    @Override
    public void onStop() {
        super.onStop();
        audioRecorderView.removeVoiceNoteViewListener(recordAudioAttachmentController);
    }
}
