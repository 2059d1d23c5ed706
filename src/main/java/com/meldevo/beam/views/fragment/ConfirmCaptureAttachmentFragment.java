package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ConfirmCaptureAttachmentController;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

/**
 * Provides a user with a UI to capture a photo or video and attach it.
 */
public class ConfirmCaptureAttachmentFragment extends OblafenFragment implements View.OnClickListener {

    private static final String TAG = "ConfirmCaptureAttachmentFragment";
    /**
     * Argument key written by getCreateBundle and read in onCreateView; both must use this same
     * constant.
     */
    private static final String CREATE_IS_VIDEO_ATTACHMENT_EXTRA = "CREATE_IS_VIDEO_ATTACHMENT_EXTRA";
    private ConfirmCaptureAttachmentController confirmCaptureAttachmentController;
    private ImageView discardButton, captureButton, previewImageView, attachmentButton, previewVideoPlayButton;
    private ImageButton capturePreviewCloseButton;
    private ProgressBar progressBar;

    /**
     * Returns a bundle object that needs to be set to the arguments in order to create an instance of this fragment.
     *
     * @param isVideoAttach is set to true if you are starting this fragment to take a video.
     */
    public static Bundle getCreateBundle(boolean isVideoAttach) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CREATE_IS_VIDEO_ATTACHMENT_EXTRA, isVideoAttach);
        return bundle;
    }

    /**
     * Calls the proper controller method to set the views with the values we need based on whether we
     * are attaching video or an image.
     *
     * @param isVideoAttach is set to true if you are attaching video.
     */
    private void initContent(boolean isVideoAttach) {
        // Photo mode fills only the image preview, while video mode also needs the play button
        // overlay; both share the progress bar.
        Log.add(TAG, ": initContent: isVideoAttach=" + isVideoAttach);
        if (!isVideoAttach) {
            confirmCaptureAttachmentController.setPreviewImage(previewImageView, progressBar);
        } else {
            confirmCaptureAttachmentController.setPreviewVideoImage(previewImageView, previewVideoPlayButton, progressBar);
        }
    }

    /**
     * Sets up the controller.
     *
     * @param isVideoAttach is set to true if you started this fragment wanting to take video.
     */
    private void initControllers(boolean isVideoAttach) {
        // The controller keeps a reference to this fragment and its activity, so it must be
        // created after the fragment is attached.
        confirmCaptureAttachmentController = new ConfirmCaptureAttachmentController(getActivity(), this, isVideoAttach);
    }

    /**
     * Initializes the views.
     *
     * @param view          is the View.
     * @param isVideoAttach is set to true if you started this fragment wanting to take video.
     */
    private void initViews(View view, boolean isVideoAttach) {
        Log.add(TAG, ": initViews");
        discardButton = (ImageView) view.findViewById(R.id.discard_button);
        discardButton.setOnClickListener(this);
        captureButton = (ImageView) view.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(this);
        attachmentButton = (ImageView) view.findViewById(R.id.attachment_button);
        attachmentButton.setOnClickListener(this);
        capturePreviewCloseButton = (ImageButton) view.findViewById(R.id.capture_preview_close_button);
        capturePreviewCloseButton.setOnClickListener(this);
        previewImageView = (ImageView) view.findViewById(R.id.preview_image_view);
        previewVideoPlayButton = (ImageView) view.findViewById(R.id.preview_play_video_image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView captureButtonText = (TextView) view.findViewById(R.id.capture_button_text);
        if (isVideoAttach) {
            Drawable videoRecorderIcon = getResources().getDrawable(R.drawable.aa_button_overlay_record, null);
            captureButton.setImageDrawable(videoRecorderIcon);
            captureButtonText.setText(getString(R.string.share_record));
            // Both preview views start hidden in video mode; the controller decides when to show
            // them once a frame is available.
            previewImageView.setVisibility(View.GONE);
            previewVideoPlayButton.setVisibility(View.GONE);
        } else {
            // The variable name says video, but this branch loads the camera icon used for photo
            // capture.
            Drawable videoRecorderIcon = getResources().getDrawable(R.drawable.aa_button_overlay_camera, null);
            captureButton.setImageDrawable(videoRecorderIcon);
            captureButtonText.setText(getString(R.string.share_capture));
            // Photo mode hides only the image preview, leaving the play button with whatever
            // visibility the layout gives it.
            previewImageView.setVisibility(View.GONE);

        }
        //Adds a scale animation on touch to the buttons.
        AnimationHelper.addScaleTouchListener(captureButton);
        AnimationHelper.addScaleTouchListener(attachmentButton);
        AnimationHelper.addScaleTouchListener(discardButton);
    }

    /**
     * Returns a new instance of this fragment.
     *
     * @param args the arguments created by {@link #getCreateBundle(boolean)}
     * @return instance of the Fragment
     */
    public static ConfirmCaptureAttachmentFragment newInstance(Bundle args) {
        ConfirmCaptureAttachmentFragment lf = new ConfirmCaptureAttachmentFragment();

        lf.setArguments(args);
        return lf;
    }

    /**
     * Handles the photo or video result from the camera activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.add(TAG, ": onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Both OK branches hide the preview first and let the controller re-show it with the new
        // capture; any non-OK result, or an OK result with an unknown request code, falls through
        // to the cancelled toast.
        if (resultCode == Activity.RESULT_OK && requestCode == ConfirmCaptureAttachmentController.TAKE_PICTURE_REQUEST_CODE) {
            previewImageView.setVisibility(View.GONE);
            initContent(false);
        } else if (resultCode == Activity.RESULT_OK && requestCode == ConfirmCaptureAttachmentController.TAKE_VIDEO_REQUEST_CODE) {
            previewImageView.setVisibility(View.GONE);
            previewVideoPlayButton.setVisibility(View.GONE);
            initContent(true);
        } else
            Toast.makeText(getActivity(), getString(R.string.messaging_call_result_cancelled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Function gets called when view is clicked
     *
     * @param v the view that was clicked
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Buttons are matched by comparing view ids, so every button handled here must have a
        // distinct id in the layout, or the earlier branch swallows the click.
        if (id == discardButton.getId()) {
            confirmCaptureAttachmentController.discardPreview(true);

        } else if (id == captureButton.getId()) {

            // The mode comes from the controller rather than the fragment arguments, so the
            // capture button follows whatever mode the controller was built with in
            // initControllers.
            if (confirmCaptureAttachmentController.isVideoAttachMode()) {
                confirmCaptureAttachmentController.openNativeVideoCameraForResult();
            } else {
                confirmCaptureAttachmentController.openNativePhotoCameraForResult();
            }
        } else if (id == attachmentButton.getId()) {
            confirmCaptureAttachmentController.startAttachment();
        } else if (id == capturePreviewCloseButton.getId()) {

            // The cached capture is removed before the fragment is closed, so nothing captured
            // here is left behind when the preview is dismissed.
            confirmCaptureAttachmentController.deleteCache();

            ConfirmCaptureAttachmentController.closeFragment(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View view = inflater.inflate(R.layout.aa_capture_camera_attachment_view, container, false);

        boolean isVideoAttach = false;
        // Missing arguments default to photo mode; newInstance without getCreateBundle therefore
        // yields a photo capture screen.
        if (getArguments() != null) {
            isVideoAttach = getArguments().getBoolean(CREATE_IS_VIDEO_ATTACHMENT_EXTRA, false);
        }

        // Views are bound before the controller exists and the preview is filled only after it;
        // initContent dereferences the controller and the preview views, so swapping these calls
        // throws a NullPointerException.
        initViews(view, isVideoAttach);

        initControllers(isVideoAttach);

        initContent(isVideoAttach);

        return view;

    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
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
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }
}
