/*
 * Gives code in this process a VideoCameraService that actually runs behind an IVideoCameraService
 * binder; it is the caller-side counterpart of IVideoCameraServiceBinder. Each forwarding method
 * calls the remote interface and, on a RemoteException, prints the stack trace and returns a
 * fallback instead of throwing: 0 for resolutions, the FRONT camera ordinal for the id, and null
 * for the frame receiver. Lifecycle hooks are empty, and getState, getName and getVideoRemote
 * answer with constants, so only the camera, surface and fitting-style calls reach the remote
 * side. A local CameraHandle is exported through ICameraHandleBinder so the remote service can
 * call back into this process.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;
import android.view.Surface;

import com.meldevo.media.VideoOut;
import com.meldevo.utils.Log;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.media.CameraHandle;
import oblafen.media.FrameReceiverHandle;
import oblafen.media.VideoCameraService;

public class IVideoCameraServiceImpl implements VideoCameraService {
    private static String TAG = "IVideoCameraServiceImpl";

    /**
     * Binder proxy for the remote service; every forwarding method goes through it, and it is
     * fixed at construction.
     */
    private final IVideoCameraService iService;

    public IVideoCameraServiceImpl(IVideoCameraService iService) {
        Log.add(TAG, ": <INIT>: iService=" + iService);
        this.iService = iService;
    }

    @Override
    public int getCameraId() {
        Log.add(TAG, ": getCameraId");
        try {
            return iService.getCameraId();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        // Fallback when the remote call fails; callers cannot tell it apart from a real FRONT
        // answer.
        return CAMERA_ID.FRONT.ordinal();
    }

    @Override
    public int getCameraResolutionHeight() {
        Log.add(TAG, ": getCameraResolutionHeight");
        try {
            return iService.getCameraResolutionHeight();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        // 0 stands for an unknown size after a failed call. The other resolution getters use the
        // same fallback, so a width/height ratio computed from them can divide by zero.
        return 0;
    }

    @Override
    public int getCameraResolutionWidth() {
        Log.add(TAG, ": getCameraResolutionWidth");
        try {
            return iService.getCameraResolutionWidth();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public FrameReceiverHandle getFrameReceiver() {
        Log.add(TAG, ": getFrameReceiver");
        try {
            // The returned receiver proxy is wrapped in IFrameReceiverHandleImpl. On failure the
            // method returns null, so callers have to handle a missing receiver.
            return new IFrameReceiverHandleImpl(iService.getFrameReceiver());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    @Override
    public String getName() {
        return "videocamera";
    }

    @Override
    public int getPreferredCameraResolutionHeight() {
        Log.add(TAG, ": getPreferredCameraResolutionHeight");
        try {
            return iService.getPreferredCameraResolutionHeight();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public int getPreferredCameraResolutionWidth() {
        Log.add(TAG, ": getPreferredCameraResolutionWidth");
        try {
            return iService.getPreferredCameraResolutionWidth();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public int getRemoteResolutionHeight() {
        Log.add(TAG, ": getRemoteResolutionHeight");
        try {
            return iService.getRemoteResolutionHeight();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public int getRemoteResolutionWidth() {
        Log.add(TAG, ": getRemoteResolutionWidth");
        try {
            return iService.getRemoteResolutionWidth();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public int getState() {
        // Fixed value, whatever the remote service's condition.
        return 4;
    }

    @Override
    public VideoOut getVideoRemote() {
        // No remote video output is exposed through this proxy; callers always get null.
        return null;
    }

    /**
     * Client state changes, init, provisioning and sign-in/out are not forwarded to the remote
     * service.
     */
    @Override
    public void onClientStateChanged(ClientState clientState) {

    }

    @Override
    public void onInit(OblafenClient oblafenClient) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void release() {
        // Only logs; the binder connection and the remote service are left as they are.
        Log.add(TAG, ": release");
    }

    @Override
    public void setActivityOrientation(int rotation, String activityName) {
        try {
            // Sent as setActivityOrientationEnhanced, which IVideoCameraServiceBinder maps back to
            // the service's setActivityOrientation.
            iService.setActivityOrientationEnhanced(rotation, activityName);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setCameraHandle(CameraHandle cameraHandle) {
        Log.add(TAG, ": setCameraHandle: handle=" + cameraHandle);
        try {
            // The local handle is wrapped in a binder stub so the remote service can call open,
            // startStream and the other camera methods back in this process. A new stub is made on
            // each call.
            iService.setCameraHandle(new ICameraHandleBinder(cameraHandle));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCameraId(int cameraId) {
        Log.add(TAG, ": setCameraId: cameraId=" + cameraId);
        try {
            iService.setCameraId(cameraId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setLocalFrameFittingStyle(FrameFittingStyle frameFittingStyle) {
        Log.add(TAG, ": setLocalFrameFittingStyle");
        try {
            // Sent as an ordinal that the receiving side turns back with
            // FrameFittingStyle.values()[ordinal]. A null style throws NullPointerException here,
            // before anything is sent.
            iService.setLocalFrameFittingStyle(frameFittingStyle.ordinal());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setRemoteFrameFittingStyle(FrameFittingStyle frameFittingStyle) {
        Log.add(TAG, ": setRemoteFrameFittingStyle");
        try {
            iService.setRemoteFrameFittingStyle(frameFittingStyle.ordinal());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setVideoLocalSurface(Surface surface, int orientation, String activityName) {
        try {
            // The overload with orientation and activity name uses the Enhanced AIDL method, while
            // the surface-id overload below uses the plain one; the binder side keeps the same
            // split.
            iService.setVideoLocalSurfaceEnhanced(surface, orientation, activityName);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setVideoLocalSurface(String topic, Surface localSurface) {
        Log.add(TAG, ": setVideoLocalSurface: surfaceId=" + topic + ", surface=" + localSurface);
        try {
            iService.setVideoLocalSurface(topic, localSurface);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setVideoRemoteSurface(Surface surface, String activityName) {
        try {
            iService.setVideoRemoteSurfaceEnhanced(surface, activityName);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setVideoRemoteSurface(String topic, Surface surface) {
        Log.add(TAG, ": setVideoRemoteSurface: surfaceId=" + topic + ", surface=" + surface);
        try {
            iService.setVideoRemoteSurface(topic, surface);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Binder stub that exposes a local CameraHandle to the remote service. Each incoming call runs
     * the matching handle method when a handle is set and does nothing otherwise, with
     * hasCameraFacingFront answering false. It mirrors CameraHandleImpl on the serving side, which
     * turns the remote proxy back into a CameraHandle.
     */
    private class ICameraHandleBinder extends ICameraHandle.Stub {
        private CameraHandle cameraHandle;

        ICameraHandleBinder(CameraHandle cameraHandle) {
            this.cameraHandle = cameraHandle;
        }

        @Override
        public void close() {
            if (cameraHandle != null)
                cameraHandle.close();
        }

        @Override
        public boolean hasCameraFacingFront() {
            if (cameraHandle != null)
                return cameraHandle.hasCameraFacingFront();
            else
                return false;
        }

        @Override
        public void initCamera(int width, int height) {
            if (cameraHandle != null)
                cameraHandle.initCamera(width, height);
        }

        @Override
        public void open(boolean facingFront) {
            if (cameraHandle != null)
                cameraHandle.open(facingFront);
        }

        @Override
        public void release() {
            if (cameraHandle != null)
                cameraHandle.release();
        }

        @Override
        public void setCameraFacing(boolean facingFront) {
            if (cameraHandle != null)
                cameraHandle.setCameraFacing(facingFront);
        }

        @Override
        public void startStream(int width, int height) {
            if (cameraHandle != null)
                cameraHandle.startStream(width, height);
        }

        @Override
        public void stopStream() {
            if (cameraHandle != null)
                cameraHandle.stopStream();
        }
    }
}
