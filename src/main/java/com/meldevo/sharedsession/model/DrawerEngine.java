package com.meldevo.sharedsession.model;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the directives of a queue on a background thread and hands each one to the canvas, in
 * the order they were queued.
 */
public class DrawerEngine {

	private static final String TAG = "DrawerEngine";
	private MyThread mMyThread;
	private final LinkedBlockingQueue<SketchDirective> mQueue;
	private final SketchCanvas mCanvas;

	public DrawerEngine(LinkedBlockingQueue<SketchDirective> queue, SketchCanvas canvas) {
		this.mQueue = queue;
		this.mCanvas = canvas;
	}

	private class MyThread extends Thread {
		private boolean mContinue = true;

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
			while (mContinue) {
				try {
					SketchDirective directive = mQueue.take();
					Log.i(TAG, " run: directive=" + directive);
					mCanvas.addNewDirective(directive);
				} catch (InterruptedException e) {
					Log.i(TAG, " run: error InterruptedException");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cancel() {
		if (mMyThread != null) {
			mMyThread.cancel();
			mMyThread = null;
		}
	}

	public void start() {
		if (mMyThread == null) {
			mMyThread = new MyThread();
			mMyThread.start();
		}
	}
}
