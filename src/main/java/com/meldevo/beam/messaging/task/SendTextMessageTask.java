/*
 * Sends a text to the conversation thread captured at construction, then posts
 * onSendMessageComplete to the controller's handler and calls finish().
 */
package com.meldevo.beam.messaging.task;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

public class SendTextMessageTask extends MessagingParentTask {
	private static final String TAG = "SendTextMessageTask";
	
	private String msgToSend;
	private long threadId;
	
	public SendTextMessageTask(MessagingContentController messagingContentController, String msgToSend) {
		super();
		
		this.type = MESSAGING_TASK_TYPE.SEND_TEXT_MESSAGE;
		this.messagingContentController = messagingContentController;
		// The thread id is read here, so the text goes to the thread that was current when the
		// task was created, even if the conversation changes before run().
		this.threadId = messagingContentController.getCurrentConversationThreadId();
		this.msgToSend = msgToSend;
	}
	
	@Override
    public void run() {
        super.run();
        Log.addLog(TAG, ": run(): threadId=", threadId, " msgToSend=", msgToSend);
        
        // Null or empty text, or a negative thread id, skips sending, but the completion callback
        // below is still posted.
        if (msgToSend != null && !msgToSend.equals("") && threadId > -1) {
        	VerizonSDK.getInstance().getVmaMessagingManager().sendTextMessage(threadId, msgToSend);
        }
        
        messagingContentController.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.addLog(PARENT_TAG, ": run(): onSendMessageComplete");
				messagingContentController.onSendMessageComplete();
			}
		});
        
        finish();
	}
}
