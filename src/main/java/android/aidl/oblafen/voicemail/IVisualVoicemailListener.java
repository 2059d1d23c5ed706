/*
 * Defines the Binder callback for visual voicemail events. Attachment, message and greeting events
 * each carry an optional parcelable plus an event type ordinal. Provisioning and server connection
 * events carry only an ordinal. Stub dispatches incoming transactions 1 to 5 to the matching
 * method, and Proxy builds those transactions for a remote binder, so each method's write order
 * and read order must stay paired. A nullable object travels as a presence int, followed by the
 * object's own parcel data when present. When a remote binder leaves a code unhandled, the proxy
 * calls a process-wide default that can be set once through setDefaultImpl.
 */
package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;

/**
 * Binder contract of IVisualVoicemailListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IVisualVoicemailListener extends IInterface {
    /**
     * The ordinal passes through unchanged. Neither the stub nor the proxy checks its range.
     */
    void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, int voicemailEventTypeOrdinal) throws RemoteException;

    void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, int voicemailEventTypeOrdinal) throws RemoteException;

    void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, int voicemailEventTypeOrdinal) throws RemoteException;

    /**
     * Carries no payload object, only the ordinal.
     */
    void onVisualVoicemailProvisioningEvent(int voicemailProvisioningEventTypeOrdinal) throws RemoteException;

    void onVisualVoicemailServerConnectionEvent(int voicemailConnectionEventTypeOrdinal) throws RemoteException;

    public static abstract class Stub extends Binder implements IVisualVoicemailListener {
        /**
         * The proxy writes this token and the stub enforces it. A stub and proxy built with
         * different strings reject each other's calls.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IVisualVoicemailListener";
        /**
         * Codes 1 to 5 pair with the methods in declaration order. Renumbering one side without
         * the other delivers a call to the wrong method.
         */
        static final int TRANSACTION_onVisualVoicemailAttachmentEvent = 1;
        static final int TRANSACTION_onVisualVoicemailEvent = 2;
        static final int TRANSACTION_onVisualVoicemailGreetingEvent = 3;
        static final int TRANSACTION_onVisualVoicemailProvisioningEvent = 4;
        static final int TRANSACTION_onVisualVoicemailServerConnectionEvent = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so same-process lookups get it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVisualVoicemailListener asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder yields null, not a proxy.
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of this type is returned as is, skipping parceling. Any other binder
            // is wrapped in a new Proxy.
            return (localInterface == null || !(localInterface instanceof IVisualVoicemailListener)) ? new Proxy(binder) : (IVisualVoicemailListener) localInterface;
        }

        public static IVisualVoicemailListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IVisualVoicemailListener impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            // The field lives in Proxy, so this one default serves every proxy of this interface
            // in the process.
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers a descriptor query from the other side with the interface token.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onVisualVoicemailAttachmentEvent: {
                    // Rejects the call with a SecurityException if the token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means the sender passed null, and no attachment data follows.
                    // Any nonzero flag makes the creator read the object from the current
                    // position.
                    VoicemailAttachment _arg_voicemailAttachment = data.readInt() != 0 ? VoicemailAttachment.CREATOR.createFromParcel(data) : null;
                    // This int comes after the object's data. If the proxy wrote the ordinal
                    // first, this read would get attachment bytes and the creator would misread
                    // the rest.
                    int _arg_voicemailEventTypeOrdinal = data.readInt();
                    onVisualVoicemailAttachmentEvent(_arg_voicemailAttachment, _arg_voicemailEventTypeOrdinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVisualVoicemailEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The entry uses the same presence flag, so a null entry reaches the
                    // implementation as null.
                    VoicemailEntry _arg_voicemailEntry = data.readInt() != 0 ? VoicemailEntry.CREATOR.createFromParcel(data) : null;
                    int _arg_voicemailEventTypeOrdinal = data.readInt();
                    onVisualVoicemailEvent(_arg_voicemailEntry, _arg_voicemailEventTypeOrdinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVisualVoicemailGreetingEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The greeting is decoded the same way, with a flag first and then the
                    // object's data.
                    VoicemailGreeting _arg_voicemailGreeting = data.readInt() != 0 ? VoicemailGreeting.CREATOR.createFromParcel(data) : null;
                    int _arg_voicemailEventTypeOrdinal = data.readInt();
                    onVisualVoicemailGreetingEvent(_arg_voicemailGreeting, _arg_voicemailEventTypeOrdinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVisualVoicemailProvisioningEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only one int follows the token, so there is no presence flag to check.
                    int _arg_voicemailProvisioningEventTypeOrdinal = data.readInt();
                    onVisualVoicemailProvisioningEvent(_arg_voicemailProvisioningEventTypeOrdinal);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVisualVoicemailServerConnectionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_voicemailConnectionEventTypeOrdinal = data.readInt();
                    onVisualVoicemailServerConnectionEvent(_arg_voicemailConnectionEventTypeOrdinal);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVisualVoicemailListener {
            /**
             * A static fallback for unhandled transactions. It stays null until setDefaultImpl
             * succeeds.
             */
            public static IVisualVoicemailListener sDefaultImpl;
            /**
             * Every transaction goes to this remote binder, and asBinder hands it out.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Not part of the interface. It answers from the constant without a binder call.
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
            public void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, int voicemailEventTypeOrdinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (voicemailAttachment != null) {
                        // Writes 1 and then the object, or 0 alone, matching the flag check in
                        // onTransact. A write flag of 0 asks for no special handling.
                        _data.writeInt(1);
                        voicemailAttachment.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The ordinal must be written after the object so the stub reads it in the
                    // same place.
                    _data.writeInt(voicemailEventTypeOrdinal);
                    // The fallback runs only when the remote side reports the code unhandled and a
                    // default exists. Otherwise the reply is checked for a remote exception.
                    if (!this.mRemote.transact(TRANSACTION_onVisualVoicemailAttachmentEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default gets the caller's original objects, not copies read back
                        // from the parcel.
                        Stub.getDefaultImpl().onVisualVoicemailAttachmentEvent(voicemailAttachment, voicemailEventTypeOrdinal);
                        return;
                    }
                    // Rethrows any exception the remote implementation raised. After
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool on every path, including the early
                    // return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
            public void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, int voicemailEventTypeOrdinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (voicemailEntry != null) {
                        // Same presence flag as for attachments, so a null entry is sent as a
                        // single 0.
                        _data.writeInt(1);
                        voicemailEntry.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(voicemailEventTypeOrdinal);
                    if (!this.mRemote.transact(TRANSACTION_onVisualVoicemailEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The caller's entry goes to the default unchanged, with no round trip
                        // through a parcel.
                        Stub.getDefaultImpl().onVisualVoicemailEvent(voicemailEntry, voicemailEventTypeOrdinal);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
            public void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, int voicemailEventTypeOrdinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (voicemailGreeting != null) {
                        // Writes the flag and then the greeting's own data. The stub's read order
                        // in case 3 must mirror this.
                        _data.writeInt(1);
                        voicemailGreeting.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(voicemailEventTypeOrdinal);
                    if (!this.mRemote.transact(TRANSACTION_onVisualVoicemailGreetingEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // This local fallback skips readException, since there is no remote reply
                        // to check.
                        Stub.getDefaultImpl().onVisualVoicemailGreetingEvent(voicemailGreeting, voicemailEventTypeOrdinal);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
            public void onVisualVoicemailProvisioningEvent(int voicemailProvisioningEventTypeOrdinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token and this ordinal are sent, matching the single readInt in
                    // case 4.
                    _data.writeInt(voicemailProvisioningEventTypeOrdinal);
                    // An unhandled code with no default set still goes on to readException.
                    if (!this.mRemote.transact(TRANSACTION_onVisualVoicemailProvisioningEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVisualVoicemailProvisioningEvent(voicemailProvisioningEventTypeOrdinal);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
            public void onVisualVoicemailServerConnectionEvent(int voicemailConnectionEventTypeOrdinal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The token and ordinal are the whole payload for case 5.
                    _data.writeInt(voicemailConnectionEventTypeOrdinal);
                    if (!this.mRemote.transact(TRANSACTION_onVisualVoicemailServerConnectionEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVisualVoicemailServerConnectionEvent(voicemailConnectionEventTypeOrdinal);
                        return;
                    }
                    // A remote failure surfaces here as the exception recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    // The data parcel is recycled last, after the reply, on every exit path.
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IVisualVoicemailListener {
        @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
        public void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, int voicemailEventTypeOrdinal) {
        }

        @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
        public void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, int voicemailEventTypeOrdinal) {
        }

        @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
        public void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, int voicemailEventTypeOrdinal) {
        }

        @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
        public void onVisualVoicemailProvisioningEvent(int voicemailProvisioningEventTypeOrdinal) {
        }

        @Override // android.aidl.oblafen.voicemail.IVisualVoicemailListener
        public void onVisualVoicemailServerConnectionEvent(int voicemailConnectionEventTypeOrdinal) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // There is no binder behind this object, so callers must handle the null.
            return null;
        }
    }
}
