/*
 * Writes a vCard to a new file in the default temp folder and wraps its file URI in a VmaMedia of
 * type VCARD. The result is null when the vCard is null or the file does not exist after the write
 * attempt.
 */
package com.meldevo.beam.messaging.helper;

import android.content.Context;
import android.net.Uri;

import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import ezvcard.VCard;

import java.io.File;
import java.io.FileOutputStream;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class AttachmentHelper {

    public static final String VCARD_TEMP_FILENAME = "-temp.vcf";

    private static final String TAG = "VCardHelper";


    public static VmaMedia getVmaAttachmentFromVcard(Context context,  VCard vcard) {
        VmaMedia mediaItem = null;
        if (vcard != null) {
            // The name is the current time in milliseconds followed by the "-temp.vcf" suffix.
            File vCardTmpFile = new File(FileUtils.getDefaultTempFolder(context), System.currentTimeMillis() + AttachmentHelper.VCARD_TEMP_FILENAME);
            try {
                try (FileOutputStream vCardOutputStream = new FileOutputStream(vCardTmpFile)) {
                    vcard.write(vCardOutputStream);
                }
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
            Log.add(TAG, ": CallHistoryAdapter.onClick(): filepath=" + vCardTmpFile.getAbsolutePath());

            if (vCardTmpFile.exists()) {
                mediaItem = new VmaMedia();
                Uri newUri = Uri.fromFile(vCardTmpFile);
                Log.add(TAG, ": CallHistoryAdapter.onClick(): uri=" + newUri);
                // Drops any cache entry keyed by this file path before the attachment is handed
                // back.
                MessagingCache.getInstance().removeVCard(newUri.getPath());
                mediaItem.uri = newUri;
                mediaItem.mediaType = MediaType.VCARD;
            }

        }
        return mediaItem;
    }
}
