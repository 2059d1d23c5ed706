/*
 * Loads the attachments of one scheduled message on a background thread: first from the local
 * attachment table by the message's row id and, when that yields no rows, from the
 * scheduled-messaging manager by the message's scheduled id, storing each fetched attachment
 * locally before keeping it. The constructor captures the context and the message. doInBackground
 * writes any attachments it finds back into that same ScheduleMessage object and returns it, so
 * the result is visible through the object that was passed in. onPostExecute only checks for
 * cancellation.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to fetch the attachments for a sheduled message from DB or Server. If download from server,
 * then save it to DB also for subsequenet uses
 */
public class FetchScheduleMessageAttachments extends AsyncTask<Void, Void, ScheduleMessage> {

    /**
     * Context whose content resolver runs the local attachment query.
     */
    private Context _context;
    /**
     * The message whose attachments are filled in; it is changed in place and is also the value
     * returned from doInBackground.
     */
    private ScheduleMessage _scheduledMessage;

    public FetchScheduleMessageAttachments(Context context, ScheduleMessage scheduledMessage) {
        _context = context;
        _scheduledMessage = scheduledMessage;
    }

    @Override
    protected ScheduleMessage doInBackground(Void... params) {
        // The worker thread's name is saved so the finally block can restore it, because AsyncTask
        // runs tasks on reused pool threads.
        String threadName = Thread.currentThread().getName();
        Thread.currentThread().setName("SM_FETCH_ATT");
        try {
            // Local rows are matched on the message's local id; the scheduled id is used only for
            // the manager lookup below.
            String selection = "msg_id = " + _scheduledMessage.getId();
            String[] selectionArgs = null;
            Cursor cursor = SqliteWrapper.query(_context, _context.getContentResolver(),
                    Attachment.CONTENT_URI, null, "" + selection, selectionArgs, null);

            Log2.d(getClass(), "read() attachment = " + (cursor != null ? cursor.getCount() : 0));
            List<Attachment> slists = new ArrayList<Attachment>();
            // A null cursor and an empty result both fall through to the manager lookup; a cursor
            // with rows is read row by row instead.
            if (cursor == null || !cursor.moveToFirst()) {

                try {
                    List<Attachment> attachmentList = VMAServiceManager.getInstance()
                            .getScheduledMessagingManager()
                            .getScheduleMessage(_scheduledMessage.getScheduledId()).getAttachments();
                    if (attachmentList != null && attachmentList.size() > 0) {
                        // Positions passed to persist start at 1 and advance on every attempt, so
                        // a failed persist still uses up its index; if the second of three
                        // attachments fails, the third is stored with index 3.
                        int index = 1;
                        for (Attachment attachment : attachmentList) {

                            long tid = _scheduledMessage.getId();
                            if (attachment.persist(tid, _scheduledMessage.getThreadId(), index++)) {
                                // Only attachments that persisted are kept, and their in-memory
                                // data is dropped once they are stored.
                                attachment.setData(null);
                                slists.add(attachment);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the lookup, including a null message returned by the manager,
                    // is only logged; attachments added to the list before the failure are still
                    // kept.
                    Log2.d(getClass(), "download attachment from server error = "+ex);
                }

            } else {
                do {
                    Log2.d(getClass(), "read() attachment = " + cursor.getCount());
                    Attachment attachment = new Attachment(cursor);
                    Log2.d(getClass(), "read() attachment = " + attachment.getFilename());
                    slists.add(attachment);
                } while (cursor.moveToNext());
                cursor.close();
            }
            // An empty result leaves the message's existing attachments as they were instead of
            // clearing them.
            if (slists.size() > 0) {
                _scheduledMessage.setAttachments(slists);
            }

        } finally {
            Thread.currentThread().setName(threadName);
        }
        return _scheduledMessage;
    }

    @Override
    protected void onPostExecute(ScheduleMessage scheduleMessage) {
        super.onPostExecute(scheduleMessage);
        try {
            // Returns early when cancelled; otherwise nothing further is done with the result
            // here.
            if (isCancelled()) {
                return;
            }
        } catch (Exception ex) {
            Log2.d(FetchScheduleMessageAttachments.class, " error = " + ex);
        }

    }
}
