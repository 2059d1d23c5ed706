/*
 * Presents a remote IChatService as a local ChatService, so callers in this process use it like
 * any other chat service. Each request method calls the matching remote method and turns a
 * RemoteException into an unchecked RuntimeException, because the ChatService methods here declare
 * no checked exceptions. Events travel the other way: the constructor gives the remote side one
 * composing stub and one messaging stub, and each incoming event is fanned out to the local
 * listener lists. The lists are guarded by this object's lock, and dispatch works on a snapshot
 * array so listeners run without that lock held.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.chat.ChatService;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

/**
 * Wrapper for binder
 *
 */
public class IChatServiceImpl implements ChatService
{
	private static final String TAG = "IChatServiceImpl";

	/**
	 * The remote service; every request method and both listener registrations go through it.
	 */
	private final IChatService iService;
	/**
	 * Listeners are kept in registration order and duplicates are rejected by equals; these lists
	 * are touched only inside synchronized methods, and the capacity of 5 is only a sizing hint.
	 */
	private final ArrayList<IsComposingListener> isComposingListeners = new ArrayList<IsComposingListener>(5);
	private final ArrayList<MessagingListener> messagingListeners = new ArrayList<MessagingListener>(5);

	/**
	 * Both remote registrations happen here, so a RemoteException from either one aborts
	 * construction and reaches the caller.
	 */
	public IChatServiceImpl(IChatService iService) throws RemoteException
	{
		Log.add(TAG, ": <INIT>: iService=" + iService);

		this.iService = iService;
		this.iService.setIsComposingListener(new IsComposingListenerImpl());
		this.iService.setMessagingListener(new MessagingListenerImpl());
	}

	/**
	 * Copies the list under the lock so dispatch can iterate without holding it; a listener that
	 * adds or removes listeners during a callback changes the next snapshot, not the one in use.
	 */
	private synchronized IsComposingListener[] getIsComposingListeners()
	{
		return isComposingListeners.toArray(new IsComposingListener[isComposingListeners.size()]);
	}
	
	private synchronized MessagingListener[] getMessagingListeners()
	{
		return messagingListeners.toArray(new MessagingListener[0]);
	}	
	
	@Override
	public void addBlockedUri(String uri)
	{
		try
		{
			iService.addBlockedUri(uri);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			// The cause is kept, so callers can reach the original RemoteException through
			// getCause; a failed remote call never turns into a default return value.
			throw new RuntimeException(re);
		}
	}	
	
	@Override
	public synchronized void addIsComposingListener(IsComposingListener isComposingListener)
	{
		// contains compares with equals, so registering the same listener twice leaves one entry,
		// and that listener receives each event once.
		if (!this.isComposingListeners.contains(isComposingListener))
		{
			this.isComposingListeners.add(isComposingListener);
		}		
	}

	@Override
	public synchronized void addMessagingListener(MessagingListener messagingListener)
	{
		if (!this.messagingListeners.contains(messagingListener))
		{
			this.messagingListeners.add(messagingListener);
		}
	}
	
	@Override
	public void disconnectChatSession(String contact)
	{
		try
		{
			iService.disconnectChatSession(contact);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	@Override
	public String[] getBlockedList()
	{
		try
		{
			return iService.getBlockedList();
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	@Override
	public String getName()
	{
		// A fixed name that is not requested from the remote service.
		return "chat";
	}

	@Override
	public long getOrCreateConversation(String uri)
	{
		try
		{
			return iService.getOrCreateConversation(uri);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}
	}

	@Override
	public int getState()
	{
		// A fixed value returned without consulting the remote service.
		return 4;
	}
	
	@Override
	public boolean isBlockedUri(String uri)
	{
		try
		{
			return iService.isBlockedUri(uri);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}
	}	
	
	@Override
	public boolean isComposing(long conversationId)
	{
		try
		{
			return iService.isComposing(conversationId);
		}
		catch (RemoteException re)
		{
			// Unlike most request methods here, this one rethrows without logging the stack trace
			// first.
			throw new RuntimeException(re);
		}			
	}

	@Override
	public boolean isLocallyComposing(String uri)
	{
		try
		{
			return iService.isLocallyComposing(uri);
		}
		catch (RemoteException re)
		{
			throw new RuntimeException(re);
		}
	}

	@Override
	public int markConversationAsDisplayed(long conversationId)
	{
		try
		{
			return iService.markConversationAsDisplayed(conversationId);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	@Override
	public int markMessageAsDisplayed(String messageId)
	{
		try
		{
			return iService.markMessageAsDisplayed(messageId);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	/**
	 * The lifecycle callbacks are ignored; this wrapper holds no state tied to client state,
	 * provisioning or sign-in.
	 */
	@Override
	public void onClientStateChanged(ClientState clientState)
	{
		// nothing to do
	}

	@Override
	public void onInit(OblafenClient core)
	{
		// nothing to do
	}

	@Override
	public void onProvisioned()
	{
		// nothing to do
	}

	@Override
	public void onSignIn()
	{
		// nothing to do
	}

	@Override
	public void onSignOut()
	{
		// nothing to do
	}

	@Override
	public void reconnectChatSession(String contact)
	{
		try
		{
			iService.reconnectChatSession(contact);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	@Override
	public synchronized void release()
	{
		// Only the local lists are emptied; the two stubs stay registered with iService, so later
		// events still arrive and are dispatched to empty snapshots.
		Log.add(TAG, ": release");

		// Clear listeners
		isComposingListeners.clear();
		messagingListeners.clear();
	}
	
	@Override
	public void removeBlockedUri(String uri)
	{
		try
		{
			iService.removeBlockedUri(uri);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);
		}		
	}

	@Override
	public synchronized void removeIsComposingListener(IsComposingListener isComposingListener)
	{
		// Removal matches with equals; because add rejects duplicates, at most one entry goes, and
		// removing an unregistered listener does nothing.
		this.isComposingListeners.remove(isComposingListener);
	}

	@Override
	public synchronized void removeMessagingListener(MessagingListener messagingListener)
	{
		this.messagingListeners.remove(messagingListener);
	}

	@Override
	public boolean retrySending(String messageId)
	{
		try
		{
			return iService.retrySending(messageId);
		}
		catch (RemoteException re)
		{
			Log.printStackTrace(re);
			throw new RuntimeException(re);		}	
	}

	@Override
	public String sendLargeModeFile(long conversationId, String username, String filepath)
	{
		try
		{
			return iService.sendLargeModeFile(conversationId, username, filepath);
		}
		catch (RemoteException re)
		{
			throw new RuntimeException(re);
		}
	}

	@Override
	public String sendMessage(long conversationId, String message)
	{
		try
		{
			return iService.sendMessage(conversationId, message);
		}
		catch (RemoteException re)
		{
			throw new RuntimeException(re);
		}
	}

	@Override
	public void setLocalIsComposing(String uri, boolean isComposing)
	{
		try
		{
			iService.setLocalIsComposing(uri, isComposing);
		}
		catch (RemoteException re)
		{
			throw new RuntimeException(re);
		}
	}

	// IIsComposingListener
	
	private class IsComposingListenerImpl extends IIsComposingListener.Stub
	{
		/**
		 * Called by the remote service; the event goes to the snapshot's listeners in registration
		 * order, and a Throwable from one listener is logged so the rest still receive it.
		 */
		@Override
		public void onGroupIsComposing(long conversationId, Uri[] composers)
		{
			for (IsComposingListener l : getIsComposingListeners())
			{
				try 
				{
					l.onGroupIsComposing(conversationId, composers);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		@Override
		public void onIsComposing(long conversationId, boolean isComposing)
		{
			for (IsComposingListener l : getIsComposingListeners())
			{
				try 
				{
					l.onIsComposing(conversationId, isComposing);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}			
		}
	}

	// IMessagingListener

	private class MessagingListenerImpl extends IMessagingListener.Stub
	{
		/**
		 * Each messaging event takes a fresh snapshot, then delivers to every listener in it,
		 * logging and skipping past any that throw.
		 */
		@Override
		public void onMessageAdded(long conversationId, String messageId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onMessageAdded(conversationId, messageId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		@Override
		public void onMessageDeleted(long conversationId, String messageId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onMessageDeleted(conversationId, messageId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}				
		}

		@Override
		public void onMessageUpdated(long conversationId, String messageId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onMessageUpdated(conversationId, messageId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}			
		}
		
		@Override
		public void onConversationAdded(long conversationId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onConversationAdded(conversationId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}			
		}
		
		@Override
		public void onConversationDeleted(long conversationId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onConversationDeleted(conversationId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}				
		}
		
		@Override
		public void onConversationUpdated(long conversationId)
		{
			for (MessagingListener l : getMessagingListeners())
			{
				try 
				{
					l.onConversationUpdated(conversationId);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}			
		}
	}

}
