/*
 * Binder plumbing that passes an array of dialog info objects to a listener, possibly across
 * processes. Stub.asInterface gives the in-process object when the descriptor matches a local
 * attachment, and otherwise a Proxy around the binder. The Proxy writes the token and the typed
 * array, and sends transaction 1. Stub.onTransact checks the token, rebuilds the array with the
 * DialogInfo CREATOR and calls onDialogSubscribeEvent. A static fallback, which can be set only
 * once, takes the call when transact returns false.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.DialogInfo;

public interface IDialogInfoListener extends IInterface
{
	void onDialogSubscribeEvent(DialogInfo[] dialogInfos) throws RemoteException;

	public static abstract class Stub extends Binder implements IDialogInfoListener
	{
		private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IDialogInfoListener";
		static final int TRANSACTION_onDialogSubscribeEvent = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IDialogInfoListener asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// A matching local interface means the call needs no Binder transaction.
			if ((localInterface != null) && ((localInterface instanceof IDialogInfoListener)))
				return (IDialogInfoListener) localInterface;
			return new Proxy(binder);
		}

		public static IDialogInfoListener getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}

		public static boolean setDefaultImpl(IDialogInfoListener impl)
		{
			// Set-once rule: the fallback is stored only while it is still null and the argument
			// is non-null.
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
			case TRANSACTION_onDialogSubscribeEvent:
				data.enforceInterface(DESCRIPTOR);
				// createTypedArray reads the length written by writeTypedArray. A null array
				// travels as length -1 and comes back as null, while an empty array comes back
				// empty.
				onDialogSubscribeEvent(data.createTypedArray(DialogInfo.CREATOR));
				reply.writeNoException();
				return true;
			// interface descriptor query
			case IBinder.INTERFACE_TRANSACTION:
			}
			// Only INTERFACE_TRANSACTION reaches this point, and it gets the descriptor as its
			// reply.
			reply.writeString(DESCRIPTOR);
			return true;
		}

		private static class Proxy implements IDialogInfoListener
		{
			public static IDialogInfoListener sDefaultImpl;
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
				return android.aidl.oblafen.telephony.IDialogInfoListener.Stub.DESCRIPTOR;
			}

			public void onDialogSubscribeEvent(DialogInfo[] dialogInfos)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(android.aidl.oblafen.telephony.IDialogInfoListener.Stub.DESCRIPTOR);
					// Flags 0 write each element in full, with a per-element marker so that null
					// entries survive.
					data.writeTypedArray(dialogInfos, 0);
					// If transact returns false and a fallback is set, the fallback receives the
					// same array in this process. Otherwise readException surfaces any remote
					// exception.
					if ((this.mRemote.transact(TRANSACTION_onDialogSubscribeEvent, data, reply, 0)) || (android.aidl.oblafen.telephony.IDialogInfoListener.Stub.getDefaultImpl() == null))
						reply.readException();
					else
						android.aidl.oblafen.telephony.IDialogInfoListener.Stub.getDefaultImpl().onDialogSubscribeEvent(dialogInfos);
					return;
				}
				finally
				{
					// Both parcels go back to the pool even if writing or transacting throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Empty listener that ignores every event and returns a null binder.
	 */
	public static class Default implements IDialogInfoListener
	{
		public IBinder asBinder()
		{
			return null;
		}

		public void onDialogSubscribeEvent(DialogInfo[] dialogInfos)
		{
		}
	}
}
