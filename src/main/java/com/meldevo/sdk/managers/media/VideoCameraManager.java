/*
 * Exposes VideoCameraManagerAbstract as a concrete class whose methods all forward to the
 * superclass. Each override calls the superclass method with the same arguments and, where there
 * is a result, returns it unchanged, so all behaviour comes from the superclass. Overloads stay
 * distinct: each one forwards to the superclass overload with the same parameter list.
 */
package com.meldevo.sdk.managers.media;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.meldevo.enhancedtextureview.view.EnhancedTextureView;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.media.VideoCameraService;

@SuppressWarnings("unused")
public class VideoCameraManager extends VideoCameraManagerAbstract {
    /**
     * Passes the context straight to the superclass constructor; this class adds no state of its
     * own.
     */
    public VideoCameraManager(Context context) {
        super(context);
    }

    @Override
    public VideoCameraService.CAMERA_ID getCameraId() {
        return super.getCameraId();
    }

    @Override
    public Size getVideoLocalCameraResolution() {
        return super.getVideoLocalCameraResolution();
    }

    @Override
    public Size getVideoRemoteResolution() {
        return super.getVideoRemoteResolution();
    }

    @Override
    public void initCameraHandle() {
        super.initCameraHandle();
    }

    @Override
    public void initVideoLocalTextureView(String id, EnhancedTextureView textureView) {
        super.initVideoLocalTextureView(id, textureView);
    }

    @Override
    public void initVideoRemoteTextureView(String id, TextureView textureView) {
        super.initVideoRemoteTextureView(id, textureView);
    }

    @Override
    public void setActivityOrientation(int orientation, String id) {
        super.setActivityOrientation(orientation, id);
    }

    @Override
    public void setCameraFeatureStateListener(CameraSwitchAvailabilityListener cameraFeatureStateListener) {
        super.setCameraFeatureStateListener(cameraFeatureStateListener);
    }

    /**
     * The Handler overload is forwarded as is, while the single-argument form above forwards
     * without a handler.
     */
    @Override
    public void setCameraFeatureStateListener(CameraSwitchAvailabilityListener cameraFeatureStateListener, Handler handler) {
        super.setCameraFeatureStateListener(cameraFeatureStateListener, handler);
    }

    @Override
    public void setCameraId(VideoCameraService.CAMERA_ID cameraId) {
        super.setCameraId(cameraId);
    }

    @Override
    public void setDeviceRotation(int orientation) {
        super.setDeviceRotation(orientation);
    }

    @Override
    public void setVideoLocalFrameFitting(FrameFittingStyle localFrameFitting) {
        super.setVideoLocalFrameFitting(localFrameFitting);
    }

    /**
     * The two setVideoLocalSurface overloads take their arguments in different orders, and only
     * this one also passes a render frame rate; each forwards to its matching superclass overload.
     */
    @Override
    public void setVideoLocalSurface(Surface videoLocalSurface, int renderFrameRate, String id) {
        super.setVideoLocalSurface(videoLocalSurface, renderFrameRate, id);
    }

    @Override
    public void setVideoLocalSurface(String id, Surface videoLocalSurface) {
        super.setVideoLocalSurface(id, videoLocalSurface);
    }

    @Override
    public void setVideoRemoteFrameFitting(FrameFittingStyle remoteFrameFitting) {
        super.setVideoRemoteFrameFitting(remoteFrameFitting);
    }

    /**
     * The two setVideoRemoteSurface overloads differ only in argument order, and each forwards to
     * the superclass overload with the same order.
     */
    @Override
    public void setVideoRemoteSurface(Surface surface, String id) {
        super.setVideoRemoteSurface(surface, id);
    }

    @Override
    public void setVideoRemoteSurface(String id, Surface surface) {
        super.setVideoRemoteSurface(id, surface);
    }
}
