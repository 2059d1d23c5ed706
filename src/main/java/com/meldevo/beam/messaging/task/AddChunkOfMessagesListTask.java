/*
 * Loads an older page of conversation history into the top of the shared message list. On a worker
 * thread it finds the first message row already shown. It uses that row and the oldest fetched
 * message to bound a call-log query for the first receiver of a 1:1 conversation.
 * VmaMessagingHelper then merges messages and calls into list items. The posted runnable prepends
 * them to msgList and notifies the controller, so msgList is only read here and is changed on the
 * handler's thread.
 */
package com.meldevo.beam.messaging.task;

import android.os.Handler;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.model.MessageListItem.ROW_TYPE;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.vma.VmaMessage;

public class AddChunkOfMessagesListTask extends MessagingParentTask {
	private static final String TAG = "AddChunkOfMessagesListTask";
	
	private ArrayList<MessageListItem> msgList;
	/**
	 * Exactly 50 items is treated as a full page, and its last element is taken as the oldest
	 * message.
	 */
	private List<VmaMessage> messageItems;
	private Handler handler;
    private CallHistoryDBFacade callHistoryDBFacade;
	
	public AddChunkOfMessagesListTask(MessagingContentController messagingContentController, 
			ArrayList<MessageListItem> msgList, List<VmaMessage> messageItems, Handler handler) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.ADD_CHUNK_MESSAGES_TASK;
        this.callHistoryDBFacade = new CallHistoryDBFacade(VerizonSDK.getInstance().getApplicationContext());
		this.messagingContentController = messagingContentController;
		this.msgList = msgList;
		this.messageItems = messageItems;
		this.handler = handler;
	}
	
	@Override
    public void run() {
        super.run();
        Log.addLog(TAG, ": run(): messageItemsSize=", messageItems.size(), ", msgList.size()=", msgList.size());
        MessageListItem lastMessageItem = null;
        
        //get last not header and not call type item inside msgList (get last position before load more)
        for (int i = 0; i <= msgList.size() - 1; i++) {
    		// Headers and call rows are skipped so the bound comes from a message row, and the
    		// loop stops at the match with the lowest index.
    		if (msgList.get(i).rowType != ROW_TYPE.HEADER && msgList.get(i).rowType != ROW_TYPE.CALL) {
    			lastMessageItem = msgList.get(i);
    			
    			break;
    		}
    	}
        
        Log.addLog(TAG, ": run(): lastMessageItem=", lastMessageItem);
    	
        ArrayList<DBCallHistoryEntry> callHistoryMessaging = null;
        
        //if there are recipients in list then fill callHistoryMessaging
        if (messagingContentController.is1to1Messaging()) {
        	ArrayList<ReceiverEntry> receiverEntryList = messagingContentController.getReceiverEntryList();
        	
	        if (receiverEntryList != null && receiverEntryList.size() > 0 && receiverEntryList.get(0) != null) {
	        	long fromTimestamp = 0;
	        	long toTimestamp = System.currentTimeMillis();
	        	
	        	// On a full page, calls are taken only back to the oldest fetched message; for
	        	// example, a page ending at time 1000 starts the window at 1000. A shorter page
	        	// opens the window to 0 and switches off load-more.
	        	if (messageItems.size() == 50) {
	        		fromTimestamp = messageItems.get(messageItems.size() - 1).time; //we use oldest message (last on list) as minTimestamp for calls
	        	} else {
	        		Log.add(TAG, ": run: use 0 fromTimestamp since messageItems<queryLoad");
	        		Log.add(TAG, ": run: DISABLE LOAD MORE");
	        		messagingContentController.getMessageContentEndlessScrollListener().disableLoadMore();
	        	}
	        	
	        	if (lastMessageItem != null) {
	            	// The found message caps the window, so calls at or after it are not fetched
	            	// again; with no message row the window runs to the current time.
	            	toTimestamp = lastMessageItem.timestamp;
	            } else {
	            	Log.add(TAG, ": run: use system toTimestamp since no lastMessageItem");
	            }
	        	
	        	Log.add(TAG, ": run: fromTimestamp=", fromTimestamp, " toTimestamp=", toTimestamp);
	        	String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
	        	callHistoryMessaging = callHistoryDBFacade.getCallLogsListForMessaging(oblafenClientId, fromTimestamp, toTimestamp, receiverEntryList.get(0).numberNotFormatted);
		        Log.add(TAG, ": run: callHistoryMessaging.size=", callHistoryMessaging.size());
		        
		        for (DBCallHistoryEntry callLogEntry : callHistoryMessaging) {
		        	Log.add(TAG, ": run: callLogEntry.timestamp=", callLogEntry.date);
		        }
	        }
        }
        
        //to show last timestamp group (always if less than queryLoad)
		boolean showLastTimeStamp = false;

		// A short page is the last one, so its final timestamp group is shown as well: 37 items
		// gives true, while 50 gives false.
		if (messageItems.size() < 50) {
			showLastTimeStamp = true;
		}

		Log.addLog(TAG, ": run(): showLastTimeStamp=", showLastTimeStamp);
		
        final ArrayList<MessageListItem> chunkListItems = VmaMessagingHelper.createChunkMessageListItems(messageItems, callHistoryMessaging, lastMessageItem, showLastTimeStamp);
     		
		// Index 0 puts the older chunk above the shown rows, and the callback still fires with a
		// count of 0 when nothing was built.
		handler.post(() -> {
			int number_of_elements_added = chunkListItems.size();
			
			if (number_of_elements_added > 0) {
				//add into existing msgList that list of MessageListItem that we got
				msgList.addAll(0, chunkListItems);
			}

			Log.addLog(TAG, ": run(): new msgList.size=", msgList.size());
			Log.addLog(PARENT_TAG, ": run(): onAddChunkMessagesComplete");
			messagingContentController.onAddMessagesComplete(number_of_elements_added);
        });
		
		// This is called right after posting, not inside the runnable, so the resume goes to the
		// controller's handler separately from the insertion.
		finish();
    }
}
