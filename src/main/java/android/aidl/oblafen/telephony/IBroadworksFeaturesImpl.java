/*
 * Adapts an IBroadworksFeatures, usually a Proxy, to the plain BroadworksFeatures type, so its
 * callers never handle RemoteException themselves.
 */
package android.aidl.oblafen.telephony;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksFeatures;

public class IBroadworksFeaturesImpl implements BroadworksFeatures {

  private static final String TAG = "IBroadworksFeaturesImpl";

  private final IBroadworksFeatures iSession;


  public IBroadworksFeaturesImpl(IBroadworksFeatures session) {
    Log.add(TAG, ": <INIT>: iSession=" + session);

    this.iSession = session;
  }


  @Override
  public String getCallForwardProperty(String serviceName, String propertyName) {
    try {
      return this.iSession.getCallForwardProperty(serviceName, propertyName);
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      // The RemoteException is logged and then rethrown as an unchecked RuntimeException with it
      // as the cause, so a failed remote call propagates to the caller unless the caller catches
      // it.
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean setCallForward(String serviceName, boolean isActive, String forwardToUriTel) {
    try {
      return this.iSession.setCallForward(serviceName, isActive, forwardToUriTel);
    }
    catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

}
