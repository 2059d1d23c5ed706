/*
 * Deletes the given message row ids through the SDK's messaging manager on the worker thread. It
 * then posts onDeleteMessageFromDBComplete to the controller's handler, and finish() queues the
 * pool resume behind it on that same handler.
 */
package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.List;

public class DeleteMessageFromDatabaseTask extends MessagingParentTask {
	private static final String TAG = "DeleteMessageFromDatabaseTask";
	
	private List<Long> rowIdsToDelete;
	
	public DeleteMessageFromDatabaseTask(MessagingContentController messagingContentController, 
			List<Long> rowIdsToDelete) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.DELETE_MESSAGE_FROM_DATABASE;
		this.messagingContentController = messagingContentController;
		this.rowIdsToDelete = rowIdsToDelete;
	}

	@Override
	public void run() {
		super.run();
		Log.addLog(TAG, ": run()");
		
		// This runs before the post, so the callback fires only after deleteMessages returns.
		VerizonSDK.getInstance().getVmaMessagingManager().deleteMessages(rowIdsToDelete);
			
		messagingContentController.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.addLog(PARENT_TAG, ": run(): onDeleteMessageComplete");
				messagingContentController.onDeleteMessageFromDBComplete();
			}
		});
		
		finish();
	}
}
