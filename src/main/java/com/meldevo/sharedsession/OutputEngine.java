/*
 * Sends every directive placed in the caller's output queue to the listener on a background
 * thread, tagged with this engine's session id. start spawns the worker, which blocks on take and
 * calls onSendDirective for each item. cancel stops the worker and waits for it to end. Listener
 * calls run on the worker thread, not on the thread that queued the directive.
 */
package com.meldevo.sharedsession;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meldevo.sharedsession.model.SharedSessionControllerListener;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.concurrent.LinkedBlockingQueue;

public class OutputEngine {

	private static final String TAG = "OutputEngine";
	private MyThread mMyThread;
	private final LinkedBlockingQueue<SketchDirective> mOutputQueue;
	private final String mSessionId;
	private final SharedSessionControllerListener mListener;
	private Context context;

	public OutputEngine(Context context, LinkedBlockingQueue<SketchDirective> outputQueue, String sessionId,
	                    SharedSessionControllerListener listener) {
		// Null or empty ids are rejected, since every directive sent carries this id.
		if (TextUtils.isEmpty(sessionId))
			throw new IllegalArgumentException("error sessionId is null");
		this.mListener = listener;
		this.context = context;
		this.mOutputQueue = outputQueue;
		this.mSessionId = sessionId;
	}

	private class MyThread extends Thread {
		private boolean mContinue = true;

		/**
		 * Interrupting wakes a take that is blocked on an empty queue; join then waits for run to
		 * return.
		 */
		private void cancel() {
			try {
				Log.i(TAG, " cancel:");
				mContinue = false;
				this.interrupt();
				this.join();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// The loop exits only after cancel clears mContinue; an interrupt by itself is logged
			// and the loop goes on.
			while (mContinue) {
				try {
					SketchDirective sketchDirective = mOutputQueue.take();
					Log.i(TAG, " run: sketchDirective=" + sketchDirective);
					if (sketchDirective != null) {
						// A listener exception is caught and printed below, so one failed send
						// does not stop later ones.
						mListener.onSendDirective(mSessionId, sketchDirective);
					}
				} catch (InterruptedException iex) {
					Log.i(TAG, " error handled. " + iex.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * After cancel, start may be called again to run a new worker.
	 */
	public void cancel() {
		if (mMyThread != null) {
			mMyThread.cancel();
			mMyThread = null;
		}
	}

	public void start() {
		// A second start while running is ignored.
		if (mMyThread == null) {
			mMyThread = new MyThread();
			mMyThread.start();
		}
	}
}
