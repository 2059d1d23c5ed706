/*
 * Contract for syncing, reading and editing scheduled messages. Lookups go by conversation hash or
 * message id, and the sync and mutating calls return an int whose meaning is left to
 * implementations.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;

import java.util.List;

public interface ScheduledMessagingApi
{

    int sync();
    boolean isUpdatedOnServer();
    List<ScheduleMessage> getScheduleMessages(String convIdHash);
    List<ChangedItem> getUpdatedMessages(String convHash);
    ScheduleMessage getScheduleMessage(String mscId);
    int create(ScheduleMessage scheduleMessage);
    int remove(String mscId);
    int remove(String[] mscIds);
    int update(ScheduleMessage scheduleMessage);

}
