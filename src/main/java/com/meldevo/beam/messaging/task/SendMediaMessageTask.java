/*
 * Sends the attachments and optional text to the current conversation's thread through the SDK's
 * messaging manager. It then posts onSendMediaMessageComplete to the controller's handler and
 * calls finish().
 */
package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.vma.VmaMedia;

public class SendMediaMessageTask extends MessagingParentTask {
	private static final String TAG = "SendMediaMessageTask";
	
	private String msgToSend;
	private ArrayList<VmaMedia> attachmentsList;
	
	public SendMediaMessageTask(MessagingContentController messagingContentController, 
			ArrayList<VmaMedia> attachmentsList, String msgToSend) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.SEND_MEDIA_MESSAGE;
		this.messagingContentController = messagingContentController;
		this.attachmentsList = attachmentsList;
		this.msgToSend = msgToSend;
	}

	@Override
	public void run() {
		super.run();
		Log.addLog(TAG, ": run()");
		
		if (attachmentsList != null) {
            // The thread id is read when the task runs, not when it is built, and with no current
            // conversation or null attachments nothing is sent.
            if (messagingContentController.getCurrentConversation() != null) {
            	VerizonSDK.getInstance().getVmaMessagingManager().sendMediaMessage(messagingContentController.getCurrentConversation().threadId, attachmentsList, msgToSend);
            }
   	    }
		
		// This is posted even when nothing was sent, so the controller always gets the completion
		// callback.
		messagingContentController.getHandler().post(() -> {
			Log.addLog(PARENT_TAG, ": run(): onSendMediaMessageComplete");
			messagingContentController.onSendMediaMessageComplete();
		});
		
		finish();
	}
}
