/*
 * Client-side BroadworksSca backed by an IBroadworksSca, usually a Proxy. Each query goes straight
 * to it, with RemoteException logged and rethrown unchecked, and a returned session binder is
 * wrapped in IMMTelSessionImpl. The constructor registers one Binder listener with the remote
 * side. Every change that listener receives is fanned out to the local listeners, which are held
 * in a list guarded by this object's lock.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.ISharedCallAppearance;

public class IBroadworksScaImpl implements BroadworksSca {

  private static final String TAG = "IBroadworksScaImpl";

  private final IBroadworksSca iService;

  private final ArrayList<BroadworksScaListener> listeners = new ArrayList<>(4);


  /**
   * Unlike the other methods, a failed listener registration here throws the checked
   * RemoteException to the caller.
   */
  public IBroadworksScaImpl(IBroadworksSca sca) throws RemoteException {
    Log.add(TAG, ": <INIT>: iService=" + sca);

    this.iService = sca;

    this.iService.setScaListener(new BroadworksScaListenerImpl());
  }


  // ----------------------------------------------------------------------------------------------------


  private synchronized BroadworksScaListener[] getListenersArray() {
    // The copy is taken under the lock, so dispatch iterates a snapshot; a listener added or
    // removed during dispatch takes effect from the next change.
    return this.listeners.toArray(new BroadworksScaListener[0]);
  }


  @Override
  public ISharedCallAppearance getCurrentAppearance() {
    try {
      return this.iService.getCurrentAppearance();
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }


  @Override
  public MMtelSession bargeOrRetrieveCall(String serviceName, int preCallKind) {
    try {
      IMMTelSession iMMTelSession = this.iService.bargeOrRetrieveCall(serviceName, preCallKind);

      return iMMTelSession == null ? null : new IMMTelSessionImpl(iMMTelSession);
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      // Unlike the other methods, the RemoteException is logged here but not attached as the
      // cause.
      throw new RuntimeException("remote exception");
    }
  }


  @Override
  public int getScaLineIndex(String sessionId) {
    try {
      return this.iService.getScaLineIndex(sessionId);
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }


  @Override
  public boolean isScaNotifyEnabled() {
    try {
      return this.iService.isScaNotifyEnabled();
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }


  @Override
  public synchronized void addListener(BroadworksScaListener broadworksScaListener) {
    // Removing first keeps each listener in the list at most once and moves a re-added listener to
    // the end: with [A, B], adding A gives [B, A].
    this.listeners.remove(broadworksScaListener);
    this.listeners.add(broadworksScaListener);
  }


  @Override
  public synchronized void removeListener(BroadworksScaListener broadworksScaListener) {
    this.listeners.remove(broadworksScaListener);
  }


  // ----------------------------------------------------------------------------------------------------


  private class BroadworksScaListenerImpl extends IBroadworksScaListener.Stub {

    @Override
    public void onScaChanged(ISharedCallAppearance sharedCallAppearance) {
      // Only the snapshot is taken under the lock; the callbacks run without the lock held, so a
      // listener may call addListener or removeListener from inside onScaChanged.
      BroadworksScaListener[] arr = IBroadworksScaImpl.this.getListenersArray();

      for (BroadworksScaListener scaListener : arr) {
        scaListener.onScaChanged(sharedCallAppearance);
      }
    }

  }

}
