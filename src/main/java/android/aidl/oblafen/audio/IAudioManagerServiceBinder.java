/*
 * Exposes AudioManagerService through the Binder interface. Incoming requests are converted
 * between int codes and AudioRoute values and passed on to the service. Service events come back
 * through an inner listener registered in the constructor and are forwarded to the single client
 * listener stored by setListener; each setListener call replaces the previous one.
 */
package android.aidl.oblafen.audio;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.utils.Log;

import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;

public class IAudioManagerServiceBinder extends IAudioManagerService.Stub {

  private static final String TAG = "IAudioManagerServiceBinder";
  /**
   * Holds the most recent client callback. It is null when none has been registered, when a client
   * cleared it, or after that client's process died.
   */
  private IAudioManagerListener listener = null;
  private final AudioManagerService service;

  //<init>
  //----------------------------------------------------------------------------------------------
  public IAudioManagerServiceBinder (AudioManagerService paramService) {
    Log.add (TAG, ": <INIT>: service=" + paramService);
    service = paramService;
    // Registering here means service events can arrive before any client has called setListener;
    // such events are logged and then dropped because listener is still null.
    service.addListener (new IAudioManagerServiceBinder.AudioManagerListenerImpl());
  }

  //getAudioRoute
  //----------------------------------------------------------------------------------------------
  public int getAudioRoute () {
    AudioRoute audioRoute = service.getAudioRoute();

    // The service may report no route; returning the default route's code gives the int reply a
    // value in every case.
    if (null != audioRoute) {
      return audioRoute.code;
    } else {
      return AudioRoute.DEFAULT.code;
    }
  }

  //isAudioRouteAvailable
  //----------------------------------------------------------------------------------------------
  public boolean isAudioRouteAvailable (int code) {
    // The int sent by the client is mapped back to an AudioRoute here; the service decides what an
    // unknown code means.
    return service.isAudioRouteAvailable (AudioRoute.valueOf (code));
  }

  //isMuted
  //----------------------------------------------------------------------------------------------
  public boolean isMuted (String memberName) { return service.isMuted (memberName); }

  //isWiredHeadsetOn
  //----------------------------------------------------------------------------------------------
  public boolean isWiredHeadsetOn () { return service.isWiredHeadsetOn (); }

  //requestAudioRoute
  //----------------------------------------------------------------------------------------------
  public boolean requestAudioRoute (int code) {
    return service.requestAudioRoute (AudioRoute.valueOf (code));
  }

  //setListener
  //----------------------------------------------------------------------------------------------
  public void setListener (IAudioManagerListener listener) {
    this.listener = listener;
  }

  //toggleMute
  //----------------------------------------------------------------------------------------------
  public void toggleMute (String memberName) { service.toggleMute (memberName); }

  //AudioManagerListenerImpl
  //----------------------------------------------------------------------------------------------
  private class AudioManagerListenerImpl implements AudioManagerListener {

    @Override
    public void onAudioAvailabilityChanged (long flags) {
      Log.add (TAG, ": onAudioAvailabilityChanged: availability=" + flags);

      // A DeadObjectException means the client's process is gone, so the listener is cleared and
      // later events are not sent to it. Any other RemoteException is only logged and the listener
      // is kept.
      if (null != listener) try {
        listener.onAudioAvailabilityChanged (flags);
      } catch (DeadObjectException e)  {
        Log.printStackTrace (e);
        setListener (null);
      } catch (RemoteException remoteException) {
        Log.printStackTrace (remoteException);
      }
    }

    @Override
    public void onAudioRouteChanged (AudioRoute audioRoute) {
      Log.add (TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);

      // A null route is logged but not forwarded, because there would be no code to send.
      if (null != audioRoute) {

        if (null != listener) try {
          listener.onAudioRouteChanged (audioRoute.code);
        } catch (DeadObjectException e)  {
          Log.printStackTrace (e);
          setListener (null);
        } catch (RemoteException remoteException) {
          Log.printStackTrace (remoteException);
        }
      }
    }

    @Override
    public void onBluetoothScoStateChanged (int previousState, int newState) {
      Log.add (TAG, ": onBluetoothScoStateChanged: previousState=" + previousState +
          ", newState=" + newState);

      if (null != listener) try {
        listener.onBluetoothScoStateChanged (previousState, newState);
      } catch (DeadObjectException e)  {
        Log.printStackTrace (e);
        setListener (null);
      } catch (RemoteException remoteException) {
        Log.printStackTrace (remoteException);
      }
    }
  }
}
