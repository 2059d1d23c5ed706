/*
 * Base for the conversation tasks run on the controller's thread pool. run() pauses the pool, so
 * subclasses call super.run() first and finish() on each return path. finish() posts
 * resumeThreadPool to the UI thread. The type tag is set through setType so callers can tell task
 * kinds apart.
 */
package com.meldevo.beam.conversations.task;

import android.content.Context;

import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.utils.Log;

public abstract class ConversationsParentTask implements Runnable {

    protected static final String PARENT_TAG = "ConversationsParentTask";

    public enum CONVERSATIONS_TASK_TYPE {
        ADD_CHUNK_CONVERSATIONS_TASK
    }

    protected CONVERSATIONS_TASK_TYPE type;

    protected MessageHistoryController messageHistoryController;

    protected Context context;


    public void finish() {
        Log.addLog(PARENT_TAG, ": finish()");
        // When the activity is null the resume is not posted and the pool stays paused.
        if (messageHistoryController.getActivity() != null) {
            messageHistoryController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageHistoryController.resumeThreadPool();
                }
            });
        }
    }

    public CONVERSATIONS_TASK_TYPE getType() {
        return type;
    }


    @Override
    public void run() {
        Log.addLog(PARENT_TAG, ": run()");
        messageHistoryController.pauseThreadPool();
    }

    public void setType(CONVERSATIONS_TASK_TYPE type) {
        this.type = type;
    }
}
