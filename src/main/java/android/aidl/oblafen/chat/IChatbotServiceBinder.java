/*
 * Exposes an in-process ChatbotService through the IChatbotService binder interface so that remote
 * clients can call it and receive its events. Calls that arrive through Stub.onTransact are passed
 * to the wrapped service, with the rich card type and spam type turned into int codes for the wire
 * and back. The constructor registers two inner listeners on the service. Each one forwards events
 * to the remote listener the client last set, and drops them while none is set. A remote listener
 * that throws DeadObjectException is cleared, so a client whose process has died gets no more
 * calls until a listener is set again.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;
import com.meldevo.utils.Log;

import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotService;
import oblafen.chatbot.SpamType;
import oblafen.messaging.MessagingListener;

public class IChatbotServiceBinder extends IChatbotService.Stub {
  private static final String TAG = "IChatbotServiceBinder";
  
  /**
   * Holds a single client listener that each setListener call replaces. It is null until a client
   * registers one, and again after the client's process dies.
   */
  private IChatbotListener chatbotListener = null;
  
  private IMessagingListener messagingListener = null;
  
  private final ChatbotService service;
  
  public IChatbotServiceBinder(ChatbotService chatbotService) {
    Log.add("IChatbotServiceBinder", ": <INIT>: service=" + chatbotService);
    this.service = chatbotService;
    // Registering here means the service's events reach the inner listeners for the binder's whole
    // life. Events that occur before a client sets a listener are dropped.
    chatbotService.addListener(new ChatbotListenerImpl());
    chatbotService.addListener(new MessagingListenerImpl());
  }
  
  public ChatbotInfoResult getChatbotInfo(String chatbotId) {
    return this.service.getChatbotInfo(chatbotId);
  }
  
  public int getRichCardType(String richCard) {
    // Only the code field of the service's result is sent over the wire, so the client receives a
    // plain int.
    return this.service.getRichCardType(richCard).code;
  }
  
  public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean forceRefresh) {
    return this.service.queryChatbotDirectory(query, forceRefresh);
  }
  
  public void reportSpam(long conversationId, String[] messageIds, int spamType, String text) {
    // The int sent by the client is turned back into a SpamType before the service is called.
    this.service.reportSpam(conversationId, messageIds, SpamType.valueOf(spamType), text);
  }
  
  public ChatbotInfoResult requestChatbotInfo(String chatbotId) {
    return this.service.requestChatbotInfo(chatbotId);
  }
  
  public boolean retrySendMessage(String messageId) {
    return this.service.retrySendMessage(messageId);
  }
  
  public String sendMessage(long conversationId, ChatbotResponse response) {
    return this.service.sendMessage(conversationId, response);
  }
  
  public void setListener(IChatbotListener listener) {
    // A null binder from Proxy arrives here as null, which stops forwarding of chatbot events.
    this.chatbotListener = listener;
  }
  
  public void setMessagingListener(IMessagingListener listener) {
    this.messagingListener = listener;
  }
  
  private class ChatbotListenerImpl implements ChatbotListener {
    private ChatbotListenerImpl() {}
    
    public void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result) {
      if (IChatbotServiceBinder.this.chatbotListener != null)
        try {
          IChatbotServiceBinder.this.chatbotListener.onChatbotDirectoryFetch(result);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onChatbotInfo(ChatbotInfoResult result) {
      if (IChatbotServiceBinder.this.chatbotListener != null)
        try {
          IChatbotServiceBinder.this.chatbotListener.onChatbotInfo(result);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onChatbotSpamResult(boolean success, String chatbotId, SpamType spamType, String text) {
      if (IChatbotServiceBinder.this.chatbotListener != null)
        try {
          // Sends the spam type as its int code, the reverse of the conversion in reportSpam.
          IChatbotServiceBinder.this.chatbotListener.onChatbotSpamResult(success, chatbotId, spamType.code, text);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
  }
  
  /**
   * Follows the same forwarding pattern as ChatbotListenerImpl, but reads and clears
   * messagingListener. A dead messaging client therefore does not affect the chatbot listener.
   */
  private class MessagingListenerImpl implements MessagingListener {
    private MessagingListenerImpl() {}
    
    public void onConversationAdded(long conversationId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onConversationAdded(conversationId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onConversationDeleted(long conversationId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onConversationDeleted(conversationId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onConversationUpdated(long conversationId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onConversationUpdated(conversationId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onMessageAdded(long conversationId, String messageId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onMessageAdded(conversationId, messageId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onMessageDeleted(long conversationId, String messageId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onMessageDeleted(conversationId, messageId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
    
    public void onMessageUpdated(long conversationId, String messageId) {
      if (IChatbotServiceBinder.this.messagingListener != null)
        try {
          IChatbotServiceBinder.this.messagingListener.onMessageUpdated(conversationId, messageId);
        } catch (DeadObjectException deadObjectException) {
          Log.printStackTrace(deadObjectException);
          IChatbotServiceBinder.this.setMessagingListener(null);
        } catch (Throwable throwable) {
          Log.printStackTrace(throwable);
        }  
    }
  }
}
