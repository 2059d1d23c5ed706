/*
 * Implements the audio service on top of the audio manager singleton for routes and on
 * MMtelSession objects, found by session id through the telephony service, for mute state.
 * onInit(OblafenManager) must run first: it installs the do-not-disturb config handler, assigns
 * telephonyService and subscribes to telephony state. Until then isMuted returns false, toggleMute
 * does nothing and requestAudioRoute returns false without forwarding. requestAudioRoute records
 * when Bluetooth was asked for, and onBluetoothScoFailure reads that time to decide whether to
 * show a toast. When telephony becomes idle, a muted foreground session is unmuted.
 */
package com.meldevo.oblafen.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.ndk.sal.opensl.ClientAudioConfigHandler;
import com.meldevo.ndk.sal.opensl.SummitAudioManager;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.nexosservice.R;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyState;

////////////////////////////////////////////////////////////////////////////////
/**
  * AudioManagerServiceImpl is the actual implementation of the audio 
  * manager service.
*/

////////////////////////////////////////////////////////////////////////////////
public class AudioManagerServiceImpl extends AudioManagerServiceAbstract
{
   //helps debugging (filtering) by adding a patterned prefix to log messages
   public static final String TAG = "AudioManagerServiceImpl";


   //used for tracking if a audio route change was triggered by the user
   private long bluetoothUserTriggeredTimestamp = 0L;


   //////////////////////////////////////////////////////////////////////////////
   /* Constructor */
   //////////////////////////////////////////////////////////////////////////////
   public AudioManagerServiceImpl(OblafenManager oblafenManager)
   {
      super(oblafenManager);
   }


   //////////////////////////////////////////////////////////////////////////////
   /*
      AudioManagerService implementation
   */
   //////////////////////////////////////////////////////////////////////////////
   @Override
   public AudioRoute getAudioRoute()
   {
      AudioRoute audioRoute = SummitAudioManager.getInstance().getCurrentAudioRoute();

      // Callers never get null or DEFAULT from this method; both are reported as HEADSET_EARPIECE.
      if(audioRoute == null || audioRoute == AudioRoute.DEFAULT)
      {
         audioRoute = AudioRoute.HEADSET_EARPIECE;
      }

      return audioRoute;
   }


   @Override
   public boolean isAudioRouteAvailable(AudioRoute audioRoute)
   {
      Log.add(TAG, ": isAudioRouteAvailable: audioRoute=" + audioRoute);

      boolean available = SummitAudioManager.getInstance().isAudioRouteAvailable(audioRoute);

      Log.add(TAG, ": isAudioRouteAvailable=" + available);
      return available;
   }


   @Override
   public boolean isMuted(String sessionId)
   {
      boolean isMuted = false;

      // A missing telephony service or an unknown session id both give false.
      if(telephonyService != null && telephonyService.getSessionWithId(sessionId) != null)
      {
         MMtelSession mMtelSession = telephonyService.getSessionWithId(sessionId);
         isMuted = mMtelSession.isMuteEnabled();
      }

      Log.add(TAG, ": isMuted = " , isMuted);
      return isMuted;
   }


   @Override
   public boolean isWiredHeadsetOn()
   {
      // getSystemService can return null, and that case reports no wired headset.
      AudioManager audioManager = (AudioManager) oblafenManager.getContext().getSystemService(Context.AUDIO_SERVICE);

      if(audioManager != null)
      {
         boolean isConnected = audioManager.isWiredHeadsetOn();
         Log.addLog(TAG, ": isWiredHeadsetOn: isConnected=", isConnected);
         return isConnected;
      }
      else
      {
         return false;
      }
   }


   @Override
   public void onBluetoothScoFailure(String btDeviceName)
   {
      Log.add(TAG, ": onBluetoothScoFailure: btDeviceName=" + btDeviceName);

      // Failure feedback exists only for these two flavor flags; in every other flavor the failure
      // is only logged.
      if(FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonViceRef)
      {
         // A Toast needs a Looper thread, so the work is posted to the main looper whatever thread
         // reported the failure.
         new Handler(Looper.getMainLooper()).post(() ->
         {
            if (oblafenManager != null)
            {
               // the failure is only shown if the user requested bluetooth within the last 5 seconds
               boolean isUserTriggeredAudioRouteChange = bluetoothUserTriggeredTimestamp >= System.currentTimeMillis() - 5000;

               // Example: Bluetooth requested at 10000 ms and failure at 14000 ms gives 10000 >=
               // 9000, so the toast shows; failure at 16000 ms gives 10000 >= 11000, so it does
               // not. While the stamp is still 0, a failure shows no toast.
               Log.add(TAG, ": onBluetoothScoFailure: isUserTriggeredAudioRouteChange=", isUserTriggeredAudioRouteChange);

               if (isUserTriggeredAudioRouteChange)
               {
                  // A null or empty device name selects the generic message; otherwise the device
                  // name is formatted into the text.
                  Toast toast = TextUtils.isEmpty(btDeviceName)
                     ?
                     Toast.makeText(oblafenManager.getContext(), oblafenManager.getContext().getString(R.string.dialer_incall_bluetooth_sco_failed), Toast.LENGTH_LONG)
                     :
                     Toast.makeText(oblafenManager.getContext(), oblafenManager.getContext().getString(R.string.dialer_incall_bluetooth_sco_failed_with_name, btDeviceName), Toast.LENGTH_LONG);

                  toast.show();
               }
            }
         });
      }
   }


   /**
    * Client-side initialisation needs no audio setup.
    */
   @Override
   public void onInit(OblafenClient oblafenClient)
   {

   }


   @Override
   public void onInit(OblafenManager oblafenManager)
   {
      Log.add(TAG, ": onInit");

      // The handler reads the DO_NOT_DISTURB_ENABLED preference, default false, each time it is
      // asked, so preference changes apply without another onInit.
      SummitAudioManager.getInstance().setClientAudioConfigHandler(new ClientAudioConfigHandler()
      {
         @Override
         public boolean isDoNotDisturbEnabled()
         {
            return PreferencesController.getBooleanPreference(AudioManagerServiceImpl.this.oblafenManager.getContext(), "DO_NOT_DISTURB_ENABLED", false);
         }
      });

      // The cast requires the telephony service to be a TelephonyServiceAbstract and throws
      // ClassCastException otherwise; registering here is what makes onTelephonyStateChanged
      // receive events.
      telephonyService = (TelephonyServiceAbstract) oblafenManager.getTelephonyService();
      telephonyService.addTelephonyStateListener(this);
   }


   @Override
   public void onLocalCallCountChanged(int localCallCount)
   {
      Log.addLog(TAG, ": onLocalCallCountChanged: newCount=", localCallCount);

   }


   @Override
   public void onTelephonyStateChanged(TelephonyState newState)
   {
      Log.addLog(TAG, ": onTelephonyStateChanged: newState=", newState);

      // Only the idle state is acted on; any other state change is just logged.
      if(telephonyService.isIdle())
      {
         Log.add(TAG, ": onTelephonyStateChanged: CallIdle");

         //gets the current sessionId (and sessions may not be available)
         String sessionId = null;

         // With no foreground call the session id stays null and is passed on as null.
         if(telephonyService.getForegroundCall() != null)
         {
            sessionId = telephonyService.getForegroundCall().getSessionId();
         }

         //if the session was muted, unmutes it
         if(isMuted(sessionId))
         {
            // toggleMute flips the flag, so a session found muted ends up unmuted.
            toggleMute(sessionId);
         }
      }
   }


   @Override
   public boolean requestAudioRoute(AudioRoute audioRoute)
   {
      Log.add(TAG, ": requestAudioRoute: audioRoute=" , audioRoute);

      boolean sessionChanged = false;

      if(telephonyService != null)
      {
         // Only Bluetooth requests update the timestamp that onBluetoothScoFailure compares
         // against.
         if(audioRoute == AudioRoute.BLUETOOTH)
         {
            bluetoothUserTriggeredTimestamp = System.currentTimeMillis();
         }

         SummitAudioManager.getInstance().requestAudioRoute(audioRoute);
         // True means the request was forwarded to the singleton, not that the route actually
         // changed.
         sessionChanged = true;
      }

      return sessionChanged;
   }


   @Override
   public void toggleMute(String sessionId)
   {
      if(telephonyService != null)
      {
         // An unknown session id leaves mute state unchanged and logs nothing.
         MMtelSession mmTelSession = telephonyService.getSessionWithId(sessionId);

         if(mmTelSession != null)
         {
            Log.add(TAG, ": toggleMute: (before) isMuted = " , mmTelSession.isMuteEnabled());

            Log.add(TAG, ": toggleMute: setting session to mute with sessionId= " , sessionId);
            // The new value is the inverse of the current one, so calling this twice restores the
            // original mute state.
            boolean isMuted = !mmTelSession.isMuteEnabled();
            mmTelSession.setMuteEnabled(isMuted);

            Log.add(TAG, ": toggleMute: (after) isMuted = " , mmTelSession.isMuteEnabled());
         }
      }
   }
}
