/*
 * Defines a binder callback contract for video call session events, each keyed by a string id,
 * together with the two sides that carry it between processes. Callers get an object through
 * Stub.asInterface. Inside the same process this is the Stub subclass itself; otherwise it is a
 * Proxy that packs each call into a Parcel and sends it with a transaction code. On the receiving
 * side, Stub.onTransact unpacks the Parcel in the same order and invokes the matching method. A
 * process-wide fallback, set through setDefaultImpl, serves proxies whose call the remote side
 * does not handle, and Default is an implementation that does nothing.
 */
package android.aidl.oblafen.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every call through a Proxy is sent with flags 0, so it is two-way: the caller blocks until the
 * receiver has run the method and replied, or until a RemoteException is thrown.
 */
public abstract interface IVideoCallSessionListener extends IInterface
{
  public abstract void onVideoAccepted(String id) throws RemoteException;

  public abstract void onVideoAdded(String id) throws RemoteException;

  /**
   * The health value is passed through as a raw int, and neither side checks its range here.
   */
  public abstract void onVideoCallHealthChanged(String id, int health) throws RemoteException;

  public abstract void onVideoOffered(String id) throws RemoteException;

  public abstract void onVideoRejected(String id) throws RemoteException;

  public abstract void onVideoRemoved(String id) throws RemoteException;

  public static abstract class Stub extends Binder
    implements IVideoCallSessionListener
  {
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IVideoCallSessionListener";
    /**
     * These codes identify each method on the wire. Proxy sends them and onTransact switches on
     * them, so changing a value on only one side would route calls to a different method.
     */
    static final int TRANSACTION_onVideoAccepted = 4;
    static final int TRANSACTION_onVideoAdded = 5;
    static final int TRANSACTION_onVideoCallHealthChanged = 6;
    static final int TRANSACTION_onVideoOffered = 1;
    static final int TRANSACTION_onVideoRejected = 3;
    static final int TRANSACTION_onVideoRemoved = 2;

    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface find it in the same
      // process, which is how asInterface skips the Proxy for local callers.
      attachInterface(this, "android.aidl.oblafen.mmtel.IVideoCallSessionListener");
    }

    /**
     * Returns null for a null binder. It returns the local implementation when the binder lives in
     * this process, so calls become plain Java calls with no parceling. Otherwise it wraps the
     * binder in a new Proxy on each call.
     */
    public static IVideoCallSessionListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
      if ((iin != null) && (iin instanceof IVideoCallSessionListener))
        return (IVideoCallSessionListener)iin;
      return new Proxy(binder);
    }

    public static IVideoCallSessionListener getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    /**
     * The fallback can be set only once, and only to a non-null value. For example,
     * setDefaultImpl(a) returns true, a later setDefaultImpl(b) returns false, and getDefaultImpl
     * still returns a.
     */
    public static boolean setDefaultImpl(IVideoCallSessionListener impl)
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
     * Checks the interface token for each known code and then reads the arguments in exactly the
     * order the matching Proxy method wrote them. It then calls the implementation and writes an
     * empty success reply.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // INTERFACE_TRANSACTION is the interface descriptor query transaction
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        return true;
      }
      switch (code)
      {
      case TRANSACTION_onVideoOffered:
        // enforceInterface compares the token written by writeInterfaceToken with this descriptor
        // and throws before any argument is read if they differ.
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        onVideoOffered(data.readString());
        break;
      case TRANSACTION_onVideoRemoved:
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        onVideoRemoved(data.readString());
        break;
      case TRANSACTION_onVideoRejected:
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        onVideoRejected(data.readString());
        break;
      case TRANSACTION_onVideoAccepted:
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        onVideoAccepted(data.readString());
        break;
      case TRANSACTION_onVideoAdded:
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        onVideoAdded(data.readString());
        break;
      case TRANSACTION_onVideoCallHealthChanged:
        data.enforceInterface("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
        // Java evaluates arguments left to right, so the id string is read before the int, which
        // mirrors the Proxy writing id and then health.
        onVideoCallHealthChanged(data.readString(), data.readInt());
        break;
      default:
        // Codes outside 1 to 6 are passed to Binder's default handling, so an unknown code can
        // come back to the caller's transact as unhandled.
        return super.onTransact(code, data, reply, flags);
      }
      // The success header written here is what the caller's reply.readException consumes.
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements IVideoCallSessionListener
    {
      /**
       * This is static and shared by every Proxy of this interface. It is only read through
       * Stub.getDefaultImpl and written by setDefaultImpl.
       */
      public static IVideoCallSessionListener sDefaultImpl;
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
        return "android.aidl.oblafen.mmtel.IVideoCallSessionListener";
      }

      public void onVideoAccepted(String id)
        throws RemoteException
      {
        // Both parcels come from a pool and are recycled in the finally block, so they are
        // returned even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoAccepted, data, reply, 0);
          // transact returns false only when the remote side did not handle the code. In that
          // case, if a fallback is set, the call goes to it locally and the reply is never read.
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoAccepted(id);
            return;
          }
          // Rethrows any exception the remote side recorded in the reply. It is reached when the
          // call was handled, or when it was unhandled and no fallback exists.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onVideoAdded(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoAdded, data, reply, 0);
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoAdded(id);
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

      public void onVideoCallHealthChanged(String id, int health)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          // For onVideoCallHealthChanged("v1", 2), the parcel holds the token, then "v1", then 2,
          // and onTransact reads a string and then an int in that order.
          data.writeInt(health);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoCallHealthChanged, data, reply, 0);
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoCallHealthChanged(id, health);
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

      public void onVideoOffered(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoOffered, data, reply, 0);
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoOffered(id);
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

      public void onVideoRejected(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoRejected, data, reply, 0);
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoRejected(id);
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

      public void onVideoRemoved(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IVideoCallSessionListener");
          data.writeString(id);
          boolean handled = this.mRemote.transact(TRANSACTION_onVideoRemoved, data, reply, 0);
          if ((!handled) && (IVideoCallSessionListener.Stub.getDefaultImpl() != null))
          {
            IVideoCallSessionListener.Stub.getDefaultImpl().onVideoRemoved(id);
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
   * asBinder returns null and every method ignores its arguments, so this class suits callers that
   * need an object to pass to setDefaultImpl or a listener that drops all events.
   */
  public static class Default
    implements IVideoCallSessionListener
  {
    public IBinder asBinder()
    {
      return null;
    }

    public void onVideoAccepted(String id)
    {
    }

    public void onVideoAdded(String id)
    {
    }

    public void onVideoCallHealthChanged(String id, int health)
    {
    }

    public void onVideoOffered(String id)
    {
    }

    public void onVideoRejected(String id)
    {
    }

    public void onVideoRemoved(String id)
    {
    }
  }
}
