/*
 * A shareable location area, a point or circle, with chat metadata and validity settings. The
 * setters configure it before it is pushed or shared through the location service.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public interface Location {
public long     getChatDateTimeMs();
public double   centerLat();
public double   centerLon();
public double   radius();
public SipUri   getChatSender();
public String   getGrChContribId();
public String   getImdnMessageId();
public long     validUntil();
public String   getlabel();
public int      timeOffset();
public int      getRequestedNotifs();
public void     setLabel( String label );
/**
 * Sets a centre and a radius in meters; setPoint sets a centre alone.
 */
public void     setCircle( double lat, double lon, double radiusInMeters );
public void     setPoint( double lat, double lon );
/**
 * Given in seconds, unlike getChatDateTimeMs.
 */
public void     setValidUntil( long validUntilSec );
public void     setRetentionExpirySec( int retentionExpirySec );
public void     setTimeOffsetSec( int timeAdjustSec );
}
