/*
 * Serves a local VideoCameraService to remote callers as the IVideoCameraService binder stub. Each
 * incoming call is forwarded to the wrapped service, and its result is returned unchanged. Values
 * that cannot cross the binder as they are get converted at this edge: frame fitting styles arrive
 * as enum ordinals and become FrameFittingStyle again, the frame receiver is wrapped in a new
 * IFrameReceiverHandleBinder, and an incoming ICameraHandle proxy is wrapped in CameraHandleImpl
 * so the service can drive a camera living in the caller's process. The Enhanced calls map onto
 * the service's overloads that take an orientation or an activity name.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;
import android.view.Surface;

import com.meldevo.utils.Log;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.media.CameraHandle;
import oblafen.media.VideoCameraService;

public class IVideoCameraServiceBinder extends IVideoCameraService.Stub {
    /**
     * Every binder call is delegated to this service, which is fixed at construction.
     */
    private final VideoCameraService service;

    public IVideoCameraServiceBinder(VideoCameraService service) {
        Log.add(TAG, ": <INIT>: service=" + service);
        this.service = service;
    }

    @Override
    public int getCameraId() {
        return service.getCameraId();
    }

    @Override
    public int getCameraResolutionHeight() {
        return service.getCameraResolutionHeight();
    }

    @Override
    public int getCameraResolutionWidth() {
        return service.getCameraResolutionWidth();
    }

    @Override
    public IFrameReceiverHandle getFrameReceiver() {
        // A new binder wrapper is built on every call, so the remote side receives a fresh stub
        // around whatever receiver the service returns at that moment.
        return new IFrameReceiverHandleBinder(service.getFrameReceiver());
    }

    @Override
    public int getPreferredCameraResolutionHeight() {
        return service.getPreferredCameraResolutionHeight();
    }

    @Override
    public int getPreferredCameraResolutionWidth() {
        return service.getPreferredCameraResolutionWidth();
    }

    @Override
    public int getRemoteResolutionHeight() {
        return service.getRemoteResolutionHeight();
    }

    @Override
    public int getRemoteResolutionWidth() {
        return service.getRemoteResolutionWidth();
    }

    @Override
    public void setActivityOrientationEnhanced(int orientation, String activityName) {
        service.setActivityOrientation(orientation, activityName);
    }

    @Override
    public void setCameraHandle(ICameraHandle cameraHandle) {
        // The remote camera handle is adapted to the local CameraHandle interface so the service
        // can call it like a local object. A null handle is kept as it is and turns every later
        // call on the adapter into a no-op.
        service.setCameraHandle(new CameraHandleImpl(cameraHandle));
    }

    @Override
    public void setCameraId(int cameraId) {
        service.setCameraId(cameraId);
    }

    // The enum travels over AIDL as its ordinal
    @Override
    public void setLocalFrameFittingStyle(int ordinal) {
        // The ordinal indexes FrameFittingStyle.values(), so both processes need the same constant
        // order. An ordinal outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException
        // from this method.
        service.setLocalFrameFittingStyle(FrameFittingStyle.values()[ordinal]);
    }

    @Override
    public void setRemoteFrameFittingStyle(int ordinal) {
        service.setRemoteFrameFittingStyle(FrameFittingStyle.values()[ordinal]);
    }

    @Override
    public void setVideoLocalSurface(String surfaceId, Surface surface) {
        service.setVideoLocalSurface(surfaceId, surface);
    }

    @Override
    public void setVideoLocalSurfaceEnhanced(Surface surface, int orientation, String activityName) {
        // Orientation and activity name go to the service's three-argument overload of
        // setVideoLocalSurface, unlike the surface-id variant above.
        service.setVideoLocalSurface(surface, orientation, activityName);
    }

    @Override
    public void setVideoRemoteSurface(String surfaceId, Surface surface) {
        service.setVideoRemoteSurface(surfaceId, surface);
    }

    @Override
    public void setVideoRemoteSurfaceEnhanced(Surface surface, String activityName) {
        service.setVideoRemoteSurface(surface, activityName);
    }

    /**
     * Adapts a remote ICameraHandle to CameraHandle. Each method skips the call when the handle is
     * null, and logs rather than rethrows any RemoteException, so a dead or missing remote camera
     * never raises RemoteException into the service.
     */
    private class CameraHandleImpl implements CameraHandle {
        private ICameraHandle cameraHandle;

        CameraHandleImpl(ICameraHandle cameraHandle) {
            this.cameraHandle = cameraHandle;
        }

        @Override
        public void close() {
            try {
                if (cameraHandle != null)
                    cameraHandle.close();
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public boolean hasCameraFacingFront() {
            try {
                if (cameraHandle != null)
                    return cameraHandle.hasCameraFacingFront();
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
            // Reached both when the handle is null and when the remote call failed, so false also
            // covers "unknown".
            return false;
        }

        @Override
        public void initCamera(int width, int height) {
            try {
                if (cameraHandle != null)
                    cameraHandle.initCamera(width, height);
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void open(boolean facingFront) {
            try {
                if (cameraHandle != null)
                    cameraHandle.open(facingFront);
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void release() {
            try {
                if (cameraHandle != null)
                    cameraHandle.release();
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void setCameraFacing(boolean facingFront) {
            try {
                if (cameraHandle != null)
                    cameraHandle.setCameraFacing(facingFront);
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void startStream(int width, int height) {
            try {
                if (cameraHandle != null)
                    cameraHandle.startStream(width, height);
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void stopStream() {
            try {
                if (cameraHandle != null)
                    cameraHandle.stopStream();
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
        }
    }

    private static final String TAG = "IVideoCameraServiceBinder";
}
