/*
 * Defines the remote operations a client uses to create, accept, reject and leave shared sessions,
 * exchange sketch directives and query session state, and carries them over Binder. A client turns
 * the service's IBinder into this interface with Stub.asInterface and can register its
 * ISharedSessionListener through setListener so the service can call back. Each Proxy method
 * writes the interface token and arguments into a Parcel, transacts with a fixed code, then reads
 * an exception header followed by any return value; Stub.onTransact mirrors that layout in the
 * service process. Nullable parcelables travel behind a 1/0 presence flag and booleans as 1/0
 * ints, and a registered default implementation stands in when the remote end leaves a code
 * unhandled.
 */
package android.aidl.oblafen.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

public interface ISharedSessionService extends IInterface {


    String createSession(String sessionName, int type) throws RemoteException;

    boolean acceptSession(String sessionId) throws RemoteException;

    void rejectSession(String sessionId) throws RemoteException;

    void leaveSession(String sessionId) throws RemoteException;

    void setListener(ISharedSessionListener listener) throws RemoteException;

    boolean sendDirective(String sessionId, SketchDirective directive) throws RemoteException;

    boolean canUndoDirective(String sessionId) throws RemoteException;

    List<SketchDirective> getDirectives(String sessionId) throws RemoteException;

    void leaveAllSessions() throws RemoteException;

    SessionInfo getIncomingSession() throws RemoteException;

    SessionInfo getActiveSession() throws RemoteException;

    SessionInfo getSessionWithId(String sessionId) throws RemoteException;

    /**
     * Service-side base: a subclass implements the twelve operations, and onTransact dispatches
     * each incoming code to one of them.
     */
    public static abstract class Stub extends Binder implements ISharedSessionService {

        /**
         * Written as the token by every Proxy call and checked with enforceInterface on receipt,
         * so both ends must agree on it.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.session.ISharedSessionService";

        /**
         * Codes 1 to 12 follow declaration order; Proxy and onTransact must use the same value for
         * each method, or a call is dispatched to the wrong operation.
         */
        static final int TRANSACTION_createSession = 1;

        static final int TRANSACTION_acceptSession = 2;

        static final int TRANSACTION_rejectSession = 3;

        static final int TRANSACTION_leaveSession = 4;

        static final int TRANSACTION_setListener = 5;

        static final int TRANSACTION_sendDirective = 6;

        static final int TRANSACTION_canUndoDirective = 7;

        static final int TRANSACTION_getDirectives = 8;

        static final int TRANSACTION_leaveAllSessions = 9;

        static final int TRANSACTION_getIncomingSession = 10;

        static final int TRANSACTION_getActiveSession = 11;

        static final int TRANSACTION_getSessionWithId = 12;

        private static class Proxy implements ISharedSessionService {

            /**
             * Shared by every service proxy in the process; read via Stub.getDefaultImpl and set
             * at most once by Stub.setDefaultImpl.
             */
            public static ISharedSessionService sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "android.aidl.oblafen.session.ISharedSessionService";
            }

            public String createSession(String sessionName, int mode) throws RemoteException {
                // Parcels are obtained before the try, so the finally block can recycle them
                // without null checks.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionName);
                    data.writeInt(mode);
                    // A registered default's result is returned only when transact reports the
                    // code unhandled; in every other case the reply is parsed below.
                    if (!this.mRemote.transact(TRANSACTION_createSession, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().createSession(sessionName, mode);
                        }
                    }
                    reply.readException();
                    // The string follows the exception header, matching onTransact, which calls
                    // writeNoException before writeString.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean acceptSession(String sessionId) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_acceptSession, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().acceptSession(sessionId);
                    }
                    reply.readException();
                    // onTransact writes 1 for true and 0 for false; any non-zero value reads as
                    // true here, so false is returned only for 0.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void rejectSession(String sessionId) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    // The same fallback rule as createSession, written the other way round: the
                    // reply is checked unless the code went unhandled and a default exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_rejectSession, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().rejectSession(sessionId);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public void leaveSession(String sessionId) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    if (this.mRemote.transact(Stub.TRANSACTION_leaveSession, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().leaveSession(sessionId);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public void setListener(ISharedSessionListener listener) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    // Only the listener's binder is sent. For a Stub-based listener this lets the
                    // service call back into this process; a null listener, or one whose asBinder
                    // returns null such as Default, reaches the service as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_setListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public boolean sendDirective(String sessionId, SketchDirective directive) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    // Presence flag: 1 then the directive's fields, or 0 alone for null, which
                    // onTransact decodes back to a null directive.
                    if (directive != null) {
                        data.writeInt(1);
                        directive.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_sendDirective, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendDirective(sessionId, directive);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean canUndoDirective(String sessionId) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    if (!this.mRemote.transact(TRANSACTION_canUndoDirective, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().canUndoDirective(sessionId);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<SketchDirective> getDirectives(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getDirectives, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDirectives(sessionId);
                    }
                    reply.readException();
                    // Rebuilds each entry with SketchDirective.CREATOR from the layout
                    // writeTypedList produced in onTransact.
                    return reply.createTypedArrayList(SketchDirective.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void leaveAllSessions() throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    if (this.mRemote.transact(Stub.TRANSACTION_leaveAllSessions, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().leaveAllSessions();
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public SessionInfo getIncomingSession() throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    if (this.mRemote.transact(TRANSACTION_getIncomingSession, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A leading 0 means the service returned null; 1 means SessionInfo fields
                        // follow and are read through its CREATOR.
                        return reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(reply) : null;
                    } else {
                        return Stub.getDefaultImpl().getIncomingSession();
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public SessionInfo getActiveSession() throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    if (this.mRemote.transact(TRANSACTION_getActiveSession, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(reply) : null;
                    } else {
                        return Stub.getDefaultImpl().getActiveSession();
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public SessionInfo getSessionWithId(String sessionId) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionService");
                    data.writeString(sessionId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getSessionWithId, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(reply) : null;
                    } else {
                        return Stub.getDefaultImpl().getSessionWithId(sessionId);
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }
        }

        public static ISharedSessionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under the descriptor so asInterface on this same Binder returns it
         * directly instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, "android.aidl.oblafen.session.ISharedSessionService");
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a Proxy that parcels each call.
         */
        public static ISharedSessionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("android.aidl.oblafen.session.ISharedSessionService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISharedSessionService)) {
                return new Proxy(binder);
            }
            return (ISharedSessionService) queryLocalInterface;
        }

        /**
         * Keeps only the first non-null implementation; a second call or a null argument returns
         * false and changes nothing.
         */
        public static boolean setDefaultImpl(ISharedSessionService iSharedSessionService) {
            if (Proxy.sDefaultImpl != null || iSharedSessionService == null) {
                return false;
            }
            Proxy.sDefaultImpl = iSharedSessionService;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service process for each incoming call. Every case checks the interface
         * token, reads arguments in the Proxy's write order, calls the subclass, and writes the
         * no-exception header before any result; returning true marks the code handled.
         */
        public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            SketchDirective directive = null;
            switch (code) {
                // The descriptor query is answered without a token check.
                case IBinder.INTERFACE_TRANSACTION:
                    parcelOut.writeString(descriptor);
                    return true;
                case TRANSACTION_createSession:
                    parcelIn.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the name is read before the int,
                    // matching the order createSession's Proxy writes them.
                    String createSession = createSession(parcelIn.readString(), parcelIn.readInt());
                    parcelOut.writeNoException();
                    parcelOut.writeString(createSession);
                    return true;
                case TRANSACTION_acceptSession:
                    parcelIn.enforceInterface(descriptor);
                    boolean acceptSession = acceptSession(parcelIn.readString());
                    parcelOut.writeNoException();
                    // Example: a true result is written as 1, and acceptSession's Proxy reads that
                    // non-zero int back as true.
                    parcelOut.writeInt(acceptSession ? 1 : 0);
                    return true;
                case TRANSACTION_rejectSession:
                    parcelIn.enforceInterface(descriptor);
                    rejectSession(parcelIn.readString());
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_leaveSession:
                    parcelIn.enforceInterface(descriptor);
                    leaveSession(parcelIn.readString());
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_setListener:
                    parcelIn.enforceInterface(descriptor);
                    // Wraps the received binder: a listener Proxy when it comes from another
                    // process, the caller's own object when local, or null when none was sent.
                    setListener(android.aidl.oblafen.session.ISharedSessionListener.Stub.asInterface(parcelIn.readStrongBinder()));
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_sendDirective:
                    parcelIn.enforceInterface(descriptor);
                    String id = parcelIn.readString();
                    // Zero leaves directive null, so sendDirective can receive null when the
                    // caller passed none.
                    if (parcelIn.readInt() != 0) {
                        directive = SketchDirective.CREATOR.createFromParcel(parcelIn);
                    }
                    boolean sendDirective = sendDirective(id, directive);
                    parcelOut.writeNoException();
                    parcelOut.writeInt(sendDirective ? 1 : 0);
                    return true;
                case TRANSACTION_canUndoDirective:
                    parcelIn.enforceInterface(descriptor);
                    boolean canUndoDirective = canUndoDirective(parcelIn.readString());
                    parcelOut.writeNoException();
                    parcelOut.writeInt(canUndoDirective ? 1 : 0);
                    return true;
                case TRANSACTION_getDirectives:
                    parcelIn.enforceInterface(descriptor);
                    List<SketchDirective> directives = getDirectives(parcelIn.readString());
                    parcelOut.writeNoException();
                    // Writes the size and then each directive, or -1 for a null list, which
                    // createTypedArrayList on the client turns back into null; an empty list comes
                    // back empty.
                    parcelOut.writeTypedList(directives);
                    return true;
                case TRANSACTION_leaveAllSessions:
                    parcelIn.enforceInterface(descriptor);
                    leaveAllSessions();
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_getIncomingSession:
                    parcelIn.enforceInterface(descriptor);
                    SessionInfo incomingSession = getIncomingSession();
                    parcelOut.writeNoException();
                    if (incomingSession != null) {
                        parcelOut.writeInt(1);
                        // The 1 written before it is the presence flag the Proxy checks;
                        // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value for
                        // SessionInfo.
                        incomingSession.writeToParcel(parcelOut, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        parcelOut.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getActiveSession:
                    parcelIn.enforceInterface(descriptor);
                    SessionInfo activeSession = getActiveSession();
                    parcelOut.writeNoException();
                    if (activeSession != null) {
                        parcelOut.writeInt(1);
                        activeSession.writeToParcel(parcelOut, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        parcelOut.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSessionWithId:
                    parcelIn.enforceInterface(descriptor);
                    SessionInfo sessionWithId = getSessionWithId(parcelIn.readString());
                    parcelOut.writeNoException();
                    if (sessionWithId != null) {
                        parcelOut.writeInt(1);
                        sessionWithId.writeToParcel(parcelOut, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        parcelOut.writeInt(0);
                    }
                    return true;
                default:
                    // Unrecognised codes go to Binder's handling, which returns false for them so
                    // the calling Proxy may use its default.
                    return super.onTransact(code, parcelIn, parcelOut, flags);
            }
        }
    }

    /**
     * Every value-returning operation gives null or false, void ones do nothing, and asBinder
     * returns null.
     */
    public static class Default implements ISharedSessionService {

        public IBinder asBinder() {
            return null;
        }

        public String createSession(String sessionName, int type) {
            return null;
        }

        public boolean acceptSession(String sessionId) {
            return false;
        }

        public void rejectSession(String sessionId) {
        }

        public void leaveSession(String sessionId) {
        }

        public void setListener(ISharedSessionListener listener) {
        }

        public boolean sendDirective(String sessionId, SketchDirective directive) {
            return false;
        }

        public boolean canUndoDirective(String sessionId) {
            return false;
        }

        public List<SketchDirective> getDirectives(String sessionId) {
            return null;
        }

        public void leaveAllSessions() {
        }

        public SessionInfo getIncomingSession() {
            return null;
        }

        public SessionInfo getActiveSession() {
            return null;
        }

        public SessionInfo getSessionWithId(String sessionId) {
            return null;
        }
    }
}
