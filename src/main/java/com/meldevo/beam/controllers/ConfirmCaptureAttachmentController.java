/*
 * Drives the confirm-capture screen: it launches the device camera app to record a photo or video
 * into a fixed file in the app's temp folder, shows a preview of that file through background
 * tasks, and then either hands the file to a compression task bound to the messaging screen's
 * bottom bar or deletes it and hides the screen. The mode chosen at construction decides which
 * cache file deleteCache and startAttachment work on, so callers pair it with the matching camera
 * and preview methods. The activity and fragment are held weakly, so the controller does not keep
 * them alive.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.task.confirmcapture.CompressCaptureTask;
import com.meldevo.beam.task.confirmcapture.SetPreviewImageTask;
import com.meldevo.beam.task.confirmcapture.SetPreviewVideoTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ConfirmCaptureAttachmentFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class ConfirmCaptureAttachmentController {

    private static final String TAG = "ConfirmCaptureAttachmentController";
    /**
     * The fragment gets the camera result back under this code, or under the video code below.
     */
    public static int TAKE_PICTURE_REQUEST_CODE = 2001;
    public static int TAKE_VIDEO_REQUEST_CODE = 2002;
    /**
     * The names are fixed, so each new capture overwrites the previous one in the same temp
     * folder.
     */
    public static String CACHE_PICTURE_TO_SEND_NAME = "tempPictureToSend.jpeg";
    public static String CACHE_VIDEO_TO_SEND_NAME = "tempVideoToSend.mp4";
    private WeakReference<Activity> activity;
    private WeakReference<ConfirmCaptureAttachmentFragment> frag;

    private boolean isVideoAttachMode;

    private File photoFile;
    private File videoFile;

    private static final int PREFERRED_PICTURE_WIDTH_BIG = 480;
    private static final int PREFERRED_PICTURE_HEIGHT_BIG = 800;

    public ConfirmCaptureAttachmentController(Activity activity, ConfirmCaptureAttachmentFragment frag, boolean isVideoAttachMode) {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(frag);
        this.isVideoAttachMode = isVideoAttachMode;
        // Both paths are built whatever the mode, so the preview and camera methods can use either
        // file.
        File cacheFolder = FileUtils.getDefaultTempFolder(activity);
        photoFile = new File(cacheFolder, CACHE_PICTURE_TO_SEND_NAME);
        videoFile = new File(cacheFolder, CACHE_VIDEO_TO_SEND_NAME);

    }

    /**
     * Static, so it can be called without a controller; any exception from hiding the view is
     * logged and swallowed, so closing never throws to the caller.
     */
    public static void closeFragment(boolean showAnimation) {
        Log.add(TAG, ": closeFragment: showAnim=" + showAnimation);
        try {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(), showAnimation);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Only the file for the current mode is deleted; the other mode's file is left in place. If
     * the file is absent the method returns early, and the result of delete is ignored.
     */
    public void deleteCache() {
        Log.add(TAG, ": deleteCache");
        File fileToDelete = null;
        if (isVideoAttachMode()) {
            if (videoFile.exists()) {
                fileToDelete = videoFile;
            } else {
                return;
            }
        } else {
            if (photoFile.exists()) {
                fileToDelete = photoFile;
            } else {
                return;
            }
        }
        fileToDelete.delete();
    }

    public void discardPreview(boolean showAnimation) {
        Log.add(TAG, ": discardPreview: showAnim=" + showAnimation);
        // The cache is removed before the screen is hidden, so a discarded capture is never left
        // behind for the next one.
        deleteCache();
        closeFragment(showAnimation);

    }

    public boolean isVideoAttachMode() {
        return isVideoAttachMode;
    }

    public void openNativePhotoCameraForResult() {
        Log.add(TAG, ": openNativePhotoCameraForResult");
        Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File destFile = photoFile;
        // The camera app writes straight into the cache file through a content URI built with the
        // app's file provider authority; the fragment must still be alive here, since frag.get()
        // is used without a check.
        startCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(frag.get().getContext(), destFile, frag.get().getString(R.string.oblafen_file_provider_authority)));
        // These flags give the camera app temporary read and write access to that URI only.
        startCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        frag.get().startActivityForResult(startCamera, TAKE_PICTURE_REQUEST_CODE);
    }

    public void openNativeVideoCameraForResult() {
        Log.add(TAG, ": openNativeVideoCameraForResult");
        Intent startCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File destFile = videoFile;
        startCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(frag.get().getContext(), destFile, frag.get().getString(R.string.oblafen_file_provider_authority)));
        startCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        frag.get().startActivityForResult(startCamera, TAKE_VIDEO_REQUEST_CODE);
    }

    public void setPreviewImage(ImageView previewImage, ProgressBar progressBar) {
        Log.add(TAG, ": setPreviewImage: previewImage=" + previewImage + ", progressBar=" + progressBar);
        // Always reads photoFile, whatever the mode; decoding runs in the task while the progress
        // bar is shown.
        new SetPreviewImageTask(activity.get(), previewImage, progressBar, photoFile).execute();
    }

    public void setPreviewVideoImage(ImageView previewImage, ImageView previewVideoIcon, ProgressBar progressBar) {
        Log.add(TAG, ": setPreviewVideoImage: previewImage=" + previewImage + ", previewVideoIcon=" + previewVideoIcon + ", progressBar=" + progressBar);
        new SetPreviewVideoTask(activity.get(), previewImage, previewVideoIcon, progressBar, videoFile).execute();
    }

    public void startAttachment() {
        Log.add(TAG, ": startAttachment");
        VmaMedia vmaMedia = new VmaMedia();
        File file;
        if (isVideoAttachMode()) {
            file = videoFile;
            vmaMedia.mediaType = MediaType.VIDEO;
        } else {
            file = photoFile;
            vmaMedia.mediaType = MediaType.IMAGE;
        }
        // If no messaging fragment is registered nothing is sent, and the capture stays in the
        // cache.
        Fragment messagingFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
        if (messagingFragment != null) {
            Log.add(TAG, ": startAttachment: MESSAGING");
            new CompressCaptureTask(((MessagingFragment) messagingFragment).getMessagingBottomBarView(), this, file, vmaMedia).execute();
        }
    }
}
