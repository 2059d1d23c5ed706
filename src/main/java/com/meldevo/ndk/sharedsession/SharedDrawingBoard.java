/*
 * Each call sends one drawing step for the session with the given id and returns a boolean result;
 * colours travel as separate alpha, red, green and blue ints.
 */
package com.meldevo.ndk.sharedsession;

/**
 * Drawing operations sent to the remote of a shared sketch session.
 */
public interface SharedDrawingBoard
{
     boolean drawDrawing(String sessionId, float width, int a, int r, int g, int b, boolean erase, int nbCoords, double[] coords);

     boolean drawBackgroundColor(String sessionId, int a, int r, int g, int b);

     boolean drawImage(String sessionId, String mimeType, int imageSize, byte[] image);

     boolean drawUndo(String sessionId);
}
