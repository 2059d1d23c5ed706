/*
 * Owns the native RCS services object and builds Java wrappers for the services it creates. The
 * constructor starts a dedicated HandlerThread and Handler before nativeNew. Native code later
 * calls onChatServicesCreated and onRcsServicesCreated, which wrap each native pointer together
 * with that shared handler. The getters just return these fields, so they give null until the
 * matching callback has run, and getBlockList and getEucr always give null. quit shuts down the
 * wrappers, then the native object, then the thread.
 */
package com.meldevo.ndk.rcs.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.BlockedListService;
import com.meldevo.ndk.rcs.ChatService;
import com.meldevo.ndk.rcs.EndUserConfirmationManager;
import com.meldevo.ndk.rcs.FileTransferService;
import com.meldevo.ndk.rcs.GroupChatService;
import com.meldevo.ndk.rcs.LocationService;
import com.meldevo.ndk.rcs.RcsServices;

/**
 * This class provides access to the Rich Communication Suite (RCS) services.
 */
class RcsServicesImpl implements RcsServices
{
  private final static String TAG = "RcsServicesImpl: ";


  // Variables
  private long peer;    // pointer to the native RCS services object
  /**
   * Package-private and null until the creation callbacks from native code fill them.
   */
  ChatServiceImpl m_chat = null;
  ChatServiceImpl m_rcs = null;
  ChatServiceImpl m_cpmStandalone = null;
  ChatServiceImpl m_cpmSession = null;
  GroupChatServiceImpl m_groupChat = null;
  FileTransferServiceImpl m_fileTransfer = null;
  LocationServiceImpl m_locationService = null;
  BlockedListService m_blockList = null;
  EndUserConfirmationManager m_eucr = null;
  /**
   * The one thread on which every service delivers its listener callbacks.
   */
  private HandlerThread  m_handlerThread;
  private Handler m_handler;

  static private native boolean nativeInit();

  // Native Interface
  private native void nativeNew(long nativeSipClient, int rcs_sdk);
  private native void nativeDelete();
  private native long nativeGetRcsServices();

  static
  {
    nativeInit();
  }


  RcsServicesImpl(long nativeSipClient, int rcs_sdk)
  {
    Log.I(TAG, "RcsServicesImpl(nativeSipClient=", nativeSipClient,
          ", flags=", rcs_sdk, ")");

    m_handlerThread = new HandlerThread("RcsServices-HandlerThread");
    m_handlerThread.start();
    // m_handler is set before nativeNew, so it is ready whenever the creation callbacks read it.
    m_handler = new Handler(m_handlerThread.getLooper());
    nativeNew(nativeSipClient, rcs_sdk);
  }

  /**
   * Reuses m_chat when a service shares the base chat's native object, so that object never gets
   * two wrappers. With base 0x10: this 0x10 gives m_chat, this 0x20 gives a new wrapper, this 0
   * gives null. m_chat must already be set before this is called.
   */
  ChatServiceImpl createChatService(long nativeBaseChat, long nativeThis)
  {
    ChatServiceImpl chat;

    if (nativeBaseChat == nativeThis)
    {
      chat = m_chat;
    }
    else if (nativeThis != 0)
    {
      chat = new ChatServiceImpl(nativeThis, m_handler);
    }
    else
    {
      chat = null;
    }

    return chat;
  }


  /**
   * A zero pointer means no group chat service, which is reported as null.
   */
  GroupChatServiceImpl createGroupChatService(long nativeGroupChat)
  {
    return (nativeGroupChat == 0) ? null
                                  : new GroupChatServiceImpl(nativeGroupChat, m_handler);
  }


  /**
   * Only logs. Native teardown happens only through quit.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    Log.I(TAG, "finalize()");
    super.finalize();
  }


  @Override
  public BlockedListService getBlockList()
  {
    return null;  // not supported
  }


  @Override
  public ChatService getChatService()
  {
    Log.I(TAG, "getChatService()");
    return m_chat;
  }


  @Override
  public ChatService getCpmSessionChat()
  {
    Log.I(TAG, "getCpmSessionChat()");
    return m_cpmSession;
  }


  @Override
  public ChatService getCpmStandaloneChat()
  {
    Log.I(TAG, "getCpmStandaloneChat()");
    return m_cpmStandalone;
  }


  @Override
  public EndUserConfirmationManager getEucr()
  {
    return null;  // not supported
  }


  @Override
  public FileTransferService getFileTransfer()
  {
    Log.I(TAG, "getFileTransfer()=", m_fileTransfer);
    return m_fileTransfer;
  }


  @Override
  public GroupChatService getGroupChat()
  {
    Log.I(TAG, "getGroupChat()");
    return m_groupChat;
  }


  @Override
  public LocationService getLocationService()
  {
    Log.I(TAG, "getLocationService()=", m_locationService);
    return m_locationService;
  }


  @Override
  public ChatService getRcsOneToOneChat()
  {
    Log.I(TAG, "getRcsOneToOneChat()");
    return m_rcs;
  }


  /**
   * Asks the native side on every call and keeps nothing.
   */
  @Override
  public long getRcsServices()
  {
    return nativeGetRcsServices();
  }


  // invoked by native code
  void onChatServicesCreated(long nativeChat, long nativeRcsChat,
                             long nativeCpmStandalone, long nativeCpmSession,
                             long nativeGroupChat)
  {
    Log.I(TAG, "onChatServicesCreated()");

    // When nativeChat is zero, none of the four chat fields are changed, but group chat is still
    // set up on its own below.
    if (nativeChat != 0)
    {
      m_chat = new ChatServiceImpl(nativeChat, m_handler);
      m_rcs = createChatService(nativeChat, nativeRcsChat);
      m_cpmStandalone = createChatService(nativeChat, nativeCpmStandalone);
      m_cpmSession = createChatService(nativeChat, nativeCpmSession);
    }

    m_groupChat = createGroupChatService(nativeGroupChat);
  }


  // invoked by native code
  void onRcsServicesCreated(long nativeSipClient, long nativeFileTransfer,
                            long nativeLocationShare, long nativeBlockList,
                            long nativeEucr)
  {
    // The blockList and eucr pointers are only logged and never wrapped, which matches the getters
    // returning null.
    Log.I(TAG, "onRcsServicesCreated() sipClient=", nativeSipClient,
          ", fileTransfer=", nativeFileTransfer,
          ", locationShare=", nativeLocationShare, ", blockList=", nativeBlockList,
          ", eucr=", nativeEucr, ")");

    m_fileTransfer = new FileTransferServiceImpl(nativeFileTransfer, m_handler);
    m_locationService = new LocationServiceImpl(nativeSipClient, nativeLocationShare, m_handler);

    Log.I(TAG, "onRcsServicesCreated() fileTransfer=", m_fileTransfer,
          ", locationService=", m_locationService);
  }


  /**
   * Each wrapper is quit and then set to null, so a second call to quit skips the wrappers.
   */
  @Override
  public void quit()
  {
    Log.I(TAG, "quit()");

    if (m_chat != null)
    {
      m_chat.quit();
      m_chat = null;
    }

    if (m_rcs != null)
    {
      m_rcs.quit();
      m_rcs = null;
    }

    if (m_cpmStandalone != null)
    {
      m_cpmStandalone.quit();
      m_cpmStandalone = null;
    }

    if (m_cpmSession != null)
    {
      m_cpmSession.quit();
      m_cpmSession = null;
    }

    if (m_fileTransfer != null)
    {
      m_fileTransfer.quit();
      m_fileTransfer = null;
    }
    
    if (m_locationService != null)
    {
      m_locationService.quit();
      m_locationService = null;
    }

    // Goes last so the child services are shut down first; the handler thread is then stopped.
    nativeDelete();
    // Looper quit drops messages not yet delivered, so location events still queued at this point
    // never reach their listeners.
    m_handlerThread.quit();
  }
}
