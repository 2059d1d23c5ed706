/*
 * Serves IBroadworksSca in the process that owns a BroadworksSca, passing queries straight through
 * and wrapping each returned session as a binder object. The constructor subscribes one inner
 * listener to the service. That listener forwards every change the service reports to whichever
 * remote listener was last set with setScaListener, and drops a listener whose process has died.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.ISharedCallAppearance;

public class IBroadworksScaBinder extends IBroadworksSca.Stub {

  private static final String TAG = "IBroadworksScaBinder";

  private final BroadworksSca service;

  /**
   * Holds one remote listener at a time. Each setScaListener replaces the previous listener, and
   * null stops forwarding.
   */
  private IBroadworksScaListener broadworksScaListener = null;


  public IBroadworksScaBinder(BroadworksSca bwSca) {
    Log.add(TAG, ": <INIT> service=" + bwSca);

    this.service = bwSca;

    BroadworksScaListenerImpl scaListener = new BroadworksScaListenerImpl();
    this.service.addListener(scaListener);
  }


  // ----------------------------------------------------------------------------------------------------


  @Override
  public void setScaListener(IBroadworksScaListener broadworksScaListener) {
    this.broadworksScaListener = broadworksScaListener;
  }


  @Override
  public ISharedCallAppearance getCurrentAppearance() {
    return this.service.getCurrentAppearance();
  }


  @Override
  public IMMTelSession bargeOrRetrieveCall(String serviceName, int preCallKind) {
    MMtelSession session = service.bargeOrRetrieveCall(serviceName, preCallKind);

    // The MMtelSession is wrapped in an IMMTelSessionBinder so it can be sent across the boundary;
    // a null session stays null and reaches the caller as a null binder.
    return session == null ? null : new IMMTelSessionBinder(session);
  }


  @Override
  public int getScaLineIndex(String sessionId) {
    return this.service.getScaLineIndex(sessionId);
  }


  @Override
  public boolean isScaNotifyEnabled() {
    return this.service.isScaNotifyEnabled();
  }


  // ----------------------------------------------------------------------------------------------------


  private class BroadworksScaListenerImpl implements BroadworksScaListener {

    @Override
    public void onScaChanged(ISharedCallAppearance sharedCallAppearance) {
      // A change reported before any remote listener is set is dropped, not queued.
      if (IBroadworksScaBinder.this.broadworksScaListener == null) {
        return;
      }

      try {
        // dispatch this notification
        IBroadworksScaBinder.this.broadworksScaListener.onScaChanged(sharedCallAppearance);
      }
      catch (DeadObjectException doe) {
        // unregister the listener on remote process death
        Log.printStackTrace(doe);
        // Only a dead remote process clears the listener; any other exception below is logged and
        // the listener is kept.
        setScaListener(null);
      }
      catch (Exception e) {
        Log.printStackTrace(e);
      }
    }

  }

}
