package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.vma.VmaMessage;

/**
 * Inserts one new sent or received message in timestamp order, but only after the first load and
 * only if the message is recent or there is no earlier row.
 */
public class AddNewMessageToListTask extends MessagingParentTask {
	private static final String TAG = "AddNewMessageToListTask";
	public static final int MESSAGE_INDICATOR_HIDE_TIME_BREAK = 5000;//5sec
	public static final int MESSAGE_HEADER_TIME_BREAK = 5 * 1000 * 60;//5min
	
	private VmaMessage newMessage;
	private ArrayList<MessageListItem> msgList;
	private String msgToSend;
	
	public AddNewMessageToListTask(MessagingContentController messagingContentController, 
			ArrayList<MessageListItem> msgList, VmaMessage newMessage) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.ADD_NEW_MSG_TO_LIST;
		this.messagingContentController = messagingContentController;
		this.newMessage = newMessage;
		this.msgList = msgList;
	}

	@Override
	public void run() {
		Log.addLog(TAG, ": run()");
		int index = -1;
        int sizeBefore = msgList.size();
        
        //find the first item newer than the new message
        for (MessageListItem messageListItem : msgList) {
        	// The new message goes before the first row that is strictly newer; ties go after the
        	// existing row.
        	if (newMessage.time < messageListItem.timestamp) {
        		index = msgList.indexOf(messageListItem);
        		
        		break;
        	}
        }
        
        MessageListItem prevItem = null;
        
        // When no row is newer (index -1) or the message belongs first (index 0), the last row
        // becomes prevItem. At index 0 this is the list's end, not the row before the insert
        // point.
        if (index > 0) {
        	prevItem = msgList.get(index - 1);
        } else if (msgList.size() > 0){
        	prevItem = msgList.get(msgList.size() - 1);
        }
		
        //add into UI:
        //if first load is done and: 
        //-> if there is message on list but it is within last 3min or if there were no messages at all (empty screen) OR if there is no item on the list at all 
        if (messagingContentController.isFirstLoadMessagesDone() && 
        		(prevItem == null || newMessage.time >= System.currentTimeMillis() - 3 * 1000 * 60)) {
        	//we have received or sent msg - add to our message list
        	Log.add(TAG, ": run: NEW SENT OR RECEIVED MESSAGES");
        	// Pausing happens only on this branch, so the skip branch neither pauses the pool nor
        	// calls finish().
        	super.run();
        	
            final List<MessageListItem> msgListItems = VmaMessagingHelper.createAddedNewMessageListItem(newMessage, prevItem);
            final int index_toInsert = index;
            final int size_before = sizeBefore;
        	
        	messagingContentController.getHandler().post(() -> {
			int position = 0;
			
			if (index_toInsert > -1) {
				msgList.addAll(index_toInsert, msgListItems);
				position = index_toInsert;
			} else {
				//insert at the end
				msgList.addAll(msgListItems);
				// For an append, position is the last row added, not the first; with two rows
				// added to 10, it is 11.
				position = msgList.size() - 1;
			}
			
			int size_after = msgList.size();
			int number_of_elements_added = msgListItems.size();

			Log.add(TAG,
					": run(): index=" + index_toInsert + ", position=" + position
							+ ", sizeBefore=" + size_before + ", sizeAfter=" + size_after,
					", msgAdded=", number_of_elements_added);
				
			Log.addLog(TAG, ": run(): onAddNewMessageComplete");

				messagingContentController.onAddNewMessageComplete(
					position,
					number_of_elements_added,
					size_after == (position + 1));
        	});
        	
        	finish();
        } else {
        	Log.add(TAG, ": run: SYNCING SO SKIP AND WAIT FOR COMPLETE");
        }
	}
}
