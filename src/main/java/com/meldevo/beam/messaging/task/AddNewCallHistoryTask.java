/*
 * Appends calls logged since the newest shown row to the end of the shared message list. The
 * newest row's timestamp and the current time bound a call-log query for the first receiver of a
 * 1:1 conversation. VmaMessagingHelper turns the result into list items relative to that row. The
 * controller's handler then appends them and reports the new size and the added count. super.run()
 * pauses the thread pool, and finish() queues its resume behind the append on that same handler.
 */
package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.model.MessageListItem.ROW_TYPE;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.messaging.model.ReceiverEntry;

public class AddNewCallHistoryTask extends MessagingParentTask {
	private static final String TAG = "AddNewCallHistoryTask";
	
	private ArrayList<MessageListItem> msgList;
    private CallHistoryDBFacade callHistoryDBFacade;
	
	public AddNewCallHistoryTask(MessagingContentController messagingContentController, ArrayList<MessageListItem> msgList) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.ADD_NEW_CALL_HISTORY;
        this.callHistoryDBFacade = new CallHistoryDBFacade(VerizonSDK.getInstance().getApplicationContext());
		this.messagingContentController = messagingContentController;
		this.msgList = msgList;
	}
	
    @Override
    public void run() {
        super.run();
        Log.addLog(TAG, ": run()");
        
        // An empty list gives no lower bound, so no query runs and only finish() is called.
        if (msgList.size() > 0) {
        	Log.addLog(TAG, ": run(): msgList.size()=", msgList.size());
        	
        	// The last element is the newest row, because older chunks are prepended and new items
        	// are appended.
        	final MessageListItem lastVisibleMessageListItem = msgList.get(msgList.size() - 1);

        	long fromTimestamp = lastVisibleMessageListItem.timestamp;
        	
        	// For example, a call row at 1000 starts the query at 1001.
        	if (lastVisibleMessageListItem.rowType == ROW_TYPE.CALL) {
        		fromTimestamp++; //exclude the call already on the list
        	}
        	
        	long toTimestamp = System.currentTimeMillis(); //we use current time as maxTimestamp
        	
        	ArrayList<DBCallHistoryEntry> callHistoryMessaging = null;
        	ArrayList<MessageListItem> newMsgList = null;
                
            //if there are recipients in list then fill callHistoryMessaging
            if (messagingContentController.is1to1Messaging()) {
            	ArrayList<ReceiverEntry> receiverEntryList = messagingContentController.getReceiverEntryList();
            	
    	        if (receiverEntryList != null && receiverEntryList.size() > 0 && receiverEntryList.get(0) != null) {
    	        	String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
    	        	callHistoryMessaging = callHistoryDBFacade.getCallLogsListForMessaging(oblafenClientId, fromTimestamp, toTimestamp, receiverEntryList.get(0).numberNotFormatted);
    	        }
            }
            
            // This stays null outside a 1:1 conversation or when there is no receiver, and then
            // nothing is posted.
            if (callHistoryMessaging != null) {
            	newMsgList = VmaMessagingHelper.createNewMessageListItems(callHistoryMessaging, lastVisibleMessageListItem);
            	
            	// A final copy is needed because newMsgList is assigned twice and so cannot be
            	// captured by the anonymous Runnable.
            	final ArrayList<MessageListItem> newMessageListItems = newMsgList;
            	
            	messagingContentController.getHandler().post(new Runnable() {
    				@Override
    				public void run() {
    					Log.addLog(PARENT_TAG, ": run(): onAddNewCallHistory()");
    					//add new message list to current message list at the end
            			msgList.addAll(newMessageListItems);
            			
            			//pass current size and new items size
            			messagingContentController.onAddNewCallHistoryComplete(msgList.size(), newMessageListItems.size());
    				}
    			});
            }
        }
        
        finish();
    }
}
