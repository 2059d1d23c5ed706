/*
 * Handles voice-note recorder events. Most callbacks are ignored. Permission requests are
 * forwarded to PermissionHelper, and when the result comes back the recorder view rechecks its
 * permission state. A finished recording becomes an audio attachment in the messaging fragment's
 * bottom bar, and the record-audio fragment view is then hidden. The recorder view must be set
 * through setAudioRecorderView before a permission request completes, because the result callback
 * dereferences it.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.audiorecorderlib.view.AudioRecorderView;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class RecordAudioAttachmentController implements AudioRecorderView.VoiceNoteViewListener {

	private static final String TAG = "RecordAudioAttachmentController";
	/**
	 * Both references are weak, so each use calls get() to reach the activity or view.
	 */
	private WeakReference<Activity> activity;
	private WeakReference<AudioRecorderView> audioRecorderView;


	public RecordAudioAttachmentController(Activity activity) {
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void onRecording(boolean isRecording) {
	}

	@Override
	public void onBubbleDisplay(boolean isDisplay) {
	}

	@Override
	public void onRecordingError() {
	}


	@Override
	public void onPermissionMissing(String[] permissions) {
		Log.add(TAG, ": onPermissionMissing: strings=" + Arrays.toString(permissions));
	}

	@Override
	public void onRequestPermission(String[] permissions) {
		Log.add(TAG, ": onRequestPermission: strings=" + Arrays.toString(permissions));
		if (activity.get() != null) {

			// The callback refreshes the recorder view whether permissions were granted or denied,
			// leaving the view to re-read the actual status.
			PermissionHelper.requestPermissions(activity.get(), (permissionsResult, granted, denied) -> {
				// Update the view to refresh permission status
				audioRecorderView.get().refreshPermissionCheck();
			}, permissions);

		}
	}


	@Override
	public void onReadError(String errorMsg) {
	}

	/**
	 * The recorded path is wrapped as a file Uri with the AUDIO media type.
	 */
	@Override
	public void sendFile(String recordingFile) {
		VmaMedia media = new VmaMedia();

		media.mediaType = MediaType.AUDIO;

		media.uri = Uri.fromFile(new File(recordingFile));

		// The attachment is added only if the messaging fragment is registered under its tag;
		// otherwise the recording is not attached.
		Fragment tmpMessagingFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

		if (tmpMessagingFragment != null) {
			Log.add(TAG, ": sendFile: MESSAGING");
			((MessagingFragment) tmpMessagingFragment).getMessagingBottomBarView().getController().addAttachmentItem(media);

		}

		// Hides the record-audio view even when no messaging fragment was found.
		HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(), true);

	}

	public void setAudioRecorderView(AudioRecorderView audioRecorderView) {
		this.audioRecorderView = new WeakReference<>(audioRecorderView);
	}

}
