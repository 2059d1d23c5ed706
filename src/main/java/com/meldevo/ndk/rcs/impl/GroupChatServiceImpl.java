/*
 * Wraps a native group-chat engine behind GroupChatService. Request methods forward to matching
 * native methods; sendMessage also maps the native int result to a ChatMessageState. As a
 * GroupChatServiceListener, it receives events from the native side. For four events,
 * onChatImdnReceived, onConnectivityChange, onNewGroupChat and onParticipantChange, an extra
 * overload first converts int codes to enums and then calls the typed overload. Every typed
 * callback posts a Runnable to the Handler given at construction, and on that thread each listener
 * in a snapshot of m_listeners is called. The static block calls nativeInit once at class
 * initialization, so it precedes the nativeNew call each constructor makes. quit releases the
 * native side.
 */
package com.meldevo.ndk.rcs.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.GroupChatInfo;
import com.meldevo.ndk.rcs.GroupChatParticipant;
import com.meldevo.ndk.rcs.GroupChatService;
import com.meldevo.ndk.rcs.GroupChatServiceListener;
import com.meldevo.ndk.rcs.SimpleMessage;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Native implementation of a group chat service.
 * 
 */
class GroupChatServiceImpl implements GroupChatService,
		GroupChatServiceListener
{
	/**
	 * Prefix placed before every log line written by this class.
	 */
	private static final String TAG = "GroupChatServiceImpl: ";

	/**
	 * Constructs an object
	 * 
	 * @param nativeService
	 *            the native service instance.
	 * @param handler
	 *            the handler for callbacks
	 */
	GroupChatServiceImpl(long nativeService, Handler handler)
	{
		Log.I(TAG, "GroupChatServiceImpl(nativeService=", nativeService, ", handler=", handler, ")");
		// m_handler is set only after nativeNew returns, so every posting callback below relies on
		// construction having completed.
		nativeNew(nativeService);
		m_handler = handler;
	}

	@Override
	public void acceptGroupChat(String contributionId)
	{
		nativeAcceptGroupChat(contributionId);
	}

	@Override
	public void addListener(GroupChatServiceListener listener)
	{
		// Null is ignored and an equal listener is not added twice, so each listener gets a given
		// event at most once.
		if (listener != null)
		{
			if (!m_listeners.contains(listener))
			{
				m_listeners.add(listener);
			}
		}
	}

	@Override
	public void addParticipants(String contributionId, SipUri[] remotes)
	{
		nativeAddParticipants(contributionId, remotes);
	}

	@Override
	public boolean canSendFile(String contrId)
	{
		return nativeCanSendFile(contrId);
	}

	@Override
	public boolean cancelQueuedMessage(String contrId, String msgId)
	{
		return nativeCancelQueuedMessage(contrId, msgId);
	}

	@Override
	public String createGroupChat(SipUri[] remotes,
			Map<String, String> groupChatInfo)
	{
		// The map is handed to native code as a raw Map, which is how nativeCreateGroupChat
		// declares it.
		return nativeCreateGroupChat(remotes, groupChatInfo);
	}

	@Override
	public void disableAutoAccept()
	{
		nativeDisableAutoAccept();
	}

	@Override
	public void enableAutoAccept()
	{
		nativeEnableAutoAccept();
	}

	/**
	 * Instance destructor
	 */
	@Override
	protected void finalize() throws Throwable
	{
		Log.I(TAG, "finalize()");
		super.finalize();
	}

	@Override
	public String generateContributionId()
	{
		return nativeGenerateContributionId();
	}

	@Override
	public String generateMessageId()
	{
		return nativeGenerateMessageId();
	}

	@Override
	public String[] getAllGroupChats()
	{
		return nativeGetAllGroupChats();
	}

	@Override
	public SipUri[] getComposers(String contributionId)
	{
		return nativeGetComposers(contributionId);
	}

	@Override
	public long getFlags(String contributionId)
	{
		return nativeGetFlags(contributionId);
	}

	@Override
	public GroupChatInfo getGroupChatInfo(String contributionId)
	{
		return nativeGetGroupChatInfo(contributionId);
	}

	@Override
	public int getMaxGroupSize()
	{
		return nativeGetMaxGroupSize();
	}

	@Override
	public void leaveGroupChat(String contributionId)
	{
		nativeLeaveGroupChat(contributionId);
	}

	public void onChatImdnReceived(
			final String contrId,
			final String imdnMessageId,
			final SipUri remote,
			int imdnDisposition)
	{
		// The native disposition arrives as an int; valueOf maps it to the enum before the typed
		// overload posts the event.
		final Constants.Disposition disposition = Constants.Disposition.valueOf(imdnDisposition);
		onChatImdnReceived(contrId, imdnMessageId, remote, disposition);
	}

	@Override
	public void onChatImdnReceived(
			final String contrId,
			final String imdnMessageId,
			final SipUri remote,
			final Constants.Disposition imdnDisposition)
	{
		// Posting returns immediately; listeners run later on the handler's thread, and the final
		// parameters are captured by the Runnable.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onChatImdnReceived(", contrId, ",",
						imdnMessageId, ",", remote, ",", imdnDisposition, ")");
				// A snapshot is used so that a listener removing itself mid-loop does not disturb
				// iteration: the remaining listeners in the snapshot are still called, and the
				// removed one gets no later events.
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onChatImdnReceived(contrId, imdnMessageId, remote, imdnDisposition);
				}
			}
		});
	}

	@Override
	public void onChatMessageState(
			final String contrId,
			final String msgId,
			final int msgState,
			final int wFailReason)
	{
		// msgState and wFailReason stay raw ints here; unlike the connectivity and disposition
		// events, no enum conversion is done before listeners see them.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onChatMessageState(", contrId, ",", msgId,
						",", msgState, ",", wFailReason, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onChatMessageState(contrId, msgId, msgState, wFailReason);
				}
			}
		});
	}

	@Override
	public void onComposing(
			final String contrId,
			final SipUri remote,
			final boolean state)
	{
		// This overload reports one remote and its composing flag; the overload below passes the
		// whole array of remotes with no flag.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onComposing(", contrId, ",", remote, ",", state, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onComposing(contrId, remote, state);
				}
			}
		});
	}

	@Override
	public void onComposing(
			final String contrId,
			final SipUri[] remotes)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onComposing(", contrId, ",", remotes, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onComposing(contrId, remotes);
				}
			}
		});
	}

	public void onConnectivityChange(String contrId, int connectivity, int sipCode)
	{
		// Converts the int connectivity code to the enum; sipCode stays an int and is passed
		// through unchanged.
		Constants.ChatConnectivityState state = Constants.ChatConnectivityState.valueOf(connectivity);
		onConnectivityChange(contrId, state, sipCode);
	}

	@Override
	public void onConnectivityChange(
			final String contrId,
			final Constants.ChatConnectivityState connectivity,
			final int sipCode)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onConnectivitychange(", contrId, ",",
						connectivity, ",", sipCode, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onConnectivityChange(contrId, connectivity, sipCode);
				}
			}
		});
	}

	@Override
	public void onFirstNotify(
			final String contrId,
			final GroupChatParticipant[] participants)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Participants are forwarded as the same array reference, so every listener sees
				// one shared array.
				Log.I(TAG, "onFirstNotify(", contrId, ",", participants, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onFirstNotify(contrId, participants);
				}
			}
		});
	}

	@Override
	public void onGroupMessage(
			final String contrId,
			final SipUri remote,
			final SimpleMessage message,
			final long date,
			final String imdnMsgId,
			final long missedFlag)
	{
		// missedFlag is logged through Long.toString, while the other values are given to Log.I as
		// they are.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onGroupMessage(", contrId, ",", remote, ",",
						message, ",", date, ",", imdnMsgId, ",",
						Long.toString(missedFlag), ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onGroupMessage(contrId, remote, message, date, imdnMsgId, missedFlag);
				}
			}
		});
	}

	@Override
	public void onMessageTimestampUpdated(
			final String contrId,
			final String imdnMessageId,
			final long timestamp)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onChatImdnReceived(", contrId, ",",
						imdnMessageId, ",", timestamp, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onMessageTimestampUpdated(contrId, imdnMessageId, timestamp);
				}
			}
		});

	}

	public void onNewGroupChat(String contrId, SipUri oriented,
			SipUri[] remotes, int originCode)
	{
		// The origin code is mapped to the enum here; contrId, oriented and remotes pass through
		// unchanged.
		final Constants.GroupChatOrigin origin = Constants.GroupChatOrigin.valueOf(originCode);
		onNewGroupChat(contrId, oriented, remotes, origin);
	}

	@Override
	public void onNewGroupChat(
			final String contrId,
			final SipUri oriented,
			final SipUri[] remotes,
			final Constants.GroupChatOrigin origin)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Arrays.toString logs the remotes' contents rather than the array object; a null
				// array logs as "null".
				Log.I(TAG, "onNewGroupChat(", contrId, ",", oriented, ",",
						Arrays.toString(remotes), ",", origin.toString(), ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onNewGroupChat(contrId, oriented, remotes, origin);
				}
			}
		});
	}

	public void onParticipantChange(
			String contrId,
			SipUri remote,
			int changeType,
			int connectivityState)
	{
		// Two separate int codes are converted: the change type and the participant's connectivity
		// state, which uses the same enum as onConnectivityChange.
		final Constants.ParticipantChangeType type = Constants.ParticipantChangeType.valueOf(changeType);
		final Constants.ChatConnectivityState connectivity = Constants.ChatConnectivityState.valueOf(connectivityState);
		onParticipantChange(contrId, remote, type, connectivity);
	}

	@Override
	public void onParticipantChange(
			final String contrId,
			final SipUri remote,
			final Constants.ParticipantChangeType type,
			final Constants.ChatConnectivityState connectivity)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.I(TAG, "onParticipantChange(", contrId, ",", remote,
						",", type, ",", connectivity, ")");
				GroupChatServiceListener[] listeners = getListeners();
				for (GroupChatServiceListener listener : listeners)
				{
					listener.onParticipantChange(contrId, remote, type, connectivity);
				}
			}
		});
	}

	@Override
	public void quit()
	{
		Log.I(TAG, "quit()");
		// Only the native side is released; listeners and handler stay set, and Runnables already
		// posted still reach the listeners.
		nativeDelete();
	}

	@Override
	public void rejectGroupChat(String contributionId)
	{
		nativeRejectGroupChat(contributionId);
	}

	@Override
	public void rejoinGroupChat(String contributionId)
	{
		nativeRejoinGroupChat(contributionId);
	}

	@Override
	public void removeListener(GroupChatServiceListener listener)
	{
		// Removing a null or unregistered listener leaves the list unchanged.
		m_listeners.remove(listener);
	}

	@Override
	public void removeParticipant(String contributionId, SipUri remote)
	{
		nativeRemoveParticipant(contributionId, remote);
	}

	@Override
	public void sendComposingNotification(String to, boolean isComposing)
	{
		nativeSendComposingNotification(to, isComposing);
	}

	@Override
	public String sendDisplayedImdn(String contrId, String sipAddress, String imdnMsgId)
	{
		return nativeSendDisplayedImdn(contrId, sipAddress, imdnMsgId);
	}

	@Override
	public Constants.ChatMessageState sendMessage(String contrId, String msgId, String msgType, String message)
	{
		// The native send returns a state code, which is mapped to ChatMessageState before it is
		// returned to the caller.
		int code = nativeSendMesage(contrId, msgId, msgType, message);
		return Constants.ChatMessageState.valueOf(code);
	}

	@Override
	public void setClosedGroupChat(boolean isClosed)
	{
		// This takes no contribution id, so it applies to the service as a whole rather than to
		// one chat.
		nativeSetClosedGroupChat(isClosed);
	}

	@Override
	public void setDisplayName(String contrId, String subject)
	{
		nativeSetDisplayName(contrId, subject);
	}

	/**
	 * Returns a copy of the listeners.
	 * 
	 * @return an array of listeners.
	 */
	private GroupChatServiceListener[] getListeners()
	{
		// The zero-length argument makes toArray allocate a new array of exact size; with no
		// listeners the dispatch loops do nothing.
		return m_listeners.toArray(new GroupChatServiceListener[0]);
	}

	static
	{
		Log.I(TAG, "nativeInit()");
		// Runs once per class initialization, before any instance can call nativeNew.
		nativeInit();
	}

	// native stuff
	private native void nativeAcceptGroupChat(String contrId);

	private native void nativeAddParticipants(String contrId, SipUri[] remotes);

	private native boolean nativeCanSendFile(String contribId);

	private native boolean nativeCancelQueuedMessage(String contrId,
			String messageId);

	private native String nativeCreateGroupChat(
			SipUri[] invitees,
			Map info);

	private native void nativeDelete();

	private native void nativeDisableAutoAccept();

	private native void nativeEnableAutoAccept();

	private native String nativeGenerateContributionId();

	private native String nativeGenerateMessageId();

	private native String[] nativeGetAllGroupChats();

	private native SipUri[] nativeGetComposers(String contrId);

	private native long nativeGetFlags(String contrId);

	private native GroupChatInfo nativeGetGroupChatInfo(String contrId);

	private native int nativeGetMaxGroupSize();

	private native void nativeLeaveGroupChat(String contrId);

	private native void nativeNew(long nativeService);

	private native void nativeRejectGroupChat(String contributionId);

	private native void nativeRejoinGroupChat(String contributionId);

	private native void nativeRemoveParticipant(String contrId, SipUri remote);

	private native void nativeSendComposingNotification(
			String contribId,
			boolean isComposing);

	private native String nativeSendDisplayedImdn(String contrId,
			String imdnSender, String imdnMessageId);

	private native int nativeSendMesage(
			String contribId,
			String msgId,
			String msgType,
			String msgData);

	private native void nativeSetClosedGroupChat(boolean isClosed);

	private native void nativeSetDisplayName(String msgType, String msgData);

	private native void nativeSetSuppressNotifications(String contrId, boolean status);

	private static native boolean nativeInit();

	/**
	 * List of registered listeners.
	 */
	private List<GroupChatServiceListener> m_listeners = new ArrayList<GroupChatServiceListener>();

	/**
	 * Handler on which listener callbacks are posted.
	 */
	private Handler m_handler;

	private long peer;
}
