/*
 * Defines the shared-call-appearance Binder interface: register a listener, read the current
 * appearance, barge into or retrieve a call, look up a line index for a session id, and ask
 * whether notifications are enabled. Stub.asInterface gives either the local object or a Proxy.
 * The Proxy writes the token and the arguments into a Parcel and calls transact; Stub.onTransact
 * reads them back in the same order, calls the concrete method and writes the reply. Three kinds
 * of value cross the boundary: plain strings and ints, a parcelable appearance preceded by a
 * presence flag, and Binder objects for the listener and the returned session. Transaction codes
 * and argument order must match on both ends.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import oblafen.telephony.ISharedCallAppearance;

public interface IBroadworksSca extends IInterface {

  void setScaListener(IBroadworksScaListener listener) throws RemoteException;
  ISharedCallAppearance getCurrentAppearance() throws RemoteException;
  IMMTelSession bargeOrRetrieveCall(String serviceName, int preCallKind) throws RemoteException;
  int getScaLineIndex(String sessionId) throws RemoteException;
  boolean isScaNotifyEnabled() throws RemoteException;


  abstract class Stub extends Binder implements IBroadworksSca {

    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksSca";

    /**
     * Each code selects one method in onTransact; changing a value on one side only sends calls to
     * the wrong method.
     */
    static final int TRANSACTION_setScaListener = 1;
    static final int TRANSACTION_getCurrentAppearance = 2;
    static final int TRANSACTION_bargeOrRetrieveCall = 3;
    static final int TRANSACTION_getScaLineIndex = 4;
    static final int TRANSACTION_isScaNotifyEnabled = 5;


    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }


    /**
     * A binder from this process that was registered with this descriptor is returned as it is.
     * Any other non-null binder gets a Proxy, and null stays null.
     */
    public static IBroadworksSca asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof IBroadworksSca) {
        return (IBroadworksSca) iInterface;
      }
      return new Proxy(iBinder);
    }

    public static IBroadworksSca getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * The first non-null value wins; a null argument, or any call after a default is already set,
     * returns false and changes nothing.
     */
    public static boolean setDefaultImpl(IBroadworksSca iBroadworksSca) {
      if (Proxy.sDefaultImpl == null && iBroadworksSca != null) {
        Proxy.sDefaultImpl = iBroadworksSca;
        return true;
      }
      return false;
    }


    @Override
    public IBinder asBinder() {
      return this;
    }


    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case TRANSACTION_setScaListener: {
          data.enforceInterface(IBroadworksSca.Stub.DESCRIPTOR);
          IBroadworksScaListener listener;
          // The listener arrives as a binder reference. asInterface turns it back into the
          // caller's own object when that object is local, or into a Proxy otherwise; a null
          // binder gives null.
          listener = IBroadworksScaListener.Stub.asInterface(data.readStrongBinder());
          setScaListener(listener);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_getCurrentAppearance: {
          data.enforceInterface(IBroadworksSca.Stub.DESCRIPTOR);
          ISharedCallAppearance _result;
          _result = getCurrentAppearance();
          reply.writeNoException();
          // A leading int marks whether an appearance follows: 1 followed by its fields, or 0
          // alone for null. The Proxy reads the same flag before it calls CREATOR.
          if ((_result != null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_bargeOrRetrieveCall: {
          data.enforceInterface(IBroadworksSca.Stub.DESCRIPTOR);
          IMMTelSession _result;
          String serviceName = data.readString();
          int preCallKind = data.readInt();
          _result = bargeOrRetrieveCall(serviceName, preCallKind);
          reply.writeNoException();
          // The session is sent as its binder, so the caller can keep making calls on it; a null
          // result is written as a null binder.
          if (_result != null) {
            IBinder _iBinder = _result.asBinder();
            reply.writeStrongBinder(_iBinder);
          } else {
            reply.writeStrongBinder(null);
          }
          return true;
        }

        case TRANSACTION_getScaLineIndex: {
          data.enforceInterface(IBroadworksSca.Stub.DESCRIPTOR);
          int _result;
          String sessionId = data.readString();
          _result = getScaLineIndex(sessionId);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }

        case TRANSACTION_isScaNotifyEnabled: {
          data.enforceInterface(IBroadworksSca.Stub.DESCRIPTOR);
          boolean _result;
          _result = isScaNotifyEnabled();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
      }
      // INTERFACE_TRANSACTION is answered with the descriptor; any other unknown code goes to
      // Binder, which reports it as not handled.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }

      return super.onTransact(code, data, reply, flags);
    }


    private static class Proxy implements IBroadworksSca {
      /**
       * This is the remote end for every call. asBinder returns it, so a Proxy can be passed on as
       * the same binder.
       */
      private IBinder mRemote;
      /**
       * Shared by every Proxy in the process. It is set only through Stub.setDefaultImpl and read
       * only when transact returns false.
       */
      public static IBroadworksSca sDefaultImpl;


      Proxy(IBinder remote) {
        mRemote = remote;
      }


      @Override
      public IBinder asBinder() {
        return mRemote;
      }


      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }


      @Override
      public void setScaListener(IBroadworksScaListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is written as a null binder, and the receiving Stub turns it back into
          // null.
          _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setScaListener, _data, _reply, 0);
          // When transact is not handled and a default exists, the call goes to that default and
          // nothing is read from the reply.
          if (!_status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setScaListener(listener);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public ISharedCallAppearance getCurrentAppearance() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ISharedCallAppearance _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentAppearance, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getCurrentAppearance();
          }
          _reply.readException();
          // A zero flag means the remote method returned null; otherwise CREATOR rebuilds the
          // appearance from the rest of the reply.
          if ((_reply.readInt() != 0)) {
            _result = ISharedCallAppearance.CREATOR.createFromParcel(_reply);
          } else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public IMMTelSession bargeOrRetrieveCall(String serviceName, int preCallKind) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IMMTelSession _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceName);
          _data.writeInt(preCallKind);
          boolean _status = mRemote.transact(Stub.TRANSACTION_bargeOrRetrieveCall, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().bargeOrRetrieveCall(serviceName, preCallKind);
          }
          _reply.readException();
          // asInterface gives null when the remote side returned no session, and otherwise gives a
          // Proxy or the local session object.
          _result = IMMTelSession.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public int getScaLineIndex(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(sessionId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getScaLineIndex, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getScaLineIndex(sessionId);
          }
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean isScaNotifyEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isScaNotifyEnabled, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isScaNotifyEnabled();
          }
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

    }

  }

  /**
   * Every method does nothing and returns null, 0 or false, so it can be installed with
   * setDefaultImpl.
   */
  class Default implements IBroadworksSca {

    @Override
    public void setScaListener(IBroadworksScaListener listener) {
    }

    @Override
    public ISharedCallAppearance getCurrentAppearance() {
      return null;
    }

    @Override
    public IMMTelSession bargeOrRetrieveCall(String serviceName, int preCallKind) {
      return null;
    }

    @Override
    public int getScaLineIndex(String sessionId) {
      return 0;
    }

    @Override
    public boolean isScaNotifyEnabled() {
      return false;
    }


    @Override
    public IBinder asBinder() {
      return null;
    }
  }

}
