/*
 * Wraps a native file-transfer engine behind the FileTransferService interface: each request
 * method forwards its arguments to a matching native method, passing an enum's code field where
 * the interface takes an enum. The class is also a FileTransferListener. Its callback methods do
 * not call listeners directly; they post a Runnable to the Handler given at construction, and that
 * Runnable delivers the event to a snapshot of the registered listeners on the handler's thread.
 * The static initializer runs nativeInit once when the class is initialized, so it always runs
 * before any constructor calls nativeNew. quit releases the native side through nativeDelete.
 */
package com.meldevo.ndk.rcs.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.FileTransfer;
import com.meldevo.ndk.rcs.FileTransferListener;
import com.meldevo.ndk.rcs.FileTransferService;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Native implementation of a file transfer service
 * 
 */
class FileTransferServiceImpl implements FileTransferService,
		FileTransferListener
{
	/**
	 * Prefix placed before every log line written by this class.
	 */
	private static final String TAG = "FileTransferServiceImpl: ";

	/**
	 * Constructs an object
	 * 
	 * @param nativeChatService
	 *            the native service instance.
	 * @param handler
	 *            the handler for callbacks
	 */
	FileTransferServiceImpl(long nativeChatService, Handler handler)
	{
		Log.I(TAG, "ChatServiceImpl(nativeChatService=",
				nativeChatService, ", handler=", handler, ")");
		// nativeNew runs before m_handler is assigned, so the callback methods, which post through
		// m_handler, depend on the constructor having finished.
		nativeNew(nativeChatService);
		m_handler = handler;
	}

	@Override
	public boolean acceptTransfer(String sessionId, String localFilePath)
	{
		return nativeAcceptTransfer(sessionId, localFilePath);
	}

	/**
	 * Factory method for FileTransfer creation.
	 * 
	 * @param nativeTransfer
	 *            the native instance of the transfer.
	 */
	private FileTransfer createFileTransfer(long nativeTransfer)
	{
		return new FileTransferImpl(nativeTransfer);
	}

	@Override
	public void addListener(FileTransferListener listener)
	{
		// Null listeners are ignored, and a listener already present (by equals) is not added
		// again, so it receives each event at most once.
		if (null != listener)
		{
			if (!m_listeners.contains(listener))
			{
				m_listeners.add(listener);
			}
		}
	}

	@Override
	public boolean canResume(String sessionId)
	{
		return nativeCanResume(sessionId);
	}

	@Override
	public boolean diskSpaceCheck(String fileName, String userSelectedDirectory,
			boolean isReceiving)
	{
		return nativeDiskSpaceCheck(fileName, userSelectedDirectory, isReceiving);
	}

	@Override
	public boolean downloadDeferredFile(String sessionId, String localFilePath)
	{
		return nativeDownloadDeferredFile(sessionId, localFilePath);
	}

	/**
	 * Instance destructor
	 */
	protected void finalize() throws Throwable
	{
		Log.I(TAG, "finalize()");
		super.finalize();
	}

	@Override
	public String generateFileTransferId(Constants.FileTransferType transferType,
			boolean isGroup)
	{
		// The enum is reduced to its code before crossing into native code; a null transferType
		// throws NullPointerException here, before any native call.
		return nativeGenerateFileTransferId(transferType.code, isGroup);
	}

	/**
	 * Gets session IDs for existing sessions.
	 * 
	 * @return list of all available session IDs.
	 */
	public String[] getSessionIds()
	{
		return nativeGetSessionIds();
	}

	public FileTransfer getTransfer(String sessionId)
	{
		return nativeGetTransfer(sessionId);
	}

	@Override
	public void handleSmsFallbackUrl(SipUri to, String from, String ftInfo)
	{
		nativeHandleSmsFallbackUrl(to, from, ftInfo);
	}

	@Override
	public boolean hangupTransfer(String sessionId)
	{
		return nativeHangupTransfer(sessionId);
	}

	@Override
	public boolean isFtHttpAvailable()
	{
		return nativeIsFtHttpAvailable();
	}

	@Override
	public boolean isGcMsrpFtAvailable()
	{
		return nativeIsGcMsrpFtAvailable();
	}

	/**
	 * Notifies listeners of a file transfer event.
	 * 
	 * @param eventCode
	 *            the code of the event.
	 */
	void onFileTransferEvent(int eventCode, final FileTransfer transfer)
	{
		// Events from the native side arrive as an int code; it is mapped to the enum here and
		// handed to the typed overload, which does the posting.
		final Constants.FileTransferEvent event = Constants.FileTransferEvent.valueOf(eventCode);
		onFileTransferEvent(event, transfer);
	}

	/**
	 * Notifies listeners of an event.
	 * 
	 * @param event
	 *            the event.
	 */
	@Override
	public void onFileTransferEvent(
			final Constants.FileTransferEvent event,
			final FileTransfer transfer)
	{
		// Posting makes the call return at once, and listeners run later on the handler's thread
		// rather than on the caller's thread; event and transfer are final so the Runnable can
		// capture them.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				Log.I(TAG, "onFileTransferEvent(event=",
						event.toString(), ", sessionId=", transfer.getSessionId(), ")");
				// Iterating a copy lets a listener add or remove listeners during dispatch without
				// disturbing this loop; such changes take effect from the next event.
				FileTransferListener[] listeners = getListeners();
				for (FileTransferListener listener : listeners)
				{
					listener.onFileTransferEvent(event, transfer);
				}
			}
		});
	}

	@Override
	public void onFtImdnReceived(
			final FileTransfer transfer,
			final SipUri remote,
			final String sessionId,
			final String contributionId,
			final long dispositionBitMask)
	{
		// Same posting pattern as onFileTransferEvent; the disposition bit mask is passed to
		// listeners unchanged.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				Log.I(TAG, "onFtImdnReceived(sessionId=",
						transfer.getSessionId(), ", remote=", remote.getUri(),
						", sessionId=", sessionId, ", contribId=",
						contributionId, ", dispositionBitMask=",
						dispositionBitMask, ")");
				FileTransferListener[] listeners = getListeners();
				for (FileTransferListener listener : listeners)
				{
					listener.onFtImdnReceived(transfer, remote, sessionId, contributionId,
							dispositionBitMask);
				}
			}
		});
	}

	/**
	 * Notification of a file transmission timestamp update.
	 * 
	 * @param timestamp
	 *            the new timestamp.
	 */
	@Override
	public void onFtTimestampUpdated(final FileTransfer transfer,
			final long timestamp)
	{
		// Same posting pattern; the timestamp is passed through untouched.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				Log.I(TAG, "onFtTimestampUpdated(sessionId=",
						transfer.getSessionId(), ", timestamp=", timestamp, ")");
				FileTransferListener[] listeners = getListeners();
				for (FileTransferListener listener : listeners)
				{
					listener.onFtTimestampUpdated(transfer, timestamp);
				}
			}
		});
	}

	@Override
	public void quit()
	{
		Log.I(TAG, "quit()");
		// Only the native side is released; the listener list and handler are kept, and Runnables
		// already posted to the handler still run after quit.
		nativeDelete();

	}

	@Override
	public boolean rejectTransfer(String sessionId)
	{
		return nativeRejectTransfer(sessionId);
	}

	@Override
	public void removeListener(FileTransferListener listener)
	{
		// Removing a null or unregistered listener leaves the list unchanged.
		m_listeners.remove(listener);
	}

	@Override
	public FileTransfer resumeFileTransfer(String sessionId,
			String localFilePath)
	{
		return nativeResumeFileTransfer(sessionId, localFilePath);
	}

	@Override
	public FileTransfer sendFile(
			String fileId,
			SipUri to,
			String from,
			Constants.FileTransferType transferType,
			byte[] fileInfo,
			String localFilePath,
			String contentType)
	{
		// Single-recipient form; the overload below takes an array of recipients and goes to a
		// separate native entry point.
		return nativeSendFile(fileId, to, from, transferType.code, fileInfo,
				localFilePath, contentType);
	}

	@Override
	public FileTransfer sendFile(
			String fileId,
			SipUri[] to,
			String from,
			Constants.FileTransferType transferType,
			byte[] fileInfo,
			String localFilePath,
			String contentType)
	{
		// Array-of-recipients form of sendFile, routed to nativeSendFile2.
		return nativeSendFile2(fileId, to, from, transferType.code, fileInfo,
				localFilePath, contentType);
	}

	@Override
	public FileTransfer sendGroupFile(String groupChatId, String from,
			String filePath, String remoteUrl, String fileInfo, String fileType)
	{
		return nativeSendGroupFile(groupChatId, from, filePath, remoteUrl,
				fileInfo, fileType);
	}

	@Override
	public String stateToString(Constants.FileTransferState newState)
	{
		return nativeStateToString(newState.code);
	}

	/**
	 * Returns a copy of the listeners.
	 * 
	 * @return an array of listeners.
	 */
	private FileTransferListener[] getListeners()
	{
		// Passing a zero-length array makes toArray allocate a new array of the exact size; with
		// no listeners it is empty, and the dispatch loops do nothing.
		return m_listeners.toArray(new FileTransferListener[0]);
	}

	static
	{
		Log.I(TAG, "nativeInit()");
		// Static initializers run once per class initialization, before any instance is built.
		nativeInit();
	}

	// native stuff
	private native boolean nativeAcceptTransfer(String sessionId,
			String localFilePath);

	private native boolean nativeCanResume(String sessionId);

	private native void nativeDelete();

	private native boolean nativeDiskSpaceCheck(String fileName,
			String userSelectedDirectory, boolean isReceiving);

	private native boolean nativeDownloadDeferredFile(String sessionId,
			String localFilePath);

	private native String nativeGenerateFileTransferId(int transferType,
			boolean isGroup);

	private native String[] nativeGetSessionIds();

	private native FileTransfer nativeGetTransfer(String sessionId);

	private native void nativeHandleSmsFallbackUrl(
			SipUri to,
			String from,
			String ftInfo);

	private native boolean nativeHangupTransfer(String sessionId);

	private native boolean nativeIsFtHttpAvailable();

	private native boolean nativeIsGcMsrpFtAvailable();

	private native void nativeNew(long nativeChatService);

	private native boolean nativeRejectTransfer(String sessionId);

	private native FileTransfer nativeResumeFileTransfer(String sessionId, String localFilePath);

	private native FileTransfer nativeSendFile(
			String fileId,
			SipUri to,
			String from,
			int transferType,
			byte[] fileInfo,
			String localFilePath,
			String contentType);

	private native FileTransfer nativeSendFile2(
			String fileId,
			SipUri[] to,
			String from,
			int transferType,
			byte[] fileInfo,
			String localFilePath,
			String contentType);

	private native FileTransfer nativeSendGroupFile(
			String groupChatId,
			String from,
			String filePath,
			String remoteUrl,
			String fileInfo,
			String fileType);

	private native String nativeStateToString(int newState);

	private static native boolean nativeInit();

	/**
	 * Reference to the handler
	 */
	private Handler m_handler;
	
	/**
	 * List of registered listeners.
	 */
	private List<FileTransferListener> m_listeners = new ArrayList<FileTransferListener>();

	private long peer;
}
