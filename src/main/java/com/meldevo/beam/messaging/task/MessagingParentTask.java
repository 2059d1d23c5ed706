/*
 * Base for messaging tasks that run as Runnables. Each subclass sets type and
 * messagingContentController in its constructor, calls super.run() first to pause the controller's
 * thread pool, and calls finish() last to post resumeThreadPool to the controller's handler.
 */
package com.meldevo.beam.messaging.task;

import android.content.Context;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

public abstract class MessagingParentTask implements Runnable {
	protected Context context;
	protected MessagingContentController messagingContentController;
	
	protected final static String PARENT_TAG = "MessagingParentTask";
	
	protected MESSAGING_TASK_TYPE type;
	
	public enum MESSAGING_TASK_TYPE {
		ADD_CHUNK_MESSAGES_TASK,
		SEND_TEXT_MESSAGE,
		SEND_MEDIA_MESSAGE, 
		ADD_NEW_MSG_TO_LIST,
		UPDATE_MESSAGE,
		ADD_NEW_CALL_HISTORY,
		DELETE_MESSAGE_FROM_DATABASE,
		DELETE_MESSAGE_FROM_UI,
		UPDATE_MEDIA_MESSAGE
	}
	
	public MessagingParentTask() {
		
	}
	
	public void finish() {
		Log.addLog(PARENT_TAG, ": finish()");
		
		final Context context = VerizonSDK.getInstance().getApplicationContext();
			
        // With no application context, no resume is posted.
        if (context != null) {
            messagingContentController.getHandler().post(() -> messagingContentController.resumeThreadPool());
        }
	}
	
	public MESSAGING_TASK_TYPE getType() {
		return type;
	}
	
	@Override
	public void run() {
		Log.addLog(PARENT_TAG, ": run()");
		
		// messagingContentController must already be set, as each subclass constructor here does.
		messagingContentController.pauseThreadPool();
	}
	
	public void setType(MESSAGING_TASK_TYPE type) {
		this.type = type;
	}
}
