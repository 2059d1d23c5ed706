package com.meldevo.videolibrary.opengl;

/**
 * A shader program that draws one texture on a Drawable2d; Sprite2d hands it its matrix.
 */
public abstract class TextureProgram {

    /**
     * @param mvpMatrix   Model, view and projection matrix of the sprite.
     * @param drawable    The shape drawn.
     * @param textureId   The texture drawn on it.
     * @param frameWidth  Width of the frame in the texture.
     * @param frameHeight Height of the frame in the texture.
     * @param rotation    Rotation of the frame, in degrees.
     * @param extra       The program's own value (a timestamp, a mirror flag).
     */
    public abstract void draw(float[] mvpMatrix, Drawable2d drawable, int textureId,
                              int frameWidth, int frameHeight, int rotation, long extra);

    public abstract void release();
}
