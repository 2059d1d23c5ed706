package com.meldevo.videolibrary.opengl;

import android.opengl.Matrix;

/**
 * A Drawable2d placed in the scene: position, scale and rotation, and the texture on it.
 */
public class Sprite2d {

    private final Drawable2d drawable;
    private int textureId = -1;
    private float angle;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float posX;
    private float posY;

    private final float[] modelViewMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        this.drawable = drawable;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void setRotation(float angle) {
        this.angle = angle % 360.0f;
    }

    private float[] getModelViewMatrix() {
        Matrix.setIdentityM(modelViewMatrix, 0);
        Matrix.translateM(modelViewMatrix, 0, posX, posY, 0.0f);
        if (angle != 0.0f) {
            Matrix.rotateM(modelViewMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
        }
        Matrix.scaleM(modelViewMatrix, 0, scaleX, scaleY, 1.0f);
        return modelViewMatrix;
    }

    public void draw(TextureProgram program, float[] projectionMatrix, int frameWidth, int frameHeight,
                     int rotation, long extra) {
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(scratchMatrix, drawable, textureId, frameWidth, frameHeight, rotation, extra);
    }
}
