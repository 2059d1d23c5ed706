package com.meldevo.sharedsession.model;

/**
 * Told when the user changes the board through the toolbar.
 */
public interface SharedSketchToolbarListener {

    void onNewBackgroundColor();

    void onNewBackgroundImage();

    /**
     * The user asked to pick an image for the background.
     */
    void onNewBackgroundImageRequest();

    void onUndo();
}
