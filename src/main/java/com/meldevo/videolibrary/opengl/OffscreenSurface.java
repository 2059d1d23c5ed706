package com.meldevo.videolibrary.opengl;

import android.opengl.EGLSurface;

/**
 * A pbuffer surface of a fixed size, to draw into without a window.
 */
public class OffscreenSurface {

    protected final EglCore eglCore;
    private EGLSurface eglSurface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    protected OffscreenSurface(EglCore eglCore, EGLSurface eglSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglSurface;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    protected EGLSurface getEglSurface() {
        return eglSurface;
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
    }
}
