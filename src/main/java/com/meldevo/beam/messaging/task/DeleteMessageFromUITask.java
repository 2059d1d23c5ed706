package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.model.MessageListItem.ANIM_TYPE;
import com.meldevo.beam.model.MessageListItem.ROW_TYPE;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out which rows to remove, and which neighbours' headers, indicators or sender names to
 * refresh, when messages or calls are deleted.
 */
public class DeleteMessageFromUITask extends MessagingParentTask {
	private static final String TAG = "DeleteMessageFromUITask";
	private ArrayList<MessageListItem> msgList;
	private List<Long> rowIds;
	private boolean isCalls;
	
	public DeleteMessageFromUITask(MessagingContentController messagingContentController, 
			ArrayList<MessageListItem> msgList, List<Long> rowIds, boolean isCalls) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.DELETE_MESSAGE_FROM_UI;
		this.messagingContentController = messagingContentController;
		this.msgList = msgList;
		this.rowIds = rowIds;
		this.isCalls = isCalls;
	}
	
	//returns true if the given item is one of the rows being deleted in this pass
	private boolean isRowToDelete(MessageListItem item) {
		if (isCalls) {
			return item.callItem != null && rowIds.contains(item.callItem.rowId);
		}
		return item.messageItem != null && rowIds.contains(item.messageItem.rowId);
	}
	
	//returns position of the call or message item with given rowId, or -1
	private int findIndexToDelete(long rowId) {
		int index = 0;
		int position = -1;
		
		for (MessageListItem item : msgList) {
			if (position == -1) {
    			if (isCalls) {
    				if (item.callItem != null && item.callItem.rowId == rowId) {
    					position = index;
    				}
    			} else {
    				if (item.messageItem != null && item.messageItem.rowId == rowId) {
    					position = index;
    				}
    			}
			} else {
				break;
			}
			
			index++;
		}
		return position;
	}

	@Override
	public void run() {
		super.run();
		Log.addLog(TAG, ": run()");
		final Map<Integer, MessageListItem> itemsToRemoveMap = new HashMap<>();
		final ArrayList<Integer> headersToUpdate = new ArrayList<>();
		MessageListItem prevItem;
		MessageListItem nextItem;
		MessageListItem currentItem;
		
		for (Long rowId : rowIds) {
			int position = findIndexToDelete(rowId);
			
			if (position != -1) {
				currentItem = msgList.get(position);
	            prevItem = null;
	            nextItem = null;
	            
	            if (position > 0) {
	            	prevItem = msgList.get(position - 1);
	            }
	            
	            if (position < msgList.size() - 1) {
	            	nextItem = msgList.get(position + 1);
	            }
	            
	            //handles when we are removing a msg in list between 2 headers, or first item on list (and msg is not last on list)
	            //or we have several messages after removing item - an just header after that
	            if (prevItem != null && prevItem.rowType == ROW_TYPE.HEADER) {
	            	// When the header would have nothing left under it, the header is removed as
	            	// well.
	            	int nextKept = position + 1;
	            	while (nextKept < msgList.size() && isRowToDelete(msgList.get(nextKept))) {
	            		nextKept++;
	            	}
	            	if (nextKept == msgList.size() || msgList.get(nextKept).rowType == ROW_TYPE.HEADER) {
	            		//1.we are removing the msg after first header before new message after it
	            		//2.we are removing only msg (and header is prevItem not nextItem)
	                	//skip and remove header + current item
	                	itemsToRemoveMap.put(position - 1, prevItem);
	                } else if (nextItem != null) {
	                	//we have prevItem as header, currentItem to delete and nextItem as not header - just update header timestamp
	                	prevItem.timestamp = nextItem.timestamp;
	                	VmaMessagingHelper.setDateGroup(prevItem, VmaMessagingHelper.createDateGroupTimestamps());
	                	prevItem.isLeftLayout = nextItem.isLeftLayout;
		                
		                if (nextItem.isLeftLayout) {
		                	prevItem.removeAnimationType = ANIM_TYPE.SLIDE_OUT_LEFT;
		                } else {
		                	prevItem.removeAnimationType = ANIM_TYPE.SLIDE_OUT_RIGHT;
		                }
                        
	                	prevItem.changeAnimationType = ANIM_TYPE.HEADER_CHANGE;
	                    
	                    headersToUpdate.add(position - 1);
	                }
	            }
	            
	            //!!!msgList can be empty here so check for prevItem!=null
	            if (prevItem != null && (prevItem.rowType != ROW_TYPE.HEADER && prevItem.rowType != ROW_TYPE.CALL)) {
		            if (nextItem != null) {
		            	boolean isMsgTimeGroup = false;
		            	
		                // Rows within 60 s of each other count as one time group.
		                if (Math.abs(prevItem.timestamp - nextItem.timestamp) <= 60000L) {
		                	//in the same group of time if only for one minute difference
		                	isMsgTimeGroup = true;
		                }
		                
		                //start check if we can hide timestamp indicator of prevItem msg before deleting currentItem
		            	//hide indicator if prevItem is in any gap time group with nextItem
	                    boolean isSameTypeAndTimeMsgs = false;
	                    boolean isInBound = false;
	                    boolean isOutBound = false;
	                    boolean isSameSender = false;

		            	if (nextItem.messageItem != null) {
		            		// prevItem is neither a header nor a call here, so messageItem is
		            		// assumed present. If nextItem has no message, every flag stays false
		            		// and the indicator is shown.
		            		isOutBound = prevItem.messageItem.isOutbound() && nextItem.messageItem.isOutbound();
		            		isInBound = prevItem.messageItem.isInbound() && nextItem.messageItem.isInbound();
		            		isSameSender = prevItem.messageItem.from.equals(nextItem.messageItem.from);
		            	}

	                    if(isInBound && isSameSender && isMsgTimeGroup) {
	                        isSameTypeAndTimeMsgs = true;
	                    }

		                if (isMsgTimeGroup && (isOutBound || isSameTypeAndTimeMsgs)) {
		                	prevItem.isIndicatorHidden = true;
		                } else {
		                	prevItem.isIndicatorHidden = false;
		                }
		            } else {
		            	prevItem.isIndicatorHidden = false;
		            }
	                
		            prevItem.changeAnimationType = ANIM_TYPE.NONE;

	                // The index is taken before any removal, so it can point to a row that is
	                // removed in the same pass.
	                headersToUpdate.add(position - 1);
	            }
	            
	            if(nextItem != null && (nextItem.rowType != ROW_TYPE.HEADER && nextItem.rowType != ROW_TYPE.CALL)) {
	                //determine needs for show sender of nextItem if curent position have sender and next sender also
	                long calculatedTimestamp = Math.abs(currentItem.timestamp - nextItem.timestamp);
	                
	                // nextItem.messageItem is read unchecked. The sender display follows the
	                // deleted row only if that row has the same sender and lies within 60 s.
	                if (currentItem.messageItem != null
	                        && currentItem.messageItem.from.equals(nextItem.messageItem.from)
	                        && calculatedTimestamp <= 60000L) {
	                    //show sender name inside message if forward is previous sender (indicator not needed)
	                    nextItem.showDisplayName = currentItem.showDisplayName;
	                }
	            } 
	            //end logic
			}
			
			//first part is to handle action remove on extra click multiple remove for same item
			if (msgList != null && !msgList.isEmpty() && position > -1) {
				itemsToRemoveMap.put(position, msgList.get(position));
			}
		}
		
		// Positions were computed against the unchanged list; the removal works by object, so the
		// order of removal does not matter.
		messagingContentController.getHandler().post(() -> {
		Log.addLog(PARENT_TAG, ": run(): onDeleteMessagesFromListComplete");
		
		for (MessageListItem item : itemsToRemoveMap.values()) {
			msgList.remove(item);
		}

			messagingContentController.onDeleteMessagesFromListComplete(headersToUpdate, itemsToRemoveMap.keySet());
		});
		
		finish();
	}
}
