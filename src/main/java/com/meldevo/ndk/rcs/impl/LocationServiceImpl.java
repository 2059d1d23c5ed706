/*
 * Bridges Java callers and a native location-sharing service. Outgoing requests (push, pull,
 * accept, reject, share to chat or group chat) go to native methods. The Location argument is cast
 * to LocationImpl so the native side can reach its peer, and int results are mapped to Constants
 * enums. Native code calls back with int event ids, and it uses createLocationObject,
 * getLocationNativePtr and createFileTransfer to wrap and unwrap native pointers. Each event is
 * reposted onto the shared Handler, and there every registered listener gets it from a copy of the
 * list.
 */
package com.meldevo.ndk.rcs.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.FileTransfer;
import com.meldevo.ndk.rcs.Location;
import com.meldevo.ndk.rcs.LocationListener;
import com.meldevo.ndk.rcs.LocationService;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the location sharing functionality.
 */
class LocationServiceImpl implements LocationService, LocationListener
{
  private final static String TAG = "LocationServiceImpl: ";


  // Variables
  private List<LocationListener> m_listeners = new ArrayList<LocationListener>();
  /**
   * Java never assigns this field; only nativeNew and the native side use it.
   */
  private long peer;                          // pointer to the native location service object
  /**
   * Comes from RcsServicesImpl and is shared with the other services, so every listener callback
   * runs on that one handler thread.
   */
  private Handler m_handler;

  // Native Interface
  private static native boolean nativeInit();
  private native void nativeNew(long nativeSipClient, long nativeService);
  private native void nativeDelete();
  private native FileTransfer nativePushLocation(SipUri contactId, Location location);
  private native FileTransfer nativePullLocation(SipUri contactId);
  private native boolean nativeAcceptLocationPull(String sessionId, Location location);
  private native boolean nativeAcceptLocationPush(String sessionId);
  private native void nativeRejectLocationRequest(String sessionId);
  private native boolean nativeCanShareToChat(SipUri contactId);
  private native int nativeShareToChat(SipUri contactId, Location location,
                                       String transaction);
  private native int nativeShareToGroupChat(String chatId, Location location,
                                            String transaction);
  private native Location nativeNewLocationImpl();

  static
  {
    nativeInit();
  }


  /**
   * The parameter names are kept as they are. The handler is stored after nativeNew, so an event
   * the native side posted during nativeNew would find m_handler still null.
   */
  LocationServiceImpl(long nativeSipClient, long acciiNativeLocationService,
                      Handler handler)
  {
    Log.I(TAG, "LocationServiceImpl(nativeSipClient=", nativeSipClient,
          ", nativeService=", acciiNativeLocationService, ", handler=",
          handler, ")");

    nativeNew(nativeSipClient, acciiNativeLocationService);
    m_handler = handler;
  }


  /**
   * Only logs. The native service is released only by quit, not by garbage collection.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    Log.I(TAG, "finalize()");
    super.finalize();
  }


  /**
   * Ignores null and any listener already present (by equals), so each listener gets each event
   * once.
   */
  @Override
  public void addListener(LocationListener listener)
  {
    if (listener != null)
    {
      if (!m_listeners.contains(listener))
      {
        m_listeners.add(listener);
      }
    }
  }


  @Override
  public boolean acceptLocationPull(String sessionId,Location location)
  {
    // The cast throws ClassCastException for any Location not made by this package, because native
    // code needs the LocationImpl peer.
    return nativeAcceptLocationPull(sessionId, (LocationImpl)location);
  }


  @Override
  public boolean acceptLocationPush(String sessionId)
  {
    return nativeAcceptLocationPush(sessionId);
  }


  @Override
  public boolean canShareToChat(SipUri contactId)
  {
    return nativeCanShareToChat(contactId);
  }


  @Override
  public Constants.SendChatMessageResult shareToChat(SipUri contactId,
                                                     Location location,
                                                     String transaction)
  {
    // The native int is turned into an enum by Constants.SendChatMessageResult.valueOf(int).
    // shareToGroupChat maps its result the same way into ChatMessageState.
    return Constants.SendChatMessageResult.valueOf(
            nativeShareToChat(contactId, (LocationImpl)location, transaction));
  }


  @Override
  public Constants.ChatMessageState shareToGroupChat(String chatId,
                                                     Location location,
                                                     String transaction)
  {
    return Constants.ChatMessageState.valueOf(
            nativeShareToGroupChat(chatId, (LocationImpl)location, transaction));
  }


  @Override
  public FileTransfer pushLocation(SipUri contactId, Location location)
  {
    return nativePushLocation(contactId, (LocationImpl)location);
  }


  @Override
  public FileTransfer pullLocation(SipUri contactId)
  {
  	return nativePullLocation(contactId);
  }

  /**
   * Builds a fresh native-backed LocationImpl and fills it in. sphereSize becomes the circle
   * radius. A validityTime of 0 or less leaves the retention expiry at the native default: for
   * example 0 skips setRetentionExpirySec, while 3600 sets 3600 seconds.
   */
  @Override 
  public Location createLocation(String label, double centerLat, double centerLong,
            double sphereSize, int validityTime)
  {
    Location locationData = nativeNewLocationImpl();
    locationData.setLabel(label);
    locationData.setCircle(centerLat, centerLong, sphereSize);
    if (validityTime > 0)
    {
      locationData.setRetentionExpirySec(validityTime);
    }
    return locationData;
  }

  /**
   * Releases the native service. RcsServicesImpl.quit calls this and then drops its reference.
   */
  @Override
  public void quit()
  {
    Log.I(TAG, "quit()");
    nativeDelete();
  }


  /**
   * A listener not in the list, null included, leaves the list unchanged, since addListener never
   * stores null.
   */
  @Override
  public void removeListener(LocationListener listener)
  {
    m_listeners.remove(listener);
  }


  @Override
  public void rejectLocationRequest(String sessionId)
  {
    nativeRejectLocationRequest(sessionId);
  }


  /**
   * Gives a copy, so a listener that adds or removes listeners during dispatch does not disturb
   * the loop.
   */
  private LocationListener[] getListeners()
  {
    return m_listeners.toArray(new LocationListener[0]);
  }


  /**
   * Turns the native int event id into RcsLocationShareEvent and hands off to the public overload,
   * which does the posting.
   */
  private void onMsrpLocationShareEvent(int eventId, FileTransfer fileTransfer,
                                        Location location)
  {
    onMsrpLocationShareEvent(Constants.RcsLocationShareEvent.valueOf(eventId),
                             fileTransfer, location);
  }

  
  /**
   * Same conversion as the MSRP variant, for chat-based location events.
   */
  void onChatLocationShareEvent(int eventId, Location location)
  {
    onChatLocationShareEvent(Constants.RcsLocationShareEvent.valueOf(eventId),
                             location);
  }


  // LocationListener interface implementation
  @Override
  public void onMsrpLocationShareEvent(final Constants.RcsLocationShareEvent event,
                                       final FileTransfer fileTransfer,
                                       final Location location)
  {
    // Posting moves delivery off the calling thread onto the handler thread. The parameters are
    // final so the anonymous Runnable can capture them.
    m_handler.post(new Runnable()
    {
      public void run()
      {
        // fileTransfer may be null, so the session id is only read when a transfer exists.
        Log.I(TAG, "onMsrpLocationShareEvent(event=", event,
              ", sessionId=", (fileTransfer == null) ? "null" : fileTransfer.getSessionId(),
              ", location=", location, ")");

        for (LocationListener listener : getListeners())
        {
          listener.onMsrpLocationShareEvent(event, fileTransfer, location);
        }
      }
    });
  }

  
  @Override
  public void onChatLocationShareEvent(final Constants.RcsLocationShareEvent event,
                                       final Location location)
  {
    // Posted like the MSRP events, so listeners see both kinds of event in one order on one
    // thread.
    m_handler.post(new Runnable()
    {
      public void run()
      {
        Log.I(TAG, "onChatLocationShareEvent(event=", event,
              ", location=", location, ")");

        for (LocationListener listener : getListeners())
        {
          listener.onChatLocationShareEvent(event, location);
        }
      }
    });
  }
  

  // invoked by native code
  private Location createLocationObject(long nativePtr)
  {
    // The new LocationImpl's finalizer later calls nativeDelete on this native object.
    Log.I(TAG, "createLocationObject(nativePtr=@", Long.toHexString(nativePtr), ")");
    LocationImpl location = new LocationImpl(nativePtr);
    Log.I(TAG, "createLocationObject(nativePtr=@", Long.toHexString(nativePtr), ") => obj=", location);
    return location;
  }


  // invoked by native code
  private long getLocationNativePtr(Location location)
  {
    // The reverse of createLocationObject: it gets the native pointer back from a LocationImpl
    // that native code was given.
    long nativePtr = ((LocationImpl)location).getNativePtr();
    Log.I(TAG, "getLocationNativePtr(obj=", location, ") nativePtr=@", Long.toHexString(nativePtr));
    return nativePtr;
  }

  
  // invoked by native code
  private FileTransfer createFileTransfer(long nativePtr)
  {
    // Wraps a native transfer pointer so push and pull results and MSRP events can carry a
    // FileTransfer.
    return new FileTransferImpl(nativePtr);
  }
}
