/*
 * Runs a full restore from an XML path on its own named thread and delivers the restore's
 * progress, errors and cancellation to a listener on the main thread. restoreMessages builds the
 * task, sets the path and listener, then starts it. run calls BackupManagerImpl.restoreAll with a
 * private listener whose callbacks become Handler messages. RestoreMessagesThreadHandler is bound
 * to the main looper and passes each message back to handleMessage, which forwards it to the
 * caller's listener. When run finishes with a non-empty path, the manager's restore status is
 * always sent as an error message.
 */
package com.pelvatix.bvolte.vzmsgs.saverestore;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implentation of thread for restoring messages
 *
 *
 */
public class RestoreMessagesTask extends Thread {

    private static final String RESTORE_MESSAGES_THREAD_NAME = "restore_messages_thread";

    /** Handler Messages */
    private static final int HANDLER_PROGRESS_UPDATE = 0;

    private static final int HANDLER_TASK_CANCELED = 1;

    private static final int HANDLER_ON_ERROR = 2;

    private RestoreMessagesThreadHandler _handler;

    private BackUpStatusListener _statusListener;

    private Context _context;
    private BackupManagerImpl _backupManager;
    private String _restoreXMLPath;

    private BackUpStatusListener _localStatusListener = new BackUpStatusListener() {

        @Override
        public void onError(int errorCode) {
            notifyError(errorCode);
        }

        @Override
        public void progressUpdate(int threadID, int percentageCompletion) {
            Message progressMsg = _handler.obtainMessage();
            progressMsg.what = HANDLER_PROGRESS_UPDATE;
            progressMsg.arg1 = threadID;
            progressMsg.arg2 = percentageCompletion;
            _handler.sendMessage(progressMsg);
        }

        @Override
        public void taskCancelled() {
            cancelled();
        }
    };

    /**
     * Holds the task only weakly, so a queued message does not keep a finished task reachable;
     * once the task is collected, its messages are dropped.
     */
    static class RestoreMessagesThreadHandler extends Handler {
        private final WeakReference<RestoreMessagesTask> _restoreThread;

        RestoreMessagesThreadHandler(RestoreMessagesTask bThread) {
            // Binding to the main looper makes handleMessage, and so every listener callback, run
            // on the UI thread whichever thread sent the message.
            super(Looper.getMainLooper());
            _restoreThread = new WeakReference<RestoreMessagesTask>(bThread);
        }

        @Override
        public void handleMessage(Message msg) {
            RestoreMessagesTask backThread = _restoreThread.get();
            if (backThread != null) {
                backThread.handleMessage(msg);
            }
        }
    }

    /**
     * Private, so callers go through restoreMessages, which fills in the path and listener before
     * start so that run sees them.
     */
    private RestoreMessagesTask(Context context) {
        super(RESTORE_MESSAGES_THREAD_NAME);
        this._context = context;
        _backupManager = new BackupManagerImpl(_context);
        this._handler = new RestoreMessagesThreadHandler(this);
    }

    private void handleMessage(Message msg) {

        // With no listener, every message is dropped; arg1 carries the thread ID or error code,
        // and arg2 the percentage.
        if (_statusListener != null) {
            switch (msg.what) {
                case HANDLER_PROGRESS_UPDATE:
                    _statusListener.progressUpdate(msg.arg1, msg.arg2);
                    break;
                case HANDLER_ON_ERROR:
                    _statusListener.onError(msg.arg1);
                    break;
                case HANDLER_TASK_CANCELED:
                    _statusListener.taskCancelled();
                    break;
            }
        }
    }

    private void notifyError(int errorcode) {
        Message backupMessages = _handler.obtainMessage();
        backupMessages.what = HANDLER_ON_ERROR;
        backupMessages.arg1 = errorcode;
        _handler.sendMessage(backupMessages);
    }

    public static void restoreMessages(Context context, String restoreXMLPath, BackUpStatusListener backupListener) {
        RestoreMessagesTask task = new RestoreMessagesTask(context);
        task._restoreXMLPath = restoreXMLPath;
        task._statusListener = backupListener;
        task.start();
    }

    protected void cancelled() {
        Log2.d(RestoreMessagesTask.class, "cancelled");
        Message msg = _handler.obtainMessage();
        msg.what = HANDLER_TASK_CANCELED;
        _handler.sendMessage(msg);
    }

    /**
     * Sets restore status 4, then interrupts the thread only while it is alive.
     */
    public void cancelthread() {
        _backupManager
                .setRestoreStatus(4);
        Log2.d(RestoreMessagesTask.class, "onCancelled");
        if (this.isAlive())
            this.interrupt();
    }

    @Override
    public void run() {
        // on another thread
        Log2.d(RestoreMessagesTask.class, "doInBackground()");
        // A null or empty path skips the restore entirely, so the listener receives no callback at
        // all.
        if (_restoreXMLPath != null && _restoreXMLPath.length() > 0) {
            // Failures are caught and stored as a status: SAXException sets 0, and every other
            // case sets 1.
            try {
            Log2.d(RestoreMessagesTask.class, "restoreMessages()");
            _backupManager.restoreAll(_restoreXMLPath, _localStatusListener);
            } catch (OutOfMemoryError e) {

                Log2.d(RestoreMessagesTask.class, "OutOfMemoryError"
                        + e);
                _backupManager
                        .setRestoreStatus(1);

            } catch (ParserConfigurationException e) {
                Log2.d(RestoreMessagesTask.class,
                        "ParserConfigurationException" + e);
                _backupManager
                        .setRestoreStatus(1);
            } catch (SAXException e) {
                Log2.d(RestoreMessagesTask.class, "SAXException" + e);
                _backupManager
                        .setRestoreStatus(0);
            } catch (IOException e) {
                Log2.d(RestoreMessagesTask.class, "IOException" + e);
                _backupManager
                        .setRestoreStatus(1);
            } catch (Exception e) {
                Log2.d(RestoreMessagesTask.class, "Exception" + e);
                _backupManager
                        .setRestoreStatus(1);
            }

            finally {

               // Runs after success or failure, so the listener always ends with onError carrying
               // the manager's final status.
               notifyError(_backupManager.getRestoreStatus());
            }
        }
    }
}
