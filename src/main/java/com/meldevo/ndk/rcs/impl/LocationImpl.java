/*
 * Wraps one native location object so Java callers can read and change it. The constructor hands a
 * native location-info pointer to nativeNew. Java never assigns peer, so it holds whatever the
 * native side stores there. Every getter and setter forwards straight to a native method that
 * works on that object, and finalize releases it through nativeDelete. LocationServiceImpl reaches
 * peer through getNativePtr when native code needs the pointer behind a Location it was given.
 */
package com.meldevo.ndk.rcs.impl;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.rcs.Location;
import com.meldevo.ndk.sip.SipUri;

/**
 * This class implement the Location type.
 */
class LocationImpl implements Location
{
  static private final String TAG = "LocationImpl: ";

  static private native boolean nativeInit();

  /**
   * Runs once when the class is loaded, so the native bindings are ready before any instance calls
   * a native method.
   */
  static
  {
    nativeInit();
  }


  // Variables
  private long peer;                // pointer to the native location object


  // Native Interface
  private native void nativeNew(long nativeLocationInfo);
  private native void nativeDelete();

  private native void nativeSetLabel(String label);
  private native String nativeGetLabel();
  private native void nativeSetTimeOffsetSec(int timeOffset);
  private native int nativeTimeOffset();
  private native void nativeSetValidUntil(long validUntil);
  private native long nativeValidUntil();
  private native void nativeSetRetentionExpirySec(int retentionExpiry);
  private native void nativeSetPoint(double centerLat, double centerLon);
  private native void nativeSetCircle(double centerLat, double centerLon, double radius);
  private native double nativeCenterLat();
  private native double nativeCenterLon();
  private native double nativeRadius();

  private native String nativeGetGrChContribId();
  private native int nativeGetRequestedNotifs();
  private native String nativeGetImdnMessageId();
  private native long nativeGetChatDateTimeMs();
  private native SipUri nativeGetChatSender();


  /**
   * Java does not keep nativeLocationInfo. Only the native side keeps it, and only it fills in
   * peer.
   */
  LocationImpl(long nativeLocationInfo)
  {
    Log.I(TAG, "LocationImpl() nativeLocationInfo=", Long.toHexString(nativeLocationInfo));

    nativeNew(nativeLocationInfo);
  }


  /**
   * Frees the native object when the wrapper is collected. Instances made through
   * createLocationObject or nativeNewLocationImpl are all freed here. nativeDelete runs before
   * super.finalize, so the native state goes away while the wrapper is still whole.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    Log.I(TAG, "finalize() peer=", Long.toHexString(peer));
    nativeDelete();
    super.finalize();
  }

  @Override
  public void setLabel(String label) { nativeSetLabel(label); }
  /**
   * Logs peer first, so a log can match a label read to the native object it came from.
   */
  @Override
  public String getlabel()
  {
    Log.I(TAG, "getlabel() peer=", Long.toHexString(peer));
    return nativeGetLabel();
  }
  @Override
  public void setTimeOffsetSec(int timeOffset) { nativeSetTimeOffsetSec(timeOffset); }
  @Override
  public int timeOffset() { return nativeTimeOffset(); }
  @Override
  public void setValidUntil(long validUntil) { nativeSetValidUntil(validUntil); }
  @Override
  public long validUntil() { return nativeValidUntil(); }
  @Override
  public void setRetentionExpirySec(int retentionExpiry) { nativeSetRetentionExpirySec(retentionExpiry); }
  @Override
  public void setPoint(double centerLat, double centerLon) { nativeSetPoint(centerLat, centerLon); }
  @Override
  public void setCircle(double centerLat, double centerLon, double radius)
  { nativeSetCircle(centerLat, centerLon, radius); }
  @Override
  public double centerLat() { return nativeCenterLat(); }
  @Override
  public double centerLon() { return nativeCenterLon(); }
  @Override
  public double radius() { return nativeRadius(); }

  @Override
  public String getGrChContribId() { return nativeGetGrChContribId(); }
  @Override
  public int getRequestedNotifs() { return nativeGetRequestedNotifs(); }
  @Override
  public String getImdnMessageId() { return nativeGetImdnMessageId(); }
  @Override
  public long getChatDateTimeMs() { return nativeGetChatDateTimeMs(); }
  @Override
  public SipUri getChatSender() { return nativeGetChatSender(); }

  /**
   * Hands back peer without checking it, so a zero here means the native side never set it.
   */
  public long getNativePtr()
  {
    Log.I(TAG, "getNativePtr(this=", this, ") per=@", Long.toHexString(peer));
    return peer;
  }
}
