/*
 * Lets code written against FrameReceiverHandle drive a receiver that lives behind a binder, as
 * the counterpart of IFrameReceiverHandleBinder on the other side. Size, format, rotation, mirror
 * and release are forwarded to iHandle one for one. A RemoteException is handed to
 * Log.printStackTrace and swallowed, so a caller cannot tell a failed call from one that
 * succeeded.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import oblafen.media.FrameReceiverHandle;
import oblafen.media.SurfaceListener;

/**
 * Client-side adapter for a remote IFrameReceiverHandle. A surface listener is a local object and
 * cannot cross the binder: attach and detach are logged and go no further.
 */
public class IFrameReceiverHandleImpl implements FrameReceiverHandle {

    private static final String TAG = "IFrameReceiverHandleImpl";

    /**
     * Binder interface every forwarded call goes to; the constructor stores it as given, so a null
     * here only shows up as a NullPointerException on the first forwarded call.
     */
    private final IFrameReceiverHandle iHandle;

    public IFrameReceiverHandleImpl(IFrameReceiverHandle handle) {
        Log.add(TAG, ": <INIT>: iHandle=" + handle);
        this.iHandle = handle;
    }

    @Override
    public void setSize(int width, int height) {
        try {
            iHandle.setSize(width, height);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setFormat(int format) {
        try {
            iHandle.setFormat(format);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void release() {
        // Nothing here stops later calls after release; what they do then is up to the remote
        // side.
        try {
            iHandle.release();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void attach(SurfaceListener surfaceListener) {
        Log.add(TAG, ": attach: not supported across the binder, surfaceListener=" + surfaceListener);
    }

    @Override
    public void detach(SurfaceListener surfaceListener) {
        Log.add(TAG, ": detach: not supported across the binder, surfaceListener=" + surfaceListener);
    }

    @Override
    public void setRotation(int rotation) {
        try {
            iHandle.setRotation(rotation);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setMirror(boolean isMirrored) {
        try {
            iHandle.setMirror(isMirrored);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }
}
