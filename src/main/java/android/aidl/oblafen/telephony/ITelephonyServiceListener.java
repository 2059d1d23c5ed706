/*
 * Defines the binder contract for three telephony event callbacks and both ends of it. A caller
 * gets a Proxy through Stub.asInterface, and each Proxy method packs its arguments into a Parcel
 * behind an interface token and sends them under a transaction code. The receiving Stub's
 * onTransact checks the token, unpacks the arguments in the same order and calls the matching
 * method of its concrete subclass. When the remote side does not handle a code, a process-wide
 * default implementation, if one was set, is called instead; Default is a do-nothing
 * implementation that can serve as that default.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ConferenceParticipant;

/**
 * Binder contract of ITelephonyServiceListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface ITelephonyServiceListener extends IInterface {
    void onCallTransferResult(int callTransferResult, int statusCode, String reasonString, String toUri) throws RemoteException;

    void onConferenceCallTransition(int conferenceCallTransitionType) throws RemoteException;

    void onConferenceParticipantListUpdated(String callId, ConferenceParticipant participant) throws RemoteException;

    /**
     * Subclass this on the receiving side and implement the three callbacks; the constructor ties
     * the descriptor to this object so asInterface can find it without a round trip.
     */
    public static abstract class Stub extends Binder implements ITelephonyServiceListener {
        /**
         * Written as the interface token before every call's arguments and checked by
         * enforceInterface on receipt, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyServiceListener";
        /**
         * Codes 1 to 3 are each method's identity on the wire; renumbering them on one side only
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_onCallTransferResult = 1;
        static final int TRANSACTION_onConferenceCallTransition = 2;
        static final int TRANSACTION_onConferenceParticipantListUpdated = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process that already implements the interface is returned as is, so
         * calls stay direct. Any other binder, including one with a different local interface, is
         * wrapped in a new Proxy, and a null binder gives null.
         */
        public static ITelephonyServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ITelephonyServiceListener)) ? new Proxy(binder) : (ITelephonyServiceListener) localInterface;
        }

        public static ITelephonyServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ITelephonyServiceListener impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered with the descriptor alone, before any
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onCallTransferResult: {
                    // Throws if the token the caller wrote does not match this descriptor, so
                    // nothing is read from a mismatched parcel.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_callTransferResult = data.readInt();
                    int _arg_statusCode = data.readInt();
                    String _arg_reasonString = data.readString();
                    String _arg_toUri = data.readString();
                    onCallTransferResult(_arg_callTransferResult, _arg_statusCode, _arg_reasonString, _arg_toUri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConferenceCallTransition: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_conferenceCallTransitionType = data.readInt();
                    onConferenceCallTransition(_arg_conferenceCallTransitionType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConferenceParticipantListUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_callId = data.readString();
                    // The leading int is a presence flag: 0 means a null participant and nothing
                    // follows, while nonzero means the participant's own fields follow and its
                    // CREATOR reads them.
                    ConferenceParticipant _arg_participant = data.readInt() != 0 ? ConferenceParticipant.CREATOR.createFromParcel(data) : null;
                    onConferenceParticipantListUpdated(_arg_callId, _arg_participant);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which returns false for codes it does not know;
                    // that false is what makes a calling Proxy try the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITelephonyServiceListener {
            /**
             * Static, so one default is shared by every Proxy of this interface in the process; it
             * is set only through Stub.setDefaultImpl.
             */
            public static ITelephonyServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
            public void onCallTransferResult(int callTransferResult, int statusCode, String reasonString, String toUri) throws RemoteException {
                // Both parcels come from the framework's pool and go back in the finally block on
                // every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callTransferResult);
                    _data.writeInt(statusCode);
                    _data.writeString(reasonString);
                    _data.writeString(toUri);
                    // Flags of 0 make this a two-way call that waits for the reply. The default is
                    // called, and the reply skipped, only when transact returns false and a
                    // default exists; otherwise the reply is read as usual.
                    if (!this.mRemote.transact(TRANSACTION_onCallTransferResult, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCallTransferResult(callTransferResult, statusCode, reasonString, toUri);
                        return;
                    }
                    // Rethrows on this side an exception the receiving side wrote into the reply;
                    // a void callback reads nothing else.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
            public void onConferenceCallTransition(int conferenceCallTransitionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(conferenceCallTransitionType);
                    if (!this.mRemote.transact(TRANSACTION_onConferenceCallTransition, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConferenceCallTransition(conferenceCallTransitionType);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
            public void onConferenceParticipantListUpdated(String callId, ConferenceParticipant participant) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callId);
                    // Writes the presence flag the Stub reads first: 1 followed by the
                    // participant's fields, or 0 alone for null.
                    if (participant != null) {
                        _data.writeInt(1);
                        participant.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_onConferenceParticipantListUpdated, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConferenceParticipantListUpdated(callId, participant);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements ITelephonyServiceListener {
        @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
        public void onCallTransferResult(int callTransferResult, int statusCode, String reasonString, String toUri) {
        }

        @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
        public void onConferenceCallTransition(int conferenceCallTransitionType) {
        }

        @Override // android.aidl.oblafen.telephony.ITelephonyServiceListener
        public void onConferenceParticipantListUpdated(String callId, ConferenceParticipant participant) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
