/*
 * Turns VmaMessage and DBCallHistoryEntry records into MessageListItem rows. createMessageItem and
 * createCallItem fill one row each, and the three public builders sort those rows by timestamp,
 * insert createHeaderItem rows where isNewTimeGroup says a group starts, and let updateBubbleGroup
 * merge neighbours. Each builder takes the day boundaries from createDateGroupTimestamps once and
 * passes them down, so every row of one batch is bucketed by setDateGroup against the same
 * midnights. The builders also edit the neighbour row they are given (lastMessageItem or prevItem)
 * in place, so callers must pass the row already shown. The remaining methods read conversation
 * text and receivers through the SDK's messaging manager and ContactsDBFacade, and decode media
 * thumbnails with the platform decoders.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import org.joda.time.DateTime;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.extract.UrlExtractor;
import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.MediaType;
import oblafen.messaging.model.MessageContent;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMessage;

/**
 * Builds the rows of a conversation (messages, calls and the time headers between them) and reads
 * what the messaging screens show of a message or a conversation.
 *
 * Rows run from the oldest to the newest. A header starts each time group: a new group begins on a
 * new day or after HEADER_GAP without rows. Consecutive messages of one sender within
 * BUBBLE_GROUP_GAP of each other form one bubble group: only the last keeps its indicator,
 * timestamp and status.
 */
public class VmaMessagingHelper {

    private static final String TAG = "VmaMessagingHelper";

    /**
     * One hour in milliseconds: rows this far apart or more start a new time group, even on the
     * same day.
     */
    private static final long HEADER_GAP = 60 * 60 * 1000L;
    /**
     * One minute in milliseconds; the bound is inclusive, so messages exactly 60,000 ms apart
     * still share a bubble group.
     */
    private static final long BUBBLE_GROUP_GAP = 60 * 1000L;
    /**
     * Bound on the side length that getImageBitmap's sample-size loop measures against.
     */
    private static final int MAX_BITMAP_SIZE = 1024;
    /**
     * Matches a map link whose q parameter holds two decimal numbers; group 1 is read as latitude
     * and group 2 as longitude, so a link ending in maps?q=40.5,-3.7 gives 40.5 and -3.7.
     */
    private static final Pattern LOCATION_URL_PATTERN = Pattern.compile("maps\\.google\\.[a-z.]+/maps\\?q=(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)");

    /**
     * The start of today, of yesterday and of the day six days ago, in that order.
     */
    public static long[] createDateGroupTimestamps() {
        // DateTime uses the default time zone, so the boundaries follow the device's local
        // midnight.
        DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        return new long[]{
                startOfToday.getMillis(),
                startOfToday.minusDays(1).getMillis(),
                startOfToday.minusDays(6).getMillis()};
    }

    /**
     * Compares against the boundaries newest first, so the first one the timestamp reaches wins: a
     * row from three days ago fails the first two checks and lands in THIS_WEEK, and anything
     * before the midnight six days back is OLDER. The array must hold at least three entries in
     * the order createDateGroupTimestamps gives.
     */
    public static void setDateGroup(MessageListItem item, long[] dateGroupTimestamps) {
        if (item.timestamp >= dateGroupTimestamps[0]) {
            item.dateGroup = MessageListItem.DATE_GROUP.TODAY;
        } else if (item.timestamp >= dateGroupTimestamps[1]) {
            item.dateGroup = MessageListItem.DATE_GROUP.YESTERDAY;
        } else if (item.timestamp >= dateGroupTimestamps[2]) {
            item.dateGroup = MessageListItem.DATE_GROUP.THIS_WEEK;
        } else {
            item.dateGroup = MessageListItem.DATE_GROUP.OLDER;
        }
    }

    /**
     * The rows of a chunk of older messages (newest first, as loaded) and the calls of the same
     * span, oldest first, to be put before lastMessageItem (the oldest row shown, or null). The
     * chunk's oldest group gets its header only with showLastTimeStamp (the chunk is the oldest
     * one); an older chunk loaded later closes it otherwise. lastMessageItem's group gets its header
     * here when it did not get one and the chunk ends in another group.
     */
    public static ArrayList<MessageListItem> createChunkMessageListItems(List<VmaMessage> messageItems,
                                                                         ArrayList<DBCallHistoryEntry> callHistoryMessaging,
                                                                         MessageListItem lastMessageItem,
                                                                         boolean showLastTimeStamp) {
        // Computed once, so all rows of this chunk are bucketed against the same midnights even if
        // the build runs across one.
        long[] dateGroupTimestamps = createDateGroupTimestamps();
        ArrayList<MessageListItem> rows = new ArrayList<>();
        if (messageItems != null) {
            for (VmaMessage message : messageItems) {
                rows.add(createMessageItem(message, dateGroupTimestamps));
            }
        }
        if (callHistoryMessaging != null) {
            for (DBCallHistoryEntry call : callHistoryMessaging) {
                rows.add(createCallItem(call, dateGroupTimestamps));
            }
        }
        // Merges both sources into one ascending order. The sort is stable, so a message and a
        // call with equal timestamps keep the message first, as messages were added first.
        Collections.sort(rows, (first, second) -> Long.compare(first.timestamp, second.timestamp));

        ArrayList<MessageListItem> result = new ArrayList<>();
        MessageListItem previous = null;
        for (MessageListItem row : rows) {
            // The first row gets a header only when showLastTimeStamp is set; every later row gets
            // one where isNewTimeGroup sees an hour-long gap or a change of day from its
            // neighbour.
            if ((previous == null && showLastTimeStamp) || (previous != null && isNewTimeGroup(previous, row))) {
                result.add(createHeaderItem(row, dateGroupTimestamps));
            }
            // Neighbours are compared even when a header was just inserted between them;
            // updateBubbleGroup itself ignores pairs that are not both messages.
            if (previous != null) {
                updateBubbleGroup(previous, row);
            }
            result.add(row);
            previous = row;
        }
        // lastMessageItem is the oldest row already shown, so it comes right after this chunk's
        // newest row; if it is a header, nothing more is needed.
        if (lastMessageItem != null && lastMessageItem.rowType != MessageListItem.ROW_TYPE.HEADER) {
            // With an empty chunk, the shown row gets a header only for the final chunk. Otherwise
            // it gets one when it starts a new time group after the chunk's newest row; if it does
            // not, it is merged into that row's bubble group, which may change both rows in place.
            if (previous == null ? showLastTimeStamp : isNewTimeGroup(previous, lastMessageItem)) {
                result.add(createHeaderItem(lastMessageItem, dateGroupTimestamps));
            } else if (previous != null) {
                updateBubbleGroup(previous, lastMessageItem);
            }
        }
        Log.addLog(TAG, ": createChunkMessageListItems: rows=", result.size());
        return result;
    }

    /**
     * The rows of calls newer than lastMessageItem (the newest row shown, or null), oldest first.
     */
    public static ArrayList<MessageListItem> createNewMessageListItems(ArrayList<DBCallHistoryEntry> callHistoryMessaging,
                                                                       MessageListItem lastMessageItem) {
        long[] dateGroupTimestamps = createDateGroupTimestamps();
        ArrayList<MessageListItem> rows = new ArrayList<>();
        // callHistoryMessaging must not be null: it is iterated without a check.
        for (DBCallHistoryEntry call : callHistoryMessaging) {
            rows.add(createCallItem(call, dateGroupTimestamps));
        }
        Collections.sort(rows, (first, second) -> Long.compare(first.timestamp, second.timestamp));
        ArrayList<MessageListItem> result = new ArrayList<>();
        // Starting from lastMessageItem makes the first new row compare against the newest row
        // shown; with no such row, the first new row always gets a header.
        MessageListItem previous = lastMessageItem;
        for (MessageListItem row : rows) {
            // Each row slides in from the side it is laid out on.
            row.addAnimationType = row.isLeftLayout ? MessageListItem.ANIM_TYPE.SLIDE_IN_LEFT : MessageListItem.ANIM_TYPE.SLIDE_IN_RIGHT;
            if (previous == null || isNewTimeGroup(previous, row)) {
                result.add(createHeaderItem(row, dateGroupTimestamps));
            }
            result.add(row);
            previous = row;
        }
        return result;
    }

    /**
     * The rows for a message just sent or received: its header when it starts a new time group
     * after prevItem (the row before it, or null), then the message. prevItem leaves the bubble
     * group of the new message.
     */
    public static List<MessageListItem> createAddedNewMessageListItem(VmaMessage newMessage, MessageListItem prevItem) {
        long[] dateGroupTimestamps = createDateGroupTimestamps();
        List<MessageListItem> result = new ArrayList<>();
        MessageListItem item = createMessageItem(newMessage, dateGroupTimestamps);
        item.addAnimationType = item.isLeftLayout ? MessageListItem.ANIM_TYPE.SLIDE_IN_LEFT : MessageListItem.ANIM_TYPE.SLIDE_IN_RIGHT;
        // A header right before the new row means its group is already open, so no header is added
        // and no bubble merging happens. With no previous row, or when a new time group starts, a
        // header is added with a fade-in. Otherwise updateBubbleGroup merges the two rows and
        // changes prevItem in place.
        if (prevItem == null || prevItem.rowType == MessageListItem.ROW_TYPE.HEADER || isNewTimeGroup(prevItem, item)) {
            if (prevItem == null || prevItem.rowType != MessageListItem.ROW_TYPE.HEADER) {
                MessageListItem header = createHeaderItem(item, dateGroupTimestamps);
                header.addAnimationType = MessageListItem.ANIM_TYPE.TIMESTAMP_FADE_IN;
                result.add(header);
            }
        } else {
            updateBubbleGroup(prevItem, item);
        }
        result.add(item);
        return result;
    }

    /**
     * The text a conversation row shows for its last message: for a message with media what its
     * notification tells (VmaMessagingUtils.getLastMsg), else the snippet, or the kind of its content.
     */
    public static String getConversationLastMessageText(Context context, VmaConversation conversation) {
        // For a multipart last content type, the thread's messages are fetched and the last entry
        // of the returned list decides: if it has media, its notification text is used instead of
        // the snippet.
        if (conversation.lastContentType != null && conversation.lastContentType.startsWith("application/vnd.wap.multipart")) {
            List<VmaMessage> messages = VerizonSDK.getInstance().getVmaMessagingManager().getMessagesByRowIdOffset(conversation.threadId, 0, 0);
            if (!messages.isEmpty() && messages.get(messages.size() - 1).hasMedia()) {
                return VmaMessagingUtils.getLastMsg(context, messages.get(messages.size() - 1));
            }
        }
        // Otherwise the stored snippet is used. With no snippet, an unknown or missing content
        // type gives an empty string, and a known one names its kind; for example, image/jpeg
        // gives the image label.
        if (!TextUtils.isEmpty(conversation.snippet)) {
            return conversation.snippet;
        }
        if (conversation.isLastContentUnknown || TextUtils.isEmpty(conversation.lastContentType)) {
            return "";
        }
        return getMessageType(context, contentOfMimeType(conversation.lastContentType));
    }

    /**
     * The kind of a message's content, as the message info dialog names it.
     */
    public static String getMessageType(Context context, MessageContent messageContent) {
        // A null content counts as text, so the dialog always gets a label.
        if (messageContent == null) {
            messageContent = MessageContent.TEXT;
        }
        switch (messageContent) {
            case IMAGE:
                return context.getString(R.string.message_info_message_type_image);
            case VIDEO:
                return context.getString(R.string.message_info_message_type_video);
            case AUDIO:
                return context.getString(R.string.message_info_message_type_audio);
            case CONTACT:
                return context.getString(R.string.message_info_message_type_contact);
            case LINK:
                return context.getString(R.string.message_info_message_type_link);
            case TEXT:
            case UNKNOWN:
            default:
                return context.getString(R.string.message_info_message_type_text);
        }
    }

    /**
     * The receivers of a conversation keyed by normalized number: stored contacts where the number
     * belongs to one, the bare number otherwise.
     */
    public static SortedMap<String, ReceiverEntry> getReceiversEntries(Context context, long threadId) {
        // A TreeMap keeps receivers sorted by normalized number and collapses recipients that
        // normalize to the same key, the later one replacing the earlier.
        SortedMap<String, ReceiverEntry> receiverEntries = new TreeMap<>();
        VmaConversation conversation = VerizonSDK.getInstance().getVmaMessagingManager().getConversation(threadId);
        // An unknown thread, or one without recipients, gives an empty map, never null.
        if (conversation == null || conversation.recipients == null) {
            return receiverEntries;
        }
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(context);
        for (String recipient : conversation.recipients) {
            if (TextUtils.isEmpty(recipient)) {
                continue;
            }
            // The contact lookup uses the normalized number, while the fallback entry is built
            // from the raw recipient string.
            DBContactPhoneEntry contact = contactsDBFacade.getFirstContactFoundWithNumber(NumberUtils.normalizeNumber(recipient));
            ReceiverEntry receiverEntry = contact != null
                    ? ReceiverEntryParser.createReceiverEntry(contact.toContactPhoneEntry())
                    : ReceiverEntryParser.createReceiverEntry(null, null, recipient);
            receiverEntries.put(receiverEntry.normalizedNumber, receiverEntry);
        }
        return receiverEntries;
    }

    /**
     * The picture, scaled down by powers of two to at most MAX_BITMAP_SIZE a side.
     */
    public static Bitmap getImageBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions. It consumes the stream, so a second stream
            // is opened for the real decode.
            bounds.inJustDecodeBounds = true;
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(inputStream, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size as long as halving once more would still leave a side of at
            // least MAX_BITMAP_SIZE. For 4000 by 3000, 4000 / 2 = 2000 passes; then 4000 / 4 =
            // 1000 and 3000 / 4 = 750 both fall short, so the picture decodes at sample size 2.
            while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_BITMAP_SIZE
                    || bounds.outHeight / (options.inSampleSize * 2) >= MAX_BITMAP_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (Exception e) {
            // Any failure to open or decode ends here, and the caller gets null.
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * The video's first frame.
     */
    public static Bitmap getVideoBitmap(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // Asks for the frame at time zero; a source that cannot be read gives null.
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        } finally {
            // release is guarded on its own, so an error there is only logged and does not replace
            // the returned bitmap.
            try {
                retriever.release();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Builds one message row: received messages go on the left, only sent ones show a status, and
     * a received message shows its sender only when its to list holds more than one recipient.
     */
    private static MessageListItem createMessageItem(VmaMessage message, long[] dateGroupTimestamps) {
        MessageListItem item = new MessageListItem();
        item.messageItem = message;
        item.timestamp = message.time;
        item.isLeftLayout = message.isInbound();
        item.rowType = getRowType(message);
        item.showMessageTimestamp = true;
        item.showMessageStatus = message.isOutbound();
        item.showDisplayName = message.isInbound() && message.to != null && message.to.length > 1;
        if (!TextUtils.isEmpty(message.body)) {
            // Phone numbers are searched in any row that has a body, media rows included.
            item.phones = NumberUtils.parsePhoneNumberFromText(message.body);
            // Only plain text rows become link rows, and only the first URL in the body counts. A
            // map link with coordinates becomes LOCATION_URL with its LatLng; any other link
            // becomes URL.
            if (item.rowType == MessageListItem.ROW_TYPE.MESSAGE) {
                ArrayList<String> urls = UrlExtractor.extractUrlsLimited(message.body, 1);
                if (urls != null && !urls.isEmpty()) {
                    item.url = urls.get(0);
                    Matcher matcher = LOCATION_URL_PATTERN.matcher(item.url);
                    if (matcher.find()) {
                        item.rowType = MessageListItem.ROW_TYPE.LOCATION_URL;
                        item.latLng = new LatLng(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)));
                    } else {
                        item.rowType = MessageListItem.ROW_TYPE.URL;
                    }
                }
            }
        }
        setDateGroup(item, dateGroupTimestamps);
        return item;
    }

    /**
     * Builds one call row dated by the call. It has no messageItem, so updateBubbleGroup never
     * groups it.
     */
    private static MessageListItem createCallItem(DBCallHistoryEntry call, long[] dateGroupTimestamps) {
        MessageListItem item = new MessageListItem();
        item.rowType = MessageListItem.ROW_TYPE.CALL;
        item.callItem = call;
        item.timestamp = call.date;
        // call types: 1 received, 2 and 4 placed, 3 missed
        item.isLeftLayout = call.type == 1 || call.type == 3;
        item.showCallTimestamp = true;
        setDateGroup(item, dateGroupTimestamps);
        return item;
    }

    /**
     * A header takes the time and side of the row it precedes, so its date group and position
     * match that row.
     */
    private static MessageListItem createHeaderItem(MessageListItem firstRow, long[] dateGroupTimestamps) {
        MessageListItem header = new MessageListItem();
        header.rowType = MessageListItem.ROW_TYPE.HEADER;
        header.timestamp = firstRow.timestamp;
        header.isLeftLayout = firstRow.isLeftLayout;
        setDateGroup(header, dateGroupTimestamps);
        return header;
    }

    /**
     * The checks run in this order, so a message still downloading is MMS_DOWNLOADING whatever it
     * holds, and one with both an image and audio is IMAGE.
     */
    private static MessageListItem.ROW_TYPE getRowType(VmaMessage message) {
        if (message.isDownloadingMedias) {
            return MessageListItem.ROW_TYPE.MMS_DOWNLOADING;
        } else if (message.hasMedia(MediaType.IMAGE)) {
            return MessageListItem.ROW_TYPE.IMAGE;
        } else if (message.hasMedia(MediaType.VIDEO)) {
            return MessageListItem.ROW_TYPE.VIDEO;
        } else if (message.hasMedia(MediaType.VCARD)) {
            return MessageListItem.ROW_TYPE.VCARD;
        } else if (message.hasMedia(MediaType.AUDIO)) {
            return MessageListItem.ROW_TYPE.AUDIO;
        }
        return MessageListItem.ROW_TYPE.MESSAGE;
    }

    /**
     * Exactly HEADER_GAP apart already counts, so rows at 10:00 and 11:00 start separate groups. A
     * day change splits even close rows: 23:55 and 00:05 are ten minutes apart but get separate
     * headers. The older row must be passed first for the gap test to work.
     */
    private static boolean isNewTimeGroup(MessageListItem older, MessageListItem newer) {
        return newer.timestamp - older.timestamp >= HEADER_GAP
                || new DateTime(older.timestamp).withTimeAtStartOfDay().getMillis()
                != new DateTime(newer.timestamp).withTimeAtStartOfDay().getMillis();
    }

    /**
     * Two messages of one sender within BUBBLE_GROUP_GAP: the older one hides its indicator,
     * timestamp and status.
     */
    private static void updateBubbleGroup(MessageListItem older, MessageListItem newer) {
        // Headers and call rows have no messageItem and never join a bubble group.
        if (older.messageItem == null || newer.messageItem == null) {
            return;
        }
        // Uses the absolute gap: rows at 10:00:00 and 10:00:45 join, while 10:00:00 and 10:01:30
        // do not.
        boolean sameTimeGroup = Math.abs(newer.timestamp - older.timestamp) <= BUBBLE_GROUP_GAP;
        boolean bothOutbound = older.messageItem.isOutbound() && newer.messageItem.isOutbound();
        boolean sameInboundSender = older.messageItem.isInbound() && newer.messageItem.isInbound()
                && TextUtils.equals(older.messageItem.from, newer.messageItem.from);
        if (sameTimeGroup && (bothOutbound || sameInboundSender)) {
            older.isIndicatorHidden = true;
            older.showMessageStatus = false;
            older.showMessageTimestamp = false;
            // Each following message of one received run drops the sender name here, so only the
            // first message of the run keeps it.
            if (sameInboundSender) {
                newer.showDisplayName = false;
            }
        }
    }

    /**
     * Case-sensitive prefix tests on the type. Any vCard variant, such as text/x-vcard, counts as
     * a contact; everything unmatched, multipart types included, falls back to TEXT.
     */
    private static MessageContent contentOfMimeType(String mimeType) {
        if (mimeType.startsWith("image/")) {
            return MessageContent.IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return MessageContent.VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return MessageContent.AUDIO;
        } else if (mimeType.contains("vcard") || mimeType.equals("text/namecard")) {
            return MessageContent.CONTACT;
        }
        return MessageContent.TEXT;
    }
}
