/*
 * Copies each picked attachment into the internal media folder off the UI thread and then
 * re-encodes it. Videos go through VideoCompress at a quality chosen from their size. Pictures are
 * rotated, capped to a 1920-pixel long side and saved as JPEG at quality 70. The constructor shows
 * a non-cancelable progress dialog right away. doInBackground sorts failing items into three maps
 * keyed by the item, with a display name as the value. onPostExecute then removes those items from
 * the caller's list, shows one error dialog that lists the names by category, and hands the rest
 * of the list to the bottom bar controller.
 */
package com.meldevo.beam.task.message;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.videocompressor.VideoCompress;
import com.meldevo.videocompressor.VideoCompressorController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

/**
 * Implementation of the async task that copies the attachments to the internal media folder,
 * compresses the videos and rotates and resizes the pictures in background
 */
public class CompressImageVideoTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "CompressImagesVideoTask";

    /**
     * File names are built from a prefix, System.currentTimeMillis() and an extension, so a video
     * copy reads like Video-<millis>_temp.mp4 and its compressed output reads like
     * Video-<millis>.mp4.
     */
    public static String VIDEO_TO_SEND_NAME = "Video-";
    public static String VIDEO_TO_SEND_NAME_EXT = ".mp4";
    public static String PICTURE_TO_SEND_NAME = "Photo-";
    public static String PICTURE_TO_SEND_NAME_EXT = ".jpeg";

    /**
     * Upper bound of the dialog's progress. onProgress scales the compressor's percent to it, and
     * with a bound of 100 the percent passes through rounded.
     */
    private static final int PROGRESS_BAR_MAX = 100;

    /**
     * Video size bands in KB, compared with the copied file's length divided by 1024. Above LARGE
     * the video is rejected. Below SMALL it gets high quality, below MEDIUM it gets medium, and
     * otherwise it gets low.
     */
    private static final int VIDEO_COMPRESS_LARGE_RANGE = 80000; //KB
    private static final int VIDEO_COMPRESS_MEDIUM_RANGE = 20000; //KB
    private static final int VIDEO_COMPRESS_SMALL_RANGE = 6000; //KB

    /**
     * Picture threshold in KB (bytes / 1024). A picture that fails to copy, decode or re-encode is
     * reported as too large when its copy exceeds this size, and as a wrong file type otherwise.
     */
    private static final int MAX_SIZE_BYTE_COMPRESSED = 3500; //KB

    /**
     * The {@link ProgressDialog} that will be shown while the compression of the video/ picture is in progress.
     */
    private ProgressDialog progressDialog;

    /**
     * The {@link Context} used for file name creation and reading.
     */
    private WeakReference<Context> context;

    /**
     * The {@link Fragment} used to check that the UI is still alive before updating it.
     */
    private WeakReference<Fragment> fragment;

    /**
     * The {@link MessagingBottomBarController} used to interact with the bottom bar.
     */
    private MessagingBottomBarController messagingBottomBarController;

    /**
     * The {@link ArrayList} of {@link VmaMedia} that will be compressed.
     */
    private ArrayList<VmaMedia> attachmentItemArrayList;

    /**
     * Failed items, each mapped to the name shown in the error dialog. They are filled in
     * doInBackground and in the compressor's onFail, then drained in onPostExecute. Because the
     * maps are keyed by the item, a second put for the same item replaces its name.
     */
    private Map<VmaMedia, String> removedAttachmentsItems;
    private Map<VmaMedia, String> wrongTypeAttachmentsItems;
    private Map<VmaMedia, String> generalErrorAttachmentsItems;

    public CompressImageVideoTask(final Fragment fragment, final MessagingBottomBarController messagingBottomBarController,
                                  final ArrayList<VmaMedia> attachmentItemArrayList) {
       // Both the fragment and the context taken from it are held weakly. Either can be cleared
       // before the background work or onPostExecute runs, and a cleared context makes
       // context.get() return null.
       this.fragment = new WeakReference<Fragment>(fragment);
       this.context = new WeakReference<Context>(fragment.getContext());
       this.messagingBottomBarController = messagingBottomBarController;
       this.attachmentItemArrayList = attachmentItemArrayList;

       removedAttachmentsItems = new HashMap<>();
       wrongTypeAttachmentsItems = new HashMap<>();
       generalErrorAttachmentsItems = new HashMap<>();

       //During file compression a progress view will be shown
       progressDialog = new ProgressDialog(fragment.getContext());
       progressDialog.setMessage(context.get().getString(R.string.message_compression_progress_text));
       progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
       // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
       progressDialog.setCancelable(false);
       progressDialog.show();
   }

    @Override
    protected Void doInBackground(Void... voids) {
        File toStorageDir = FileUtils.getInternalMediaFolder(context.get());

        // Counts every item, pictures included, so the video progress text gives the item's
        // position in the whole list, e.g. the third of five items shows 3/5.
        int countFile = 0;
        for (VmaMedia attachmentItem : attachmentItemArrayList) {
            try {
                Log.add(TAG, ": doInBackground: attachmentItem.uri="+attachmentItem.uri.toString());

                countFile ++;
                boolean success = false;
                String fileName = "";
                File toFile;

                if (attachmentItem.mediaType == MediaType.VIDEO) {
                    // The copy gets a _temp suffix because the file kept for sending is the
                    // compressed output, which is written under a name without the suffix.
                    toFile = new File(toStorageDir, VIDEO_TO_SEND_NAME + System.currentTimeMillis() + "_temp" + VIDEO_TO_SEND_NAME_EXT);

                    String uriAuthority = attachmentItem.uri.getAuthority();
                    String uriScheme = attachmentItem.uri.getScheme();
                    Log.add(TAG, ": doInBackground: uriAuthority=", uriAuthority, " scheme=", uriScheme, " path=", attachmentItem.uri.getPath());
                    fileName = attachmentItem.uri.getPath();
                    // A URI without a scheme makes getScheme return null, so this call throws and
                    // the outer catch files the item as a general error.
                    if (uriScheme.equals("content")) {
                        ContentResolver resolver = context.get().getContentResolver();
                        InputStream inputStream = null;
                        try {
                            inputStream = resolver.openInputStream(attachmentItem.uri);
                        } catch (FileNotFoundException e) {
                            Log.printStackTrace(e);
                        }
                        success = FileUtils.copyFile(inputStream, toFile);
                        //get file name
                        Cursor returnCursor = null;
                        try {
                            // If the query throws or returns no cursor, the exception is only
                            // logged and fileName keeps the URI path set above.
                            returnCursor = resolver.query(attachmentItem.uri, null, null, null, null);
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            returnCursor.moveToFirst();
                            fileName = returnCursor.getString(nameIndex);
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        } finally {
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }
                    } else {
                        success = FileUtils.copyFile(new File(attachmentItem.uri.getPath()), toFile);
                        fileName = new File(attachmentItem.uri.getPath()).getName();
                    }
                    Log.add(TAG, ": doInBackground: success=", success, " fileName=", fileName);

                    boolean isCompressed = false;
                    File fileToCompress = toFile;
                    Log.add(TAG, ": doInBackground: fileToCompress=" + fileToCompress.getAbsolutePath());
                    // Integer division rounds down: 1,500,000 bytes gives 1464 KB, and any copy
                    // under 1024 bytes gives 0.
                    long fileToCompressSizeInKB = (fileToCompress.length()) / 1024L;
                    Log.add(TAG, ": doInBackground: fileToCompress.sizeByte=", fileToCompressSizeInKB);

                    // A copy above 80000 KB is never compressed and is listed as removed; its
                    // temporary copy is deleted here, as the loop skips the delete at the end.
                    if (fileToCompressSizeInKB > VIDEO_COMPRESS_LARGE_RANGE) { //80 MB
                        removedAttachmentsItems.put(attachmentItem, fileName);
                        fileToCompress.delete();
                        continue;
                    }

                    // A zero here means fewer than 1024 bytes were copied, for example after a
                    // failed copy, and the item is filed as a general error without being
                    // compressed.
                    if (fileToCompressSizeInKB != 0) {
                        // Shows which attachment is being worked on, e.g. "3/5", after the
                        // localized progress text; the dialog's views are set on the UI thread.
                        final String progressMessage = context.get().getString(R.string.message_compression_progress_text) +
                                countFile+"/"+attachmentItemArrayList.size();
                        new Handler(Looper.getMainLooper()).post(() -> progressDialog.setMessage(progressMessage));

                        // Low is the default for the widest band. For example, 4000 KB gets high,
                        // 15000 KB gets medium, and 30000 KB keeps low.
                        VideoCompressorController.VIDEO_COMPRESS_QUALITY compressQuality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_LOW;
                        if (fileToCompressSizeInKB < VIDEO_COMPRESS_SMALL_RANGE) {
                            compressQuality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_HIGH;
                        } else if (fileToCompressSizeInKB < VIDEO_COMPRESS_MEDIUM_RANGE) {
                            compressQuality = VideoCompressorController.VIDEO_COMPRESS_QUALITY.COMPRESS_QUALITY_MEDIUM;
                        }
                        Log.add(TAG, ": doInBackground: compressQuality=", compressQuality);

                        File fileCompressed = new File(toStorageDir, VIDEO_TO_SEND_NAME + System.currentTimeMillis() + VIDEO_TO_SEND_NAME_EXT);
                        // The anonymous listener below can only capture an effectively final
                        // variable, and fileName is reassigned above, so it is copied here.
                        final String finalFileName = fileName;
                        VideoCompress.compressVideo(context.get(), compressQuality, Uri.fromFile(fileToCompress), fileCompressed.getAbsolutePath(),
                                new VideoCompress.CompressListener() {
                                    @Override
                                    public void onStart() {
                                        Log.add(TAG, ": onStart(compress)");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.add(TAG, ": onSuccess(compress)");
                                        // Repoints the item at the compressed file, so the list
                                        // handed to the controller refers to the output and not to
                                        // the temporary copy.
                                        attachmentItem.uri = Uri.fromFile(fileCompressed);
                                    }

                                    @Override
                                    public void onFail() {
                                        Log.add(TAG, ": onFail(compress)");
                                        // The item is then dropped from the list in onPostExecute
                                        // and named under the max-size description of the error
                                        // dialog.
                                        removedAttachmentsItems.put(attachmentItem, finalFileName);
                                    }

                                    @Override
                                    public void onProgress(float percent) {
                                        // PROGRESS_BAR_MAX * percent / 100 with a max of 100 is
                                        // just the percent, so 42.6 becomes 43.
                                        progressDialog.setProgress(Math.round(PROGRESS_BAR_MAX * percent / 100));
                                    }
                                });

                        // Read for logging only; nothing below depends on the compressed size.
                        long fileSizeCompressedByte = fileCompressed.length();
                        Log.add(TAG, ": doInBackground: fileCompressedSize=", (fileSizeCompressedByte / 1024L));

                        isCompressed = true;
                    } else {
                        generalErrorAttachmentsItems.put(attachmentItem, fileName);
                        continue;
                    }

                    if (isCompressed) {
                        // The temporary copy is deleted. The continue then skips the picture
                        // handling below, so a video never reaches the bitmap steps.
                        fileToCompress.delete();
                    }
                    continue;
                } else {
                    // Pictures are copied straight to their final name, and the re-encoded JPEG
                    // later overwrites this same file.
                    toFile = new File(toStorageDir, PICTURE_TO_SEND_NAME + System.currentTimeMillis() + PICTURE_TO_SEND_NAME_EXT);

                    String uriAuthority = attachmentItem.uri.getAuthority();
                    String uriScheme = attachmentItem.uri.getScheme();
                    Log.add(TAG, ": doInBackground: uriAuthority=", uriAuthority, " scheme=", uriScheme, " path=", attachmentItem.uri.getPath());
                    fileName = attachmentItem.uri.getPath();
                    // As with videos, a null scheme throws and is caught by the outer catch, and a
                    // failed name query leaves fileName as the URI path.
                    if (uriScheme.equals("content")) {
                        ContentResolver resolver = context.get().getContentResolver();
                        InputStream inputStream = null;
                        try {
                            inputStream = resolver.openInputStream(attachmentItem.uri);
                        } catch (FileNotFoundException e) {
                            Log.printStackTrace(e);
                        }
                        success = FileUtils.copyFile(inputStream, toFile);
                        //get file name
                        Cursor returnCursor = null;
                        try {
                            returnCursor = resolver.query(attachmentItem.uri, null, null, null, null);
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            returnCursor.moveToFirst();
                            fileName = returnCursor.getString(nameIndex);
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        } finally {
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }
                    } else {
                        success = FileUtils.copyFile(new File(attachmentItem.uri.getPath()), toFile);
                        fileName = new File(attachmentItem.uri.getPath()).getName();
                    }
                }

                Log.add(TAG, ": doInBackground: success=", success, " fileName=", fileName);
                // Only pictures reach this point. A failed copy skips decoding and is classified
                // in the else branch.
                if (success) {
                    Bitmap bitmap;
                    FileOutputStream out = null;
                    // Only a fully written picture counts as success
                    success = false;
                    try {
                        if (attachmentItem.uri != null) {
                            // Repointed before decoding, so the decode, the rotation and the item
                            // sent later all use the local copy instead of the source.
                            attachmentItem.uri = Uri.fromFile(toFile);
                            bitmap = BitmapUtils.getImageBitmap(context.get(), attachmentItem.uri);
                            Log.add(TAG, ": doInBackground: bitmap=", bitmap);

                            if (bitmap != null) {
                                Bitmap bitmapRotated = UICommons.rotateImage(context.get(), bitmap, attachmentItem.uri);
                                int newHeight = bitmapRotated.getHeight();
                                int newWidth = bitmapRotated.getWidth();
                                // The longest side is limited to 1920
                                int maxSize;
                                // The longest side is kept when it is under 1920, otherwise 1920
                                // is used. An 800x600 picture passes 800, a 1080x2400 one passes
                                // 1920, and a 1920x1920 one passes 1920.
                                if(newHeight > newWidth && newHeight < 1920) {
                                    maxSize = newHeight;
                                }
                                else if(newHeight <= newWidth && newWidth < 1920) {
                                    maxSize = newWidth;
                                }
                                else {
                                    maxSize = 1920;
                                }

                                bitmapRotated = BitmapUtils.getResizedBitmap(bitmapRotated, maxSize);

                                // Overwrites the copied file in place with the rotated, resized
                                // JPEG at quality 70. success becomes true only after compress
                                // returns.
                                out = new FileOutputStream(toFile);
                                bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                success = true;
                            }
                        }
                    } catch (Throwable e) {
                        // Any error, including an OutOfMemoryError while decoding, leaves success
                        // false and is classified in finally.
                        Log.printStackTrace(e);
                    } finally {
                        try {
                            // The stream is closed whether or not compress ran. A close failure is
                            // only logged and does not change success.
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ioe) {
                            Log.printStackTrace(ioe);
                        }
                        Log.add(TAG, ": doInBackground: isSuccess=" + success);
                        if(!success) {
                            // The failed picture's copy decides the category: 5000 KB goes to the
                            // too-large list, 200 KB to the wrong-type list.
                            if(toFile.length() / 1024L > MAX_SIZE_BYTE_COMPRESSED)
                                removedAttachmentsItems.put(attachmentItem, fileName);
                            else
                                wrongTypeAttachmentsItems.put(attachmentItem, fileName);
                        }
                    }
                }
                else {
                    Log.add(TAG, ": doInBackground: isSuccess=" + success);
                    // The copy failed, so the same size split applies. A copy that was never
                    // created has length 0 and is reported as a wrong type.
                    if(toFile.length() / 1024L > MAX_SIZE_BYTE_COMPRESSED)
                        removedAttachmentsItems.put(attachmentItem, fileName);
                    else
                        wrongTypeAttachmentsItems.put(attachmentItem, fileName);
                }
            } catch (Exception e) {
                // Reached by failures outside the inner handlers, such as a null scheme or a
                // cleared context. The name comes from whatever the item's uri points to at this
                // moment.
                Log.printStackTrace(e);
                // An item that fails here is listed as a general error, not handed on as it came.
                generalErrorAttachmentsItems.put(attachmentItem, attachmentItem.uri.getLastPathSegment());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // When the fragment or its activity is gone, the method returns before dismissing the
        // dialog and without handing any list to the controller.
        if(this.fragment == null || this.fragment.get() == null || this.fragment.get().getActivity() == null ||
                this.fragment.get().getActivity().isFinishing() || this.fragment.get().getActivity().isDestroyed()) {
            return;
        }

        // The dialog is dismissed before any error dialog is shown, so the two never overlap.
        if(this.progressDialog != null) {
            progressDialog.dismiss();
        }

        List<String> removedAttachmentsItemsFilesList = new ArrayList<>();
        List<String> wrongTypeAttachmentsItemsNamesList = new ArrayList<>();
        List<String> generalErrorAttachmentsItemsNamesList = new ArrayList<>();

        Log.add(TAG, ": onPostExecute: removedAttachmentsItems.size="+removedAttachmentsItems.size());
        Log.add(TAG, ": onPostExecute: wrongTypeAttachmentsItems.size="+wrongTypeAttachmentsItems.size());
        Log.add(TAG, ": onPostExecute: generalErrorAttachmentsItems.size="+generalErrorAttachmentsItems.size());

        // With no failures, the list is passed on unchanged except for uris already repointed to
        // local or compressed files.
        if(removedAttachmentsItems.isEmpty() && wrongTypeAttachmentsItems.isEmpty() && generalErrorAttachmentsItems.isEmpty()) {// Good state
            Log.add(TAG, ": onPostExecute: good state, no action needed");
        }
        else { // Bad State
            Log.add(TAG, ": onPostExecute: bad state, action needed");

            if(!removedAttachmentsItems.isEmpty()) {
                for (Map.Entry<VmaMedia,String> entry : removedAttachmentsItems.entrySet()) {
                    // Removes by equals on the item from the same list object the constructor
                    // received, so the caller's list changes too. The stored display name goes to
                    // the dialog.
                    attachmentItemArrayList.remove(entry.getKey());
                    removedAttachmentsItemsFilesList.add(entry.getValue());
                }
            }

            if(!wrongTypeAttachmentsItems.isEmpty()) {
                for (Map.Entry<VmaMedia,String> entry : wrongTypeAttachmentsItems.entrySet()) {
                    attachmentItemArrayList.remove(entry.getKey());
                    wrongTypeAttachmentsItemsNamesList.add(entry.getValue());
                }
            }

            if(!generalErrorAttachmentsItems.isEmpty()) {
                for (Map.Entry<VmaMedia, String> entry : generalErrorAttachmentsItems.entrySet()) {
                    attachmentItemArrayList.remove(entry.getKey());
                    generalErrorAttachmentsItemsNamesList.add(entry.getValue());
                }
            }

            // Each description is paired with its name list. A category with no failures is passed
            // as an empty list.
            final Bundle fileErrorDialogBundle = VerizonDialogFragment.getSomethingWentWrongBundle(
                    this.context.get().getString(R.string.dialog_error_max_size_attach_files_description),
                    removedAttachmentsItemsFilesList,
                    this.context.get().getString(R.string.dialog_error_file_type_attach_files_description),
                    wrongTypeAttachmentsItemsNamesList,
                    this.context.get().getString(R.string.dialog_error_file_general_attach_files_description),
                    generalErrorAttachmentsItemsNamesList);

            VerizonDialogFragmentManager.show(fileErrorDialogBundle);
        }

        // Runs in both the good and the bad state, handing over only the items that were not filed
        // in any failure map.
        messagingBottomBarController.addAttachmentItemList(this.attachmentItemArrayList);
    }

}
