/*
 * Defines the cross-process contract of the video camera service and the binder plumbing around
 * it. A caller gets an IVideoCameraService through Stub.asInterface: in the same process that is
 * the service object itself, otherwise a Proxy that flattens each call into a Parcel, sends it
 * with a numeric code and unpacks the reply. On the service side a subclass of Stub receives the
 * parcel in onTransact, reads the arguments in the same order, calls its own implementation and
 * writes the result back. Proxy.sDefaultImpl, shared by all proxies, answers calls the remote side
 * did not handle, and Default is a do-nothing implementation.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.view.Surface;

/**
 * Binder contract of IVideoCameraService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IVideoCameraService extends IInterface {
    int getCameraId() throws RemoteException;

    int getCameraResolutionHeight() throws RemoteException;

    int getCameraResolutionWidth() throws RemoteException;

    /**
     * Across processes the caller receives a proxy for a handle that stays in the service, built
     * by IFrameReceiverHandle.Stub.asInterface, or null when the service returned null; an
     * IFrameReceiverHandleBinder returned here travels as a live binder.
     */
    IFrameReceiverHandle getFrameReceiver() throws RemoteException;

    int getPreferredCameraResolutionHeight() throws RemoteException;

    int getPreferredCameraResolutionWidth() throws RemoteException;

    int getRemoteResolutionHeight() throws RemoteException;

    int getRemoteResolutionWidth() throws RemoteException;

    void setActivityOrientationEnhanced(int orientation, String activityName) throws RemoteException;

    /**
     * The handle crosses as a binder, so the service ends up holding a reference to the caller's
     * object and can call back into it.
     */
    void setCameraHandle(ICameraHandle cameraHandle) throws RemoteException;

    void setCameraId(int cameraId) throws RemoteException;

    /**
     * The style travels as a plain int and is passed through without a range check, so both sides
     * must give each ordinal the same meaning.
     */
    void setLocalFrameFittingStyle(int ordinal) throws RemoteException;

    void setRemoteFrameFittingStyle(int ordinal) throws RemoteException;

    /**
     * The surface may be null; it travels behind an int presence marker, as in the proxy methods
     * below.
     */
    void setVideoLocalSurface(String surfaceId, Surface surface) throws RemoteException;

    void setVideoLocalSurfaceEnhanced(Surface surface, int orientation, String activityName) throws RemoteException;

    void setVideoRemoteSurface(String surfaceId, Surface surface) throws RemoteException;

    void setVideoRemoteSurfaceEnhanced(Surface surface, String activityName) throws RemoteException;

    /**
     * Base class for the service side: a subclass implements the interface methods, and the Binder
     * framework delivers incoming requests to them through onTransact.
     */
    public static abstract class Stub extends Binder implements IVideoCameraService {
        /**
         * Token written first into every request and checked on arrival; it is also the key
         * attachInterface registers the local object under, so changing it on only one side makes
         * every call fail the token check.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoCameraService";
        /**
         * Codes run 1 to 17 in alphabetical order of the method names. Adding a method shifts
         * later codes: a new getZoom would take 9 and push setActivityOrientationEnhanced to 10,
         * so an older peer would run setCameraHandle for it.
         */
        static final int TRANSACTION_getCameraId = 1;
        static final int TRANSACTION_getCameraResolutionHeight = 2;
        static final int TRANSACTION_getCameraResolutionWidth = 3;
        static final int TRANSACTION_getFrameReceiver = 4;
        static final int TRANSACTION_getPreferredCameraResolutionHeight = 5;
        static final int TRANSACTION_getPreferredCameraResolutionWidth = 6;
        static final int TRANSACTION_getRemoteResolutionHeight = 7;
        static final int TRANSACTION_getRemoteResolutionWidth = 8;
        static final int TRANSACTION_setActivityOrientationEnhanced = 9;
        static final int TRANSACTION_setCameraHandle = 10;
        static final int TRANSACTION_setCameraId = 11;
        static final int TRANSACTION_setLocalFrameFittingStyle = 12;
        static final int TRANSACTION_setRemoteFrameFittingStyle = 13;
        static final int TRANSACTION_setVideoLocalSurface = 14;
        static final int TRANSACTION_setVideoLocalSurfaceEnhanced = 15;
        static final int TRANSACTION_setVideoRemoteSurface = 16;
        static final int TRANSACTION_setVideoRemoteSurfaceEnhanced = 17;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder belongs to a Stub in this process, its
         * registered object comes back and calls are plain Java calls with no parceling; any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static IVideoCameraService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IVideoCameraService)) ? new Proxy(binder) : (IVideoCameraService) localInterface;
        }

        /**
         * The result is null until setDefaultImpl has succeeded once.
         */
        public static IVideoCameraService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns true only when this call installed impl; the value is static, so from then on it
         * serves every Proxy in the process.
         */
        public static boolean setDefaultImpl(IVideoCameraService impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * The stub is itself the binder, so passing it to writeStrongBinder hands the service
         * object to the other process.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Called by the Binder framework for each incoming request; returning true means the code
         * was handled and reply holds the answer.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
            // descriptor alone, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_getCameraId: {
                    // enforceInterface throws when the leading token is not DESCRIPTOR, before any
                    // argument is read, and otherwise moves the read position past the token.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCameraId();
                    // The marker must come before the result because the proxy calls readException
                    // before readInt; an exception thrown by getCameraId leaves onTransact before
                    // this marker is written.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCameraResolutionHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCameraResolutionHeight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCameraResolutionWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCameraResolutionWidth();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFrameReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    IFrameReceiverHandle _result = getFrameReceiver();
                    reply.writeNoException();
                    // A null result is written as a null binder; otherwise the handle's binder
                    // goes out, so the caller gets a reference to the object rather than a copy of
                    // its state.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getPreferredCameraResolutionHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPreferredCameraResolutionHeight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPreferredCameraResolutionWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPreferredCameraResolutionWidth();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRemoteResolutionHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getRemoteResolutionHeight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRemoteResolutionWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getRemoteResolutionWidth();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setActivityOrientationEnhanced: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int comes first and the string second, the order the proxy's
                    // setActivityOrientationEnhanced wrote them.
                    int _arg_orientation = data.readInt();
                    String _arg_activityName = data.readString();
                    setActivityOrientationEnhanced(_arg_orientation, _arg_activityName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCameraHandle: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's binder; asInterface turns it into a
                    // proxy, into the caller's own object when both share a process, or into null
                    // when the caller sent null.
                    ICameraHandle _arg_cameraHandle = ICameraHandle.Stub.asInterface(data.readStrongBinder());
                    setCameraHandle(_arg_cameraHandle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCameraId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_cameraId = data.readInt();
                    setCameraId(_arg_cameraId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLocalFrameFittingStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    // The ordinal is handed on exactly as it arrived; nothing here checks its
                    // range.
                    int _arg_ordinal = data.readInt();
                    setLocalFrameFittingStyle(_arg_ordinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRemoteFrameFittingStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_ordinal = data.readInt();
                    setRemoteFrameFittingStyle(_arg_ordinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVideoLocalSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_surfaceId = data.readString();
                    // The int is the presence marker the proxy wrote: 0 means null and nothing
                    // else of the surface follows, any other value means Surface.CREATOR rebuilds
                    // a Surface from the bytes that follow.
                    Surface _arg_surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    setVideoLocalSurface(_arg_surfaceId, _arg_surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVideoLocalSurfaceEnhanced: {
                    data.enforceInterface(DESCRIPTOR);
                    // Here the surface comes first, so its marker is the first int after the
                    // token; a non-null surface, orientation 3 and name "A" arrive as token, 1,
                    // surface data, 3, "A".
                    Surface _arg_surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    int _arg_orientation = data.readInt();
                    String _arg_activityName = data.readString();
                    setVideoLocalSurfaceEnhanced(_arg_surface, _arg_orientation, _arg_activityName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVideoRemoteSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_surfaceId = data.readString();
                    Surface _arg_surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    setVideoRemoteSurface(_arg_surfaceId, _arg_surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVideoRemoteSurfaceEnhanced: {
                    data.enforceInterface(DESCRIPTOR);
                    // The surface marker precedes the string, matching the proxy's
                    // setVideoRemoteSurfaceEnhanced.
                    Surface _arg_surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    String _arg_activityName = data.readString();
                    setVideoRemoteSurfaceEnhanced(_arg_surface, _arg_activityName);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // the rest; that false is what a Proxy sees as an unhandled call and answers
                    // from the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process; its only state is the remote binder, and
         * each call builds fresh parcels.
         */
        private static class Proxy implements IVideoCameraService {
            /**
             * Public and static: shared by every Proxy, set through Stub.setDefaultImpl and read
             * through Stub.getDefaultImpl.
             */
            public static IVideoCameraService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, so handing a Proxy back across a binder sends the
             * original service reference rather than a wrapper around it.
             */
            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getCameraId() throws RemoteException {
                // Both parcels come from the framework's pool and go back in the finally block on
                // normal return, on fallback and on exception alike.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first so that the stub's enforceInterface accepts the
                    // request.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call wait until the stub has filled _reply. False means
                    // the remote side did not handle code 1; only then, and only with a default
                    // installed, does the default answer instead of the service.
                    if (!this.mRemote.transact(TRANSACTION_getCameraId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCameraId();
                    }
                    // readException rethrows an exception the service side wrote into the reply,
                    // and otherwise reads past the no-exception marker, so the result int comes
                    // next.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getCameraResolutionHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCameraResolutionHeight, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCameraResolutionHeight();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getCameraResolutionWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCameraResolutionWidth, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCameraResolutionWidth();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public IFrameReceiverHandle getFrameReceiver() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getFrameReceiver, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFrameReceiver();
                    }
                    _reply.readException();
                    // A null binder in the reply becomes null; otherwise calls on the returned
                    // handle travel back over the binder to the object that lives in the service.
                    return IFrameReceiverHandle.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getPreferredCameraResolutionHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getPreferredCameraResolutionHeight, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPreferredCameraResolutionHeight();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getPreferredCameraResolutionWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getPreferredCameraResolutionWidth, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPreferredCameraResolutionWidth();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getRemoteResolutionHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getRemoteResolutionHeight, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRemoteResolutionHeight();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public int getRemoteResolutionWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getRemoteResolutionWidth, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRemoteResolutionWidth();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setActivityOrientationEnhanced(int orientation, String activityName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(orientation);
                    _data.writeString(activityName);
                    // On fallback the default gets the original arguments, not the parcel, and the
                    // already written _data is simply recycled.
                    if (!this.mRemote.transact(TRANSACTION_setActivityOrientationEnhanced, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setActivityOrientationEnhanced(orientation, activityName);
                        return;
                    }
                    // Void calls still read the reply, so an exception raised by the service
                    // reaches the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setCameraHandle(ICameraHandle cameraHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null handle goes out as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder(cameraHandle != null ? cameraHandle.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setCameraHandle, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCameraHandle(cameraHandle);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setCameraId(int cameraId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cameraId);
                    if (!this.mRemote.transact(TRANSACTION_setCameraId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCameraId(cameraId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setLocalFrameFittingStyle(int ordinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ordinal);
                    if (!this.mRemote.transact(TRANSACTION_setLocalFrameFittingStyle, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLocalFrameFittingStyle(ordinal);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setRemoteFrameFittingStyle(int ordinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ordinal);
                    if (!this.mRemote.transact(TRANSACTION_setRemoteFrameFittingStyle, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setRemoteFrameFittingStyle(ordinal);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setVideoLocalSurface(String surfaceId, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(surfaceId);
                    // The marker is 1 followed by the surface's own parcel data, or a lone 0 for
                    // null; the stub reads the int first and only unpacks a Surface when it is
                    // non-zero.
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_setVideoLocalSurface, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVideoLocalSurface(surfaceId, surface);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setVideoLocalSurfaceEnhanced(Surface surface, int orientation, String activityName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order is marker, surface data, orientation, activityName, matching the
                    // reads in the stub; a null surface with orientation 3 and name "A" gives
                    // token, 0, 3, "A".
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(orientation);
                    _data.writeString(activityName);
                    if (!this.mRemote.transact(TRANSACTION_setVideoLocalSurfaceEnhanced, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVideoLocalSurfaceEnhanced(surface, orientation, activityName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setVideoRemoteSurface(String surfaceId, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string comes before the surface marker here, the reverse of the Enhanced
                    // variant.
                    _data.writeString(surfaceId);
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_setVideoRemoteSurface, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVideoRemoteSurface(surfaceId, surface);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IVideoCameraService
            public void setVideoRemoteSurfaceEnhanced(Surface surface, String activityName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Marker and surface first, then the string; swapping these two writes would
                    // make the stub read string bytes as the marker.
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(activityName);
                    if (!this.mRemote.transact(TRANSACTION_setVideoRemoteSurfaceEnhanced, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVideoRemoteSurfaceEnhanced(surface, activityName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IVideoCameraService {
        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getCameraId() {
            // Zero is also what a Proxy returns for getCameraId when a Default is installed
            // through Stub.setDefaultImpl and the remote side does not handle the code.
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getCameraResolutionHeight() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getCameraResolutionWidth() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public IFrameReceiverHandle getFrameReceiver() {
            // A Proxy with a Default installed therefore yields null when getFrameReceiver is not
            // handled remotely, the same as a service that returned no receiver.
            return null;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getPreferredCameraResolutionHeight() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getPreferredCameraResolutionWidth() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getRemoteResolutionHeight() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public int getRemoteResolutionWidth() {
            return 0;
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setActivityOrientationEnhanced(int orientation, String activityName) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setCameraHandle(ICameraHandle cameraHandle) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setCameraId(int cameraId) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setLocalFrameFittingStyle(int ordinal) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setRemoteFrameFittingStyle(int ordinal) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setVideoLocalSurface(String surfaceId, Surface surface) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setVideoLocalSurfaceEnhanced(Surface surface, int orientation, String activityName) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setVideoRemoteSurface(String surfaceId, Surface surface) {
        }

        @Override // android.aidl.oblafen.media.IVideoCameraService
        public void setVideoRemoteSurfaceEnhanced(Surface surface, String activityName) {
        }

        /**
         * No binder stands behind a Default; passing it to writeStrongBinder sends null, which the
         * receiving stub reads back as null.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
