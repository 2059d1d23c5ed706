package com.pelvatix.bvolte.mms.drm;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.text.TextUtils;

import com.google.android.mms.ContentType;
import com.pelvatix.bvolte.mms.DeviceConfig;
import com.google.android.mms.pdu.PduPart;

public final class VZDrmWrapper {
	private Context context;
	private DrmManagerClient mDrmManagerClient;
	private static String TAG = "VZDrmWrapper";
	private static VZDrmWrapper instance;

	private VZDrmWrapper(Context context) {
		this.context = context;
	}

	/**
	 * Lazy and unsynchronized: concurrent first calls can create two instances. Only the first
	 * caller's context is kept, as its application context, so the singleton never holds an
	 * activity.
	 */
	public static VZDrmWrapper getInstance(Context context) {
		if (null == instance) {
			instance = new VZDrmWrapper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * This will return the content type of the given input content type. If
	 * content type belongs to DRM category then it call API for Ice Cream
	 * Sandwich or supported lower version of Android.
	 * 
	 * 
	 * @param contentType
	 * @param part
	 * @return contentType
	 */
	public String getContentType(String contentType, PduPart part) {
		String originalMimeType;
		// On Ice Cream Sandwich and later the platform DrmManagerClient is asked first. The
		// DrmWrapper fallback runs only below KitKat and only when the platform returns null or
		// empty.
		if (DeviceConfig.OEM.isIceCreamSandwich) {
			originalMimeType = getDrmManagerClient().getOriginalMimeType(
					part.getDataUri());
			if (!DeviceConfig.OEM.isKitKat
					&& TextUtils.isEmpty(originalMimeType)) {
				// If the fallback throws, originalMimeType keeps the platform's empty result
				// instead of falling back to contentType.
				try {
					originalMimeType = new DrmWrapper(contentType,
							part.getDataUri(), part.getData()).getContentType();
				} catch (UnsatisfiedLinkError e) {
					Log2.e(e);
				} catch (Exception e) {
					Log2.e(e);
				}
			}
		} else {
			try {
				originalMimeType = new DrmWrapper(contentType, part.getDataUri(),
						part.getData()).getContentType();

			} catch (Exception e) {
				Log2.e(e);
				// On older releases any failure falls back to the caller's content type, so this
				// branch never returns null from an exception.
				originalMimeType = contentType;
			}

		}
		Log2.d(" received contentType " + contentType
				+ " processed contentType " + originalMimeType);
		return originalMimeType;

	}

	/**
	 * Created lazily and reused for the life of the singleton.
	 */
	public DrmManagerClient getDrmManagerClient() {
		if (null == mDrmManagerClient) {
			mDrmManagerClient = new DrmManagerClient(context);
		}
		return mDrmManagerClient;
	}

	/**
	 * 
	 * @param contentType
	 *            , content type of the part.
	 * @param part
	 *            , PduPart which holds the data
	 * @return whether the given part may be forwarded.
	 */
	public boolean isAllowedtoForward(String contentType, PduPart part) {
		// Non-DRM parts are always forwardable; only DRM types are checked.
		boolean isForwardable = true;
		if (ContentType.isDrmType(contentType)) {
			if (DeviceConfig.OEM.isIceCreamSandwich) {
				isForwardable = DrmUtils.haveRightsForAction(context,
						part.getDataUri(), DrmStore.Action.TRANSFER);
			} else {
				try {
					DrmWrapper drmWrapper = new DrmWrapper(contentType,
							part.getDataUri(), part.getData());
					isForwardable = drmWrapper.isAllowedToForward();
					// audio content is never forwarded
					if (ContentType.isAudioType(drmWrapper.getContentType())) {
						isForwardable = false;
					}
					Log2.d(" not allowed to forward media of type "
							+ drmWrapper.getContentType());
				} catch (Exception e) {
					Log2.e(VZDrmWrapper.TAG, e);
					// Any failure while reading DRM rights blocks forwarding.
					isForwardable = false;
				}
			}
		}
		Log2.d("VZDrmWrapper.isAllowedtoForward part " + part.getDataUri()
				+ " is forwardable:" + isForwardable);
		return isForwardable;
	}
}
