/*
 * Defines the binder contract for receiving chatbot results: info lookups, directory queries and
 * spam checks, and none of them returns a value. On the calling side, Proxy packs the arguments
 * into a Parcel under a transaction code and calls transact on the remote binder. On the receiving
 * side, Stub.onTransact matches that code, unpacks the arguments in the same order and calls the
 * abstract method that a receiver implements. asInterface chooses between the two. A process-wide
 * default implementation can stand in when a transaction goes unhandled, and Default supplies
 * empty methods.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;

/**
 * Interface of chat bot listener
 *
 */
public interface IChatbotListener extends IInterface
{
	public static abstract class Stub extends Binder implements IChatbotListener
	{
		private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IChatbotListener";
		public Stub()
		{
			// attachInterface lets queryLocalInterface in asInterface hand back this object to
			// callers in the same process, so no parceling takes place.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IChatbotListener asInterface(IBinder obj)
		{
			// obj can be null
			if (obj == null)
			{
				return null;
			}
			IInterface iln = obj.queryLocalInterface(DESCRIPTOR);
			// For a binder from another process, queryLocalInterface returns null, so the result
			// is a new Proxy around obj, and each call creates another Proxy.
			return ((iln != null) && (iln instanceof IChatbotListener)) ? (IChatbotListener) iln : new Proxy(obj);
		}

		public static IChatbotListener getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}

		public static boolean setDefaultImpl(IChatbotListener impl)
		{
			// Only the first non-null impl is accepted; later calls return false and leave it
			// unchanged, and nothing here clears it.
			if (Proxy.sDefaultImpl == null && impl != null)
			{
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		/**
		 * Both sides must use the same codes; the offsets 0 to 2 follow the order of the three
		 * methods, and any other code falls through to super.onTransact.
		 */
		static final int TRANSACTION_onChatbotInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onChatbotDirectoryFetch = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onChatbotSpamResult = (IBinder.FIRST_CALL_TRANSACTION + 2);

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
								  int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					// This answers a query for the interface this binder serves, replying with the
					// descriptor alone.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onChatbotInfo:
				{
					// Rejects a parcel whose interface token, written by Proxy through
					// writeInterfaceToken, does not match DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					ChatbotInfoResult _arg0;
					// A parcelable argument is preceded by an int flag: Proxy writes 1 and then
					// the object for a non-null result, or 0 for null, so reading 0 here passes
					// null to onChatbotInfo.
					if ((0 != data.readInt()))
					{
						_arg0 = ChatbotInfoResult.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					this.onChatbotInfo(_arg0);
					// writeNoException tells the caller's readException that the call succeeded.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onChatbotDirectoryFetch:
				{
					data.enforceInterface(DESCRIPTOR);
					ChatbotDirectoryQueryResult _arg0;
					if ((0 != data.readInt()))
					{
						_arg0 = ChatbotDirectoryQueryResult.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					this.onChatbotDirectoryFetch(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onChatbotSpamResult:
				{
					data.enforceInterface(DESCRIPTOR);
					boolean _arg0;
					// The read order must mirror Proxy: the boolean as an int, then uri,
					// returnCode and returnDetails. For example, isChatbot true is written as 1,
					// and 0 != 1 reads it back as true.
					_arg0 = (0 != data.readInt());
					String _arg1;
					_arg1 = data.readString();
					int _arg2;
					_arg2 = data.readInt();
					String _arg3;
					_arg3 = data.readString();
					this.onChatbotSpamResult(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				default:
				{
					// Codes this interface does not define are left to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IChatbotListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return Stub.DESCRIPTOR;
			}

			public void onChatbotInfo(ChatbotInfoResult result) throws RemoteException
			{
				// The parcels come from a pool and are returned to it in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if ((result != null))
					{
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					// transact returns false when the remote does not handle the code. If a
					// default impl is set, the call is then repeated locally on it and the reply
					// is never read; otherwise readException runs as usual.
					boolean _status = mRemote.transact(Stub.TRANSACTION_onChatbotInfo, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null)
					{
						Stub.getDefaultImpl().onChatbotInfo(result);
						return;
					}
					// Rethrows any exception that the remote reported in the reply; after
					// writeNoException on the other side, it returns normally.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if ((result != null))
					{
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_onChatbotDirectoryFetch, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null)
					{
						Stub.getDefaultImpl().onChatbotDirectoryFetch(result);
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

			public void onChatbotSpamResult(boolean isChatbot, String uri,
											int returnCode, String returnDetails) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The write order must match the reads in onTransact; true becomes 1 and false
					// becomes 0.
					_data.writeInt(((isChatbot) ? (1) : (0)));
					_data.writeString(uri);
					_data.writeInt(returnCode);
					_data.writeString(returnDetails);
					boolean _status = mRemote.transact(Stub.TRANSACTION_onChatbotSpamResult, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null)
					{
						Stub.getDefaultImpl().onChatbotSpamResult(isChatbot, uri, returnCode, returnDetails);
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

			/**
			 * Shared by every Proxy in the process and set only through Stub.setDefaultImpl.
			 */
			public static IChatbotListener sDefaultImpl;
		}

	}

	void onChatbotInfo(ChatbotInfoResult result) throws RemoteException;

	void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result) throws RemoteException;

	void onChatbotSpamResult(boolean isChatbot, String uri, int returnCode,
							 String returnDetails) throws RemoteException;

	/**
	 * A no-op implementation of all three callbacks; asBinder returns null because no binder backs
	 * it.
	 */
	class Default implements IChatbotListener
	{
		@Override
		public void onChatbotInfo(ChatbotInfoResult result)
		{
		}

		@Override
		public void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result)
		{
		}

		@Override
		public void onChatbotSpamResult(boolean isChatbot, String uri,
										int returnCode, String returnDetails)
		{
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	}
}
