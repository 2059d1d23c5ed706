/*
 * Exposes one native file transfer object as a read-only FileTransfer view, plus a contribution id
 * setter. Each getter asks the native side on every call, so values reflect the native state at
 * that moment and nothing is cached in Java. Integer codes for state, type and failure reason are
 * mapped to Constants enums, and the JPEG thumbnail is copied out of a ByteBuffer. The wrapper is
 * bound to its native object by nativeNew in the constructor and calls nativeDelete from finalize.
 */
package com.meldevo.ndk.rcs.impl;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.FileTransfer;
import com.meldevo.ndk.sip.SipUri;

import java.nio.ByteBuffer;

class FileTransferImpl implements FileTransfer {

	private static final String TAG = "FileTransferImpl: ";

	/**
	 * Native handle. No Java code here assigns it; finalize only logs it.
	 */
	private long peer;

	static {
		// Native setup runs once at class load, before any instance is built; the boolean result
		// is ignored.
		FileTransferImpl.nativeInit();
	};

	FileTransferImpl(long nativeFileTransfer) {
		Log.I(TAG, "FileTransferImpl() nativeFileTransfer=", nativeFileTransfer);
		// Binds this wrapper to the given native transfer. All later getters depend on this call
		// having run.
		nativeNew(nativeFileTransfer);
	}

	@Override
	protected void finalize() throws Throwable {
		Log.I(TAG, "finalize() nativeFileTransfer=", peer);
		// nativeDelete runs before super.finalize, so when the garbage collector finalizes the
		// wrapper, the native side is told to drop its object.
		nativeDelete();
		super.finalize();

	}

	@Override
	public String getContributionId() {
		return nativeGetContributionId();
	}

	private native String nativeGetContributionId();

	@Override
	public String getDateTime() {
		return nativeGetDateTime();
	}

	private native String nativeGetDateTime();

	@Override
	public long getDateTimeInt() {
		return nativeGetDateTimeInt();
	}

	private native long nativeGetDateTimeInt();

	@Override
	public String getDisplayName() {
		return nativeGetDisplayName();
	}

	private native String nativeGetDisplayName();

	@Override
	public String getExternalUrl() {
		return nativeGetExternalUrl();
	}

	private native String nativeGetExternalUrl();

	@Override
	public Constants.FileTransferReason getFailReason() {
		// Each enum accessor maps the native int through that enum's valueOf(int). The same
		// pattern serves getState and getTransferType.
		return Constants.FileTransferReason.valueOf(nativeGetFailReason());
	}

	private native int nativeGetFailReason();

	@Override
	public long getFileSize() {
		return nativeGetFileSize();
	}

	private native long nativeGetFileSize();

	@Override
	public String getImdnMessageId() {
		return nativeGetImdnMessageId();
	}

	private native String nativeGetImdnMessageId();

	@Override
	public byte[] getJpegThumb() {
		Object byteBuffer = nativeGetJpegThumb();
		// Any result that is not a ByteBuffer, including null, makes the method return null
		// instead of an empty array.
		if (byteBuffer instanceof ByteBuffer) {
			ByteBuffer arg = (ByteBuffer) byteBuffer;
			// Copies only the bytes between position and limit. For example, position 0 and limit
			// 2048 give a 2048-byte array, and get moves the buffer's position to its limit.
			byte[] result = new byte[arg.remaining()];
			arg.get(result);
			return result;
		}
		return null;
	}

	private native Object nativeGetJpegThumb();

	@Override
	public String getMimeType() {
		return nativeGetMimeType();
	}

	private native String nativeGetMimeType();

	@Override
	public String getPath() {
		return nativeGetPath();
	}

	private native String nativeGetPath();

	@Override
	public long getProgress() {
		return nativeGetProgress();
	}

	private native long nativeGetProgress();

	@Override
	public SipUri getRemoteUser() {
		return nativeGetRemoteUser();
	}

	private native SipUri nativeGetRemoteUser();

	@Override
	public String getSessionId() {
		return nativeGetSessionId();
	}

	private native String nativeGetSessionId();

	@Override
	public Constants.FileTransferState getState() {
		return Constants.FileTransferState.valueOf(nativeGetState());
	}

	private native int nativeGetState();

	@Override
	public Constants.FileTransferType getTransferType() {
		return Constants.FileTransferType.valueOf(nativeGetTransferType());
	}

	private native int nativeGetTransferType();

	@Override
	public String getTxFilename() {
		return nativeGetTxFilename();
	}

	private native String nativeGetTxFilename();

	@Override
	public boolean hasPendingHttpThumbnail() {
		return nativeHasPendingHttpThumbnail();
	}

	private native boolean nativeHasPendingHttpThumbnail();

	@Override
	public boolean hasThumbnail() {
		return nativeHasThumbnail();
	}

	private native boolean nativeHasThumbnail();

	private static native boolean nativeInit();

	@Override
	public boolean isDeferred() {
		return nativeIsDeferred();
	}

	private native boolean nativeIsDeferred();

	@Override
	public boolean isInGroupChat() {
		return nativeIsInGroupChat();
	}

	private native boolean nativeIsInGroupChat();

	@Override
	public boolean isIncomingRequest() {
		return nativeIsIncomingRequest();
	}

	private native boolean nativeIsIncomingRequest();

	@Override
	public boolean isPullRequest() {
		return nativeIsPullRequest();
	}

	private native boolean nativeIsPullRequest();

	@Override
	public boolean isRecvOnly() {
		return nativeIsRecvOnly();
	}

	private native boolean nativeIsRecvOnly();

	@Override
	public boolean isSendOnly() {
		return nativeIsSendOnly();
	}

	private native boolean nativeIsSendOnly();

	private native void nativeNew(long nativeFileTransfer);

	private native void nativeDelete();

	@Override
	public void setContributionId(String contributionId) {
		// The native setter is declared public, unlike the other native methods here, so callers
		// in other classes can reach it directly as well.
		nativeSetContributionId(contributionId);

	}

	public native void nativeSetContributionId(String contributionId);
}
