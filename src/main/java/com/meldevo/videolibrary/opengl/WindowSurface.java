package com.meldevo.videolibrary.opengl;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * An EGL surface drawing into a window's Surface.
 */
public class WindowSurface extends OffscreenSurface {

    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface Whether release() also releases the Surface.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, eglCore.createWindowSurface(surface));
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public int getWidth() {
        return eglCore.querySurface(getEglSurface(), EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(getEglSurface(), EGL14.EGL_HEIGHT);
    }

    @Override
    public void release() {
        super.release();
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
