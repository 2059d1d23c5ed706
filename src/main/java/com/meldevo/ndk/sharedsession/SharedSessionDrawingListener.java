/*
 * Each callback delivers one drawing or map item from the remote named by the URI: markers are
 * added and removed by string id, while user position, bounds, strokes, background, images and
 * undo each arrive through their own call.
 */
package com.meldevo.ndk.sharedsession;

import com.meldevo.ndk.sip.SipUri;

/**
 * Drawing received from the remote of a shared session, keyed by the remote's URI.
 */
public interface SharedSessionDrawingListener
{
     void onMarker(SipUri uri, double latitude, double longitude, String id, String title, String snippet);

     void onRemoveMarker(SipUri uri, String id);

     void onUser(SipUri uri, double latitude, double longitude);

     void onBounds(SipUri uri, double[] coords);

     void onDrawing(SipUri uri, float width, int a, int r, int g, int b, boolean erase, double[] coords);

     void onBackgroundColor(SipUri uri, int a, int r, int g, int b);

     void onImage(SipUri uri, String mimeType, byte[] image);

     void onUndo(SipUri uri);
}
