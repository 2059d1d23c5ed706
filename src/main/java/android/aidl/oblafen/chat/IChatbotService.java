/*
 * Defines a Binder IPC contract for a chatbot service: nine calls that look up chatbot info,
 * classify rich cards, query a directory, report spam, send or retry messages and register two
 * callback listeners. A caller gets an IChatbotService from Stub.asInterface, which returns the
 * local object when the binder lives in the same process and otherwise wraps it in a Proxy. Proxy
 * writes the interface token, the arguments and a transaction code into a Parcel. Stub.onTransact
 * on the receiving side checks the token, reads the arguments in the same order, calls the
 * implementation and writes the reply. When a transact call returns false, Proxy hands the call to
 * a static default implementation if one was set.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;

import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;

public interface IChatbotService extends IInterface {
  ChatbotInfoResult getChatbotInfo(String chatbotId) throws RemoteException;
  
  int getRichCardType(String richCard) throws RemoteException;
  
  ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean forceRefresh) throws RemoteException;
  
  void reportSpam(long conversationId, String[] messageIds, int spamType, String text) throws RemoteException;
  
  ChatbotInfoResult requestChatbotInfo(String chatbotId) throws RemoteException;
  
  boolean retrySendMessage(String messageId) throws RemoteException;
  
  String sendMessage(long conversationId, ChatbotResponse response) throws RemoteException;
  
  void setListener(IChatbotListener listener) throws RemoteException;
  
  void setMessagingListener(IMessagingListener listener) throws RemoteException;
  
  /**
   * Does nothing: every method returns null, 0 or false or is empty, and asBinder returns null
   * because there is no remote object behind it. It can be passed to Stub.setDefaultImpl as the
   * fallback that Proxy uses when a transaction is not handled.
   */
  class Default implements IChatbotService {
    public ChatbotInfoResult getChatbotInfo(String chatbotId) {
      return null;
    }
    
    public int getRichCardType(String richCard) {
      return 0;
    }
    
    public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean forceRefresh) {
      return null;
    }
    
    public void reportSpam(long conversationId, String[] messageIds, int spamType, String text) {}
    
    public ChatbotInfoResult requestChatbotInfo(String chatbotId) {
      return null;
    }
    
    public boolean retrySendMessage(String messageId) {
      return false;
    }
    
    public String sendMessage(long conversationId, ChatbotResponse response) {
      return null;
    }
    
    public void setListener(IChatbotListener listener) {}
    
    public void setMessagingListener(IMessagingListener listener) {}
    
    public IBinder asBinder() {
      return null;
    }
  }
  
  public static abstract class Stub extends Binder implements IChatbotService {
    /**
     * Interface token that Proxy writes first and onTransact checks with enforceInterface. The
     * same text is repeated as a literal in the constructor, asInterface, onTransact and Proxy, so
     * renaming the interface means changing every copy.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IChatbotService";
    
    /**
     * Transaction codes are part of the wire contract. Changing one breaks every client built
     * against the old numbering.
     */
    static final int TRANSACTION_getChatbotInfo = 7;
    
    /**
     * Codes run from 1 to 9, one per method with no gaps, in an order that differs from the order
     * the methods are declared.
     */
    static final int TRANSACTION_getRichCardType = 9;
    
    static final int TRANSACTION_queryChatbotDirectory = 3;
    
    static final int TRANSACTION_reportSpam = 8;
    
    static final int TRANSACTION_requestChatbotInfo = 6;
    
    static final int TRANSACTION_retrySendMessage = 5;
    
    static final int TRANSACTION_sendMessage = 4;
    
    static final int TRANSACTION_setListener = 1;
    
    static final int TRANSACTION_setMessagingListener = 2;
    
    /**
     * Registers this object as the local interface for the descriptor, so queryLocalInterface in
     * asInterface returns it to callers in the same process and no parcels are built.
     */
    public Stub() {
      attachInterface(this, "android.aidl.oblafen.chat.IChatbotService");
    }
    
    /**
     * A null binder gives null. A binder whose local interface is an IChatbotService is returned
     * as it is. Any other binder gets a new Proxy on each call.
     */
    public static IChatbotService asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("android.aidl.oblafen.chat.IChatbotService");
      if (iInterface != null && iInterface instanceof IChatbotService)
        return (IChatbotService)iInterface; 
      return new Proxy(binder);
    }
    
    public static IChatbotService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null implementation is accepted. Later calls and null both return false,
     * so the fallback cannot be replaced once it is set. The value lives in Proxy's static field,
     * which all proxies share.
     */
    public static boolean setDefaultImpl(IChatbotService impl) {
      if (Proxy.sDefaultImpl == null && impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      } 
      return false;
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    /**
     * Every handled case checks the token before reading, reads arguments in exactly the order
     * Proxy wrote them, and writes the no-exception header before any result, because Proxy calls
     * readException before reading a value. Unknown codes go to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      ChatbotInfoResult chatbotInfoResult;
      ChatbotDirectoryQueryResult queryResult;
      boolean retried;
      long conversationId;
      String sendResult;
      ChatbotResponse chatbotResponse = null;
      ChatbotDirectoryQuery chatbotDirectoryQuery = null;
      if (code != IBinder.INTERFACE_TRANSACTION) {
        boolean forceRefresh;
        switch (code) {
          default:
            return super.onTransact(code, data, reply, flags);
          case TRANSACTION_getRichCardType:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            // The code parameter is reused to hold the returned int. It is not read again after
            // the switch has chosen this case.
            code = getRichCardType(data.readString());
            reply.writeNoException();
            reply.writeInt(code);
            return true;
          case TRANSACTION_reportSpam:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            // Java evaluates the arguments left to right, so the reads happen in Proxy's write
            // order: long, string array, int, string. Swapping any two arguments would misread the
            // parcel.
            reportSpam(data.readLong(), data.createStringArray(), data.readInt(), data.readString());
            reply.writeNoException();
            return true;
          case TRANSACTION_getChatbotInfo:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            chatbotInfoResult = getChatbotInfo(data.readString());
            reply.writeNoException();
            // A nullable parcelable goes out as a 1 followed by its body, or as a lone 0 for null.
            // Proxy reads this flag before it calls createFromParcel.
            if (chatbotInfoResult != null) {
              reply.writeInt(1);
              chatbotInfoResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
              reply.writeInt(0);
            } 
            return true;
          case TRANSACTION_requestChatbotInfo:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            chatbotInfoResult = requestChatbotInfo(data.readString());
            reply.writeNoException();
            if (chatbotInfoResult != null) {
              reply.writeInt(1);
              chatbotInfoResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
              reply.writeInt(0);
            } 
            return true;
          case TRANSACTION_retrySendMessage:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            retried = retrySendMessage(data.readString());
            reply.writeNoException();
            reply.writeInt(retried ? 1 : 0);
            return true;
          case TRANSACTION_sendMessage:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            conversationId = data.readLong();
            // A 0 flag means the caller passed a null response, so sendMessage receives null and
            // nothing more is read.
            if (data.readInt() != 0)
              chatbotResponse = ChatbotResponse.CREATOR.createFromParcel(data); 
            sendResult = sendMessage(conversationId, chatbotResponse);
            reply.writeNoException();
            reply.writeString(sendResult);
            return true;
          case TRANSACTION_queryChatbotDirectory:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            // The flag is followed by the body when the query is non-null. After that comes
            // forceRefresh as an int; for example, a 1 written by Proxy for true is read as true.
            if (data.readInt() != 0) {
              chatbotDirectoryQuery = ChatbotDirectoryQuery.CREATOR.createFromParcel(data);
            } else {
              chatbotDirectoryQuery = null;
            } 
            if (data.readInt() != 0) {
              forceRefresh = true;
            } else {
              forceRefresh = false;
            } 
            queryResult = queryChatbotDirectory(chatbotDirectoryQuery, forceRefresh);
            reply.writeNoException();
            if (queryResult != null) {
              reply.writeInt(1);
              queryResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
              reply.writeInt(0);
            } 
            return true;
          case TRANSACTION_setMessagingListener:
            data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
            setMessagingListener(IMessagingListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
          // setListener leaves the switch and is handled by the lines after it. The steps are the
          // same as in the other cases: check the token, read the strong binder and wrap it as a
          // listener.
          case TRANSACTION_setListener:
            break;
        } 
        data.enforceInterface("android.aidl.oblafen.chat.IChatbotService");
        setListener(IChatbotListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      } 
      // The interface query is answered with the descriptor string alone, with no exception
      // header.
      reply.writeString("android.aidl.oblafen.chat.IChatbotService");
      return true;
    }
    
    /**
     * Client-side stub around the remote binder. Each method obtains two pooled Parcels and
     * recycles both in finally, so they go back to the pool even when transact or readException
     * throws.
     */
    private static class Proxy implements IChatbotService {
      public static IChatbotService sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public ChatbotInfoResult getChatbotInfo(String chatbotId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          ChatbotInfoResult chatbotInfoResult;
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeString(chatbotId);
          // Flags 0 make this a two-way call that waits for the reply. If transact returns false
          // and a default implementation is set, the call is passed to it. Otherwise readException
          // rethrows any exception that the remote side wrote into the reply.
          boolean transacted = this.mRemote.transact(TRANSACTION_getChatbotInfo, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().getChatbotInfo(chatbotId); 
          reply.readException();
          // Reads the same presence flag that onTransact writes: a non-zero value means a result
          // body follows, and 0 means the service returned null.
          if (reply.readInt() != 0) {
            chatbotInfoResult = ChatbotInfoResult.CREATOR.createFromParcel(reply);
          } else {
            chatbotInfoResult = null;
          } 
          return chatbotInfoResult;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.chat.IChatbotService";
      }
      
      public int getRichCardType(String richCard) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeString(richCard);
          boolean transacted = this.mRemote.transact(TRANSACTION_getRichCardType, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().getRichCardType(richCard); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean forceRefresh) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          int i;
          ChatbotDirectoryQueryResult queryResult;
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          // A null query is sent as a lone 0 so the receiver does not try to unparcel a body.
          // forceRefresh follows as 1 or 0.
          if (query != null) {
            data.writeInt(1);
            query.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          } 
          if (forceRefresh) {
            i = 1;
          } else {
            i = 0;
          } 
          data.writeInt(i);
          boolean transacted = this.mRemote.transact(TRANSACTION_queryChatbotDirectory, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().queryChatbotDirectory(query, forceRefresh); 
          reply.readException();
          if (reply.readInt() != 0) {
            queryResult = ChatbotDirectoryQueryResult.CREATOR.createFromParcel(reply);
          } else {
            queryResult = null;
          } 
          return queryResult;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void reportSpam(long conversationId, String[] messageIds, int spamType, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeLong(conversationId);
          // The array is written together with its length, so createStringArray on the receiving
          // side can rebuild it before the int and string that follow.
          data.writeStringArray(messageIds);
          data.writeInt(spamType);
          data.writeString(text);
          boolean transacted = this.mRemote.transact(TRANSACTION_reportSpam, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null) {
            IChatbotService.Stub.getDefaultImpl().reportSpam(conversationId, messageIds, spamType, text);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public ChatbotInfoResult requestChatbotInfo(String chatbotId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          ChatbotInfoResult chatbotInfoResult;
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeString(chatbotId);
          boolean transacted = this.mRemote.transact(TRANSACTION_requestChatbotInfo, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().requestChatbotInfo(chatbotId); 
          reply.readException();
          if (reply.readInt() != 0) {
            chatbotInfoResult = ChatbotInfoResult.CREATOR.createFromParcel(reply);
          } else {
            chatbotInfoResult = null;
          } 
          return chatbotInfoResult;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public boolean retrySendMessage(String messageId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          boolean retried;
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeString(messageId);
          boolean transacted = this.mRemote.transact(TRANSACTION_retrySendMessage, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().retrySendMessage(messageId); 
          reply.readException();
          // The boolean comes back as an int, and any non-zero value counts as true, matching the
          // 1 or 0 written in onTransact.
          if (reply.readInt() != 0) {
            retried = true;
          } else {
            retried = false;
          } 
          return retried;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public String sendMessage(long conversationId, ChatbotResponse response) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          data.writeLong(conversationId);
          // The ChatbotResponse is written with flag 0, not the return-value flag, because it is
          // an argument here.
          if (response != null) {
            data.writeInt(1);
            response.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          } 
          boolean transacted = this.mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null)
            return IChatbotService.Stub.getDefaultImpl().sendMessage(conversationId, response); 
          reply.readException();
          // This can be null when the service returned null, since onTransact writes the string
          // without a presence flag.
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void setListener(IChatbotListener listener) throws RemoteException {
        IBinder iBinder;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          // Only the listener's binder crosses the process boundary. A null listener writes a null
          // binder, and the receiver turns that into a null listener.
          if (listener != null) {
            iBinder = listener.asBinder();
          } else {
            iBinder = null;
          } 
          data.writeStrongBinder(iBinder);
          boolean transacted = this.mRemote.transact(TRANSACTION_setListener, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null) {
            IChatbotService.Stub.getDefaultImpl().setListener(listener);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void setMessagingListener(IMessagingListener listener) throws RemoteException {
        IBinder iBinder;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.chat.IChatbotService");
          if (listener != null) {
            iBinder = listener.asBinder();
          } else {
            iBinder = null;
          } 
          data.writeStrongBinder(iBinder);
          boolean transacted = this.mRemote.transact(TRANSACTION_setMessagingListener, data, reply, 0);
          if (!transacted && IChatbotService.Stub.getDefaultImpl() != null) {
            IChatbotService.Stub.getDefaultImpl().setMessagingListener(listener);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
