/*
 * Opens and drives one Android camera through the legacy android.hardware.Camera API and reports
 * each lifecycle step to registered CameraProducerListener objects. internalOpenCamera picks a
 * camera by facing, falls back to the default camera, caches its landscape-normalised preview
 * sizes and fires onProducerOpened. internalStartCamera and setSurface both have to run before the
 * preview begins, in either order, and the first frame after that fires onProducerStarted.
 * cameraLock serialises open, release, start, stop, surface changes and the first-frame callbacks,
 * which share mCamera, mSurface and the isStarting flag.
 */
package com.meldevo.videolibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.util.FrameSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
class CameraLegacyThread extends CameraThread {
	private static final String TAG = "CameraLegacyThread";
	// ----------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------
	private final Object cameraLock = new Object();
	/**
	 * True from internalStartCamera until the first preview frame arrives or the camera is
	 * stopped; the one-shot frame callbacks fire onProducerStarted only while it is set.
	 */
	private boolean isStarting = false;
	private boolean isFacingFront;
	private Camera mCamera;
	private Surface mSurface;
	/**
	 * Set by setSurface and cleared by init; internalStartCamera only starts the preview when it
	 * is true.
	 */
	private boolean mIsSurfaceTextureSet;
	private boolean mIsStarted;
	/**
	 * Holds 360 minus the sensor orientation of the last camera found by id; getCameraRotation
	 * derives the reported rotation from it.
	 */
	private int mRotationCorrection;
	private FrameSize[] mSupportedSizes;
	/**
	 * Created once in the constructor and never cleared by init, so listeners stay registered
	 * across release and reopen.
	 */
	private List<CameraProducerListener> mListeners;

	public CameraLegacyThread(Context context, int format, int initialDeviceOrientation) {
		super(format, initialDeviceOrientation);

		Log.Companion.i(TAG, "CameraLegacyThread: context=" + context + " format=" + format + " initialDeviceOrientation=" + initialDeviceOrientation);

		setName("Camera Legacy Thread");
		mListeners = new ArrayList<>();
		init();
	}

	/**
	 * Returns the first camera id whose front-facing test matches the flag, so a rear request
	 * accepts any camera that is not front-facing; returns -1 when none matches, including on a
	 * device with no cameras.
	 */
	public static int getCameraId(boolean isFacingFront) {
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT == isFacingFront) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Converts every supported preview size to width >= height, e.g. 480x640 becomes 640x480; the
	 * result keeps the camera's order and length, duplicates included.
	 */
	private FrameSize[] getSupportedFrameSizes(Camera.Parameters params) {
		Log.Companion.d(TAG, "getSupportedFrameSizes: params=" + params);
		List<Camera.Size> cameraSizes = params.getSupportedPreviewSizes();
		FrameSize[] sizes = new FrameSize[cameraSizes.size()];
		for (int i = 0; i < cameraSizes.size(); i++) {
			// always have the width > height
			if (cameraSizes.get(i).width > cameraSizes.get(i).height) {
				sizes[i] = new FrameSize(cameraSizes.get(i).width, cameraSizes.get(i).height);
			} else {
				// Also taken for a square size, where the swap leaves it unchanged.
				sizes[i] = new FrameSize(cameraSizes.get(i).height, cameraSizes.get(i).width);
			}
		}
		Log.Companion.d(TAG, "getSupportedFrameSizes: result=" + Arrays.toString(sizes));
		return sizes;
	}

	@Override
	protected int getCameraRotation() {
		// With sensor orientation 90 the correction is 270, so a rear camera reports 270 and a
		// front camera 360 - 270 = 90; with orientation 0 the rear camera reports 360 and the
		// front camera 0.
		if (isFacingFront) {
			return 360 - mRotationCorrection;
		} else {
			return mRotationCorrection;
		}
	}

	@Override
	public FrameSize[] getSupportedSizes() {
		return mSupportedSizes;
	}

	@Override
	public float[] getSupportedZoomValues() {
		Log.Companion.d(TAG, "getSupportedZoomValues");
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			if (params.isZoomSupported()) {
				// Zoom steps are exposed as 0..maxZoom; with maxZoom 4 the array is {0, 1, 2, 3, 4},
				// so index 0 of the Camera API (no zoom) is offered.
				float[] zoomValues = new float[params.getMaxZoom() + 1];
				for (int i = 0; i <= params.getMaxZoom(); i++) {
					zoomValues[i] = i;
				}
				return zoomValues;
			}
		}
		// Returned when no camera is open or the camera has no zoom support.
		return new float[]{};
	}

	/**
	 * Resets per-camera state only; mSupportedSizes, isFacingFront and the listener list keep
	 * their values, so getSupportedSizes still returns the last camera's sizes after a release.
	 */
	public void init() {
		Log.Companion.d(TAG, "init");
		mRotationCorrection = 0;
		mIsStarted = false;
		isStarting = false;
		mIsSurfaceTextureSet = false;
		mCamera = null;
		mSurface = null;
	}

	@Override
	public void internalAddListener(CameraProducerListener listener) {
		Log.Companion.d(TAG, "internalAddListener listener=" + listener);
		mListeners.add(listener);
	}

	@Override
	public FrameSize[] internalOpenCamera(boolean isFacingFront) {
		Log.Companion.d(TAG, "internalOpenCamera: isFacingFront=" + isFacingFront);
		synchronized (cameraLock) {
			if (mCamera != null) {
				// Reopening the same facing returns the cached sizes and does not fire
				// onProducerOpened again.
				if (this.isFacingFront == isFacingFront) {
					if (this.isFacingFront) {
						Log.Companion.dw(TAG, "internalOpenCamera: front camera already opened. Returning.");
					} else {
						Log.Companion.dw(TAG, "internalOpenCamera: rear camera already opened. Returning.");
					}
					return mSupportedSizes;
				}
				if (this.isFacingFront) {
					Log.Companion.d(TAG, "internalOpenCamera: camera already opened. Releasing front camera before opening rear camera");
				} else {
					Log.Companion.d(TAG, "internalOpenCamera: camera already opened. Releasing rear camera before opening front camera");
				}
				// Switching facing first releases the open camera, which fires onProducerClosed,
				// clears the stored surface and start flags, and calls releaseGl.
				internalReleaseCamera();
			}

			this.isFacingFront = isFacingFront;

			Camera.CameraInfo info = new Camera.CameraInfo();

			int id = getCameraId(isFacingFront);

			if (id > -1) {
				Log.Companion.d(TAG, "internalOpenCamera: opening camera id =" + id);
				try {
					// A failure here notifies listeners but does not return; the default-camera
					// fallback below is still tried.
					mCamera = Camera.open(id);
				} catch (RuntimeException e) {
					Log.Companion.e(TAG, "internalOpenCamera: Caught a runtime exception. Can't open camera.", e);
					for (CameraProducerListener listener : mListeners) {
						listener.onProducerDisconnected();
					}
				}
			}

			// Skipped when id is -1, so a device with no camera of the requested facing keeps
			// the current correction.
			if (id > -1) {
				Camera.getCameraInfo(id, info);
				mRotationCorrection = 360 - info.orientation;
			}

			Log.Companion.d(TAG, " internalOpenCamera: camera sensor rotation: " + mRotationCorrection);

			updateRotationCorrection();

			// Reached when no camera has the requested facing or opening it failed; isFacingFront
			// keeps the requested value even if the default camera faces the other way.
			if (mCamera == null) {
				Log.Companion.d(TAG, " internalOpenCamera: opening default camera");

				try {
					mCamera = Camera.open();
				} catch (RuntimeException e) {
					Log.Companion.e(TAG, "internalOpenCamera: Caught a runtime exception. Can't open camera.", e);
					for (CameraProducerListener listener : mListeners) {
						listener.onProducerDisconnected();
					}
				}
			}

			if (mCamera != null) {
				// After a camera service error mCamera is cleared without release, so later calls
				// treat the camera as closed and start, stop and setZoom do nothing.
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
					@Override
					public void onError(int error, Camera camera) {
						Log.Companion.e(TAG, "onError: Camera service threw the error code " + error + ". The camera will be shut down.");
						// Reset our state.
						mCamera = null;
						for (CameraProducerListener listener : mListeners) {
							listener.onProducerDisconnected();
						}
					}
				});

				mSupportedSizes = getSupportedFrameSizes(mCamera.getParameters());
				Log.Companion.d(TAG, " internalOpenCamera: supported frame sizes: " + Arrays.toString(mSupportedSizes));
				for (CameraProducerListener listener : mListeners) {
					listener.onProducerOpened(mSupportedSizes);
				}
				return mSupportedSizes;
			}

			// Reached only when both open attempts failed; listeners may then have received
			// onProducerDisconnected twice before this exception.
			throw new RuntimeException("Unable to open camera");
		}
	}

	@Override
	public void internalReleaseCamera() {
		Log.Companion.d(TAG, "internalReleaseCamera");

		synchronized (cameraLock) {
			if (mCamera != null) {
				mCamera.release();

				// Forgets the surface too, so after a reopen setSurface must be called again
				// before the preview can start.
				init();

				Log.Companion.d(TAG, "internalReleaseCamera -- done");
				for (CameraProducerListener listener : mListeners) {
					listener.onProducerClosed();
				}
			} else {
				Log.Companion.dw(TAG, "internalReleaseCamera: cant't release camera, object is null");
			}
			// Runs whether or not a camera was open.
			releaseGl();
		}
	}

	@Override
	protected void internalRemoveListener(CameraProducerListener listener) {
		Log.Companion.d(TAG, "internalRemoveListener listener=" + listener);
		mListeners.remove(listener);
	}

	@Override
	public void internalStartCamera(int frameWidth, int frameHeight) {
		Log.Companion.d(TAG, "internalStartCamera: w=" + frameWidth + " h=" + frameHeight + " isSurfaceTextureSet = " + mIsSurfaceTextureSet);
		synchronized (cameraLock) {
			if (mCamera != null) {
				// The preview is stopped first because the legacy API expects the preview size to
				// change only while the preview is stopped.
				mCamera.stopPreview();
				Camera.Parameters params = mCamera.getParameters();
				params.setPreviewSize(frameWidth, frameHeight);
				mCamera.setParameters(params);

				if (mSurface != null) {
					try {
						mCamera.setPreviewDisplay(new SummitSurfaceHolder(mSurface));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Armed before the preview starts so the first-frame callback, here or from a
				// later setSurface, can fire onProducerStarted.
				isStarting = true;
				// Without a surface the preview stays stopped; setSurface starts it later, and
				// because isStarting is still true its callback sends onProducerStarted then.
				if (mIsSurfaceTextureSet) {
					// notify listeners once the first frame arrives
					Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
						public void onPreviewFrame(byte[] data, Camera camera) {
							synchronized (cameraLock) {
								Log.Companion.d(TAG, "internalStartCamera: setOneShotPreviewCallback: got first frame, isStarting=" + isStarting);
								// A stop between start and the first frame clears isStarting, so
								// no start is reported for that preview.
								if (isStarting) {
									for (CameraProducerListener listener : mListeners) {
										Log.Companion.d(TAG, "internalStartCamera: setOneShotPreviewCallback: notifying " + listener);
										listener.onProducerStarted(getSize());
									}
								}
								isStarting = false;
							}
						}
					};

					mCamera.setOneShotPreviewCallback(previewCallback);

					mCamera.startPreview();
				}
			}

			// Set even when no camera is open, so isStarted reflects the request rather than a
			// running preview.
			mIsStarted = true;
		}
	}

	@Override
	public void internalStopCamera() {
		Log.Companion.d(TAG, "internalStopCamera");

		synchronized (cameraLock) {
			if (mCamera != null) {
				// Clearing isStarting also stops a pending first-frame callback from reporting a
				// start.
				mCamera.stopPreview();
				mIsStarted = false;
				isStarting = false;
				for (CameraProducerListener listener : mListeners) {
					listener.onProducerStopped();
				}
			} else {
				Log.Companion.dw(TAG, "internalStopCamera: camera object is null. Cant't stop");
			}
		}
	}

	@Override
	public boolean isFacingFront() {
		return isFacingFront;
	}

	@Override
	public boolean isStarted() {
		return mIsStarted;
	}

	@Override
	public void setSurface(Surface surface) {
		synchronized (cameraLock) {
			Log.Companion.d(TAG, "setSurface: mCamera = " + mCamera + " surface=" + surface);
			// Only rebinds when a camera is open and the surface actually changes; otherwise the
			// surface is just stored for internalStartCamera.
			if (mCamera != null && surface != mSurface) {
				mCamera.stopPreview();

				try {
					mCamera.setPreviewDisplay(new SummitSurfaceHolder(surface));
				} catch (IOException e) {
					e.printStackTrace();
				}

				Log.Companion.d(TAG, "setSurface: starting camera");

				// The preview is restarted even if internalStartCamera was never called; then
				// isStarting is false and the first frame reports nothing.
				Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
					public void onPreviewFrame(byte[] data, Camera camera) {
						synchronized (cameraLock) {
							Log.Companion.d(TAG, "setSurface: setOneShotPreviewCallback: got first frame, isStarting=" + isStarting);
							if (isStarting) {
								for (CameraProducerListener listener : mListeners) {
									Log.Companion.d(TAG, "setSurface: setOneShotPreviewCallback: notifying " + listener);
									listener.onProducerStarted(getSize());
								}
							}
							isStarting = false;
						}
					}
				};

				mCamera.setOneShotPreviewCallback(previewCallback);

				mCamera.startPreview();
			}

			mSurface = surface;
			mIsSurfaceTextureSet = true;
		}
	}

	@Override
	public void setZoom(float value) {
		Log.Companion.d(TAG, "setZoom zoom=" + value);
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			// The zoom step is truncated toward zero, e.g. 2.7 selects step 2.
			params.setZoom((int) value);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Wraps a bare Surface so it can be passed to setPreviewDisplay; getSurface is its only method
	 * that returns data, and the rest do nothing or return null or false.
	 */
	private class SummitSurfaceHolder implements SurfaceHolder {
		private Surface surface;

		public SummitSurfaceHolder(Surface surface) {
			this.surface = surface;
		}

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {

		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Rect getSurfaceFrame() {
			return null;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public Canvas lockCanvas() {
			return null;
		}

		@Override
		public Canvas lockCanvas(Rect rect) {
			return null;
		}

		@Override
		public void removeCallback(SurfaceHolder.Callback callback) {

		}

		@Override
		public void setFixedSize(int width, int height) {

		}

		@Override
		public void setFormat(int format) {

		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {

		}

		@Override
		public void setSizeFromLayout() {

		}

		@Override
		public void setType(int type) {

		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {

		}
	}
}
