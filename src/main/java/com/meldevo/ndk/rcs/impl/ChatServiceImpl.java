/*
 * Wraps a native chat service handle in the Java ChatService interface and relays chat events from
 * it to registered listeners. Each operation such as sending, blocking or composing state forwards
 * its arguments to a matching native method and turns any int result into the interface's enum.
 * The class is also a ChatServiceListener. Each callback it receives is posted to the Handler
 * given at construction, so listeners run on that Handler's thread rather than the caller's. The
 * listener list is the shared state. addListener and removeListener change it, and each posted
 * callback reads a snapshot of it. The static block runs nativeInit once when the class loads,
 * before any constructor binds a handle through nativeNew, and quit is the only method that calls
 * nativeDelete.
 */
package com.meldevo.ndk.rcs.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.ChatMessageInfo;
import com.meldevo.ndk.rcs.ChatService;
import com.meldevo.ndk.rcs.ChatServiceListener;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.SimpleMessage;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

class ChatServiceImpl implements ChatService, ChatServiceListener {

	/**
	 * Prefix placed before every log line from this class, so its entries can be filtered.
	 */
	private static final String TAG = "ChatServiceImpl: ";

	static {
		// Runs once when the class is loaded and initialized, so native setup happens before any
		// instance exists; the boolean that nativeInit returns is ignored.
		Log.I(TAG, "nativeInit()");
		ChatServiceImpl.nativeInit();
	};

	// Native object handle, managed by the native side
	private long peer;
	/**
	 * Registered listeners in insertion order. addListener keeps nulls and duplicates out, and
	 * posted callbacks never iterate the list directly, only copies taken by getListeners.
	 */
	private List<ChatServiceListener> m_listeners = new ArrayList<ChatServiceListener>();
	/**
	 * Handler that every incoming callback is reposted to. It is assigned once in the constructor
	 * and then used for every callback.
	 */
	private Handler m_handler;

	@Override
	public boolean abortLargeMode(String id) {
		// The id is passed through unchanged; the result comes straight from the native side.
		return nativeAbortLargeMode(id);
	}

	@Override
	public void addListener(ChatServiceListener listener) {
		// A null listener is silently ignored. The contains check uses equals, so adding the same
		// listener twice leaves a single entry and it is notified once per event.
		if (listener != null) {
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}

	@Override
	public boolean addToBlockList(SipUri uri) {
		return nativeAddToBlockList(uri);
	}

	@Override
	public void cancelQueuedMessage(SipUri uri, String messageId) {
		nativeCancelQueuedMessage(uri, messageId);
	}

	@Override
	public void chatOpened(SipUri uri) {
		nativeChatOpened(uri);
	}

	@Override
	public void endChat(SipUri uri) {
		nativeEndChat(uri);
	}

	/**
	 * Only logs and defers to Object.finalize. The native chat service is released through quit,
	 * not here.
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.I(TAG, "finalize()");
		super.finalize();
	}

	@Override
	public String generateMessageId() {
		return nativeGenerateMessageId();
	}

	@Override
	public SipUri[] getBlockedList() {
		return nativeGetBlockedList();
	}

	private native boolean nativeAbortLargeMode(String id);

	private native boolean nativeAddToBlockList(SipUri uri);

	private native void nativeCancelQueuedMessage(SipUri uri, String messageId);

	private native void nativeChatOpened(SipUri uri);

	private native void nativeDelete();

	private native void nativeEndChat(SipUri uri);

	private native String nativeGenerateMessageId();

	private native SipUri[] nativeGetBlockedList();

	private native SipUri[] nativeGetChatsList();

	private native int nativeGetState();

	/**
	 * nativeNew binds this wrapper to the given native handle first, and the Handler is stored
	 * after it.
	 */
	ChatServiceImpl(long nativeChatService, Handler handler) {
		Log.I(TAG, "ChatServiceImpl(nativeChatService=", nativeChatService, ", handler=", handler, ")");
		nativeNew(nativeChatService);
		m_handler = handler;
	}

	@Override
	public SipUri[] getChatsList() {
		return nativeGetChatsList();
	}

	private native static boolean nativeInit();

	@Override
	public boolean isBlocked(SipUri uri) {
		return nativeIsBlocked(uri);
	}

	private native boolean nativeIsBlocked(SipUri uri);

	private native void nativeNew(long nativeChatService);

	private native boolean nativeRemoveFromBlockList(SipUri uri);

	private native int nativeSendMessage(ChatMessageInfo info);

	private native void nativeSetLocalIsComposing(SipUri uri, boolean isComposing);

	private native int nativeSetReceivedMessageDisposition(SipUri uri, String messageId, int disposition);

	/**
	 * Copies the list into a new array, so removeListener calls made while listeners are notified
	 * do not disturb the iteration in progress.
	 */
	private ChatServiceListener[] getListeners() {
		return m_listeners.toArray(new ChatServiceListener[0]);
	}

	/**
	 * Called with the remote party and message id; the listener fan-out is deferred to the
	 * Handler. The parameters are final so the anonymous Runnable can capture them.
	 */
	@Override
	public void onDispositionNotification(final SipUri remote, final String messageId, final long previousDisposition,
			final long dispositionBitMask) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// Both bit masks are logged in hex; for example, previous 5 and mask 7 appear as
				// "5 => 7".
				Log.I(TAG, "onDispositionNotification(", remote.getUri(), ",", messageId, ", ",
						Long.toHexString(previousDisposition), " => ", Long.toHexString(dispositionBitMask));
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					// Each listener gets its own try block, so one listener throwing does not stop
					// later listeners in the snapshot from being notified.
					try {
						listener.onDispositionNotification(remote, messageId, previousDisposition, dispositionBitMask);
					} catch (Exception e) {
						Log.printStackTrace(e);
						// A listener that throws any Exception is unregistered after its stack
						// trace is logged, so it gets no later events; it is still in the current
						// snapshot but has already been called. Errors are not caught and escape
						// the Runnable.
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onIsComposing(final SipUri remote, final boolean isComposing) {
		// Follows the same post, snapshot and remove-on-exception pattern as the disposition
		// callback.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onIsComposing(", remote.getUri(), ",", isComposing, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onIsComposing(remote, isComposing);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onLargeModeComplete(final SipUri remote, final SipUri[] recipients, final String messageId,
			final String sessionId, final String contentType, final String fileName, final String savePath,
			final boolean incoming) {
		// Reposts large-mode completion. recipients is passed to listeners unchanged but is not
		// logged.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onLargeModeComplete(uri=", remote.getUri(), ", messageId=", messageId, ",sessionId=",
						sessionId, ", contentType=", contentType, ",fileName=", fileName, ", savePath=", savePath,
						", incoming=", incoming, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onLargeModeComplete(remote, recipients, messageId, sessionId, contentType, fileName,
								savePath, incoming);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onLargeModeFailed(final SipUri remote, final SipUri[] recipients, final String messageId,
			final String sessionId, final String contentType, final String fileName, final int endReason,
			final int statusCode, final boolean incoming) {
		// Failure notice carries both endReason and statusCode. They are logged and forwarded as
		// raw ints, not mapped to enums.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onLargeModeFailed(uri=", remote.getUri(), ", messageId=", messageId, ",sessionId=",
						sessionId, ", contentType=", contentType, ",fileName=", fileName, ", endReason=", endReason,
						",statusCode=", statusCode, ", incoming=", incoming, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onLargeModeFailed(remote, recipients, messageId, sessionId, contentType, fileName,
								endReason, statusCode, incoming);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onLargeModeProgress(final SipUri remote, final SipUri[] recipients, final String messageId,
			final String sessionId, final String contentType, final String fileName, final long bytes, final long size,
			final boolean incoming) {
		// Progress arrives as bytes so far and total size. For example, bytes=512 and size=2048
		// reach listeners unchanged, and no percentage is computed here.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onLargeModeProgress(uri=", remote.getUri(), ", messageId=", messageId, ",sessionId=",
						sessionId, ", contentType=", contentType, ",fileName=", fileName, ", bytes=", bytes, ",size=",
						size, ", incoming=", incoming, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onLargeModeProgress(remote, recipients, messageId, sessionId, contentType, fileName,
								bytes, size, incoming);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onLargeModeStart(final SipUri remote, final SipUri[] recipients, final String messageId,
			final String sessionId, final String contentType, final String fileName, final boolean incoming) {
		// Large-mode start uses the same dispatch pattern as the other large-mode callbacks,
		// without the progress or result fields.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onLargeModeStart(uri=", remote.getUri(), ", messageId=", messageId, ",sessionId=",
						sessionId, ", contentType=", contentType, ",fileName=", fileName, ", incoming=", incoming,
						")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onLargeModeStart(remote, recipients, messageId, sessionId, contentType, fileName,
								incoming);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onMessage(final SipUri remote, final String messageId, final SimpleMessage simpleMsg,
			final long dateTimsMs, final int requestedNotifications, final boolean fromBlockedUser) {
		// Incoming message dispatch. fromBlockedUser is forwarded to listeners, and the message is
		// delivered whatever its value.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onMessage(", remote.getUri(), ",", messageId, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onMessage(remote, messageId, simpleMsg, dateTimsMs, requestedNotifications,
								fromBlockedUser);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onMessageStored(final SipUri remote, final String messageId, final String storageId) {
		// Reports the storage id assigned to a message, using the same dispatch pattern.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onMessageStored(uri=", remote.getUri(), ", messageId=", messageId, ",storageId=",
						storageId, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onMessageStored(remote, messageId, storageId);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onPagerModeResponse(final SipUri remote, final String messageId, final int responseCode) {
		// Carries the response code for a pager-mode message, forwarded as a raw int.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onPagerModeResponse(uri=", remote.getUri(), ", messageId=", messageId, ",responseCode=",
						responseCode, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onPagerModeResponse(remote, messageId, responseCode);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onSessionEnded(final SipUri remote, final String sessionId) {
		// Session end is dispatched like the other session callbacks.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onSessionEnded(uri=", remote, ", sessionId=", sessionId, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onSessionEnded(remote, sessionId);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onSessionEstablished(final SipUri remote, final String sessionId) {
		// Session establishment is dispatched like the other session callbacks.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onSessionEstablished(uri=", remote.getUri(), ", sessionId=", sessionId, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onSessionEstablished(remote, sessionId);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void onSessionTimedOut(final SipUri remote, final String sessionId) {
		// Session timeout is dispatched like the other session callbacks.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.I(TAG, "onSessionTimedOut(uri=", remote.getUri(), ", sessionId=", sessionId, ")");
				ChatServiceListener[] listeners = getListeners();
				for (ChatServiceListener listener : listeners) {
					try {
						listener.onSessionTimedOut(remote, sessionId);
					} catch (Exception e) {
						Log.printStackTrace(e);
						removeListener(listener);
					}
				}
			}
		});
	}

	@Override
	public void quit() {
		Log.I(TAG, "quit()");
		// The only call to nativeDelete in this class; the constructor never calls it again.
		nativeDelete();
	}

	@Override
	public boolean removeFromBlockList(SipUri uri) {
		return nativeRemoveFromBlockList(uri);
	}

	@Override
	public void removeListener(ChatServiceListener listener) {
		// Removes by equals. An absent listener is a no-op.
		m_listeners.remove(listener);
	}

	@Override
	public Constants.SendChatMessageResult sendMessage(ChatMessageInfo info) {
		// The native int result is converted by SendChatMessageResult.valueOf, so the mapping of
		// codes lives in that enum.
		return Constants.SendChatMessageResult.valueOf(nativeSendMessage(info));
	}

	@Override
	public void setLocalIsComposing(SipUri uri, boolean isComposing) {
		nativeSetLocalIsComposing(uri, isComposing);
	}

	@Override
	public int setReceivedMessageDisposition(SipUri uri, String messageId, Constants.Disposition disposition) {
		// Only the disposition's numeric code crosses to native code. A null disposition throws
		// NullPointerException before the native call is made.
		return nativeSetReceivedMessageDisposition(uri, messageId, disposition.code);
	}

}
