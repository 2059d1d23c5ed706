/*
 * Binder plumbing that delivers a shared call appearance to a listener in another process. A
 * caller wraps an IBinder with Stub.asInterface and gets either the in-process object or a Proxy.
 * The Proxy writes the descriptor token, a presence flag and the parcelled appearance, then sends
 * transaction 1. On the receiving side, Stub.onTransact checks the token, rebuilds the appearance
 * and calls onScaChanged. A process-wide fallback implementation, which can be set once, is used
 * when the remote transact returns false.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ISharedCallAppearance;

public interface IBroadworksScaListener extends IInterface
{
	void onScaChanged(ISharedCallAppearance appearance) throws RemoteException;

	public static abstract class Stub extends Binder implements IBroadworksScaListener
	{
		private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksScaListener";
		static final int TRANSACTION_onScaChanged = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IBroadworksScaListener asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// A non-null local interface means the Stub lives in this process, so calls go to it
			// directly with no parcelling.
			if ((localInterface != null) && ((localInterface instanceof IBroadworksScaListener)))
				return (IBroadworksScaListener) localInterface;
			return new Proxy(binder);
		}

		public static IBroadworksScaListener getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}

		public static boolean setDefaultImpl(IBroadworksScaListener impl)
		{
			// The fallback can be set only once; later calls, or a null argument, leave it
			// unchanged and return false.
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
			case TRANSACTION_onScaChanged:
				data.enforceInterface(DESCRIPTOR);
				// The Proxy writes 1 before a parcelled appearance and 0 for null, so any non-zero
				// flag means an appearance follows and 0 yields null.
				onScaChanged(data.readInt() != 0 ? ISharedCallAppearance.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			// interface descriptor query
			case IBinder.INTERFACE_TRANSACTION:
			}
			// Only INTERFACE_TRANSACTION falls out of the switch to here, so the reply carries the
			// descriptor string.
			reply.writeString(DESCRIPTOR);
			return true;
		}

		private static class Proxy implements IBroadworksScaListener
		{
			public static IBroadworksScaListener sDefaultImpl;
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
				return android.aidl.oblafen.telephony.IBroadworksScaListener.Stub.DESCRIPTOR;
			}

			public void onScaChanged(ISharedCallAppearance appearance)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(android.aidl.oblafen.telephony.IBroadworksScaListener.Stub.DESCRIPTOR);
					if (appearance != null)
					{
						data.writeInt(1);
						appearance.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// When transact returns false and a fallback exists, the call runs on the
					// fallback locally. Otherwise readException rethrows any exception the remote
					// side wrote after the token check.
					if ((this.mRemote.transact(TRANSACTION_onScaChanged, data, reply, 0)) || (android.aidl.oblafen.telephony.IBroadworksScaListener.Stub.getDefaultImpl() == null))
						reply.readException();
					else
						android.aidl.oblafen.telephony.IBroadworksScaListener.Stub.getDefaultImpl().onScaChanged(appearance);
					return;
				}
				finally
				{
					// Runs even when transact throws, so both pooled parcels are always returned.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * A no-op listener whose asBinder is null, so it has no remote side.
	 */
	public static class Default implements IBroadworksScaListener
	{
		public IBinder asBinder()
		{
			return null;
		}

		public void onScaChanged(ISharedCallAppearance appearance)
		{
		}
	}
}
