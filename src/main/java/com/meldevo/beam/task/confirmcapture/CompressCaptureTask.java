/*
 * Compresses a captured photo or video into a new file in the app's internal media folder and, if
 * the result is small enough, attaches it to the messaging bottom bar. The constructor decides
 * photo or video from the media type, names the output file and shows a non-cancelable progress
 * dialog, which for video is a horizontal bar from 0 to 100. doInBackground picks a video quality
 * from the input size, or rescales the photo and re-encodes it as JPEG, and records isSuccess and
 * an optional toastMessage. onPostExecute dismisses the dialog, then attaches the file, rejects it
 * as too large, or shows the toast. The optional controller is told through discardPreview after
 * each outcome.
 */
package com.meldevo.beam.task.confirmcapture;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ConfirmCaptureAttachmentController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.videocompressor.VideoCompress;
import com.meldevo.videocompressor.VideoCompressorController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class CompressCaptureTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "CompressCaptureTask";
    /**
     * Video size thresholds in KB (file length / 1024): below 6000 gives high quality, below 20000
     * medium, below 80000 low, and anything larger is rejected.
     */
    private static final int VIDEO_COMPRESS_SMALL_RANGE = 6000;
    private static final int VIDEO_COMPRESS_MEDIUM_RANGE = 20000;
    private static final int VIDEO_COMPRESS_LARGE_RANGE = 80000;
    private static final int PROGRESS_BAR_MAX = 100;
    /**
     * Limit for the compressed output, compared against its length / 1024 in onPostExecute, so it
     * allows up to 3500 × 1024 = 3,584,000 bytes.
     */
    private static final int MAX_SIZE_BYTE = 3500;
    public static String PICTURE_TO_SEND_NAME = "Photo-";
    public static String PICTURE_TO_SEND_NAME_EXT = ".jpeg";
    public static String VIDEO_TO_SEND_NAME = "Video-";
    public static String VIDEO_TO_SEND_NAME_EXT = ".mp4";
    private File fileToCompress;
    private VmaMedia attachmentItem;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isVideo = false;

    /**
     * Starts false; it becomes true only through the video listener's onSuccess or after the photo
     * is written.
     */
    private boolean isSuccess;
    private String toastMessage;
    private File fileCompressed;
    private ConfirmCaptureAttachmentController controller;
    private MessagingBottomBarView messagingBottomBarView;

    public CompressCaptureTask(MessagingBottomBarView messagingBottomBarView, ConfirmCaptureAttachmentController controller
            , File fileToCompress, VmaMedia attachmentItem) {

        isVideo = (attachmentItem.mediaType == MediaType.VIDEO);
        Log.add(TAG, ": CompressCaptureTask: isVideo=", isVideo);

        this.messagingBottomBarView = messagingBottomBarView;
        context = messagingBottomBarView.getContext();
        this.controller = controller;
        this.fileToCompress = fileToCompress;
        this.attachmentItem = attachmentItem;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.message_compression_progress_text));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        
        File mediaStorageDir = FileUtils.getInternalMediaFolder(context);
        
        // The output name is a prefix, the current time in milliseconds and an extension, for
        // example "Video-" + millis + ".mp4".
        if (isVideo) {
            fileCompressed = new File(mediaStorageDir, 
            		VIDEO_TO_SEND_NAME + System.currentTimeMillis() + VIDEO_TO_SEND_NAME_EXT);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(PROGRESS_BAR_MAX);
        }else{
        	fileCompressed = new File(mediaStorageDir, 
            		PICTURE_TO_SEND_NAME + System.currentTimeMillis() + PICTURE_TO_SEND_NAME_EXT);
        }
        // The dialog appears as soon as the task is built, before execute, and is dismissed only
        // in onPostExecute.
        progressDialog.show();
    }

    /**
     * Builds the task with no controller; every controller call below checks for null.
     */
    public CompressCaptureTask(MessagingBottomBarView messagingBottomBarView, File fileToCompress, VmaMedia attachmentItem) {
        this(messagingBottomBarView, null, fileToCompress, attachmentItem);
    }

    /**
     * Logs the outcome and closes the given descriptor if there is one; a failure to close is
     * logged rather than thrown.
     */
    private void finishTask(ParcelFileDescriptor fileDescriptor) {
        Log.add(TAG, ": finishTask: isSuccess=", isSuccess, " toastMessage=", toastMessage);
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            Log.add(TAG, ": doInBackground: isVideo=", isVideo);
            Log.add(TAG, ": doInBackground: fileToCompress=", fileToCompress, " fileCompressed=", fileCompressed);

            if (isVideo) {

                // Integer KB: a 10,485,760-byte video gives 10240, which falls in the medium band.
                final long fileSize = fileToCompress.length() / 1024;

                Log.add(TAG, ": doInBackground: fileToCompress: fileSize=", fileSize);

                // The initial LOW is replaced by whichever size band matches below.
                VideoCompressorController.VIDEO_COMPRESS_QUALITY quality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_LOW;

                // pick the compress quality depending on the size
                if (fileSize < VIDEO_COMPRESS_SMALL_RANGE) {
                    quality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_HIGH;
                } else if (fileSize < VIDEO_COMPRESS_MEDIUM_RANGE) {
                    quality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_MEDIUM;
                } else if (fileSize < VIDEO_COMPRESS_LARGE_RANGE) {
                    quality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_LOW;
                } else {
                    // too large to be compressed
                    isSuccess = false;
                    // Returning with isSuccess false and a message makes onPostExecute show this
                    // toast.
                    toastMessage = context.getString(R.string.message_info_too_large_file);
                    return null;
                }

                // In the video path, isSuccess is set only by the listener's onSuccess and onFail.
                // onFail leaves toastMessage null, so a failed compression shows no toast.
                VideoCompress.compressVideo(context, quality, Uri.fromFile(fileToCompress), fileCompressed.getAbsolutePath(), new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.add(TAG, ": onStart(compress)");
                    }

                    @Override
                    public void onSuccess() {
                        Log.add(TAG, ": onSuccess(compress)");
                        isSuccess = true;
                        toastMessage = null;
                    }

                    @Override
                    public void onFail() {
                        Log.add(TAG, ": onFail(compress)");
                        isSuccess = false;
                        toastMessage = null;
                    }

                    @Override
                    public void onProgress(float percent) {
                        // Maps the listener's percent onto the 0–100 bar: 42.6 gives round(0.426 ×
                        // 100) = 43.
                        progressDialog.setProgress(Math.round(percent / 100 * PROGRESS_BAR_MAX));
                    }
                });

                Log.add(TAG, ": doInBackground: fileCompressedSize=", fileCompressed.length() / 1024);
                
            } else {
            	FileOutputStream fileOutputStream = null;
                try {
                	// decodeFile returns null for an unreadable file, and rotation is skipped in
                	// that case. getHeight then throws, and the Throwable catch turns that into a
                	// failure with no toast.
                	Bitmap myBitmap = BitmapFactory.decodeFile(fileToCompress.getAbsolutePath());
                	if(myBitmap != null){
                    	myBitmap = UICommons.rotateImage(context, myBitmap, Uri.fromFile(fileToCompress));
                	}
                	int height = myBitmap.getHeight();
                	int width = myBitmap.getWidth();

                	// target size for the resize, never above MAX_HEIGHT_WIDTH
                	final int MAX_HEIGHT_WIDTH = 1920;
                	// The target is the longer side, capped at 1920. For example, 1280×720 gives
                	// 1280, 4000×3000 gives 1920, 1080×1440 (portrait) gives 1440, and 3000×4000
                	// gives 1920.
                	if(height <= width && width < MAX_HEIGHT_WIDTH){
                		height = width;
                	}else if(height <= width || height >= MAX_HEIGHT_WIDTH){
                		height = MAX_HEIGHT_WIDTH;
                	}
                	Bitmap realImage = BitmapUtils.getResizedBitmap(myBitmap, height);
                	fileOutputStream = new FileOutputStream(fileCompressed);
                	// Re-encodes the resized bitmap as JPEG at quality 70 into the new file.
                	realImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                    isSuccess = false;
                    toastMessage = null;
                    return null;
                } finally {
                    // Closing in finally releases the stream on the failure path too; a close
                    // error is only logged.
                    if (fileOutputStream != null) {
                        try {
                        	fileOutputStream.close();
                        } catch (IOException e) {
                            Log.printStackTrace(e);
                        }
                    }
                }

                // Success is recorded only after the stream has been closed.
                isSuccess = true;
                toastMessage = null;
                return null;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // The dialog is dismissed only while the fragment's activity is neither finishing nor
        // destroyed, because dismissing a dialog whose window is gone throws; otherwise the dialog
        // is left as it is.
        if (messagingBottomBarView != null && messagingBottomBarView.getFragment() != null) {
            if (messagingBottomBarView.getFragment().getActivity() != null) {
                if (!messagingBottomBarView.getFragment().getActivity().isFinishing()) {
                    if (!messagingBottomBarView.getFragment().getActivity().isDestroyed()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        Log.add(TAG, ": onPostExecute: isSuccess=", isSuccess, " fileCompressed=", fileCompressed);

        // The file must also exist on disk before it is treated as a result.
        if (isSuccess && fileCompressed != null && fileCompressed.exists()) {

            final long fileSize = fileCompressed.length() / 1024;
            Log.add(TAG, ": onPostExecute: fileSize=", fileSize);

            // NOTE: MAX SIZE that we allow
            if (fileSize > MAX_SIZE_BYTE) {
                if (controller != null) {
                    controller.discardPreview(false);
                }
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(context.getString(R.string.message_info_large_file)));
            } else {
                // ok, use the compressed file for attachment
                attachmentItem.uri = Uri.fromFile(fileCompressed);
                messagingBottomBarView.getController().addAttachmentItem(attachmentItem);
                if (controller != null) {
                    controller.discardPreview(true);
                }
            }
        } else {
            // Covers a failed or too-large input; the toast shows only when a message was set.
            if (controller != null) {
                controller.discardPreview(true);
            }
            if (toastMessage != null) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
