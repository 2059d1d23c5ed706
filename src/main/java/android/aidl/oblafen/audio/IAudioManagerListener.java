/*
 * Defines the callbacks an audio service uses to push availability, route and Bluetooth SCO state
 * changes to a client over Binder. A caller turns an IBinder into this interface with
 * Stub.asInterface and gets either the local object or a Proxy. The Proxy writes each call into a
 * Parcel and sends it with transact; on the receiving side Stub.onTransact reads the same layout
 * back and calls the matching abstract method. Default does nothing. A default implementation
 * registered through Stub.setDefaultImpl takes a call only when the remote end reports its
 * transaction code as unhandled.
 */
package android.aidl.oblafen.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioManagerListener extends IInterface {
  void onAudioAvailabilityChanged(long availability) throws RemoteException;
  void onAudioRouteChanged(int code) throws RemoteException;
  void onBluetoothScoStateChanged(int previousState, int newState) throws RemoteException;

  abstract class Stub extends Binder implements IAudioManagerListener {
    /**
     * These codes identify each method on the wire: Proxy sends them and onTransact switches on
     * them, so both ends must use the same numbers.
     */
    static final int TRANSACTION_onAudioAvailabilityChanged = 2;
    static final int TRANSACTION_onAudioRouteChanged = 1;
    static final int TRANSACTION_onBluetoothScoStateChanged = 3;
    private static final String DESCRIPTOR = "android.aidl.oblafen.audio.IAudioManagerListener";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * In the same process queryLocalInterface finds the Stub attached in the constructor, so that
     * object is returned directly and calls skip parceling; otherwise a Proxy wraps the remote
     * binder. A null binder yields null.
     */
    public static IAudioManagerListener asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (queryLocalInterface != null && (queryLocalInterface instanceof IAudioManagerListener)) {
        return (IAudioManagerListener) queryLocalInterface;
      }
      return new Proxy(iBinder);
    }

    public static IAudioManagerListener getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * Only the first non-null implementation is kept; any later call, and any call with null,
     * returns false and leaves the stored one unchanged.
     */
    public static boolean setDefaultImpl(IAudioManagerListener impl) {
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
     * Each branch first checks the interface token the Proxy wrote, then reads arguments in the
     * order they were written. Unknown codes go to Binder.onTransact, and its false result tells
     * the sender the code was not handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_onAudioRouteChanged) {
        if (code == TRANSACTION_onAudioAvailabilityChanged) {
          data.enforceInterface(DESCRIPTOR);
          onAudioAvailabilityChanged(data.readLong());
        } else if (code == TRANSACTION_onBluetoothScoStateChanged) {
          data.enforceInterface(DESCRIPTOR);
          // Java evaluates arguments left to right, so the first int read becomes previousState
          // and the second newState, matching the order the Proxy writes them.
          onBluetoothScoStateChanged(data.readInt(), data.readInt());
        } else if (code != IBinder.INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        } else {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      } else {
        data.enforceInterface(DESCRIPTOR);
        onAudioRouteChanged(data.readInt());
      }
      // Writing an empty exception header lets the Proxy's readException return normally for all
      // three callbacks.
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IAudioManagerListener {
      public static IAudioManagerListener sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }


      public void onAudioAvailabilityChanged(long availability) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(availability);
          // transact returns false when the remote side did not handle the code. Only then, and
          // only if a default implementation is registered, is the call handed to it instead of
          // checking the reply for an exception.
          if ((mRemote.transact(TRANSACTION_onAudioAvailabilityChanged, _data, _reply, 0) || getDefaultImpl() == null)) {
            _reply.readException();
          } else {
            getDefaultImpl().onAudioAvailabilityChanged(availability);
          }
        } finally {
          // Recycling in finally returns both Parcels to the pool even when readException rethrows
          // a remote failure.
          _reply.recycle();
          _data.recycle();
        }
      }


      public void onAudioRouteChanged(int code) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          if ((mRemote.transact(TRANSACTION_onAudioRouteChanged, _data, _reply, 0) || getDefaultImpl() == null)) {
            _reply.readException();
          } else {
            getDefaultImpl().onAudioRouteChanged(code);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }


      public void onBluetoothScoStateChanged(int previousState, int newState) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(previousState);
          _data.writeInt(newState);
          if ((mRemote.transact(TRANSACTION_onBluetoothScoStateChanged, _data, _reply, 0) || getDefaultImpl() == null)) {
            _reply.readException();
          } else {
            getDefaultImpl().onBluetoothScoStateChanged(previousState, newState);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  class Default implements IAudioManagerListener {

    public void onAudioAvailabilityChanged(long availability) {
    }

    public void onAudioRouteChanged(int code) {
    }

    public void onBluetoothScoStateChanged(int previousState, int newState) {
    }

    public IBinder asBinder() {
      return null;
    }
  }
}
