/*
 * Serves the Binder interface in the owning process by passing each incoming call unchanged to the
 * BroadworksFeatures given at construction, so every result, including null, comes straight from
 * that object.
 */
package android.aidl.oblafen.telephony;

import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksFeatures;

public class IBroadworksFeaturesBinder extends IBroadworksFeatures.Stub {

  private static final String TAG = "IBroadworksFeaturesBinder";

  private final BroadworksFeatures service;


  public IBroadworksFeaturesBinder(BroadworksFeatures bwFeatures) {
    Log.add(TAG, ": <INIT>: service=" + bwFeatures);

    this.service = bwFeatures;
  }


  @Override
  public String getCallForwardProperty(String serviceName, String propertyName) {
    return this.service.getCallForwardProperty(serviceName, propertyName);
  }

  @Override
  public boolean setCallForward(String serviceName, boolean isActive, String forwardToUriTel) {
    return this.service.setCallForward(serviceName, isActive, forwardToUriTel);
  }

}
