/*
 * Forwards audio route, route availability and Bluetooth SCO events from the audio manager
 * singleton to every registered AudioManagerListener, and leaves muting, route requests, telephony
 * reactions and initialisation to subclasses. The constructor registers this object with the
 * singleton and release() unregisters it and empties the listener list, so release() ends event
 * delivery. The listener list holds no duplicates, and each dispatch loops over a copy of it. The
 * protected telephonyService field is shared with subclasses, which assign it and read it.
 */
package com.meldevo.oblafen.audio;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.ndk.sal.opensl.AudioRouteListener;
import com.meldevo.ndk.sal.opensl.SummitAudioManager;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

//////////////////////////////////////////////////////////////////////////
/**
  * AudioManagerServiceAbstract is the abstract class for 
  *  audio manager service. This abstract class implements
  *  AudioManagerService interface.
*/

//////////////////////////////////////////////////////////////////////////
public abstract class AudioManagerServiceAbstract extends ManagerBaseService
                                                  implements AudioManagerService,
                                                             TelephonyStateListener,
                                                             AudioRouteListener
{
   //helps debugging (filtering) by adding a patterned prefix to log messages
   private static final String TAG = "AudioManagerServiceAbstract";


   //Telephony service to be used by all children of this abstract class
   protected TelephonyServiceAbstract telephonyService;


   //The list of listeners
   private List<AudioManagerListener> listeners = new ArrayList<AudioManagerListener>();


   //////////////////////////////////////////////////////////////////////////
   /* Constructor */
   //////////////////////////////////////////////////////////////////////////
   public AudioManagerServiceAbstract(OblafenManager oblafenManager)
   {
      // Registration follows super(), so the listeners list already exists when the route
      // callbacks run, because field initializers run right after super() returns; the callbacks
      // here use only that list.
      super(oblafenManager);

      // Registers listener to summit audio manager.
      SummitAudioManager.getInstance().addListener(this);
   }


   //////////////////////////////////////////////////////////////////////////
   /*
      Private methods
   */
   //////////////////////////////////////////////////////////////////////////
   private AudioManagerListener[] getListeners()
   {
      // A new array is returned for each dispatch, so a listener that adds or removes listeners
      // inside its callback changes the list without disturbing the running loop and without a
      // ConcurrentModificationException.
      return listeners.toArray(new AudioManagerListener[0]);
   }


   //////////////////////////////////////////////////////////////////////////
   /*
      AudioManagerService implementation
   */
   //////////////////////////////////////////////////////////////////////////
   @Override
   public void addListener(AudioManagerListener listener)
   {
      Log.add(TAG, ": addListener: listener=" + listener);

      // Membership uses equals(), so adding the same listener twice keeps one entry and it gets
      // each event once.
      if(!listeners.contains(listener))
      {
         listeners.add(listener);
      }
   }


   @Override
   public String getName()
   {
      // The service name is a fixed constant, independent of flavor or state.
      return "audiomanager";
   }


   @Override
   abstract public boolean isMuted(String sessionId);


   @Override
   public void onAudioRouteAvailabilityChanged(long audioRoutesAvailabilityFlags)
   {
      Log.add(TAG, ": onAudioRouteAvailabilityChanged: availability=" + audioRoutesAvailabilityFlags);

      // The availability value is passed through unchanged as a long of route flags.
      for(AudioManagerListener listener : getListeners())
      {
         listener.onAudioAvailabilityChanged(audioRoutesAvailabilityFlags);
      }
   }


   @Override
   public void onAudioRouteChanged(AudioRoute audioRoute)
   {
      Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);

      for(AudioManagerListener listener : getListeners())
      {
         listener.onAudioRouteChanged(audioRoute);
      }
   }


   @Override
   public void onBluetoothScoStateChanged(int previousState, int newState)
   {
      Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + newState);

      for(AudioManagerListener listener : getListeners())
      {
         listener.onBluetoothScoStateChanged(previousState, newState);
      }
   }


   /**
    * Client state, provisioning and sign-in or sign-out events do not touch audio state, so these
    * hooks do nothing.
    */
   @Override
   public void onClientStateChanged(ClientState state)
   {

   }


   @Override
   abstract public void onInit(OblafenClient oblafenClient);


   @Override
   abstract public void onInit(OblafenManager oblafenManager);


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


   @Override
   abstract public void onTelephonyStateChanged(TelephonyState state);


   @Override
   public void release()
   {
      Log.add (TAG, ": release");

      //removes this class as a listener
      SummitAudioManager.getInstance().removeListener(this);
      // Clearing after unregistering means no stored listener is called again; later addListener
      // calls still store listeners, but no route events reach them.
      listeners.clear();
   }


   @Override
   public void removeListener(AudioManagerListener listener)
   {
      Log.add(TAG, ": removeListener: listener=" + listener);

      // Removing a listener that was never added does nothing.
      listeners.remove(listener);
   }


   @Override
   abstract public boolean requestAudioRoute(AudioRoute audioRoute);


   @Override
   abstract public void toggleMute(String sessionId);
}
