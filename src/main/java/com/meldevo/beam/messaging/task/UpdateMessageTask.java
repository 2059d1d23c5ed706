/*
 * Applies a status change to the matching row of the message list. It finds the row whose message
 * shares the updated message's rowId, decides whether that row shows a status indicator and which
 * change animation it plays, and stores the new message. It then posts onUpdateStatusComplete with
 * the row index to the given handler. The list is changed on the thread that runs the task, and
 * only the callback runs through the handler. If no row matches, nothing changes and the callback
 * gets -1.
 */
package com.meldevo.beam.messaging.task;

import android.os.Handler;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.model.MessageListItem.ANIM_TYPE;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageStatus;

public class UpdateMessageTask extends MessagingParentTask {
    private static final String TAG = "UpdateMessageTask";

    private Handler handler;
    private ArrayList<MessageListItem> msgList;
    private VmaMessage updatedMessageItem;
    /**
     * Only logged; the indicator decision reads the status of updatedMessageItem instead.
     */
    private String newStatus;
    private int positionToUpdate = -1;


    public UpdateMessageTask(MessagingContentController messagingContentController,
            ArrayList<MessageListItem> msgList,
            VmaMessage updatedMessageItem,
            String newStatus,
            Handler handler) {
        this.type = MESSAGING_TASK_TYPE.UPDATE_MESSAGE;
        this.messagingContentController = messagingContentController;

        this.msgList = msgList;
        this.updatedMessageItem = updatedMessageItem;
        this.newStatus = newStatus;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();

        Log.addLog(TAG, ": run(): newStatus=", newStatus);

        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).messageItem != null) {
                if (msgList.get(i).messageItem.rowId == updatedMessageItem.rowId) {
                    positionToUpdate = i;
                    break;
                }
            }
        }

        Log.add(TAG, ": run(): positionToUpdate=" + positionToUpdate + " state=" + updatedMessageItem.status);

        if (positionToUpdate != -1) {
            // get the message list item
            MessageListItem updatedMessageListItem = msgList.get(positionToUpdate);

            // determine if indicator should be visible
            boolean showStatusIndicator = false;
            // Inbound messages never show the indicator. An outbound message in the last row
            // always shows it. Elsewhere it shows only when the status is none of DELIVERED,
            // PENDING or SENT, so an earlier outbound row that is DELIVERED stays hidden.
            if (updatedMessageItem.isOutbound()) {
                if (positionToUpdate == msgList.size() - 1) {
                    showStatusIndicator = true;
                } else {
                    VmaMessageStatus status = updatedMessageItem.status;
                    if (status != VmaMessageStatus.DELIVERED && status != VmaMessageStatus.PENDING
                            && status != VmaMessageStatus.SENT) {
                        showStatusIndicator = true;
                    }
                }
            }

            updatedMessageListItem.showMessageStatus = showStatusIndicator;
            // indicator is hidden and stays hidden: no status change animation
            if (updatedMessageListItem.isIndicatorHidden == true && !showStatusIndicator) {
                updatedMessageListItem.changeAnimationType = ANIM_TYPE.NONE;
            } else {
                updatedMessageListItem.changeAnimationType = ANIM_TYPE.STATUS_CHANGE;
            }
            updatedMessageListItem.messageItem = updatedMessageItem;
            updatedMessageListItem.showThumbnail = true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.addLog("MessagingParentTask", ": run(): onUpdateStatusComplete()");
                messagingContentController.onUpdateStatusComplete(positionToUpdate);
            }
        });

        finish();
    }
}
