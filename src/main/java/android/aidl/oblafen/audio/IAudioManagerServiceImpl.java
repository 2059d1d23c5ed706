/*
 * Adapts a remote AIDL audio-manager proxy to the local AudioManagerService interface. The
 * constructor registers a single callback object with the remote service, and that object forwards
 * each remote event to every locally registered listener. Queries and requests go straight to the
 * remote service. When a call fails with RemoteException, the error is logged and a default value
 * is returned. The local listener list is guarded by this object's monitor, and release empties
 * it.
 */
package android.aidl.oblafen.audio;

import android.os.RemoteException;

import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;

/**
 * An implementation of {@link oblafen.audio.AudioManagerService} that uses the
 * {@link android.aidl.oblafen.audio.IAudioManagerService} IPC interface.
 *
 * @see oblafen.audio.AudioManagerService
 * @see android.aidl.oblafen.audio.IAudioManagerService
 */
public class IAudioManagerServiceImpl implements AudioManagerService
{
  /**
   * Each callback iterates over the snapshot from getListeners, so the lock is not held while
   * listener code runs, and listeners may add or remove themselves during dispatch without
   * breaking the loop.
   */
  private class IAudioManagerListenerImpl extends IAudioManagerListener.Stub
  {
    /** {@inheritDoc} */
    @Override
    public void onAudioAvailabilityChanged(long availability)
    {
      Log.add(TAG, ": onAudioAvailabilityChanged: availability=" + availability);

      for (final AudioManagerListener listener : getListeners())
      {
        // A Throwable from one listener is logged and swallowed so the remaining listeners still
        // receive the event.
        try {
          listener.onAudioAvailabilityChanged(availability);
        } catch (Throwable thr) {
          Log.printStackTrace(thr);
        }
      }
    }

    /** {@inheritDoc} */
    @Override
    public void onAudioRouteChanged(int audioRoute)
    {
      Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);

      for (final AudioManagerListener listener : getListeners())
      {
        try {
          // The int route code is converted for each listener inside the try, so a conversion
          // failure is caught and logged per listener.
          listener.onAudioRouteChanged(AudioRoute.valueOf(audioRoute));
        } catch (Throwable thr) {
          Log.printStackTrace(thr);
        }
      }
    }

    /** {@inheritDoc} */
    @Override
    public void onBluetoothScoStateChanged(int previousState, int newState)
    {
      Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState +
          ", newState=" + newState);

      for (final AudioManagerListener listener : getListeners())
      {
        try {
          listener.onBluetoothScoStateChanged(previousState, newState);
        } catch (Throwable thr) {
          Log.printStackTrace(thr);
        }
      }
    }
  }

  /** class name for logging */
  private static final String TAG = "IAudioManagerServiceImpl";

  private final IAudioManagerService iService;
  /**
   * Guarded by this instance's monitor; only the synchronized methods touch it.
   */
  private final ArrayList<AudioManagerListener> listeners = new ArrayList<AudioManagerListener>(3);

  /**
   * Construct an {@link AudioManagerService} impl.
   *
   * @param iService the equivalent AIDL interface object
   */
  public IAudioManagerServiceImpl(IAudioManagerService iService)
      throws RemoteException
  {
    Log.add(TAG, ": <INIT>: iService=" + iService);

    this.iService = iService;
    // A RemoteException here propagates out of the constructor, so no instance is created. Only
    // this one remote callback is registered; the list below handles several local listeners.
    this.iService.setListener(new IAudioManagerListenerImpl());
  }

  private synchronized AudioManagerListener[] getListeners()
  {
    // Returns a copy, letting callers iterate without holding the lock.
    return listeners.toArray(new AudioManagerListener[]{});
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void addListener(AudioManagerListener listener)
  {
    // Removing first prevents duplicates and moves a re-added listener to the end of the dispatch
    // order, e.g. [a, b] plus a gives [b, a].
    listeners.remove(listener);
    listeners.add(listener);
  }

  /** {@inheritDoc} */
  @Override
  public AudioRoute getAudioRoute()
  {
    // Returned unchanged if the remote call fails.
    AudioRoute audioRoute = AudioRoute.HEADSET_EARPIECE;
    try {
      audioRoute = AudioRoute.valueOf(iService.getAudioRoute());
    } catch (RemoteException rex) {
      Log.printStackTrace(rex);
    }

    return audioRoute;
  }

  @Override
  public String getName()
  {
    return "audiomanager";
  }

  @Override
  public int getState()
  {
    // Always reports state 0.
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isAudioRouteAvailable(AudioRoute route)
  {
    boolean available = false;
    // A null route skips the remote call and yields false.
    if (route != null) {
      try {
        available = iService.isAudioRouteAvailable(route.code);
      } catch (RemoteException rex) {
        Log.printStackTrace(rex);
      }
    }

    return available;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isMuted(String stream)
  {
    boolean muted = false;
    try {
      muted = iService.isMuted(stream);
    } catch (RemoteException rex) {
      Log.printStackTrace(rex);
    }

    return muted;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isWiredHeadsetOn()
  {
    boolean wiredHeadsetOn = false;
    try {
      wiredHeadsetOn = iService.isWiredHeadsetOn();
    } catch (RemoteException rex) {
      Log.printStackTrace(rex);
    }

    return wiredHeadsetOn;
  }

  /**
   * The client lifecycle callbacks below are intentionally empty for this service.
   */
  @Override
  public void onClientStateChanged(ClientState state)
  {

  }

  @Override
  public void onInit(OblafenClient client)
  {

  }

  @Override
  public void onProvisioned()
  {

  }

  @Override
  public void onSignIn()
  {

  }

  @Override
  public void onSignOut()
  {

  }

  /** {@inheritDoc} */
  @Override
  public synchronized void release()
  {
    Log.add(TAG, ": release");

    // Only the local list is emptied here; the remote callback registration is left as it is.
    listeners.clear();
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void removeListener(AudioManagerListener listener)
  {
    listeners.remove(listener);
  }

  /** {@inheritDoc} */
  @Override
  public boolean requestAudioRoute(AudioRoute route)
  {
    boolean success = false;
    try {
      // The route must be non-null, because its code is read before the remote call. A
      // RemoteException returns false.
      success = iService.requestAudioRoute(route.code);
    } catch (RemoteException rex) {
      Log.printStackTrace(rex);
    }

    return success;
  }

  /** {@inheritDoc} */
  @Override
  public void toggleMute(String stream)
  {
    try {
      // Failures are only logged, so the caller gets no signal that the mute state did not change.
      iService.toggleMute(stream);
    } catch (RemoteException rex) {
      Log.printStackTrace(rex);
    }
  }
}
