/*
 * Finds the list row whose message shares the updated message's rowId and rewrites that row's
 * type, message and thumbnail flag from the updated message. It then posts a completion callback
 * with the new row type and the row index to the controller's handler. The list is changed in
 * place on the thread that runs the task; only the callback goes through the handler. When no row
 * matches, no row changes and the callback still receives MESSAGE and -1.
 */
package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.model.MessageListItem.ROW_TYPE;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMessage;

public class UpdateMediaMessageTask extends MessagingParentTask {
    private static final String TAG = "UpdateMediaMessageTask";

    private ArrayList<MessageListItem> msgList;
    private VmaMessage updatedMessageItem;
    /**
     * Stays -1 when no row matches, and the callback receives that value as is.
     */
    private int positionToUpdate = -1;

    public UpdateMediaMessageTask(MessagingContentController messagingContentController,
            ArrayList<MessageListItem> msgList,
            VmaMessage updatedMessageItem) {
        this.type = MESSAGING_TASK_TYPE.UPDATE_MEDIA_MESSAGE;
        this.messagingContentController = messagingContentController;

        this.msgList = msgList;
        this.updatedMessageItem = updatedMessageItem;
    }

    /**
     * Checks media kinds in a fixed order, so a message with both an image and audio maps to
     * IMAGE. A message with none of the four kinds stays MESSAGE.
     */
    private ROW_TYPE getRowTypeFromMessageItem(VmaMessage messageItem) {
        ROW_TYPE rowType = ROW_TYPE.MESSAGE;

        if (messageItem.hasMedia(MediaType.IMAGE)) {
            rowType = ROW_TYPE.IMAGE;
        } else if (messageItem.hasMedia(MediaType.VIDEO)) {
            rowType = ROW_TYPE.VIDEO;
        } else if (messageItem.hasMedia(MediaType.VCARD)) {
            rowType = ROW_TYPE.VCARD;
        } else if (messageItem.hasMedia(MediaType.AUDIO)) {
            rowType = ROW_TYPE.AUDIO;
        }

        return rowType;
    }

    @Override
    public void run() {
        super.run();

        Log.addLog(TAG, ": run(): updatedMediaMessage");

        for (int i = 0; i < msgList.size(); i++) {
            // Rows without a message are skipped, and the first row with a matching rowId wins.
            if (msgList.get(i).messageItem != null) {
                if (msgList.get(i).messageItem.rowId == updatedMessageItem.rowId) {
                    positionToUpdate = i;
                    break;
                }
            }
        }

        final ROW_TYPE rowType;
        ROW_TYPE tmpType = MessageListItem.ROW_TYPE.MESSAGE;

        if (positionToUpdate != -1) {
            MessageListItem updatedMediaMessageListItem = msgList.get(positionToUpdate);
            tmpType = getRowTypeFromMessageItem(updatedMessageItem);
            updatedMediaMessageListItem.rowType = tmpType;
            updatedMediaMessageListItem.messageItem = updatedMessageItem;
            updatedMediaMessageListItem.showThumbnail = true;

            Log.addLog(TAG, ": run(): updatedMediaMessage rowType=", tmpType);
        }
        // Copied into a final local because the anonymous Runnable below can only capture final
        // locals; positionToUpdate is a field and needs no copy.
        rowType = tmpType;

        messagingContentController.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.addLog("MessagingParentTask", ": run(): onUpdateMediaMessageComplete()");
                messagingContentController.onUpdateMediaMessageComplete(rowType, positionToUpdate);
            }
        });

        finish();
    }
}
