/*
 * Defines a two-method Binder interface for reading and setting call-forward values by service
 * name, with the marshalling for both ends. A caller wraps an IBinder with Stub.asInterface and
 * gets either the local object or a Proxy. The Proxy writes the interface token and the arguments
 * into a Parcel and calls transact. Stub.onTransact checks the token, reads the arguments back in
 * the same order, calls the concrete method and writes the result. A process-wide default
 * implementation answers a call only when transact reports it as unhandled.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBroadworksFeatures extends IInterface {

  String getCallForwardProperty(String serviceName, String propertyName) throws RemoteException;
  boolean setCallForward(String serviceName, boolean isActive, String forwardToUriTel) throws RemoteException;


  abstract class Stub extends Binder implements IBroadworksFeatures {

    /**
     * Each Proxy call writes this string as its token and onTransact checks it, so both ends must
     * use the same value or enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksFeatures";

    /**
     * These codes are the wire identity of each method, so renumbering one side without the other
     * routes calls to the wrong method.
     */
    static final int TRANSACTION_getCallForwardProperty = 1;
    static final int TRANSACTION_setCallForward = 2;


    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }


    /**
     * A null binder gives null. A binder in this process that was attached with this descriptor is
     * returned directly, with no parceling. Any other binder is wrapped in a new Proxy.
     */
    public static IBroadworksFeatures asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof IBroadworksFeatures) {
        return (IBroadworksFeatures) iInterface;
      }
      return new Proxy(iBinder);
    }

    public static IBroadworksFeatures getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * Only the first non-null value is kept; later calls, and any null argument, return false and
     * leave the stored default unchanged.
     */
    public static boolean setDefaultImpl(IBroadworksFeatures iBroadworksFeatures) {
      if (Proxy.sDefaultImpl == null && iBroadworksFeatures != null) {
        Proxy.sDefaultImpl = iBroadworksFeatures;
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
        case TRANSACTION_getCallForwardProperty: {
          data.enforceInterface(IBroadworksFeatures.Stub.DESCRIPTOR);
          String _result;
          String serviceName = data.readString();
          String propertyName = data.readString();
          _result = getCallForwardProperty(serviceName, propertyName);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }

        case TRANSACTION_setCallForward: {
          data.enforceInterface(IBroadworksFeatures.Stub.DESCRIPTOR);
          boolean _result;
          String serviceName = data.readString();
          // Booleans travel as ints, 1 for true and 0 for false, and any non-zero value reads as
          // true.
          boolean isActive = (0 != data.readInt());
          String forwardToUriTel = data.readString();
          _result = setCallForward(serviceName, isActive, forwardToUriTel);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
      }
      // INTERFACE_TRANSACTION asks for the descriptor; any other unknown code goes to Binder,
      // which reports it as not handled.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }

      return super.onTransact(code, data, reply, flags);
    }


    private static class Proxy implements IBroadworksFeatures {
      private IBinder mRemote;
      public static IBroadworksFeatures sDefaultImpl;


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
      public String getCallForwardProperty(String serviceName, String propertyName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceName);
          _data.writeString(propertyName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCallForwardProperty, _data, _reply, 0);
          // If transact returns false and a default was set, that default answers the call locally
          // instead of the empty reply being read.
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getCallForwardProperty(serviceName, propertyName);
          }
          // Rethrows an exception that the remote side wrote into the reply, before the result is
          // read.
          _reply.readException();
          _result = _reply.readString();
        } finally {
          // The Parcels come from a pool and are returned in finally, so they go back even when
          // the call throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean setCallForward(String serviceName, boolean isActive, String forwardToUriTel) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceName);
          _data.writeInt(isActive ? 1 : 0);
          _data.writeString(forwardToUriTel);
          boolean _status = mRemote.transact(TRANSACTION_setCallForward, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setCallForward(serviceName, isActive, forwardToUriTel);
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
   * Answers every call with null or false, so it can serve as a do-nothing implementation for
   * setDefaultImpl.
   */
  class Default implements IBroadworksFeatures {

    @Override
    public String getCallForwardProperty(String serviceName, String propertyName) {
      return null;
    }

    @Override
    public boolean setCallForward(String serviceName, boolean isActive, String forwardToUriTel) {
      return false;
    }


    @Override
    public IBinder asBinder() {
      return null;
    }
  }

}
