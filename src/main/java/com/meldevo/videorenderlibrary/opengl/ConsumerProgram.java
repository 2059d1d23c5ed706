package com.meldevo.videorenderlibrary.opengl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.util.Log;

import com.meldevo.videolibrary.opengl.Drawable2d;
import com.meldevo.videolibrary.opengl.GlUtil;
import com.meldevo.videolibrary.opengl.TextureProgram;

/**
 * Draws a frame uploaded by VideoRendererThread: an NV21 frame as one luminance texture of
 * width x (height * 1.5) that the shader splits into the Y plane and the interleaved V,U rows, or
 * an RGBA frame as it is.
 */
public class ConsumerProgram extends TextureProgram {

    private static final String TAG = "ConsumerProgram";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform float uMirror;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = vec2(abs(uMirror - aTextureCoord.x), 1.0 - aTextureCoord.y);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_RGBA =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_NV21 =
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec2 uFrameSize;\n" +
            "void main() {\n" +
            "    float w = uFrameSize.x;\n" +
            "    float h = uFrameSize.y;\n" +
            "    float px = floor(vTextureCoord.x * w);\n" +
            "    float py = floor(vTextureCoord.y * h);\n" +
            "    float th = h * 1.5;\n" +
            "    float y = texture2D(sTexture, vec2((px + 0.5) / w, (py + 0.5) / th)).r;\n" +
            "    float cx = floor(px / 2.0) * 2.0;\n" +
            "    float cy = h + floor(py / 2.0);\n" +
            "    float v = texture2D(sTexture, vec2((cx + 0.5) / w, (cy + 0.5) / th)).r - 0.5;\n" +
            "    float u = texture2D(sTexture, vec2((cx + 1.5) / w, (cy + 0.5) / th)).r - 0.5;\n" +
            "    y = 1.164 * (y - 0.0625);\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    private final int inputFormat;
    private int programHandle;
    private final int mvpMatrixLoc;
    private final int mirrorLoc;
    private final int frameSizeLoc;
    private final int positionLoc;
    private final int textureCoordLoc;

    /**
     * @param id A number the renderer gives the program, written in its logs.
     */
    public ConsumerProgram(Context context, int imageFormat, int id) {
        Log.d(TAG, "<init>: format=" + imageFormat + ", id=" + id);
        inputFormat = imageFormat;
        boolean isRgba = imageFormat == ImageFormat.FLEX_RGBA_8888;
        programHandle = GlUtil.createProgram(VERTEX_SHADER, isRgba ? FRAGMENT_SHADER_RGBA : FRAGMENT_SHADER_NV21);
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        mirrorLoc = GLES20.glGetUniformLocation(programHandle, "uMirror");
        frameSizeLoc = GLES20.glGetUniformLocation(programHandle, "uFrameSize");
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
    }

    public int getInputFormat() {
        return inputFormat;
    }

    /**
     * @param extra 1 to mirror the frame, 0 not to.
     */
    @Override
    public void draw(float[] mvpMatrix, Drawable2d drawable, int textureId, int frameWidth, int frameHeight,
                     int rotation, long extra) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(mirrorLoc, extra != 0 ? 1f : 0f);
        if (frameSizeLoc >= 0) {
            GLES20.glUniform2f(frameSizeLoc, frameWidth, frameHeight);
        }
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, drawable.getVertexArray());
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, drawable.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.getVertexCount());
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }
}
