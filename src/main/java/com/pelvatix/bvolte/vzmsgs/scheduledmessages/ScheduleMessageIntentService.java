/*
 * Takes a scheduled message passed as a serialized intent extra and either creates or updates it
 * through the scheduled-messaging manager, or marks it FAILED in the local store. Each intent is
 * handled in onHandleIntent, which fills the two instance fields that canScheduleMessage and
 * updateScheduleMsgStatus then read, so those helpers must run only after those fields are set. A
 * message fails if it is due within three minutes, has no attachments, is already past due in the
 * database, or if the manager returns any status other than 9901.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import app.platform.common.util.logging.Log2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;

/**
 * This Service creates or updates a schedule message that has attachments and marks
 * the message as failed when it can no longer be scheduled.
 */
public class ScheduleMessageIntentService extends IntentService {
    
    public static final int SCHEDULE_MESSGAE_EXPIRE_NOTIFICATION = 2001;
    public static final String VZM_PROCESSING_SCHEDULED_MESSAGE = "vzm.processing.scheduled_message";
    
    /**
     * Minimum lead time in milliseconds (180000) between now and the scheduled time; a message due
     * sooner is failed before any manager call.
     */
    public static final int VIDEO_TRIM_DURATION = 180 * 1000; //180 secs = 3 Minutes
    public static final long DEFAULT_START_TIME = 0;
    public static final long DEFAULT_MAX_END_TIME = 60;
    
    private static final String TAG = ScheduleMessageIntentService.class.getSimpleName();
    
    /**
     * Replaced on every intent; both helpers read it, so it only holds meaning during one
     * onHandleIntent run.
     */
    private ScheduleMessage mScheduleMessage;
    private Context mContext;
    
    public ScheduleMessageIntentService() {
        super(TAG);
    }
    
    /**
     * is this scheduleMessage valid?
     *
     * - still present in the DB?
     * - hasnt expired?
     *
     */
    private boolean canScheduleMessage(){
    
        String selection = BaseColumns._ID+ "= '" + mScheduleMessage.getId() + "'";
        String[] projection = new String[] {"status",
                "datetime"};
        Cursor cursor =  SqliteWrapper.query(mContext, ScheduleMessage.CONTENT_URI, projection, selection, null, null);
    
        boolean result= false;
        if(cursor != null) {
            if (cursor.moveToNext()) {
                cursor.getString(0);
                // The stored datetime is taken from the database row, not from the serialized
                // copy, so a reschedule saved after the intent was sent is honoured.
                long dateMillis = cursor.getLong(1);  // check for current time has passed schedule time

                // If no row matches the id, result stays false and nothing is written, so the
                // message is neither sent nor marked FAILED.
                if(dateMillis > System.currentTimeMillis()) {
                    result = true;
                }
                else {
                    mScheduleMessage.setScheduleStatus("FAILED");
                    updateScheduleMsgStatus();
                }
            }
    
            cursor.close();
        }
    
        return result;
    }
    
    private void updateScheduleMsgStatus() {
        
        String whereClause = BaseColumns._ID + "=" + 
                mScheduleMessage.getId();
        
        // Writes all of the message's content values back, not only the status, matched on the row
        // id.
        SqliteWrapper.update(mContext, ScheduleMessage.CONTENT_URI, mScheduleMessage.toContentValues(), 
                whereClause, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        final String threadName = Thread.currentThread().getName();
        
        mContext = this.getApplicationContext();
        mScheduleMessage = (ScheduleMessage)intent.getSerializableExtra(VZM_PROCESSING_SCHEDULED_MESSAGE);
        Log2.d (ScheduleMessageIntentService.class, "starting service for video trimming for the schedule message = " + 
                mScheduleMessage.getId());
        
        ScheduledMessagingManager scheduledMessagingManager = 
                VMAServiceManager.getInstance().getScheduledMessagingManager();
        
        
        // Example: datetime 120000 ms from now gives 120000 < 180000, so the message fails; this
        // early return also skips the in-process id removal below.
        if((mScheduleMessage.getDatetime() - System.currentTimeMillis() < VIDEO_TRIM_DURATION)) {
            mScheduleMessage.setScheduleStatus("FAILED");
            updateScheduleMsgStatus();
            return;
        }
        
        // Both the count and the list must agree that attachments exist; either one failing marks
        // the message FAILED.
        if(mScheduleMessage.getAttachmentCount() > 0 && 
                mScheduleMessage.getAttachments() != null) {
            
            if(canScheduleMessage()) {
                // A non-empty scheduled id selects update; a null or empty one selects create.
                if(mScheduleMessage.getScheduledId() != null && 
                        !mScheduleMessage.getScheduledId().equalsIgnoreCase("")) {
                    // The worker thread's name is changed only for the manager call and is
                    // restored at the end from the saved threadName.
                    Thread.currentThread().setName("SM_UPDATE");
                    int status = scheduledMessagingManager.update(mScheduleMessage,
                            true);
                    Log2.d(ScheduleMessageIntentService.class, "schedule message update status = " 
                            + status);
                    if(status != 9901) {
                        mScheduleMessage.setScheduleStatus("FAILED");
                        updateScheduleMsgStatus();
                    }
                } else {
                    Thread.currentThread().setName("SM_CREATE");
                    int status = scheduledMessagingManager.create(mScheduleMessage,
                            true);
                    Log2.d (ScheduleMessageIntentService.class, "schedule message create status = " + status);
                    if(status != 9901) {
                        mScheduleMessage.setScheduleStatus("FAILED");
                        updateScheduleMsgStatus();
                    }
                }
            }
            
        } else {
            mScheduleMessage.setScheduleStatus("FAILED");
            updateScheduleMsgStatus();
        }
        
        // Reached on every path except the early return above, including when canScheduleMessage
        // returned false.
        scheduledMessagingManager.removeInProcessSchedMsgIds(mScheduleMessage.getId());
        
        Thread.currentThread().setName(threadName);
    }
}
