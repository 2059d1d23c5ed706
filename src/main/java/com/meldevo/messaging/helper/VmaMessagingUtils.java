/*
 * Static helpers that translate the messaging library's conversation, message, status, content and
 * media types into the app's Vma model types, plus a few related queries. convertToVmaMessage is
 * the core: convertToVmaMessageList, createChunkMessageItems and the status, content and media
 * mappers all feed into it. It finishes by flagging a message whose last attachment is still
 * downloading. Other helpers choose notification text for a message, test a message item for one
 * invalid combination, query unread messages and enable five receiver components by class name.
 * The class holds no state besides its log tag.
 */
package com.meldevo.messaging.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldevo.nexosvmamessaging.R;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MessageDirection;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.messaging.model.MessageContent;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageStatus;

public class VmaMessagingUtils
{
    private static final String TAG = "VmaMessagingUtils";

    /**
     * Copies the fields one to one, with recipient numbers taken from the conversation's contact
     * list.
     */
    public static VmaConversation convertToVmaConversation(Conversation conversation)
    {
        VmaConversation vmaConversation = new VmaConversation();
        vmaConversation.snippet = conversation.getSnippet();
        vmaConversation.threadId = conversation.getThreadId();
        vmaConversation.recipients = conversation.getRecipients().getNumbers();
        vmaConversation.date = conversation.getDate();
        vmaConversation.unreadCount = conversation.getUnreadMessageCount();
        // Any direction other than OUTGOING gives false.
        vmaConversation.isLastMessageOutgoing = (conversation.getLastMessageDirection() == MessageDirection.OUTGOING) ? true : false;
        vmaConversation.lastContentType = conversation.getLastMessageContentType();
        vmaConversation.isLastContentUnknown = conversation.isLastMessageContentUnknown();
        vmaConversation.messageCount = conversation.getMessageCount();
        return vmaConversation;
    }

    /**
     * Builds a VmaMessage from a store item. The to array keeps the length and order of the item's
     * recipients, holding each one's address string. Media entries are added only when hasMedia is
     * true; otherwise the content is set to TEXT and no media is added.
     */
    public static VmaMessage convertToVmaMessage(MessageItem messageItem)
    {
        VmaMessage vmaMessage = new VmaMessage();
        vmaMessage.outgoing = messageItem.isOutbound();
        vmaMessage.rowId = messageItem.rowId;
        vmaMessage.threadId = messageItem.threadId;
        vmaMessage.from = messageItem.from;
        vmaMessage.body = messageItem.body;
        vmaMessage.time = messageItem.time;
        vmaMessage.status = convertToVmaMessageStatus(messageItem.status);
        vmaMessage.read = messageItem.read;
        vmaMessage.size = messageItem.size;

        // Sized from the item's recipient array, so an item with no recipients gives an empty
        // array.
        vmaMessage.to = new String[messageItem.to.length];
        for (int i = 0; i < vmaMessage.to.length; i++)
            vmaMessage.to[i] = messageItem.to[i].getAddr();

        if (messageItem.hasMedia())
        {
            vmaMessage.messageContent = convertToVmaMessageContent(messageItem.content);
            Media[] media = messageItem.media.getMedia();
            for (Media mediaItem : media)
            {
                VmaMedia vmaMedia = new VmaMedia();
                vmaMedia.mediaType = fromWorkingMessageTypeToMediaType(mediaItem.type);
                vmaMedia.filename = mediaItem.source;
                vmaMedia.uri = mediaItem.uri;
                vmaMessage.medias.add(vmaMedia);
            }
        }
        else
        {
            vmaMessage.messageContent = MessageContent.TEXT;
        }

        // Must come after the media loop, because the check reads the last entry of medias.
        vmaMessage.isDownloadingMedias = isDownloadingMedia(vmaMessage);

        return vmaMessage;
    }

    /**
     * Maps five content kinds by name. UNKNOWN and any value not listed fall to UNKNOWN. A null
     * argument throws NullPointerException, as any switch on a null enum does.
     */
    public static MessageContent convertToVmaMessageContent(com.pelvatix.bvolte.mms.db.MessageContent messageContent)
    {
        switch (messageContent)
        {
        case VIDEO:
            return MessageContent.VIDEO;
        case IMAGE:
            return MessageContent.IMAGE;
        case LINK:
            return MessageContent.LINK;
        case CONTACT:
            return MessageContent.CONTACT;
        case AUDIO:
            return MessageContent.AUDIO;
        case UNKNOWN:
        default:
            return MessageContent.UNKNOWN;
        }
    }

    /**
     * Converts in input order, one VmaMessage per item; an empty list gives an empty list.
     */
    public static List<VmaMessage> convertToVmaMessageList(List<MessageItem> messageItems)
    {
        Log.add(TAG, ": convertToVmaMessageList: messageItems=" + messageItems);
        List<VmaMessage> vmaMessages = new ArrayList<VmaMessage>();
        for (MessageItem messageItem : messageItems)
            vmaMessages.add(convertToVmaMessage(messageItem));

        return vmaMessages;
    }

    /**
     * Maps each status to the Vma status of the same name; any value not listed falls back to
     * NONE.
     */
    public static VmaMessageStatus convertToVmaMessageStatus(MessageStatus messageStatus)
    {
        switch (messageStatus)
        {
        case NONE:
            return VmaMessageStatus.NONE;
        case DRAFT:
            return VmaMessageStatus.DRAFT;
        case QUEUED:
            return VmaMessageStatus.QUEUED;
        case SENDING:
            return VmaMessageStatus.SENDING;
        case SENT:
            return VmaMessageStatus.SENT;
        case PENDING:
            return VmaMessageStatus.PENDING;
        case DELIVERED_TO_SOME:
            return VmaMessageStatus.DELIVERED_TO_SOME;
        case DELIVERED:
            return VmaMessageStatus.DELIVERED;
        case FAILED:
            return VmaMessageStatus.FAILED;
        case UNREAD:
            return VmaMessageStatus.UNREAD;
        case READ_BY_SOME:
            return VmaMessageStatus.READ_BY_SOME;
        case READ:
            return VmaMessageStatus.READ;
        case DELETED:
            return VmaMessageStatus.DELETED;
        case AVAILABLE:
            return VmaMessageStatus.AVAILABLE;
        case DOWNLOADING:
            return VmaMessageStatus.DOWNLOADING;
        case FAILED_RECEIVE:
            return VmaMessageStatus.FAILED_RECEIVE;
        case RECEIVED:
            return VmaMessageStatus.RECEIVED;
        case PROCESSING:
            return VmaMessageStatus.PROCESSING;
        default:
            return VmaMessageStatus.NONE;
        }
    }

    /*
     * Converts the cursor rows to messages, newest first, whatever order the cursor has.
     */
    public static List<VmaMessage> createChunkMessageItems(Cursor cursor)
    {
        // First reads rows in pairs to learn the cursor's sort order: the first pair with
        // different times decides it, and pairs with equal times or an unreadable row are skipped.
        // A rising pair sets order, and rows are then read from last to first; otherwise rows are
        // read from first to last, including when every pair ties. For example, times 10, 20, 30
        // give the pair 10 < 20, so the output is 30, 20, 10. Times 30, 20, 10 break the scan at
        // once and are read forward.
        ArrayList<VmaMessage> messages = new ArrayList<VmaMessage>();
        MessageItem item1 = null;
        // Becomes true once a pair shows the cursor holding older rows first.
        boolean order = false;

        final int total = cursor.getCount();
        // An empty cursor returns the empty list without moving the cursor.
        if (total > 0)
        {
            while (cursor.moveToNext())
            {
                item1 = MsgThreadQuery.getMessageItem(cursor);
                // A last row without a partner ends the scan, because the moveToNext at the loop
                // head then fails too.
                if (!cursor.moveToNext())
                    continue;
                MessageItem item2 = MsgThreadQuery.getMessageItem(cursor);
                if (item1 == null || item2 == null)
                    continue;
                if (item1.time < item2.time)
                {
                    order = true;
                    break;
                }
                else if (item1.time > item2.time)
                    break;
            }

            if (order)
            {
                // The position is reset here because the scan above may have stopped at any row.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst())
                {
                    MessageItem item = MsgThreadQuery.getMessageItem(cursor);
                    messages.add(convertToVmaMessage(item));
                    cursor.moveToPrevious();
                }
            }
            else
            {
                // Also covers the case where the scan ran past the end without deciding the order.
                cursor.moveToFirst();
                boolean hasMoreData = true;
                while (hasMoreData)
                {
                    MessageItem item = MsgThreadQuery.getMessageItem(cursor);
                    messages.add(convertToVmaMessage(item));
                    hasMoreData = cursor.moveToNext();
                }
            }
        }
        return messages;
    }

    /**
     * Enables the SMS, MMS and push receiver components.
     * 
     * @param context
     */
    public static void enableReceiverForDefaultMessaging(Context context)
    {
        // Each component is enabled without killing the app process. All five calls share one try
        // block, so if any of them throws, the ones after it are skipped and the exception is only
        // logged.
        Log.add(TAG, ": enableReceiverForDefaultMessaging");
        PackageManager pm = context.getPackageManager();
        try
        {
            ComponentName comp = new ComponentName(context, "com.pelvatix.bvolte.mms.transaction.KitKatPrivilegedSmsReceiver");
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            ComponentName comp2 = new ComponentName(context, "com.pelvatix.bvolte.mms.transaction.PrivilegedSmsReceiver");
            pm.setComponentEnabledSetting(comp2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            ComponentName comp3 = new ComponentName(context, "com.pelvatix.bvolte.mms.receiver.VZMPushReceiver");
            pm.setComponentEnabledSetting(comp3, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            ComponentName comp4 = new ComponentName(context, "com.pelvatix.bvolte.mms.transaction.PushReceiver");
            pm.setComponentEnabledSetting(comp4, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            
            ComponentName comp5 = new ComponentName(context, "com.pelvatix.bvolte.mms.transaction.MmsSystemEventReceiver");
            pm.setComponentEnabledSetting(comp5, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        catch (Exception e)
        {
            Log.add(TAG, ": enableReceiverForDefaultMessaging: exception");
            Log.printStackTrace(e);
        }
    }

    /**
     * Returns the integer type code used by setAttachments. The codes do not follow enum order
     * (IMAGE 1, VIDEO 2, AUDIO 3), and TEXT or any unlisted type gives 0.
     */
    public static int fromMediaTypeToWorkingMessageType(MediaType type)
    {
        switch (type)
        {
        case IMAGE:
            return 1;
        case AUDIO:
            return 3;
        case VIDEO:
            return 2;
        case LOCATION:
            return 5;
        case VCARD:
            return 6;
        default:
            return 0;
        }
    }

    /**
     * Reverse mapping, from the store's media type to the app's. Anything unlisted becomes TEXT,
     * so an unlisted type does not survive a round trip through both mappers.
     */
    public static MediaType fromWorkingMessageTypeToMediaType(com.pelvatix.bvolte.mms.db.MediaType type)
    {
        switch (type)
        {
        case IMAGE:
            return MediaType.IMAGE;
        case AUDIO:
            return MediaType.AUDIO;
        case VIDEO:
            return MediaType.VIDEO;
        case LOCATION:
            return MediaType.LOCATION;
        case VCARD:
            return MediaType.VCARD;
        default:
            return MediaType.TEXT;
        }
    }

    /**
     * Returns -1 for a null conversation, an id the facade's conversation lookup does not use,
     * since that lookup needs 0 or more.
     */
    public static long getConversationThreadId(Conversation conversation)
    {
        Log.addLog(TAG, ": getConversationThreadId: conversation=", conversation);
        long conversationThreadId = -1;
        if (conversation != null)
            conversationThreadId = conversation.getThreadId();
        return conversationThreadId;
    }

    /**
     * Returns correct last message for media content and 'message' string for other media & messages.
     */
    public static String getLastMsg(Context context, VmaMessage message)
    {
        // Checks in a fixed order: downloading, image, video, contact card, location, audio, any
        // other media, and only then the body. A message holding both an image and audio therefore
        // gets the image string. An inbound message picks the received string; any other message
        // gets the sent one.
        String result = null;
        int id = -1;

        boolean isDownloadingMedia = isMessageDownloadingMedia(message);
        Log.add(TAG, ": getLastMsg: hasMedia=", message.hasMedia(), ", isDownloadingMedia=", isDownloadingMedia);
        if (isDownloadingMedia)
            id = message.isInbound() ? R.string.notification_receiving_media : R.string.notification_sending_media;
        else if (message.hasMedia(MediaType.IMAGE))
            id = message.isInbound() ? R.string.notification_received_image : R.string.notification_sent_image;
        else if (message.hasMedia(MediaType.VIDEO))
            id = message.isInbound() ? R.string.notification_received_video : R.string.notification_sent_video;
        else if (message.hasMedia(MediaType.VCARD))
            id = message.isInbound() ? R.string.notification_received_contact : R.string.notification_sent_contact;
        else if (message.hasMedia(MediaType.LOCATION))
            id = message.isInbound() ? R.string.notification_received_location : R.string.notification_sent_location;
        else if (message.hasMedia(MediaType.AUDIO))
            id = message.isInbound() ? R.string.notification_received_audio : R.string.notification_sent_audio;
        else if (message.hasMedia())
            id = message.isInbound() ? R.string.notification_received_unknown_media : R.string.notification_sent_unknown_media;
        else
            result = message.body;
        // id stays -1 only in the body branch, so every media case is resolved to a resource
        // string here.
        if (id != -1)
            result = context.getString(id);
        return result;
    }

    /**
     * Fetch all messages from DataBase that are unread.
     */
    public static List<MessageDisplayItem> getUnreadMessages(Context context)
    {
        // The count argument is always passed as 0.
        int nonBusinessCount = 0;

        return MsgThreadQuery.getUnreadMessages(context, nonBusinessCount);
    }

    /**
     * Looks only at the last attachment: the message counts as downloading when that file name
     * begins with the fixed prefix below. For example, with two attachments where only the first
     * name has the prefix, the result is false.
     */
    public static boolean isDownloadingMedia(VmaMessage message)
    {
        boolean isDownloadingMedia = false;
        if (message.hasMedia())
        {
            VmaMedia media = message.medias.get(message.medias.size() - 1);
            if (media.filename.startsWith("vmatxsls"))
                isDownloadingMedia = true;
        }

        return isDownloadingMedia;
    }

    /**
     * Checks if the message is currently downloading
     * 
     * @param message - the current message
     * @return true if message is downloading, false otherwise
     */
    public static boolean isMessageDownloadingMedia(VmaMessage message)
    {
        // Gives the same result as isDownloadingMedia, with one extra log line.
        boolean isDownloadingMedia = isDownloadingMedia(message);
        Log.add("MessagingHelper: isMessageDownloadingMedia: isDownloadingMedia=", isDownloadingMedia);
        return isDownloadingMedia;
    }

    /**
     * True only for a non-null MMS item in GROUP mode with status AVAILABLE and an empty or null
     * body. All four conditions must hold, and a null item gives false.
     */
    public static boolean isMessageItemInvalid(MessageItem messageItem)
    {
        boolean isMessageItemInvalid = false;

        if ((messageItem != null) && TextUtils.isEmpty(messageItem.body) && (messageItem.groupMode == MessageItem.GroupMode.GROUP) &&
                (messageItem.status == MessageStatus.AVAILABLE) && (messageItem.type == MessageType.MMS))
            isMessageItemInvalid = true;

        Log.add(TAG, ": isMessageItemInvalid: isMessageItemInvalid=", isMessageItemInvalid);
        return isMessageItemInvalid;
    }
}
