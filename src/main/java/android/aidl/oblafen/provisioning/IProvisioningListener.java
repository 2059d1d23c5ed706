/*
 * Defines a binder callback contract that reports provisioning progress and emergency address
 * results, each tagged with a string id, and carries those calls between processes. A caller
 * obtains the object through Stub.asInterface. Inside the same process this is the local
 * implementation; otherwise it is a Proxy that writes the interface token and arguments into a
 * Parcel and sends them under a fixed transaction code. Stub.onTransact on the receiving side
 * checks the token, reads the arguments back in the same order and dispatches to the matching
 * method. Proxies share one static fallback, installed at most once through setDefaultImpl, which
 * receives calls that the remote side reports as unhandled. Default supplies empty bodies.
 */
package android.aidl.oblafen.provisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.EmergencyAddress;

/**
 * Nine callbacks, each of which takes the id first. Every one is sent as a blocking two-way
 * transaction, so a slow receiver holds up the sender for each event.
 */
public abstract interface IProvisioningListener extends IInterface
{
  public abstract void onAlternateEmergencyAddresses(String id, EmergencyAddress[] addresses) throws RemoteException;

  public abstract void onChangeEmergencyAddressFailed(String id, int errorCode, String reason) throws RemoteException;

  /**
   * The seven address strings travel by position alone: the Proxy writes field1 to field7 in order
   * and onTransact reads eight strings in a row. Swapping two parameters on either side would
   * shift values silently without any error.
   */
  public abstract void onChangedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7) throws RemoteException;

  public abstract void onEmergencyAddressNeeded(String id, int code, String reason) throws RemoteException;

  /**
   * errorCode travels as an int between two strings. reason and detail are separate strings, and
   * either may be null because Parcel writes null strings as-is.
   */
  public abstract void onProvisioningFailed(String id, int errorCode, String reason, String detail) throws RemoteException;

  public abstract void onProvisioningStepChanged(String id, int step) throws RemoteException;

  public abstract void onProvisioningSucceeded(String id) throws RemoteException;

  public abstract void onQueriedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7) throws RemoteException;

  public abstract void onQueryEmergencyAddressFailed(String id, int errorCode, String reason) throws RemoteException;

  public static abstract class Stub extends Binder
    implements IProvisioningListener
  {
    private static final String DESCRIPTOR = "android.aidl.oblafen.provisioning.IProvisioningListener";
    /**
     * Each of the codes 1 through 9 is used exactly once across these nine constants. onTransact
     * and the Proxy methods both refer to the constants rather than to literal numbers, so they
     * stay in step.
     */
    static final int TRANSACTION_onAlternateEmergencyAddresses = 6;
    static final int TRANSACTION_onChangeEmergencyAddressFailed = 5;
    static final int TRANSACTION_onChangedEmergencyAddress = 4;
    static final int TRANSACTION_onEmergencyAddressNeeded = 9;
    static final int TRANSACTION_onProvisioningFailed = 2;
    static final int TRANSACTION_onProvisioningStepChanged = 3;
    static final int TRANSACTION_onProvisioningSucceeded = 1;
    static final int TRANSACTION_onQueriedEmergencyAddress = 7;
    /**
     * Numbering does not follow declaration order; these values must match the peer's exactly.
     */
    static final int TRANSACTION_onQueryEmergencyAddressFailed = 8;

    public Stub()
    {
      // After this registration, queryLocalInterface on this binder returns the object itself, and
      // asInterface hands callers in the same process the implementation directly.
      attachInterface(this, "android.aidl.oblafen.provisioning.IProvisioningListener");
    }

    /**
     * A null binder gives null. A binder from this process yields its own implementation, and any
     * other binder is wrapped in a fresh Proxy, so two calls on the same remote binder return two
     * separate proxies.
     */
    public static IProvisioningListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
      if ((iin != null) && (iin instanceof IProvisioningListener))
        return (IProvisioningListener)iin;
      return new Proxy(binder);
    }

    public static IProvisioningListener getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    /**
     * The first non-null implementation wins, and later calls return false without replacing it.
     * Passing null also returns false and leaves the field unchanged.
     */
    public static boolean setDefaultImpl(IProvisioningListener impl)
    {
      if ((Proxy.sDefaultImpl == null) && (impl != null))
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Works as a two-stage check. The descriptor query is answered first without a token check;
     * every other known code runs enforceInterface before reading its arguments, so a caller using
     * another interface is rejected before any state changes.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // INTERFACE_TRANSACTION is the interface descriptor query transaction
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString("android.aidl.oblafen.provisioning.IProvisioningListener");
        return true;
      }
      switch (code)
      {
      case TRANSACTION_onProvisioningSucceeded:
        // A token mismatch makes enforceInterface throw, so neither the read nor the callback
        // below runs.
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onProvisioningSucceeded(data.readString());
        break;
      case TRANSACTION_onProvisioningFailed:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        // The reads follow the Proxy's write order of string, int, string, string. Reading an int
        // where a string was written would misalign every later field.
        onProvisioningFailed(data.readString(), data.readInt(), data.readString(), data.readString());
        break;
      case TRANSACTION_onProvisioningStepChanged:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onProvisioningStepChanged(data.readString(), data.readInt());
        break;
      case TRANSACTION_onChangedEmergencyAddress:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        // Eight consecutive readString calls: the id followed by the seven address fields,
        // matching the eight writeString calls in the Proxy.
        onChangedEmergencyAddress(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
        break;
      case TRANSACTION_onChangeEmergencyAddressFailed:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onChangeEmergencyAddressFailed(data.readString(), data.readInt(), data.readString());
        break;
      case TRANSACTION_onAlternateEmergencyAddresses:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        // createTypedArray reads a length and then rebuilds each non-null element through
        // EmergencyAddress.CREATOR. An array sent as null arrives as null, so the implementation
        // must allow for a null addresses argument.
        onAlternateEmergencyAddresses(data.readString(), data.createTypedArray(EmergencyAddress.CREATOR));
        break;
      case TRANSACTION_onQueriedEmergencyAddress:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onQueriedEmergencyAddress(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
        break;
      case TRANSACTION_onQueryEmergencyAddressFailed:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onQueryEmergencyAddressFailed(data.readString(), data.readInt(), data.readString());
        break;
      case TRANSACTION_onEmergencyAddressNeeded:
        data.enforceInterface("android.aidl.oblafen.provisioning.IProvisioningListener");
        onEmergencyAddressNeeded(data.readString(), data.readInt(), data.readString());
        break;
      default:
        // Unknown codes are passed to Binder's own handling, which lets the caller's transact
        // report them as unhandled and so trigger the Proxy fallback path.
        return super.onTransact(code, data, reply, flags);
      }
      // A success header is written only after the callback returns normally. The caller's
      // readException consumes this header.
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements IProvisioningListener
    {
      /**
       * This field is static, so every Proxy of this interface in the process shares it.
       */
      public static IProvisioningListener sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "android.aidl.oblafen.provisioning.IProvisioningListener";
      }

      public void onAlternateEmergencyAddresses(String id, EmergencyAddress[] addresses)
        throws RemoteException
      {
        // Parcels are taken from a pool and handed back in finally, even when transact or the
        // fallback call throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          // Writes the array length followed by each element with a presence marker, and flags 0
          // means no special write mode. For example, two addresses go out as count 2 and then two
          // marked entries, while a null array is written as length -1.
          data.writeTypedArray(addresses, 0);
          boolean handled = this.mRemote.transact(TRANSACTION_onAlternateEmergencyAddresses, data, reply, 0);
          // A false result from transact means the remote side did not recognise the code. With a
          // fallback set, the same arguments are delivered to it locally and the empty reply is
          // skipped.
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onAlternateEmergencyAddresses(id, addresses);
            return;
          }
          // Rethrows an exception that the receiving side recorded in the reply, so a failure in
          // the callback surfaces here as the same kind of exception where Parcel supports it.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onChangeEmergencyAddressFailed(String id, int errorCode, String reason)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeInt(errorCode);
          data.writeString(reason);
          boolean handled = this.mRemote.transact(TRANSACTION_onChangeEmergencyAddressFailed, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onChangeEmergencyAddressFailed(id, errorCode, reason);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onChangedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeString(field1);
          data.writeString(field2);
          data.writeString(field3);
          data.writeString(field4);
          data.writeString(field5);
          data.writeString(field6);
          data.writeString(field7);
          boolean handled = this.mRemote.transact(TRANSACTION_onChangedEmergencyAddress, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            // The fallback gets the original arguments, not values read back from the parcel.
            IProvisioningListener.Stub.getDefaultImpl().onChangedEmergencyAddress(id, field1, field2, field3, field4, field5, field6, field7);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onEmergencyAddressNeeded(String id, int code, String reason)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeInt(code);
          data.writeString(reason);
          boolean handled = this.mRemote.transact(TRANSACTION_onEmergencyAddressNeeded, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onEmergencyAddressNeeded(id, code, reason);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProvisioningFailed(String id, int errorCode, String reason, String detail)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeInt(errorCode);
          data.writeString(reason);
          // For onProvisioningFailed("p1", 7, "timeout", null), the data parcel holds the token,
          // "p1", 7, "timeout" and a null string, in that order.
          data.writeString(detail);
          boolean handled = this.mRemote.transact(TRANSACTION_onProvisioningFailed, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onProvisioningFailed(id, errorCode, reason, detail);
            return;
          }
          // Reached when the call was handled, or when it was unhandled and no fallback is set. In
          // the second case the reply may be empty.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProvisioningStepChanged(String id, int step)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeInt(step);
          boolean handled = this.mRemote.transact(TRANSACTION_onProvisioningStepChanged, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onProvisioningStepChanged(id, step);
            return;
          }
          // The int step is sent unchanged. Ordering and range of steps are left to the
          // implementation.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProvisioningSucceeded(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onProvisioningSucceeded, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onProvisioningSucceeded(id);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onQueriedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeString(field1);
          data.writeString(field2);
          data.writeString(field3);
          data.writeString(field4);
          data.writeString(field5);
          data.writeString(field6);
          data.writeString(field7);
          boolean handled = this.mRemote.transact(TRANSACTION_onQueriedEmergencyAddress, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            // The Queried and Changed address callbacks share the same eight-string layout but use
            // different codes, 7 and 4, so only the code tells the receiver which event occurred.
            IProvisioningListener.Stub.getDefaultImpl().onQueriedEmergencyAddress(id, field1, field2, field3, field4, field5, field6, field7);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onQueryEmergencyAddressFailed(String id, int errorCode, String reason)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
          data.writeString(id);
          data.writeInt(errorCode);
          data.writeString(reason);
          boolean handled = this.mRemote.transact(TRANSACTION_onQueryEmergencyAddressFailed, data, reply, 0);
          if ((!handled) && (IProvisioningListener.Stub.getDefaultImpl() != null))
          {
            IProvisioningListener.Stub.getDefaultImpl().onQueryEmergencyAddressFailed(id, errorCode, reason);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * asBinder returns null and every callback body is empty, so an instance can serve as a fallback
   * for setDefaultImpl or as a base that overrides only the events a caller cares about.
   */
  public static class Default
    implements IProvisioningListener
  {
    public IBinder asBinder()
    {
      return null;
    }

    public void onAlternateEmergencyAddresses(String id, EmergencyAddress[] addresses)
    {
    }

    public void onChangeEmergencyAddressFailed(String id, int errorCode, String reason)
    {
    }

    public void onChangedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7)
    {
    }

    public void onEmergencyAddressNeeded(String id, int code, String reason)
    {
    }

    public void onProvisioningFailed(String id, int errorCode, String reason, String detail)
    {
    }

    public void onProvisioningStepChanged(String id, int step)
    {
    }

    public void onProvisioningSucceeded(String id)
    {
    }

    public void onQueriedEmergencyAddress(String id, String field1, String field2, String field3, String field4, String field5, String field6, String field7)
    {
    }

    public void onQueryEmergencyAddressFailed(String id, int errorCode, String reason)
    {
    }
  }
}
