/*
 * Defines the requests a client makes to an audio service: query and change the audio route, check
 * and toggle mute for a named member, check for a wired headset, and register a listener for
 * callbacks. Stub.asInterface gives the caller either the local service object or a Proxy. Each
 * Proxy method writes the interface token and its arguments into a Parcel, calls transact with the
 * method's code, then reads any remote exception followed by the result. Stub.onTransact does the
 * reverse on the service side: it decodes the arguments, calls the abstract method and writes a
 * no-exception header before the result. Booleans travel as ints, 1 for true and 0 for false.
 */
package android.aidl.oblafen.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioManagerService extends IInterface {
  int getAudioRoute() throws RemoteException;
  boolean isAudioRouteAvailable(int audioRouteCode) throws RemoteException;
  boolean isMuted(String memberName) throws RemoteException;
  boolean isWiredHeadsetOn() throws RemoteException;
  boolean requestAudioRoute(int code) throws RemoteException;
  void setListener(IAudioManagerListener listener) throws RemoteException;
  void toggleMute(String memberName) throws RemoteException;

  public static abstract class Stub extends Binder implements IAudioManagerService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.audio.IAudioManagerService";
    /**
     * Each code names one method for both Proxy and onTransact; a peer that numbers them
     * differently would run the wrong method, for example sending 1 would request a route change
     * rather than read the current route.
     */
    static final int TRANSACTION_getAudioRoute = 2;
    static final int TRANSACTION_isAudioRouteAvailable = 3;
    static final int TRANSACTION_isMuted = 5;
    static final int TRANSACTION_isWiredHeadsetOn = 6;
    static final int TRANSACTION_requestAudioRoute = 1;
    static final int TRANSACTION_setListener = 7;
    static final int TRANSACTION_toggleMute = 4;

    public Stub() {
      attachInterface(this, "android.aidl.oblafen.audio.IAudioManagerService");
    }

    /**
     * The condition is the inverse of the listener's asInterface but gives the same result: the
     * local object when one is attached in this process, otherwise a Proxy, and null for a null
     * binder.
     */
    public static IAudioManagerService asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface("android.aidl.oblafen.audio.IAudioManagerService");
      if (queryLocalInterface == null || !(queryLocalInterface instanceof IAudioManagerService)) {
        return new Proxy(iBinder);
      }
      return (IAudioManagerService) queryLocalInterface;
    }

    public static IAudioManagerService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    public static boolean setDefaultImpl(IAudioManagerService impl) {
      if (Proxy.sDefaultImpl != null || impl == null) {
        return false;
      }
      Proxy.sDefaultImpl = impl;
      return true;
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * INTERFACE_TRANSACTION is answered with the descriptor so a peer can learn which interface
     * this binder serves; every other code is dispatched by the switch.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Despite its name, this local holds the boolean result of every boolean method, not only
      // requestAudioRoute.
      boolean requestAudioRoute;
      if (code != IBinder.INTERFACE_TRANSACTION) {
        switch (code) {
          case TRANSACTION_requestAudioRoute:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            requestAudioRoute = requestAudioRoute(data.readInt());
            // The header must come before the result because the Proxy calls readException before
            // readInt; reversing them would make the Proxy read the result as the exception
            // header.
            reply.writeNoException();
            reply.writeInt(requestAudioRoute ? 1 : 0);
            return true;
          case TRANSACTION_getAudioRoute:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            int audioRoute = getAudioRoute();
            reply.writeNoException();
            reply.writeInt(audioRoute);
            return true;
          case TRANSACTION_isAudioRouteAvailable:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            requestAudioRoute = isAudioRouteAvailable(data.readInt());
            reply.writeNoException();
            reply.writeInt(requestAudioRoute ? 1 : 0);
            return true;
          case TRANSACTION_toggleMute:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            toggleMute(data.readString());
            reply.writeNoException();
            return true;
          case TRANSACTION_isMuted:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            requestAudioRoute = isMuted(data.readString());
            reply.writeNoException();
            reply.writeInt(requestAudioRoute ? 1 : 0);
            return true;
          case TRANSACTION_isWiredHeadsetOn:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            requestAudioRoute = isWiredHeadsetOn();
            reply.writeNoException();
            reply.writeInt(requestAudioRoute ? 1 : 0);
            return true;
          case TRANSACTION_setListener:
            data.enforceInterface("android.aidl.oblafen.audio.IAudioManagerService");
            // The listener arrives as a raw binder. asInterface wraps it in a Proxy when it lives
            // in another process and returns null when the client sent a null binder, so
            // setListener then receives null.
            setListener(IAudioManagerListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
          default:
            // Unknown codes reach Binder.onTransact, which returns false; the Proxy reads that as
            // unhandled and may fall back to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }
      } else {
        reply.writeString("android.aidl.oblafen.audio.IAudioManagerService");
        return true;
      }
    }

    private static class Proxy implements IAudioManagerService {
      /**
       * Static, so one default implementation is shared by every Proxy of this interface;
       * Stub.setDefaultImpl sets it at most once.
       */
      public static IAudioManagerService sDefaultImpl;
      private IBinder mRemote;

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.audio.IAudioManagerService";
      }

      @Override
      public int getAudioRoute() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          // When the remote end does not handle the code and a default implementation exists, the
          // answer comes from that implementation and the reply Parcel is never read.
          if (!this.mRemote.transact(TRANSACTION_getAudioRoute, _data, _reply, 0) && IAudioManagerService.Stub.getDefaultImpl() != null) {
            return IAudioManagerService.Stub.getDefaultImpl().getAudioRoute();
          }
          _reply.readException();
          // readException rethrows an exception the service wrote; otherwise the next int is the
          // route code returned by the service's getAudioRoute.
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean isAudioRouteAvailable(int audioRouteCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          _data.writeInt(audioRouteCode);
          boolean _status = mRemote.transact(TRANSACTION_isAudioRouteAvailable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isAudioRouteAvailable(audioRouteCode);
          }
          _reply.readException();
          // The service writes 1 for true and 0 for false, and any non-zero value reads as true.
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean isMuted(String memberName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          _data.writeString(memberName);
          boolean _status = mRemote.transact(TRANSACTION_isMuted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isMuted(memberName);
          }
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean isWiredHeadsetOn() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          boolean _status = mRemote.transact(TRANSACTION_isWiredHeadsetOn, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isWiredHeadsetOn();
          }
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean requestAudioRoute(int code) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          _data.writeInt(code);
          boolean _status = mRemote.transact(TRANSACTION_requestAudioRoute, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().requestAudioRoute(code);
          }
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void setListener(IAudioManagerListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");

          // A null listener is sent as a null binder, which the service side decodes back to a
          // null listener.
          IBinder iBinder = null;
          if (listener != null) {
            iBinder = listener.asBinder();
          }
          _data.writeStrongBinder(iBinder);
          if (mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) || getDefaultImpl() == null) {
            _reply.readException();
          } else {
            getDefaultImpl().setListener(listener);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void toggleMute(String memberName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
          _data.writeString(memberName);
          // Void methods still read the reply, so an exception thrown in the service surfaces here
          // even though no value follows.
          if (mRemote.transact(TRANSACTION_toggleMute, _data, _reply, 0) || getDefaultImpl() == null) {
            _reply.readException();
          } else {
            getDefaultImpl().toggleMute(memberName);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
    }
  }

  /**
   * Each query answers false, or route code 0, and each setter does nothing. asBinder returns null
   * because no binder backs this object.
   */
  class Default implements IAudioManagerService {

    public boolean isMuted(String memberName) {
      return false;
    }

    public boolean isWiredHeadsetOn() {
      return false;
    }

    public boolean requestAudioRoute(int code) {
      return false;
    }

    public boolean isAudioRouteAvailable(int audioRouteCode) {
      return false;
    }

    public int getAudioRoute() {
      return 0;
    }

    public void setListener(IAudioManagerListener listener) {
    }

    public void toggleMute(String memberName) {
    }

    public IBinder asBinder() {
      return null;
    }
  }
}
