/*
 * Relays directives for one session from a private queue into the caller's input queue on a
 * background thread. onIncomingDirective filters directives by session id and enqueues them in
 * mDataQueue. The worker started by start takes from that queue and adds to mInputQueue. Anything
 * enqueued before start waits in mDataQueue. cancel stops the worker and waits for it to end.
 */
package com.meldevo.sharedsession;

import android.text.TextUtils;
import android.util.Log;

import com.meldevo.sharedsession.model.SketchDirective;

import java.util.concurrent.LinkedBlockingQueue;

public class InputEngine {

	private static final String TAG = "InputEngine";
	private MyThread mMyThread;
	private final LinkedBlockingQueue<SketchDirective> mDataQueue;
	private final LinkedBlockingQueue<SketchDirective> mInputQueue;
	private final String mSessionId;

	public InputEngine(LinkedBlockingQueue<SketchDirective> inputQueue, String sessionId) {
		// The id is required because onIncomingDirective compares every incoming session against
		// it.
		if (TextUtils.isEmpty(sessionId))
			throw new IllegalArgumentException("error sessionId is null");
		this.mInputQueue = inputQueue;
		this.mSessionId = sessionId;
		this.mDataQueue = new LinkedBlockingQueue();
	}

	private class MyThread extends Thread {
		private boolean mContinue = true;

		/**
		 * Clearing the flag alone would not wake a thread blocked in take, so it is also
		 * interrupted and then joined; failures are only printed.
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
			// An interrupt only lands in the catch below; the loop ends at the next check, once
			// cancel has cleared mContinue.
			while (mContinue) {
				try {
					SketchDirective directive = mDataQueue.take();
					Log.i(TAG, " run: directive=" + directive);
					// A failure to add is caught below and printed, so the directive is dropped
					// but the loop keeps running.
					mInputQueue.add(directive);
				} catch (InterruptedException e) {
					Log.i(TAG, " run: error InterruptedException");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clearing the reference lets a later start create a fresh worker.
	 */
	public void cancel() {
		if (mMyThread != null) {
			mMyThread.cancel();
			mMyThread = null;
		}
	}

	public void onIncomingDirective(String sessionId, SketchDirective directive) {
		// The match ignores case, so "AB1" and "ab1" are the same session; directives for any
		// other session are dropped silently.
		if (sessionId.equalsIgnoreCase(mSessionId)) {
			Log.i(TAG, ": onIncomingDirective: sessionId=" + sessionId + ", directive=" + directive);
			mDataQueue.add(directive);
		}
	}

	public void start() {
		// Calls made while a worker exists do nothing.
		if (mMyThread == null) {
			mMyThread = new MyThread();
			mMyThread.start();
		}
	}
}
