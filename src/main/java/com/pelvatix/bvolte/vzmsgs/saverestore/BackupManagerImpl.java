package com.pelvatix.bvolte.vzmsgs.saverestore;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony.Sms;

import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Restores text messages from a backup file into the message store (and so into the phone's
 * store). The file is XML, one element a message:
 * <pre>
 * &lt;smses&gt;
 *   &lt;sms address="2125550123" date="1700000000000" type="1" read="1" body="see you" /&gt;
 * &lt;/smses&gt;
 * </pre>
 * with date in ms and type as the phone's SMS box (1 received, 2 sent). The restore status is kept
 * in one field for the whole process, for the task that started the restore to read back.
 */
public class BackupManagerImpl {
    /** Restore status: the file is not a readable backup. */
    public static final int RESTORE_INVALID_FILE = 0;
    public static final int RESTORE_FAILED = 1;
    public static final int RESTORE_IN_PROGRESS = 2;
    public static final int RESTORE_DONE = 3;
    public static final int RESTORE_CANCELLED = 4;

    private static volatile int restoreStatus = RESTORE_DONE;

    private final Context context;

    public BackupManagerImpl(Context context) {
        this.context = context;
    }

    public int getRestoreStatus() {
        return restoreStatus;
    }

    public void setRestoreStatus(int status) {
        Log2.d(BackupManagerImpl.class, "setRestoreStatus: " + status);
        restoreStatus = status;
    }

    /**
     * Restores every message of the file.
     */
    public void restoreAll(String filePath, BackUpStatusListener listener)
            throws ParserConfigurationException, SAXException, IOException {
        restore(filePath, null, listener);
    }

    /**
     * Restores the messages of the file exchanged with the given addresses.
     */
    public void restoreConversation(ArrayList<String> addresses, BackUpStatusListener listener, String filePath)
            throws ParserConfigurationException, SAXException, IOException {
        restore(filePath, addresses, listener);
    }

    private void restore(String filePath, final Collection<String> addresses, BackUpStatusListener listener)
            throws ParserConfigurationException, SAXException, IOException {
        Log2.d(BackupManagerImpl.class, "restore: " + filePath + ", addresses = " + addresses);
        setRestoreStatus(RESTORE_IN_PROGRESS);
        final List<ContentValues> messages = new ArrayList<ContentValues>();
        SAXParserFactory.newInstance().newSAXParser().parse(new File(filePath), new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attrs) {
                if (!"sms".equals(qName)) {
                    return;
                }
                String address = attrs.getValue("address");
                if (addresses != null && !addresses.contains(address)) {
                    return;
                }
                ContentValues values = new ContentValues(7);
                values.put(Sms.ADDRESS, address);
                values.put(Sms.DATE, parseLong(attrs.getValue("date"), System.currentTimeMillis()));
                values.put(Sms.TYPE, (int) parseLong(attrs.getValue("type"), Sms.MESSAGE_TYPE_INBOX));
                int read = (int) parseLong(attrs.getValue("read"), 1);
                values.put(Sms.READ, read);
                values.put(Sms.SEEN, read);
                values.put(Sms.BODY, attrs.getValue("body"));
                values.put(Sms.STATUS, -1);
                messages.add(values);
            }
        });
        Log2.d(BackupManagerImpl.class, "restore: " + messages.size() + " messages to restore");
        int done = 0;
        for (ContentValues values : messages) {
            // a cancelled task interrupts the thread the restore runs on
            if (Thread.currentThread().isInterrupted() || restoreStatus == RESTORE_CANCELLED) {
                Log2.d(BackupManagerImpl.class, "restore: cancelled after " + done);
                setRestoreStatus(RESTORE_CANCELLED);
                if (listener != null) {
                    listener.taskCancelled();
                }
                return;
            }
            MessageData data = ApplicationSettings.getInstance(context).getMessageStore().addMessage(
                    MessageType.SMS, values, false, null, null, null, false, null, null);
            done++;
            if (listener != null) {
                listener.progressUpdate(data != null ? (int) data.threadId : 0, done * 100 / messages.size());
            }
        }
        setRestoreStatus(RESTORE_DONE);
    }

    private static long parseLong(String value, long defaultValue) {
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
