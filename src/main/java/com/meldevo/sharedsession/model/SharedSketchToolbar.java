package com.meldevo.sharedsession.model;

/**
 * The tools of the sketch board: draw colour and size, background colour or image, undo.
 */
public interface SharedSketchToolbar {

    int getBackgroundColor();

    byte[] getBackgroundImage();

    String getBackgroundMimeType();

    int getDrawColor();

    int getDrawSize();

    boolean isErasing();

    void setBackgroundImage(byte[] backgroundImage, String mimeType);

    /**
     * Shows the image as the current background without telling the listener, for an image
     * that came from the session rather than from the user.
     */
    void setBackgroundImageWithoutListener(byte[] backgroundImage, String mimeType);

    void setCanvasBackgroundColor(int backgroundColor);

    void setListener(SharedSketchToolbarListener listener);
}
