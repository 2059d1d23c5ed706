/*
 * Defines the two-event callback interface that the service binder uses to notify a client of
 * state changes and failures as int codes. Stub receives binder transactions and dispatches them
 * to the abstract methods, while Proxy packs the same calls into parcels and sends them through
 * the remote IBinder. asInterface returns the local object when the binder is in the same process
 * and otherwise wraps it in a Proxy. Default is a no-op implementation.
 */
package android.aidl.oblafen;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL Interface to provide access to callback of IOblafenService.
 */
public interface IOblafenServiceListener extends IInterface
{
	/** Local-side IPC implementation stub class. */
	abstract class Stub extends Binder implements IOblafenServiceListener
	{
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so both sides must use the identical string.
		 */
		private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenServiceListener";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface return this object for callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IOblafenServiceListener interface,
		 * generating a proxy if needed.
		 */
		public static IOblafenServiceListener asInterface(android.os.IBinder binder)
		{
			if ((binder == null))
			{
				return null;
			}

			android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

			// A local match skips parcel marshalling entirely.
			if (((iin != null) && (iin instanceof IOblafenServiceListener)))
			{
				return ((IOblafenServiceListener) iin);
			}

			return new android.aidl.oblafen.IOblafenServiceListener.Stub.Proxy(binder);
		}

		public static IOblafenServiceListener getDefaultImpl()
		{
			return Stub.Proxy.sDefaultImpl;
		}

		/**
		 * Returns false when an implementation is already set or impl is null.
		 */
		public static boolean setDefaultImpl(IOblafenServiceListener impl)
		{
			// Only the first non-null implementation is kept.
			if (Proxy.sDefaultImpl == null && impl != null)
			{
				Proxy.sDefaultImpl = impl;

				return true;
			}

			return false;
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return (this);
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			String descriptor = DESCRIPTOR;

			switch (code)
			{
				// Answers the interface query with the descriptor and invokes no method.
				case INTERFACE_TRANSACTION:
					reply.writeString(descriptor);

					return true;

				case TRANSACTION_onServiceStateChanged:
					data.enforceInterface(descriptor);
					// Arguments are read in the order Proxy writes them: one int here, then int
					// and string for onServiceFailed.
					onServiceStateChanged(data.readInt());
					reply.writeNoException();

					return true;

				case TRANSACTION_onServiceFailed:
					data.enforceInterface(descriptor);
					onServiceFailed(data.readInt(), data.readString());
					reply.writeNoException();

					return true;
			}

			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Codes must match between Stub and Proxy; the failure event is FIRST_CALL_TRANSACTION
		 * plus one.
		 */
		static final int TRANSACTION_onServiceStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_onServiceFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		/** Class implementing the IOblafenServiceListener interface. */
		private static class Proxy implements IOblafenServiceListener
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				this.mRemote = remote;
			}

			/**
			 * Shared by all proxies and used only when transact returns false.
			 */
			public static IOblafenServiceListener sDefaultImpl;

			@Override
			public android.os.IBinder asBinder()
			{
				return (this.mRemote);
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onServiceStateChanged(int newState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(newState);

					// Flags 0 make this a two-way call that waits for the reply parcel.
					boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceStateChanged, _data, _reply, 0);

					// A false status means the remote did not handle the code, so the default
					// implementation, if any, receives the event and the reply is not read.
					if ((!(_status) && (Stub.getDefaultImpl() != null)))
					{
						Stub.getDefaultImpl().onServiceStateChanged(newState);

						return;
					}

					// Rethrows an exception written by the remote side; Stub writes
					// writeNoException on success.
					_reply.readException();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onServiceFailed(int error, String message) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(error);
					// Written after the int so that onTransact can read the same order.
					_data.writeString(message);

					boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceFailed, _data, _reply, 0);

					if ((!(_status) && (Stub.getDefaultImpl() != null)))
					{
						Stub.getDefaultImpl().onServiceFailed(error, message);

						return;
					}

					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public abstract void onServiceStateChanged(int newState) throws RemoteException;

	public abstract void onServiceFailed(int error, String message) throws RemoteException;

	/** Default implementation for IOblafenServiceListener. */
	class Default implements IOblafenServiceListener
	{
		@Override
		public android.os.IBinder asBinder()
		{
			return null;
		}

		@Override
		public void onServiceStateChanged(int newState) throws android.os.RemoteException
		{
		}

		@Override
		public void onServiceFailed(int error, String message) throws android.os.RemoteException
		{
		}
	}
}
