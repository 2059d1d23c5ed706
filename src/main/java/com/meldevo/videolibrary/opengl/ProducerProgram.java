package com.meldevo.videolibrary.opengl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.meldevo.videolibrary.listener.FrameListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws the camera's external texture into the offscreen surface, reads the pixels back and hands
 * them to the FrameListener, as NV21 when that is the receiver's format, else as RGBA.
 */
public class ProducerProgram extends TextureProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform float uMirror;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = vec2(abs(uMirror - aTextureCoord.x), aTextureCoord.y);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final int format;
    private boolean isMirror;
    private FrameListener listener;

    private int programHandle;
    private final int mvpMatrixLoc;
    private final int mirrorLoc;
    private final int positionLoc;
    private final int textureCoordLoc;

    private ByteBuffer rgbaBuffer;
    private byte[] rgba;

    public ProducerProgram(Context context, int format, boolean isMirror) {
        this.format = format;
        this.isMirror = isMirror;
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        mirrorLoc = GLES20.glGetUniformLocation(programHandle, "uMirror");
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
    }

    /**
     * @return A new external texture for the camera's SurfaceTexture.
     */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return textures[0];
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void setMirror(boolean isMirror) {
        this.isMirror = isMirror;
    }

    /**
     * @param extra The frame's timestamp in nanoseconds.
     */
    @Override
    public void draw(float[] mvpMatrix, Drawable2d drawable, int textureId, int frameWidth, int frameHeight,
                     int rotation, long extra) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(mirrorLoc, isMirror ? 1f : 0f);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, drawable.getVertexArray());
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, drawable.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.getVertexCount());
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);

        FrameListener frameListener = listener;
        if (frameListener == null) {
            return;
        }
        int size = frameWidth * frameHeight * 4;
        if (rgbaBuffer == null || rgbaBuffer.capacity() != size) {
            rgbaBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            rgba = new byte[size];
        }
        rgbaBuffer.clear();
        GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuffer);
        rgbaBuffer.rewind();
        ByteBuffer frame = rgbaBuffer;
        if (format == ImageFormat.NV21) {
            rgbaBuffer.get(rgba);
            rgbaBuffer.rewind();
            frame = ByteBuffer.wrap(toNv21(rgba, frameWidth, frameHeight));
        }
        frameListener.onFrameBuffer(frame, frameWidth, frameHeight, rotation, isMirror, extra);
    }

    /**
     * RGBA to NV21 (BT.601): the full Y plane, then one V,U pair for each 2x2 block.
     */
    static byte[] toNv21(byte[] rgba, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = rgba[i] & 0xff, g = rgba[i + 1] & 0xff, b = rgba[i + 2] & 0xff;
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0 && uvIndex + 1 < nv21.length) {
                    nv21[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
        listener = null;
    }
}
