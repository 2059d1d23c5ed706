/*
 * Front object for a camera thread: each call records the requested state (open, facing, started,
 * frame size, format, listener, frame receiver, rotation) and forwards it as a handler message
 * once the thread is ready. Until the thread reports ready the state is only stored, and init's
 * ready callback replays it to the new handler. init uses the Camera2 thread when that API is
 * configured and the device runs Lollipop or later, otherwise the legacy thread. After release,
 * every public method that calls checkIfReleased throws IllegalStateException.
 */
package com.meldevo.videolibrary;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.listener.StreamSizeCallback;
import com.meldevo.videolibrary.util.FrameSize;

@SuppressWarnings("deprecation")
class CameraProducer {
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------
	private static final String TAG = "CameraProducer";
	// ----------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------
	private Context mContext;
	/**
	 * Null until the camera thread reports ready; every use is guarded by isThreadReady.
	 */
	private CameraHandler handler;
	/**
	 * Gates every handler call; set inside the ready callback together with handler.
	 */
	private boolean isThreadReady = false;
	private boolean isOpened = false;
	private boolean isStarted = false;
	private boolean isInitialized = false;
	private FrameReceiver frameReceiver;
	private int deviceOrientation = 0;
	private boolean isReleased = false;
	private CameraProducerListener listener;
	private boolean isFacingFront;
	private FrameSize frameSize;
	private StreamSizeCallback streamSizeCallback;
	private Handler streamSizeCallbackHandler;
	private int format;
	private int mRotation;

	public CameraProducer(Context context, int format, int initialDeviceOrientation) {
		Log.Companion.i(TAG, "CameraProducer context=" + context + " format=" + format + " initialOrientation=" + initialDeviceOrientation);
		this.mContext = context;
		this.format = format;
		this.mRotation = initialDeviceOrientation;
		this.deviceOrientation = initialDeviceOrientation;
		init();
	}

	/**
	 * Guards the public methods, including release itself, so a second release also throws.
	 */
	private void checkIfReleased(String methodName) {
		if (isReleased) {
			throw new IllegalStateException("Cannot call method " + methodName + " after CameraController has been released");
		}
	}

	private void init() {
		Log.Companion.d(TAG, "init");
		final CameraThread thread;
		// The format the thread is built with; if setFrameFormat changes it before the thread is
		// ready, the replay sends the new value.
		final int threadFormat = format;
		switch (SummitCameraLib.getCameraAPI()) {
			case CAMERA_2:
				// On a device older than Lollipop the CAMERA_2 case falls through to the legacy
				// thread.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Log.Companion.i(TAG, "init: initializing camera producer with Camera2 api.");
					thread = new Camera2Thread(mContext, format, mRotation);
					break;
				}
			default:
				Log.Companion.i(TAG, "init: initializing camera producer with legacy api.");
				thread = new CameraLegacyThread(mContext, format, mRotation);
		}

		thread.startThread();
		// Replays the stored state in this order: listener, frame receiver, format, open, start,
		// facing and rotation, so the setup messages are queued ahead of open and start.
		thread.waitUntilReady(() -> {
			handler = thread.getHandler();
			isThreadReady = true;

			// A release that came before the thread was ready only quits the thread; none of the
			// stored state is replayed.
			if (isReleased) {
				handler.sendQuit();
				return;
			}

			// transfer the set parameters
			if (listener != null) {
				handler.sendSetListener(listener);
			}

			if (frameReceiver != null) {
				handler.sendAttachFrameReceiver(frameReceiver);
			}

			if (format != threadFormat) {
				handler.sendSetFormat(format);
			}

			if (isOpened) {
				handler.sendOpenCamera(isFacingFront);
			}

			if (isStarted) {
				handler.sendStartCamera(frameSize, streamSizeCallback, streamSizeCallbackHandler);
				// The pending callback and its handler are used once and then dropped.
				streamSizeCallback = null;
				streamSizeCallbackHandler = null;
			}

			// Facing and rotation are sent even when the camera was never opened.
			handler.sendSetCameraFacing(isFacingFront);
			handler.sendSetDeviceRotation(deviceOrientation);
		});

		isInitialized = true;
	}

	public void attachFrameReceiver(FrameReceiver receiver) {
		Log.Companion.i(TAG, "attachFrameReceiver: receiver=" + receiver);
		frameReceiver = receiver;
		if (isThreadReady) {
			handler.sendAttachFrameReceiver(receiver);
		}
	}

	public void close() {
		Log.Companion.i(TAG, "close: ");
		checkIfReleased("close");
		// Cleared before the thread is ready too, so the replay will not open the camera.
		isOpened = false;
		if (isThreadReady) {
			handler.sendReleaseCamera();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public int getFrameFormat() {
		return format;
	}

	public boolean isFacingFront() {
		return isFacingFront;
	}

	public boolean isReleased() {
		return isReleased;
	}

	public void open(boolean isFacingFront) {
		Log.Companion.i(TAG, "open: isFacingFront=" + isFacingFront);
		checkIfReleased("open");

		isOpened = true;
		this.isFacingFront = isFacingFront;

		if (isThreadReady) {
			handler.sendOpenCamera(isFacingFront);
		}

		if (!isInitialized) {
			init();
		}
	}

	public void release() {
		Log.Companion.i(TAG, "release");
		checkIfReleased("release");
		// A release before the thread is ready is carried out by the ready callback in init.
		if (isThreadReady) {
			handler.sendQuit();
		}
		isReleased = true;
	}

	public boolean setCameraFacing(boolean facingFront) {
		Log.Companion.i(TAG, "setCameraFacing: isFacingFront=" + facingFront);
		checkIfReleased("setCameraFacing");

		// Returns true only when a camera is open and the facing actually changes; e.g. after
		// open(false), setCameraFacing(true) returns true and a repeat returns false, and before
		// open it always returns false without storing the value.
		if (isFacingFront != facingFront && isOpened) {
			isFacingFront = facingFront;
			if (isThreadReady) {
				handler.sendSetCameraFacing(facingFront);
			}
			return true;
		} else {
			return false;
		}
	}

	public void setDeviceRotation(int orientation) {
		Log.Companion.i(TAG, "setDeviceRotation=" + orientation);
		checkIfReleased("setDeviceOrientation");
		deviceOrientation = orientation;
		if (isThreadReady) {
			handler.sendSetDeviceRotation(orientation);
		}
	}

	public void setFrameFormat(int format) {
		Log.Companion.i(TAG, "setFrameFormat: format=" + format);
		checkIfReleased("setFrameFormat");
		this.format = format;
		if (isThreadReady) {
			// The format is stored, so a call made before the thread is ready is replayed from
			// init's ready callback.
			handler.sendSetFormat(format);
		}
	}

	public void setListener(CameraProducerListener listener) {
		Log.Companion.i(TAG, "setListener: listener=" + listener);
		checkIfReleased("setListener");
		this.listener = listener;
		if (isThreadReady) {
			handler.sendSetListener(listener);
		}
	}

	public void start(FrameSize frameSize, StreamSizeCallback streamSizeCallback, Handler callbackHandler) {
		// frameSize must not be null, since this log line reads its width and height.
		Log.Companion.i(TAG, "start: frame size = " + frameSize.getWidth() + "x" + frameSize.getHeight());
		checkIfReleased("start");

		// update booleans
		isStarted = true;
		// set frame size
		this.frameSize = frameSize;
		// start the camera if the thread is ready
		if (isThreadReady) {
			handler.sendStartCamera(frameSize, streamSizeCallback, callbackHandler);
		} else {
			// Held only until the ready callback replays the start; a second start before then
			// replaces them.
			this.streamSizeCallback = streamSizeCallback;
			this.streamSizeCallbackHandler = callbackHandler;
		}
	}

	public void stop() {
		Log.Companion.i(TAG, "stop: ");
		checkIfReleased("stop");

		// Cleared even before the thread is ready, so the replay will not start the camera.
		isStarted = false;
		if (isThreadReady) {
			handler.sendStopCamera();
		}
	}
}
