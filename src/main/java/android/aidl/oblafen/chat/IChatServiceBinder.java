/*
 * Bridges a local ChatService to remote clients through binder: each incoming IChatService call is
 * passed unchanged to the wrapped service, and its result is returned as is. Events travel the
 * other way. The constructor registers two inner listeners on the service, and they relay
 * composing and messaging events to at most one remote listener of each kind. Remote clients set
 * those listeners through setIsComposingListener and setMessagingListener. When a relay finds the
 * remote process has died, it clears that listener, so later events are dropped until a client
 * registers again.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.chat.ChatService;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

/**
 * Chat service impl via aidl
 *
 */
public class IChatServiceBinder extends IChatService.Stub
{
	private static final String TAG = "IChatServiceBinder";

	/**
	 * Every IChatService method below delegates to this service; the binder keeps no state of its
	 * own beyond the two listener fields.
	 */
	private final ChatService service;
	/**
	 * The single remote receiver for composing events; each setIsComposingListener call replaces
	 * it, and while it is null, events are dropped.
	 */
	private IIsComposingListener isComposingListener = null;
	/**
	 * The single remote receiver for messaging events; each setMessagingListener call replaces it,
	 * and while it is null, events are dropped.
	 */
	private IMessagingListener messagingListener = null;
	
	public IChatServiceBinder(ChatService service)
	{
		Log.add(TAG, ": <INIT>: service=" + service);
		
		this.service = service;

		// Let's register listeners
		service.addIsComposingListener(new IsComposingListenerImpl());
		// Both relays are registered before the constructor returns, so events raised from then on
		// reach them; they drop each event until a remote listener has been set.
		service.addMessagingListener(new MessagingListenerImpl());
	}	

	// MessagingListener impl
	
	private class MessagingListenerImpl implements MessagingListener
	{
		/**
		 * Each relay in this class follows the same steps: skip when no remote listener is set,
		 * forward the arguments, and log any failure. Only a DeadObjectException, meaning the
		 * remote process is gone, clears the listener; any other Throwable leaves it in place for
		 * the next event.
		 */
		public void onMessageAdded(long conversationId, String messageId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onMessageAdded(conversationId, messageId);
				}
				catch (DeadObjectException doe)
				{
					// The listener is cleared through the synchronized setter, so later events
					// stop at the null check instead of failing again on the dead remote.
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					// Catching Throwable keeps a failed remote call from propagating back into the
					// service's event dispatch.
					Log.printStackTrace(t);
				}
			}
		}

		public void onMessageDeleted(long conversationId, String messageId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onMessageDeleted(conversationId, messageId);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		public void onMessageUpdated(long conversationId, String messageId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onMessageUpdated(conversationId, messageId);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		public void onConversationAdded(long conversationId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onConversationAdded(conversationId);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		public void onConversationDeleted(long conversationId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onConversationDeleted(conversationId);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}			
		}

		public void onConversationUpdated(long conversationId)
		{
			if (messagingListener != null)
			{
				try 
				{
					messagingListener.onConversationUpdated(conversationId);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setMessagingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
			
		}
	}

	
	// IsComposingListener impl
	
	private class IsComposingListenerImpl implements IsComposingListener
	{		
		/**
		 * Uses the same null check, forwarding and DeadObjectException cleanup as the messaging
		 * relays; the uris array is passed on without copying or checks.
		 */
		public void onGroupIsComposing(long conversationId, Uri[] uris)
		{
			if (isComposingListener != null)
			{
				try 
				{
					isComposingListener.onGroupIsComposing(conversationId, uris);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setIsComposingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
		}

		public void onIsComposing(long conversationId, boolean composing)
		{
			if (isComposingListener != null)
			{
				try 
				{
					isComposingListener.onIsComposing(conversationId, composing);
				}
				catch (DeadObjectException doe)
				{
					Log.printStackTrace(doe);
					
					// Unregister listener
					setIsComposingListener(null);
				}
				catch (Throwable t)
				{
					Log.printStackTrace(t);
				}
			}
			
		}
	}

	// IChatService Impl

	@Override
	public void addBlockedUri(String uri)
	{
		// The remaining IChatService methods only forward to the service; anything the service
		// throws leaves the method unchanged.
		service.addBlockedUri(uri);
	}

	@Override
	public void disconnectChatSession(String contact)
	{
		service.disconnectChatSession(contact);
	}

	@Override
	public String[] getBlockedList()
	{
		return service.getBlockedList();
	}

	@Override
	public long getOrCreateConversation(String uri)
	{
		return service.getOrCreateConversation(uri);
	}

	@Override
	public boolean isBlockedUri(String uri)
	{
		return service.isBlockedUri(uri);
	}

	@Override
	public boolean isComposing(long conversationId)
	{
		return service.isComposing(conversationId);
	}

	@Override
	public boolean isLocallyComposing(String uri)
	{
		return service.isLocallyComposing(uri);
	}

	@Override
	public int markConversationAsDisplayed(long conversationId)
	{
		return service.markConversationAsDisplayed(conversationId);	
	}

	@Override
	public int markMessageAsDisplayed(String messageId)
	{
		return service.markMessageAsDisplayed(messageId);	
	}

	@Override
	public void reconnectChatSession(String contact)
	{
		service.reconnectChatSession(contact);
	}

	@Override
	public void removeBlockedUri(String uri)
	{
		service.removeBlockedUri(uri);
	}

	@Override
	public boolean retrySending(String messageId)
	{
		return service.retrySending(messageId);
	}

	@Override
	public String sendLargeModeFile(long conversationId, String username, String filepath)
	{
		return service.sendLargeModeFile(conversationId, username, filepath);
	}

	@Override
	public String sendMessage(long conversationId, String message)
	{
		return service.sendMessage(conversationId, message);
	}

	/**
	 * Synchronized on this binder, like setMessagingListener; a null argument unregisters, and the
	 * relays also pass null when the remote has died.
	 */
	@Override
	public synchronized void setIsComposingListener(IIsComposingListener listener)
	{
		this.isComposingListener = listener;
	}

	@Override
	public void setLocalIsComposing(String uri, boolean isComposing)
	{
		service.setLocalIsComposing(uri, isComposing);	
	}

	@Override
	public synchronized void setMessagingListener(IMessagingListener listener)
	{
		this.messagingListener  = listener;
	}
}
