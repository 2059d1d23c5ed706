/*
 * Binder plumbing that reports a call handover, given as a call id string and an int status, to a
 * listener that may be in another process. Stub.asInterface returns the local object when one is
 * attached in this process, and a Proxy otherwise. The Proxy writes the token, the string and then
 * the int, and sends transaction 1. Stub.onTransact reads the values back in that same order
 * before calling onCallHandover. A set-once static fallback handles calls whose transact returns
 * false.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallHandoverListener extends IInterface
{
	void onCallHandover(String callId, int status) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallHandoverListener
	{
		private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ICallHandoverListener";
		static final int TRANSACTION_onCallHandover = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static ICallHandoverListener asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// A local match skips parcelling, so the same object is called directly.
			if ((localInterface != null) && ((localInterface instanceof ICallHandoverListener)))
				return (ICallHandoverListener) localInterface;
			return new Proxy(binder);
		}

		public static ICallHandoverListener getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}

		public static boolean setDefaultImpl(ICallHandoverListener impl)
		{
			// The first non-null implementation becomes the fallback, and later attempts return
			// false.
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

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
		{
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);
			case TRANSACTION_onCallHandover:
				data.enforceInterface(DESCRIPTOR);
				// The string must be read before the int because the Proxy writes them in that
				// order; swapping either side would misread the data.
				onCallHandover(data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			// interface descriptor query
			case IBinder.INTERFACE_TRANSACTION:
			}
			// Reached only for INTERFACE_TRANSACTION, which answers with the descriptor.
			reply.writeString(DESCRIPTOR);
			return true;
		}

		private static class Proxy implements ICallHandoverListener
		{
			public static ICallHandoverListener sDefaultImpl;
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
				return android.aidl.oblafen.telephony.ICallHandoverListener.Stub.DESCRIPTOR;
			}

			public void onCallHandover(String callId, int status)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(android.aidl.oblafen.telephony.ICallHandoverListener.Stub.DESCRIPTOR);
					data.writeString(callId);
					data.writeInt(status);
					// A false transact with a fallback set sends the call to the fallback.
					// Otherwise readException rethrows an exception reported by the remote side.
					if ((this.mRemote.transact(TRANSACTION_onCallHandover, data, reply, 0)) || (android.aidl.oblafen.telephony.ICallHandoverListener.Stub.getDefaultImpl() == null))
						reply.readException();
					else
						android.aidl.oblafen.telephony.ICallHandoverListener.Stub.getDefaultImpl().onCallHandover(callId, status);
					return;
				}
				finally
				{
					// The finally block recycles both parcels on success and on failure.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Empty listener with no binder behind it.
	 */
	public static class Default implements ICallHandoverListener
	{
		public IBinder asBinder()
		{
			return null;
		}

		public void onCallHandover(String callId, int status)
		{
		}
	}
}
