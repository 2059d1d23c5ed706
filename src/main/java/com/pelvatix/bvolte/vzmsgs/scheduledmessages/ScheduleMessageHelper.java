/*
 * Static helpers that move a scheduled message between the composer's WorkingMessage and the
 * ScheduleMessage model, and forward create, update and delete requests to the scheduled-messaging
 * manager. createScheduledMessage checks the recipients and delivery time, copies subject, text
 * and attachments (through getAttachments), then calls doScheduleMessageOperation;
 * updateScheduledMessage follows the same route in update mode.
 * copyScheduledMessageToWorkingMessage goes the other way, rebuilding the conversation, subject,
 * text and attachments, with addAttachment choosing each attachment's kind.
 * fetchAttachmentsForScheduledMessage fills a message's attachments from the local table or,
 * failing that, from the manager. Results are integer codes, and several calls rename the current
 * thread to tag the operation.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import app.platform.common.util.logging.Log2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelvatix.VMASDK;
import com.google.android.mms.ContentType;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.model.ImageModel;
import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.ui.UriImage;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.mms.util.VZMimeUtils;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ScheduleMessageHelper {

    private static final String motoralVcardUri = "content://com.android.contacts/contacts/as_partial_field_vcard";
    private static final String mVcardImportExportUri = "content://com.android.contacts/contacts/as_multi_vcard";
    /**
     * String forms of the platform's external media and contacts vCard URIs; addAttachment
     * compares an attachment URI against these prefixes when its MIME type is a wildcard.
     */
    private static final String mVideoUri = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String mImageUri = MediaStore.Images.Media.getContentUri("external").toString();
    private static final String mAudioUir = MediaStore.Audio.Media.getContentUri("external").toString();
    private static final String mVcardUri = ContactsContract.Contacts.CONTENT_VCARD_URI.toString();
    private static final String mLookUpUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString();

    /**
     * Modes for doScheduleMessageOperation; any other value is rejected there with 9902.
     */
    private static final int CREATE_SCHEDULED_MESSAGE = 0;
    private static final int UPDATE_SCHEDULED_MESSAGE = 1;

    /**
     * Adds the attachment to the working message, choosing its kind from the MIME type or the URI.
     */
    private static boolean addAttachment(String type, Uri dataUri, WorkingMessage workingMessage, boolean append) {
        if (dataUri == null) {
            return false;
        }
        try {
            boolean wildcard = "*/*".equals(type) || "application/*".equals(type);
            // && binds tighter than ||, so the null check guards only the prefix test; the
            // wildcard test needs no null check because wildcard is false for a null type.
            if (type != null && type.startsWith("image/") ||
                    (wildcard && dataUri.toString().startsWith(mImageUri))) {
                workingMessage.setAttachment(1, dataUri, append);
            } else if (type != null && type.startsWith("video/") ||
                    (wildcard && dataUri.toString().startsWith(mVideoUri))) {
                workingMessage.setAttachment(2, dataUri, append);
            } else if (type != null && type.startsWith("audio/") ||
                    (wildcard && dataUri.toString().startsWith(mAudioUir))) {
                workingMessage.setAttachment(3, dataUri, true);
            } else if (type != null && ContentType.TEXT_VCARD.equalsIgnoreCase(type) &&
                    (dataUri.toString().startsWith(mVcardUri) ||
                            dataUri.getScheme().equals("file"))) {
                workingMessage.setAttachment(6, dataUri, append);
            } else {
                // A null or unrecognised type adds nothing and returns false.
                return false;
            }
            return true;
        } catch (SecurityException e) {
            /*
             * This can happen if the caller doesn't have the correct
             * permission to retrieve the attachment specified by 'dataUri'
             */
            Log2.e("Could not handle the send intent due to security exception " + e);
        }

        // Reached only after a security exception, so callers that retry on false make a second attempt.
        return false;
    }

    /**
     * Fills a WorkingMessage from a scheduled message: valid recipients become the conversation,
     * subject and text are copied when present, and any attachments replace those already in the
     * working message. Returns 9908 when either argument is null and 9901 otherwise, even when no
     * recipient or attachment could be added.
     */
    public static int copyScheduledMessageToWorkingMessage(ScheduleMessage scheduleMessage, WorkingMessage workingMessage) {
        if (workingMessage == null || scheduleMessage == null) {
            return 9908;
        }
        // The cast requires getRecipients to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<String> rescipientList = (ArrayList<String>) scheduleMessage.getRecipients();
        ArrayList<String> validMmsRecipientList = null;
        if (rescipientList != null && rescipientList.size() > 0) {
            validMmsRecipientList = new ArrayList<String>(rescipientList.size());
            for (int idx = 0; idx < rescipientList.size(); idx++) {
                String address = rescipientList.get(idx);
                // An address containing a semicolon keeps only the text after the first one, so
                // "x;y;z" becomes "y;z"; addresses that then fail the MMS address check are
                // dropped.
                if (address.contains(";")) {
                    address = address.substring(address.indexOf(";") + 1);
                }
                if (MessageUtils.isValidMmsAddress(address)) {
                    validMmsRecipientList.add(address);
                }
            }
        }


        // The conversation is replaced only when at least one valid address remains; otherwise the
        // working message keeps its current conversation.
        if (validMmsRecipientList != null && validMmsRecipientList.size() > 0) {
            workingMessage.setConversation(Conversation.get(
                    VMASDK.getApplicationContext(),
                    ContactList.getByNumbers(validMmsRecipientList, false),
                    false));
        }

        if (scheduleMessage.getSubject() != null) {
            workingMessage.setSubject(scheduleMessage.getSubject(), false /* don't notify */);
        }
        if (scheduleMessage.getMessage() != null) {
            workingMessage.setText(scheduleMessage.getMessage());
        }

        List<Attachment> attachmentList = scheduleMessage.getAttachments();

        if (attachmentList != null && ! attachmentList.isEmpty()) {

            // Existing attachments are cleared only when the scheduled message has attachments, so
            // a message without any leaves the composer's attachments in place.
            workingMessage.removeAllAttachments();

            int mCount = attachmentList.size();
            ContentResolver cr = VMASDK.getApplicationContext().getContentResolver();

            for (int i = 0; i < mCount; i ++) {
                Uri attachmentUri = Uri.parse(attachmentList.get(i).getPath());
                // If adding by the stored content type returns false, the type reported by the
                // content resolver is tried next. This second call runs only when the first one
                // added nothing.
                if (! addAttachment(attachmentList.get(i).getContentType(), attachmentUri, workingMessage, true/*append*/)) {
                    String mimeType = cr.getType(attachmentUri);
                    addAttachment(mimeType, attachmentUri, workingMessage, true/*append*/);
                }
            }
        }
        return 9901;
    }

    /**
     * Builds a new ScheduleMessage from the working message and asks the manager to create it.
     * Returns 9902 for a null message, no recipients, or a delivery time not after now (a time
     * equal to the current millisecond is also rejected); otherwise returns the manager's create
     * result.
     */
    public static int createScheduledMessage(WorkingMessage workingMessage, long scheduledDelivery) {
        if (workingMessage == null) {
            Log2.d("Error creating scheduled message, workingMessage is null.");
            return 9902;
        }
        if (! workingMessage.hasWorkingRecipients()) {
            Log2.d("Error creating scheduled message, no recipients in workingMessage.");
            return 9902;
        }
        long curSysTime = System.currentTimeMillis();
        if (scheduledDelivery <= curSysTime) {
            Log2.d("Error creating scheduled message, scheduleTime must be in the future.");
            return 9902;
        }

        ScheduleMessage scheduleMessage = new ScheduleMessage();
        // The timestamp read for the future-time check also becomes the client transaction id.
        scheduleMessage.setClientTransactionId(curSysTime);

        List<String> recipients = workingMessage.getWorkingRecipients();
        scheduleMessage.setRecipients(recipients);
        // More than one recipient marks a group message; the conversation hash is built from a new
        // ArrayList copy of the recipient list.
        scheduleMessage.setGroupMessage(recipients.size() > 1);
        scheduleMessage.buildConversationIdHash(new ArrayList(recipients));

        // Set message subject
        if (workingMessage.hasSubject()) {
            scheduleMessage.setSubject(workingMessage.getSubject().toString());
        }

        // Set message text
        if (workingMessage.hasText()) {
            scheduleMessage.setMessage(workingMessage.getText().toString());
        }

        // Set attachments
        if (workingMessage.hasAttachment()) {
            // getAttachments returns null on failure and may return an empty list; in either case
            // the message is left without attachments.
            List<Attachment> sheduledAttachmentList = getAttachments(workingMessage);
            if (sheduledAttachmentList != null && ! sheduledAttachmentList.isEmpty()) {
                scheduleMessage.setAttachments(sheduledAttachmentList);
            }
        }

        scheduleMessage.setDatetime(scheduledDelivery);
        return doScheduleMessageOperation(scheduleMessage, CREATE_SCHEDULED_MESSAGE);
    }

    public static int deleteScheduledMessages(List<ScheduleMessage> scheduleMessageList) {
        // Tags the current thread and returns the manager's delete result unchanged.
        ScheduledMessagingManager scheduledMessagingManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
        Thread.currentThread().setName("SM_DELETE");
        return scheduledMessagingManager.deleteScheduledMessages(scheduleMessageList);
    }

    /**
     * Dispatches to the manager's update or create call according to the mode. A null message or
     * an unknown mode returns 9902. Update also needs a non-empty scheduled id: without one,
     * control goes to the else branch, where the create check fails, so an update with an empty
     * scheduled id returns 9902 without reaching the manager.
     */
    private static int doScheduleMessageOperation(ScheduleMessage scheduleMessage, int updateOrCreate) {
        if (scheduleMessage == null || ! (updateOrCreate == CREATE_SCHEDULED_MESSAGE || UPDATE_SCHEDULED_MESSAGE == updateOrCreate)) {
            return 9902;
        }
        int resultCode = 9902;
        ScheduledMessagingManager scheduledMessagingManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
        if (updateOrCreate == UPDATE_SCHEDULED_MESSAGE
                && scheduleMessage.getScheduledId() != null
                && ! scheduleMessage.getScheduledId().isEmpty()) {

            Thread.currentThread().setName("SM_UPDATE");
            resultCode = scheduledMessagingManager.update(scheduleMessage);
        } else {
            if (updateOrCreate == CREATE_SCHEDULED_MESSAGE) {
                Thread.currentThread().setName("SM_CREATE");
                resultCode = scheduledMessagingManager.create(scheduleMessage);
                Log2.d(ScheduleMessageHelper.class,"scheduling create status "+resultCode);
            }
        }
        return resultCode;
    }

    /**
     * Runs the same lookup as FetchScheduleMessageAttachments, but on the calling thread and with
     * result codes: 9908 for a null message, 9902 for a local id of 0 or when the manager lookup
     * throws, and 9901 otherwise, including when no attachments were found.
     */
    public static int fetchAttachmentsForScheduledMessage(ScheduleMessage scheduledMessage) {
        if (scheduledMessage == null) {
            return 9908;
        }
        // A local id of 0 is rejected because the local attachment rows are looked up by this id.
        if (0 == scheduledMessage.getId()) {
            return 9902;
        }
        Thread.currentThread().setName("SM_FETCH_ATT");
        {
            String selection = "msg_id = " + scheduledMessage.getId();
            String[] selectionArgs = null;
            Cursor cursor = SqliteWrapper.query(VMASDK.getApplicationContext(),
                    VMASDK.getApplicationContext().getContentResolver(),
                    Attachment.CONTENT_URI, null, "" + selection, selectionArgs, null);

            Log2.d(ScheduleMessageHelper.class, "read() attachment = " + (cursor != null ? cursor.getCount() : 0));
            List<Attachment> slists = new ArrayList<Attachment>();
            if (cursor == null || !cursor.moveToFirst()) {

                try {
                    List<Attachment> attachmentList = VMAServiceManager.getInstance()
                            .getScheduledMessagingManager()
                            .getScheduleMessage(scheduledMessage.getScheduledId()).getAttachments();
                    if (attachmentList != null && attachmentList.size() > 0) {
                        // Indices start at 1 and also advance when persist fails, as in the
                        // background task.
                        int index = 1;
                        for (Attachment attachment : attachmentList) {

                            long tid = scheduledMessage.getId();
                            if (attachment.persist(tid, scheduledMessage.getThreadId(), index++)) {
                                attachment.setData(null);
                                slists.add(attachment);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log2.d(ScheduleMessageHelper.class, "download attachment from server error = "+ex);
                    // Unlike the background task, an exception returns here early, so attachments
                    // already persisted in this loop are not set on the message.
                    return 9902;
                }

            } else {
                do {
                    Log2.d(ScheduleMessageHelper.class, "read() attachment = " + cursor.getCount());
                    Attachment attachment = new Attachment(cursor);
                    Log2.d(ScheduleMessageHelper.class, "read() attachment = " + attachment.getFilename());
                    slists.add(attachment);
                } while (cursor.moveToNext());
                cursor.close();
            }
            if (slists.size() > 0) {
                scheduledMessage.setAttachments(slists);
            }

        }
        return 9901;
    }

    /**
     * Turns each non-text media item in the working message's slideshow into an Attachment,
     * writing files into a per-item timestamped folder under the cache directory's
     * schedulemessage/sent path when needed. Items with no URI are skipped, and so are MMS-part
     * items whose file path cannot be resolved. Returns null when there is nothing to attach or
     * when any step throws, discarding items already built; otherwise returns a list that may be
     * empty.
     */
    private static List<Attachment> getAttachments(WorkingMessage workingMessage) {
        if (workingMessage != null && workingMessage.hasAttachment()) {
            try {
                List<Attachment> sheduledAttachmentList = new ArrayList<Attachment>();
                Iterator<SlideModel> slideShowIt = workingMessage.getSlideshow().iterator();

                if (slideShowIt != null) {
                    while (slideShowIt.hasNext()) {
                        SlideModel slideModel = slideShowIt.next();
                        Iterator<MediaModel> iterator = slideModel.getMedia().iterator();

                        while (iterator.hasNext()) {
                            MediaModel model = iterator.next();
                            if (model.getUri() == null) {
                                continue;
                            }
                            if (!model.isText()) {
                                Attachment attachment = null;
                                String uri = model.getUri().toString();
                                String path = Uri.parse(uri).getPath();
                                String appDir = VMASDK.getApplicationContext().getFilesDir().getAbsolutePath();
                                String attachmentDir = ApplicationSettings.getInstance().getContext().getCacheDir() + "/schedulemessage/sent";
                                // There are two routes. A file-scheme item under the app's files
                                // directory or the other fixed folder, or any MMS part URI, is
                                // placed in the cache folder through MessageUtils.moveFile or a
                                // resize. Anything else is referenced where it lies unless it is
                                // an oversized image.
                                if ((path != null && model.getUri().getScheme().equals("file")
                                        && (path.startsWith("/sdcard/verizon/scrapSpace") || path.startsWith(appDir)))
                                        || uri.startsWith(VZUris.getMmsPartUri().toString())) {

                                    Uri orgUri = Uri.parse(uri);
                                    File srcfile = null;
                                    String filename = null;
                                    // For an MMS part, the name comes from the file path it
                                    // resolves to, and an extension is added when the name lacks
                                    // it.
                                    if (uri.startsWith(VZUris.getMmsPartUri().toString())) {
                                        path = MessageUtils.getFilePathFromUri(VMASDK.getApplicationContext(), orgUri);
                                        if (path == null) {
                                            continue;
                                        }
                                        filename = new File(path).getName();
                                        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
                                        Log2.d(ScheduleMessageHelper.class," extension by getFileExtensionFromUrl = "+extension);
                                        // Extension fallbacks, in order: the URL-style extension
                                        // of the path, the text after the last dot in the name,
                                        // the platform MIME map for the model's content type, then
                                        // VZMimeUtils.
                                        if (TextUtils.isEmpty(extension)) {
                                            int pos = filename.lastIndexOf('.');
                                            if (pos >= 0) {
                                                extension = filename.substring(pos+1);
                                                Log2.d(ScheduleMessageHelper.class," extension by file name = "+extension);
                                            } else {
                                                extension = MimeTypeMap.getSingleton()
                                                        .getExtensionFromMimeType(model.getContentType());
                                                Log2.d(ScheduleMessageHelper.class," extension by MimeTypeMap getExtensionFromMimeType = "+extension+" , media ContentType ="
                                                        +model.getContentType());
                                                if (TextUtils.isEmpty(extension)) {
                                                    extension = VZMimeUtils.getExtensionFromMimeType(model.getContentType());
                                                }
                                                Log2.d(ScheduleMessageHelper.class," extension by VZMimeUtils getExtensionFromMimeType = "+extension);
                                            }
                                        }
                                        // The extension is appended only when the name does not
                                        // already end with it, so a name "photo" with extension
                                        // "png" becomes "photo.png".
                                        if (extension != null && !filename.endsWith(extension)) {
                                            filename = filename + "." + extension;
                                        }
                                    } else {
                                        srcfile = new File(orgUri.getPath());
                                        filename = srcfile.getName();
                                    }
                                    // A name containing any character other than letters, digits,
                                    // underscore, dot, hyphen, parentheses or percent is replaced
                                    // by the current time in milliseconds followed by its
                                    // extension. For example, "my photo.jpg", which has a space,
                                    // becomes that millisecond count followed directly by "jpg". A
                                    // rejected name with no dot is kept as it is.
                                    if (filename != null && !(Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+",filename))) {
                                        int pos = filename.lastIndexOf('.');
                                        if(pos >=0){
                                            filename = filename.substring(pos+1);
                                            filename = System.currentTimeMillis()+filename;
                                        }
                                    }
                                    // Each file is written into its own folder named by the
                                    // current time in milliseconds.
                                    String filepath = attachmentDir + "/" + System.currentTimeMillis() + "/" + filename;

                                    // An oversized image is resized into the file path first. The
                                    // moveFile branch below runs only when no attachment was built,
                                    // and not for a resizable video.
                                    if (model.isImage() && model.getMediaSize() > MmsConfig.getMaxMessageSize()) {
                                        // For image attachment, we resize to meet MMS MaxMessageSize limitation.
                                        UriImage picture = new UriImage(VMASDK.getApplicationContext(), orgUri);
                                        // The cast relies on isImage() meaning the model is an
                                        // ImageModel.
                                        ImageModel imageModel = (ImageModel) model;
                                        // Resizes the image to fit the MMS maximum message size,
                                        // using the model's stored EXIF orientation.
                                        byte[] pictureData = picture.getResizedImageData(imageModel.getWidth(), imageModel.getHeight(),
                                                MmsConfig.getMaxMessageSize(), imageModel.getMediaSize(), imageModel.getExifOrientation());
                                        if (MessageUtils.writeToFile(filepath, pictureData)) {
                                            File file = new File(filepath);
                                            if (file.exists()) {
                                                attachment = new Attachment(file.getName(), model.getContentType(), Uri.fromFile(file));

                                            }
                                        }
                                    }
                                    if (model.isVideo() && model.getMediaResizable()) {
                                        // Resizable video is sent with its original path.
                                        attachment = new Attachment(model.getSrc(), model.getContentType(), model.getUri());
                                    } else if (attachment == null && MessageUtils.moveFile(orgUri, filepath)) {
                                        File file = new File(filepath);
                                        if (file.exists()) {
                                            attachment = new Attachment(file.getName(), model.getContentType(), Uri.fromFile(file));
                                        }
                                    }
                                } else {
                                    // Media outside those locations keeps its own URI, except an
                                    // oversized image, which is resized and written to the cache
                                    // folder under a name built as above.
                                    if (model.isImage() && model.getMediaSize() > MmsConfig.getMaxMessageSize()) {
                                        // handle image attachement.
                                        Uri orgUri = Uri.parse(uri);

                                        UriImage picture = new UriImage(VMASDK.getApplicationContext(), orgUri);
                                        ImageModel imageModel = (ImageModel) model;
                                        byte[] pictureData = picture.getResizedImageData(imageModel.getWidth(), imageModel.getHeight(),
                                                MmsConfig.getMaxMessageSize(), imageModel.getMediaSize(), imageModel.getExifOrientation());

                                        String filename = new File(orgUri.getPath()).getName();
                                        // When no local file path can be resolved, the name stays
                                        // as the last segment of the URI path; the extension
                                        // fallbacks here stop at the platform MIME map.
                                        String localPath = MessageUtils.getFilePathFromUri(VMASDK.getApplicationContext(),orgUri);
                                        if(localPath != null) {
                                            filename = new File(localPath).getName();
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(localPath).toLowerCase();
                                            if (TextUtils.isEmpty(extension)) {
                                                int pos = filename.lastIndexOf('.');
                                                if (pos >= 0) {
                                                    extension = filename.substring(pos + 1);
                                                } else {
                                                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(model.getContentType());
                                                }
                                            }
                                            if (extension != null && !filename.endsWith(extension)) {
                                                filename = filename + "." + extension;
                                            }
                                        }

                                        if (filename != null && !(Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+",filename))) {
                                            int pos = filename.lastIndexOf('.');
                                            if(pos >=0){
                                                filename = filename.substring(pos+1);
                                                filename = System.currentTimeMillis()+filename;
                                            }
                                        }
                                        String filepath = attachmentDir + "/" + System.currentTimeMillis() + "/" + filename;
                                        if (MessageUtils.writeToFile(filepath, pictureData)) {
                                            File file = new File(filepath);
                                            if (file.exists()) {
                                                attachment = new Attachment(file.getName(), model.getContentType(), Uri.fromFile(file));
                                            }
                                        }
                                    }

                                    // A resizable video replaces any attachment built above with
                                    // one that points at its original URI.
                                    if (model.isVideo() && model.getMediaResizable()) {
                                        // Resizable video is sent with its original path.
                                        attachment = new Attachment(model.getSrc(), model.getContentType(), model.getUri());
                                    }
                                }
                                // Any item that was not copied or resized, including one whose
                                // write or move failed, is attached from its original source and
                                // URI.
                                if (attachment == null) {
                                    attachment = new Attachment(model.getSrc(), model.getContentType(), model.getUri());
                                }

                                sheduledAttachmentList.add(attachment);
                            }
                        }
                    }
                    return sheduledAttachmentList;
                }
            } catch (Exception ignored) {
                // Any exception discards the whole list and falls through to return null.
                Log2.d(ScheduleMessageHelper.class, "scheduleMessage: error = " + ignored.getMessage(), ignored);
            }
        }
        return  null;
    }

    /**
     * Returns 9902 for a null message; otherwise returns the result of the update path, which is
     * also 9902 when the scheduled id is null or empty.
     */
    public static int updateScheduledMessage(ScheduleMessage scheduleMessage) {
        if (scheduleMessage == null) {
            return 9902;
        }
        return doScheduleMessageOperation(scheduleMessage, UPDATE_SCHEDULED_MESSAGE);
    }

    /**
     * Copies text, subject and recipients from the working message into an existing scheduled
     * message, each only when present, so a cleared text or subject leaves the old value in place.
     * Attachments are always passed to updateAttachments, which receives null when the working
     * message has no attachments or the conversion fails.
     */
    public static void updateScheduledMessageObjectData(ScheduleMessage scheduleMessage, WorkingMessage workingMessage) {
        if (workingMessage == null || scheduleMessage == null) {
            return;
        }
        // Set message text
        if (workingMessage.hasText()) {
            scheduleMessage.setMessage(workingMessage.getText().toString());
        }

        // Set message subject
        if (workingMessage.hasSubject()) {
            scheduleMessage.setSubject(workingMessage.getSubject().toString());
        }

        if (workingMessage.hasWorkingRecipients()) {
            scheduleMessage.setRecipients(workingMessage.getWorkingRecipients());
        }

        scheduleMessage.updateAttachments(getAttachments(workingMessage));
    }
}
