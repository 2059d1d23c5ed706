/*
 * Carries a call-control contract across Binder. Stub.asInterface turns a binder into either the
 * object in this process or a Proxy. Each Proxy method packs its arguments into a Parcel under a
 * numeric code, blocks on transact and unpacks the reply. Stub.onTransact checks the interface
 * token, decodes the arguments in the same order, calls the concrete subclass and writes a
 * no-exception marker before the result. Both ends must therefore agree on the descriptor, on
 * every code, and on the order and encoding of every field. A fallback registered once through
 * Stub.setDefaultImpl answers calls the remote side does not handle, and Default supplies one that
 * returns false, zero or null.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.ICallSessionListener;
import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IVideoCallSessionListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.DialogInfo;

/**
 * Every method declares RemoteException because a caller holding a Proxy reaches the
 * implementation over Binder. A caller that got the local object from Stub.asInterface calls the
 * implementation directly and gets whatever it throws. Booleans, ints and Strings travel as Parcel
 * primitives, with booleans written as 1 or 0. Sessions and listeners travel as binder references,
 * not copies. ConferenceParticipant and DialogInfo arrays travel as typed Parcelable arrays
 * rebuilt through each class's CREATOR.
 */
public interface ITelephonyService extends IInterface {

    /**
     * Goes out as code 57: the callId string, then videoState as a raw int that neither end of
     * this file range-checks. The reply is a 1 or 0 int. offerVideo (56) has exactly the same wire
     * shape, so if the two codes were swapped, decoding would still succeed and the other method
     * would run without any error.
     */
    boolean acceptVideoOffer(String callId, int videoState) throws RemoteException;

    /**
     * Takes nothing but the token and returns only the exception marker. The caller therefore
     * learns of a failure only through a thrown exception, never through a return value.
     */
    void answerAsRegularCall() throws RemoteException;

    /**
     * Both flags are written as 1 or 0 ints in parameter order, terminateExisting first.
     * onTransact reads them back in that order with readInt() != 0. Swapping the two writes would
     * not fail; it would silently swap their meanings.
     */
    void answerCall(boolean terminateExisting, boolean answerVideoOff) throws RemoteException;

    /**
     * Wire layout differs from answerCall only in the second field. videoMode crosses as a raw int
     * instead of a 1 or 0 flag, and nothing in this file limits its range.
     */
    void answerCallWithVideoMode(boolean terminateExisting, int videoMode) throws RemoteException;

    /**
     * Returns an int, not a boolean, passed through unchanged from the implementation. The Default
     * fallback answers 0, so a caller relying on the fallback gets 0 whenever the remote side does
     * not handle code 13.
     */
    int canMakeCall(String uri) throws RemoteException;

    /**
     * callId is written before otherCallId and read back in that order. mergeCall (37) uses the
     * same two-string layout, so a check and the merge it guards take the same pair in the same
     * order. The two are still separate transactions, and nothing here ties the answer of one to
     * the outcome of the other.
     */
    boolean canMergeCall(String callId, String otherCallId) throws RemoteException;

    boolean canUnholdCall(String callId) throws RemoteException;

    boolean cancelOutgoingOffer(String callId) throws RemoteException;

    /**
     * The uris array is written with writeStringArray, which puts a length prefix before the
     * elements, and is rebuilt with createStringArray before mode is read. The array must
     * therefore precede the int on both ends. A null array comes back as null and an empty one
     * stays empty. The result is a live session binder, or null.
     */
    IMMTelSession createConfCall(String[] uris, int mode) throws RemoteException;

    /**
     * Both arguments are plain strings, callId first and participant second. The participant is
     * identified by text rather than by a ConferenceParticipant object, so the caller sends
     * whatever string the implementation uses to find that participant.
     */
    boolean dropConfParticipant(String callId, String participant) throws RemoteException;

    void endDTMF(String callId) throws RemoteException;

    /**
     * Wire order is callId, target, then isConsultative as a 1 or 0 int. The Proxy decodes the
     * boolean reply with a single non-zero test, which gives the same result as the if/else form
     * the other methods use.
     */
    boolean forwardCall(String callId, String target, boolean isConsultative) throws RemoteException;

    /**
     * String array result. null and an empty array both survive the trip unchanged, so callers
     * must handle both. The Default fallback answers null, never an empty array.
     */
    String[] getAllIds() throws RemoteException;

    /**
     * callId in, int out, passed through unchanged. getAudioMediaType and getVideoMediaType share
     * this layout and differ on the wire only by code, 65 against 64.
     */
    int getAudioMediaType(String callId) throws RemoteException;

    /**
     * Takes no argument and returns a session binder or null, like getForegroundCall and
     * getRingingCall. hasBackgroundCall (code 9) is a separate transaction returning a boolean. A
     * caller that checks with one and then fetches with the other makes two independent calls, and
     * the state may change between them.
     */
    IMMTelSession getBackgroundCall() throws RemoteException;

    int getCallPrivacy() throws RemoteException;

    int getCallState() throws RemoteException;

    /**
     * Takes a codec int and returns an int. giveCodecOwnershipToStack (54) takes the same codec
     * int, followed by a call id.
     */
    int getCodecSource(int codec) throws RemoteException;

    int getConferenceMaxNbrOfParticipants(String callId) throws RemoteException;

    /**
     * DialogInfo must be Parcelable and expose CREATOR. The reply is written with writeTypedArray
     * and rebuilt through DialogInfo.CREATOR, so both ends must agree on that class's field layout
     * as well as on this interface.
     */
    DialogInfo[] getDialogInfos() throws RemoteException;

    IMMTelSession getForegroundCall() throws RemoteException;

    /**
     * Plain int out with no arguments. Whatever the implementation returns, including a negative
     * value, reaches the caller as it is, because neither end checks it.
     */
    int getLocalCallCount() throws RemoteException;

    /**
     * callId in, a typed ConferenceParticipant array out. The elements are rebuilt through
     * ConferenceParticipant.CREATOR, so they are fresh objects in the caller's process, not
     * references back to the service's own objects.
     */
    ConferenceParticipant[] getParticipants(String callId) throws RemoteException;

    IMMTelSession getRingingCall() throws RemoteException;

    /**
     * callId in, session binder out. A null reply reaches the caller as a null session, which is
     * also what the Default fallback answers.
     */
    IMMTelSession getSessionWithId(String callId) throws RemoteException;

    /**
     * The only method returning a single String. writeString and readString carry null, so a null
     * from the implementation reaches the caller as null.
     */
    String getUriInHandover() throws RemoteException;

    int getVideoMediaType(String callId) throws RemoteException;

    /**
     * Unlike the other methods that take a callId, the int codec comes first on the wire. The
     * Proxy writes int then string and onTransact reads int then string, so reordering these
     * parameters means changing both ends together.
     */
    boolean giveCodecOwnershipToStack(int codec, String callId) throws RemoteException;

    /**
     * Void, callId only. The caller gets no indication of whether the id matched a call; only a
     * thrown exception signals failure.
     */
    void hangUpCallWithId(String callId) throws RemoteException;

    boolean hasBackgroundCall() throws RemoteException;

    boolean hasCallActive() throws RemoteException;

    boolean hasCallRinging() throws RemoteException;

    boolean hasForegroundCall() throws RemoteException;

    boolean hasRingingCall() throws RemoteException;

    /**
     * Code 1, the lowest user code. callId in, boolean out. sendRttTyped (2) carries callId and
     * then the text string.
     */
    boolean hasRtt(String callId) throws RemoteException;

    /**
     * Hold and unhold for calls (24, 25) and for video (26, 27) all take only callId and return a
     * boolean. On the wire they are interchangeable, and the transaction code alone decides which
     * one runs.
     */
    boolean holdCallWithId(String callId) throws RemoteException;

    boolean holdVideoWithId(String callId) throws RemoteException;

    boolean isCSCallActive() throws RemoteException;

    boolean isCallOnHold(String callId) throws RemoteException;

    boolean isConferenceCall(String callId) throws RemoteException;

    boolean isIdle() throws RemoteException;

    boolean isInCallHandover() throws RemoteException;

    boolean isRemoteCallOnHold(String callId) throws RemoteException;

    boolean isVideoHandover() throws RemoteException;

    /**
     * isRemote follows callId as a 1 or 0 int. onTransact reads the string first and then the int
     * inside one argument list, and Java evaluates call arguments left to right, which is what
     * keeps the reads in the order they were written.
     */
    boolean isVideoOnHold(String callId, boolean isRemote) throws RemoteException;

    boolean isVoiceToVideoUpgradePossible(String callId) throws RemoteException;

    /**
     * The four strings are written and read in parameter order: uri, localSipUri, subject,
     * dialingCommand. Any of them may be null, since Parcel strings carry null. The returned
     * session is a binder reference that may be null, for example when the Default fallback
     * answers.
     */
    IMMTelSession makeCall(String uri, String localSipUri, String subject, String dialingCommand) throws RemoteException;

    /**
     * Three strings in the order uri, localSipUri, sessionIdRecipient. The third names another
     * session by an id string, not by a binder, so the implementation must look that session up
     * itself.
     */
    IMMTelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient) throws RemoteException;

    /**
     * Same three-string layout as makeConsultantCall, but with subject in third place. On the wire
     * the two differ only by code, 18 against 16.
     */
    IMMTelSession makeVideoCall(String uri, String localSipUri, String subject) throws RemoteException;

    /**
     * Takes two call ids in order and returns a session binder. That binder may refer to a new
     * session rather than to either input; the caller should use the returned reference and not
     * assume one of the ids it passed.
     */
    IMMTelSession mergeCall(String callId, String otherCallId) throws RemoteException;

    boolean offerVideo(String callId, int videoState) throws RemoteException;

    /**
     * uri in, session binder out, with the same null handling as the other session-returning
     * methods.
     */
    IMMTelSession pullCall(String uri) throws RemoteException;

    void rejectCall() throws RemoteException;

    /**
     * reason crosses as a raw int with no range check in this file. rejectCall (21) is the form
     * that takes no argument.
     */
    void rejectCallWithReason(int reason) throws RemoteException;

    boolean rejectVideoOffer(String callId) throws RemoteException;

    boolean removeVideo(String callId) throws RemoteException;

    /**
     * text may be any String, including null; writeString and readString carry it unchanged. The
     * boolean reply is written as 1 or 0.
     */
    boolean sendRttTyped(String callId, String text) throws RemoteException;

    /**
     * Listeners cross as strong binder references. The Proxy writes listener.asBinder(), or null
     * when the listener is null, and onTransact rebuilds an object through
     * ICallHandoverListener.Stub.asInterface. That lets the implementation call back into the
     * client process.
     */
    void setCallHandoverListener(ICallHandoverListener listener) throws RemoteException;

    /**
     * privacy is sent as an int, and getCallPrivacy (34) reads it back as an int. Default's setter
     * stores nothing and its getter answers 0, so the pair does not round-trip when the fallback
     * handles it.
     */
    void setCallPrivacy(int privacy) throws RemoteException;

    /**
     * The listener type comes from the mmtel package, unlike most listener setters here. It is
     * sent and rebuilt the same way, through its own Stub.asInterface.
     */
    void setCallSessionListener(ICallSessionListener listener) throws RemoteException;

    void setDialogInfoListener(IDialogInfoListener listener) throws RemoteException;

    void setTelephonyServiceListener(ITelephonyServiceListener listener) throws RemoteException;

    void setTelephonyStateListener(ITelephonyStateListener listener) throws RemoteException;

    void setVideoCallSessionListener(IVideoCallSessionListener listener) throws RemoteException;

    /**
     * callId then tone as an int. endDTMF (67) takes only the call id. Nothing in this file
     * records whether a start was followed by an end, so any pairing is up to the implementation.
     */
    void startDTMF(String callId, int tone) throws RemoteException;

    boolean unholdCallWithId(String callId) throws RemoteException;

    boolean unholdVideoWithId(String callId) throws RemoteException;

    /**
     * Serving-side base class. A concrete service extends Stub and implements every
     * ITelephonyService method, and Binder delivers each incoming call to onTransact, which
     * decodes it and calls those methods.
     */
    public static abstract class Stub extends Binder implements ITelephonyService {
        /**
         * Interface token. The same string also appears as a literal in the constructor,
         * asInterface, the INTERFACE_TRANSACTION reply, every enforceInterface and every
         * writeInterfaceToken. Changing it means changing every copy. If one end writes a value
         * that the other does not enforce, every call fails the token check.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyService";
        /**
         * One code per method, running 1 through 67 with no gaps or repeats. Methods are declared
         * alphabetically but numbered in a different order, so a new method takes an unused number
         * instead of being inserted in sequence. The code alone selects the method, so both
         * processes must use identical numbers, or the wrong method runs with misread arguments.
         */
        static final int TRANSACTION_acceptVideoOffer = 57;
        static final int TRANSACTION_answerAsRegularCall = 17;
        static final int TRANSACTION_answerCall = 19;
        static final int TRANSACTION_answerCallWithVideoMode = 20;
        static final int TRANSACTION_canMakeCall = 13;
        static final int TRANSACTION_canMergeCall = 36;
        static final int TRANSACTION_canUnholdCall = 14;
        static final int TRANSACTION_cancelOutgoingOffer = 59;
        static final int TRANSACTION_createConfCall = 44;
        static final int TRANSACTION_dropConfParticipant = 39;
        /**
         * 67 is the highest code in use. Any new code must stay inside the user range, which ends
         * at IBinder.LAST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_endDTMF = 67;
        static final int TRANSACTION_forwardCall = 42;
        static final int TRANSACTION_getAllIds = 8;
        static final int TRANSACTION_getAudioMediaType = 65;
        static final int TRANSACTION_getBackgroundCall = 5;
        static final int TRANSACTION_getCallPrivacy = 34;
        static final int TRANSACTION_getCallState = 3;
        static final int TRANSACTION_getCodecSource = 55;
        static final int TRANSACTION_getConferenceMaxNbrOfParticipants = 41;
        static final int TRANSACTION_getDialogInfos = 45;
        static final int TRANSACTION_getForegroundCall = 4;
        static final int TRANSACTION_getLocalCallCount = 12;
        static final int TRANSACTION_getParticipants = 38;
        static final int TRANSACTION_getRingingCall = 6;
        static final int TRANSACTION_getSessionWithId = 7;
        static final int TRANSACTION_getUriInHandover = 63;
        static final int TRANSACTION_getVideoMediaType = 64;
        static final int TRANSACTION_giveCodecOwnershipToStack = 54;
        static final int TRANSACTION_hangUpCallWithId = 23;
        static final int TRANSACTION_hasBackgroundCall = 9;
        static final int TRANSACTION_hasCallActive = 48;
        static final int TRANSACTION_hasCallRinging = 50;
        static final int TRANSACTION_hasForegroundCall = 11;
        static final int TRANSACTION_hasRingingCall = 10;
        /**
         * 1 equals IBinder.FIRST_CALL_TRANSACTION, the first code Binder leaves for user methods.
         */
        static final int TRANSACTION_hasRtt = 1;
        static final int TRANSACTION_holdCallWithId = 24;
        static final int TRANSACTION_holdVideoWithId = 26;
        static final int TRANSACTION_isCSCallActive = 47;
        static final int TRANSACTION_isCallOnHold = 29;
        static final int TRANSACTION_isConferenceCall = 40;
        static final int TRANSACTION_isIdle = 49;
        static final int TRANSACTION_isInCallHandover = 61;
        static final int TRANSACTION_isRemoteCallOnHold = 30;
        static final int TRANSACTION_isVideoHandover = 62;
        static final int TRANSACTION_isVideoOnHold = 28;
        static final int TRANSACTION_isVoiceToVideoUpgradePossible = 46;
        static final int TRANSACTION_makeCall = 15;
        static final int TRANSACTION_makeConsultantCall = 16;
        static final int TRANSACTION_makeVideoCall = 18;
        static final int TRANSACTION_mergeCall = 37;
        static final int TRANSACTION_offerVideo = 56;
        static final int TRANSACTION_pullCall = 43;
        static final int TRANSACTION_rejectCall = 21;
        static final int TRANSACTION_rejectCallWithReason = 22;
        static final int TRANSACTION_rejectVideoOffer = 60;
        static final int TRANSACTION_removeVideo = 58;
        static final int TRANSACTION_sendRttTyped = 2;
        static final int TRANSACTION_setCallHandoverListener = 53;
        static final int TRANSACTION_setCallPrivacy = 35;
        static final int TRANSACTION_setCallSessionListener = 51;
        static final int TRANSACTION_setDialogInfoListener = 33;
        static final int TRANSACTION_setTelephonyServiceListener = 31;
        static final int TRANSACTION_setTelephonyStateListener = 32;
        static final int TRANSACTION_setVideoCallSessionListener = 52;
        static final int TRANSACTION_startDTMF = 66;
        static final int TRANSACTION_unholdCallWithId = 25;
        static final int TRANSACTION_unholdVideoWithId = 27;

        /**
         * Reads the static field kept on Proxy. Proxy methods consult it only after transact
         * returns false. It returns null until setDefaultImpl has succeeded.
         */
        public static ITelephonyService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ITelephonyService impl) {
            // Set-once rule: the first non-null impl is stored, and every later call returns false
            // and changes nothing. That includes attempts to replace the impl or to clear it with
            // null. Example: setDefaultImpl(new Default()) returns true, and a second
            // setDefaultImpl(other) returns false while the first stays in place.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public Stub() {
            // attachInterface records this object under the descriptor. That record is what lets
            // queryLocalInterface in asInterface hand the object straight back to callers in the
            // same process, bypassing parceling.
            attachInterface(this, "android.aidl.oblafen.telephony.ITelephonyService");
        }

        public static ITelephonyService asInterface(IBinder binder) {
            // A null binder yields null instead of a proxy, so callers must check the result
            // before use.
            if (binder == null) {
                return null;
            }
            // Returns the object attached under this descriptor when the binder lives in this
            // process. Calls made through that object run directly, with no Parcel involved.
            IInterface localInterface = binder.queryLocalInterface("android.aidl.oblafen.telephony.ITelephonyService");
            // The instanceof test keeps a different type attached under the same descriptor string
            // from being cast and returned.
            if (localInterface != null && (localInterface instanceof ITelephonyService)) {
                return (ITelephonyService) localInterface;
            }
            // The binder lives elsewhere or has nothing attached under this descriptor, so calls
            // will be marshalled through a Proxy. A new Proxy is made on every call; none is
            // cached.
            return new Stub.Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The Stub is itself the Binder, so writing this object into a Parcel sends this
            // service's own binder.
            return this;
        }

        /**
         * Each case checks the token, reads arguments in exactly the order the matching Proxy
         * wrote them, calls the implementation, writes the no-exception marker and then any
         * result, and returns true to report the code as handled. Where several reads share one
         * argument list, left-to-right evaluation keeps them in order; moving them into locals
         * must preserve that order.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Interface descriptor query
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // INTERFACE_TRANSACTION asks the binder which descriptor it serves. It carries no
                // token, so it is answered before any enforceInterface check.
                reply.writeString("android.aidl.oblafen.telephony.ITelephonyService");
                return true;
            }
            switch (code) {
                case TRANSACTION_hasRtt:
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // SecurityException when it does not match. A parcel built for another
                    // interface is therefore rejected before any argument is read.
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasRtt = hasRtt(data.readString());
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before reading the value. Reversed, the Proxy would read the
                    // result as an exception header.
                    reply.writeNoException();
                    // true is written as 1 and false as 0. The Proxy accepts any non-zero value as
                    // true.
                    reply.writeInt(hasRtt ? 1 : 0);
                    return true;
                case TRANSACTION_sendRttTyped:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean sendRttTyped = sendRttTyped(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(sendRttTyped ? 1 : 0);
                    return true;
                case TRANSACTION_getCallState:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int callState = getCallState();
                    reply.writeNoException();
                    reply.writeInt(callState);
                    return true;
                case TRANSACTION_getForegroundCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    IMMTelSession foregroundCall = getForegroundCall();
                    reply.writeNoException();
                    // A null session is sent as a null binder, so the caller can receive null.
                    // Otherwise the session's own binder crosses, and the caller then talks to the
                    // live session, not to a copy.
                    reply.writeStrongBinder(foregroundCall != null ? foregroundCall.asBinder() : null);
                    return true;
                case TRANSACTION_getBackgroundCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    IMMTelSession backgroundCall = getBackgroundCall();
                    reply.writeNoException();
                    reply.writeStrongBinder(backgroundCall != null ? backgroundCall.asBinder() : null);
                    return true;
                case TRANSACTION_getRingingCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    IMMTelSession ringingCall = getRingingCall();
                    reply.writeNoException();
                    reply.writeStrongBinder(ringingCall != null ? ringingCall.asBinder() : null);
                    return true;
                case TRANSACTION_getSessionWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The call id is read before the implementation runs. A null sent by the
                    // caller arrives here as null, and the implementation decides what that means.
                    IMMTelSession sessionWithId = getSessionWithId(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(sessionWithId != null ? sessionWithId.asBinder() : null);
                    return true;
                case TRANSACTION_getAllIds:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    String[] allIds = getAllIds();
                    reply.writeNoException();
                    // writeStringArray writes a length prefix and then each element, marking a
                    // null array so that createStringArray on the Proxy side yields null. An empty
                    // array stays empty.
                    reply.writeStringArray(allIds);
                    return true;
                case TRANSACTION_hasBackgroundCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasBackgroundCall = hasBackgroundCall();
                    reply.writeNoException();
                    reply.writeInt(hasBackgroundCall ? 1 : 0);
                    return true;
                case TRANSACTION_hasRingingCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasRingingCall = hasRingingCall();
                    reply.writeNoException();
                    reply.writeInt(hasRingingCall ? 1 : 0);
                    return true;
                case TRANSACTION_hasForegroundCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasForegroundCall = hasForegroundCall();
                    reply.writeNoException();
                    reply.writeInt(hasForegroundCall ? 1 : 0);
                    return true;
                case TRANSACTION_getLocalCallCount:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int localCallCount = getLocalCallCount();
                    reply.writeNoException();
                    reply.writeInt(localCallCount);
                    return true;
                case TRANSACTION_canMakeCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The int result is written raw, not reduced to 1 or 0 as booleans are, so any
                    // value the implementation returns reaches the caller.
                    int canMakeCall = canMakeCall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(canMakeCall);
                    return true;
                case TRANSACTION_canUnholdCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean canUnholdCall = canUnholdCall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(canUnholdCall ? 1 : 0);
                    return true;
                case TRANSACTION_makeCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // Four readString calls in one argument list run left to right, matching the
                    // write order uri, localSipUri, subject, dialingCommand. Example: a Proxy
                    // writing "a","b","c","d" leads to makeCall("a","b","c","d").
                    IMMTelSession makeCall = makeCall(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(makeCall != null ? makeCall.asBinder() : null);
                    return true;
                case TRANSACTION_makeConsultantCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // Three strings read left to right as uri, localSipUri, sessionIdRecipient.
                    // makeVideoCall reads the same three-string shape under a different code.
                    IMMTelSession makeConsultantCall = makeConsultantCall(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(makeConsultantCall != null ? makeConsultantCall.asBinder() : null);
                    return true;
                case TRANSACTION_answerAsRegularCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // Void methods write only the marker, and the Proxy reads nothing after
                    // readException.
                    answerAsRegularCall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_makeVideoCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    IMMTelSession makeVideoCall = makeVideoCall(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(makeVideoCall != null ? makeVideoCall.asBinder() : null);
                    return true;
                case TRANSACTION_answerCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // Both ints are read left to right: the first becomes terminateExisting, the
                    // second answerVideoOff. Any non-zero int counts as true, so a hand-built
                    // parcel sending 2 still means true.
                    answerCall(data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_answerCallWithVideoMode:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The first int is decoded as a boolean and the second passes through as
                    // videoMode unchanged. Example: ints 1 then 3 call
                    // answerCallWithVideoMode(true, 3).
                    answerCallWithVideoMode(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_rejectCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    rejectCall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_rejectCallWithReason:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // reason passes through as read; nothing here range-checks it.
                    rejectCallWithReason(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hangUpCallWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    hangUpCallWithId(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_holdCallWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean holdCallWithId = holdCallWithId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(holdCallWithId ? 1 : 0);
                    return true;
                case TRANSACTION_unholdCallWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean unholdCallWithId = unholdCallWithId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(unholdCallWithId ? 1 : 0);
                    return true;
                case TRANSACTION_holdVideoWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean holdVideoWithId = holdVideoWithId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(holdVideoWithId ? 1 : 0);
                    return true;
                case TRANSACTION_unholdVideoWithId:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean unholdVideoWithId = unholdVideoWithId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(unholdVideoWithId ? 1 : 0);
                    return true;
                case TRANSACTION_isVideoOnHold:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The string is read before the int, matching the Proxy's writes. Example:
                    // "id" then 0 becomes isVideoOnHold("id", false).
                    boolean isVideoOnHold = isVideoOnHold(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(isVideoOnHold ? 1 : 0);
                    return true;
                case TRANSACTION_isCallOnHold:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isCallOnHold = isCallOnHold(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isCallOnHold ? 1 : 0);
                    return true;
                case TRANSACTION_isRemoteCallOnHold:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isRemoteCallOnHold = isRemoteCallOnHold(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isRemoteCallOnHold ? 1 : 0);
                    return true;
                case TRANSACTION_setTelephonyServiceListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // readStrongBinder yields the caller's listener binder, or null if the caller
                    // passed null. It is wrapped through
                    // ITelephonyServiceListener.Stub.asInterface before the implementation
                    // receives it.
                    setTelephonyServiceListener(ITelephonyServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTelephonyStateListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    setTelephonyStateListener(ITelephonyStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDialogInfoListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    setDialogInfoListener(IDialogInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCallPrivacy:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int callPrivacy = getCallPrivacy();
                    reply.writeNoException();
                    reply.writeInt(callPrivacy);
                    return true;
                case TRANSACTION_setCallPrivacy:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The int is handed over unchanged. Whether the value is stored is up to the
                    // implementation, and getCallPrivacy reads it back through its own code, 34.
                    setCallPrivacy(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_canMergeCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean canMergeCall = canMergeCall(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(canMergeCall ? 1 : 0);
                    return true;
                case TRANSACTION_mergeCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // callId is read before otherCallId, the same order the Proxy and canMergeCall
                    // use.
                    IMMTelSession mergeCall = mergeCall(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(mergeCall != null ? mergeCall.asBinder() : null);
                    return true;
                case TRANSACTION_getParticipants:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    ConferenceParticipant[] participants = getParticipants(data.readString());
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each element's writeToParcel that it is
                    // being written as a return value. A null array is written as a null marker
                    // and reaches the Proxy as null.
                    reply.writeTypedArray(participants, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_dropConfParticipant:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean dropConfParticipant = dropConfParticipant(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(dropConfParticipant ? 1 : 0);
                    return true;
                case TRANSACTION_isConferenceCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isConferenceCall = isConferenceCall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isConferenceCall ? 1 : 0);
                    return true;
                case TRANSACTION_getConferenceMaxNbrOfParticipants:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int conferenceMaxNbrOfParticipants = getConferenceMaxNbrOfParticipants(data.readString());
                    reply.writeNoException();
                    reply.writeInt(conferenceMaxNbrOfParticipants);
                    return true;
                case TRANSACTION_forwardCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // Reads callId, target and the flag in that order. Example: "c1", "sip:x", 1
                    // calls forwardCall("c1", "sip:x", true).
                    boolean forwardCall = forwardCall(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(forwardCall ? 1 : 0);
                    return true;
                case TRANSACTION_pullCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    IMMTelSession pullCall = pullCall(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(pullCall != null ? pullCall.asBinder() : null);
                    return true;
                case TRANSACTION_createConfCall:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // createStringArray consumes the length-prefixed array before readInt takes
                    // mode. Reading mode first would misread the array's length as the mode.
                    IMMTelSession createConfCall = createConfCall(data.createStringArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(createConfCall != null ? createConfCall.asBinder() : null);
                    return true;
                case TRANSACTION_getDialogInfos:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    DialogInfo[] dialogInfos = getDialogInfos();
                    reply.writeNoException();
                    // Written the same way as the participant array, with each DialogInfo marked
                    // as a return value.
                    reply.writeTypedArray(dialogInfos, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_isVoiceToVideoUpgradePossible:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isVoiceToVideoUpgradePossible = isVoiceToVideoUpgradePossible(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isVoiceToVideoUpgradePossible ? 1 : 0);
                    return true;
                case TRANSACTION_isCSCallActive:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isCSCallActive = isCSCallActive();
                    reply.writeNoException();
                    reply.writeInt(isCSCallActive ? 1 : 0);
                    return true;
                case TRANSACTION_hasCallActive:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasCallActive = hasCallActive();
                    reply.writeNoException();
                    reply.writeInt(hasCallActive ? 1 : 0);
                    return true;
                case TRANSACTION_isIdle:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isIdle = isIdle();
                    reply.writeNoException();
                    reply.writeInt(isIdle ? 1 : 0);
                    return true;
                case TRANSACTION_hasCallRinging:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean hasCallRinging = hasCallRinging();
                    reply.writeNoException();
                    reply.writeInt(hasCallRinging ? 1 : 0);
                    return true;
                case TRANSACTION_setCallSessionListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // The call-session and video-session listener types come from the mmtel
                    // package, yet both are rebuilt the same way through their own
                    // Stub.asInterface.
                    setCallSessionListener(ICallSessionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVideoCallSessionListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    setVideoCallSessionListener(IVideoCallSessionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallHandoverListener:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    setCallHandoverListener(ICallHandoverListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_giveCodecOwnershipToStack:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // int first, then string, the reverse of most call-scoped methods. This
                    // matches the Proxy, which writes codec before callId.
                    boolean giveCodecOwnershipToStack = giveCodecOwnershipToStack(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(giveCodecOwnershipToStack ? 1 : 0);
                    return true;
                case TRANSACTION_getCodecSource:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int codecSource = getCodecSource(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(codecSource);
                    return true;
                case TRANSACTION_offerVideo:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // callId string first, then videoState int. acceptVideoOffer below reads the
                    // identical shape.
                    boolean offerVideo = offerVideo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(offerVideo ? 1 : 0);
                    return true;
                case TRANSACTION_acceptVideoOffer:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean acceptVideoOffer = acceptVideoOffer(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(acceptVideoOffer ? 1 : 0);
                    return true;
                case TRANSACTION_removeVideo:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean removeVideo = removeVideo(data.readString());
                    reply.writeNoException();
                    reply.writeInt(removeVideo ? 1 : 0);
                    return true;
                case TRANSACTION_cancelOutgoingOffer:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean cancelOutgoingOffer = cancelOutgoingOffer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(cancelOutgoingOffer ? 1 : 0);
                    return true;
                case TRANSACTION_rejectVideoOffer:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean rejectVideoOffer = rejectVideoOffer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(rejectVideoOffer ? 1 : 0);
                    return true;
                case TRANSACTION_isInCallHandover:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isInCallHandover = isInCallHandover();
                    reply.writeNoException();
                    reply.writeInt(isInCallHandover ? 1 : 0);
                    return true;
                case TRANSACTION_isVideoHandover:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    boolean isVideoHandover = isVideoHandover();
                    reply.writeNoException();
                    reply.writeInt(isVideoHandover ? 1 : 0);
                    return true;
                case TRANSACTION_getUriInHandover:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    String uriInHandover = getUriInHandover();
                    reply.writeNoException();
                    // writeString carries null, so a null returned by getUriInHandover reaches the
                    // caller as null.
                    reply.writeString(uriInHandover);
                    return true;
                case TRANSACTION_getVideoMediaType:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int videoMediaType = getVideoMediaType(data.readString());
                    reply.writeNoException();
                    reply.writeInt(videoMediaType);
                    return true;
                case TRANSACTION_getAudioMediaType:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    int audioMediaType = getAudioMediaType(data.readString());
                    reply.writeNoException();
                    reply.writeInt(audioMediaType);
                    return true;
                case TRANSACTION_startDTMF:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    // String then int, matching the Proxy's write of callId before tone.
                    startDTMF(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_endDTMF:
                    data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                    endDTMF(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the system
                    // codes it knows and returns false for the rest. A false here is what the
                    // caller's transact reports as false, and that is the case in which the Proxy
                    // turns to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder in another process. Every method follows one pattern: obtain
         * two pooled Parcels, write the token and arguments, call transact with flags 0, which
         * makes a blocking two-way call, then read the exception marker and the result. Both
         * Parcels are recycled in finally, after the result has been copied into a local.
         */
        private static class Proxy implements ITelephonyService {
            /**
             * Shared by every Proxy in the process and set only through Stub.setDefaultImpl. It is
             * read on each call rather than captured at construction, so a fallback registered
             * after a Proxy was made still applies to it.
             */
            public static ITelephonyService sDefaultImpl;
            /**
             * The binder this proxy forwards every call to. It is assigned once in the
             * constructor.
             */
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy back across Binder sends the
                // original service's binder, not a new object.
                return this.mRemote;
            }

            /**
             * Proxy is a private nested class, so only code inside Stub can reach this
             * constructor; asInterface is where it is called.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the same descriptor string that every method writes as its token.
             */
            public String getInterfaceDescriptor() {
                return "android.aidl.oblafen.telephony.ITelephonyService";
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasRtt(String callId) throws RemoteException {
                boolean result;
                // Parcels come from a pool rather than being built with new. Each must be
                // recycled, which the finally block does even when transact or readException
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because enforceInterface on the serving side
                    // reads it before any argument.
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    // transact returns false when the serving side does not handle this code. Only
                    // then, and only if a fallback is registered, is the call answered in this
                    // process by the default implementation with the same arguments. In every
                    // other case the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_hasRtt, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasRtt(callId);
                    } else {
                        // readException rethrows an exception that the serving side reported in
                        // the reply. When the marker says no exception occurred, reading continues
                        // with the result.
                        reply.readException();
                        // Any non-zero int reads as true, although onTransact writes only 1 or 0.
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    // The return is evaluated before finally runs, and result is a local boolean,
                    // so recycling the Parcels afterwards cannot change what the caller receives.
                    return result;
                } finally {
                    // Both Parcels go back to the pool exactly once, whichever branch ran and
                    // whether or not an exception escaped.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean sendRttTyped(String callId, String text) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeString(text);
                    if (!this.mRemote.transact(TRANSACTION_sendRttTyped, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().sendRttTyped(callId, text);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getCallState() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getCallState, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // Only the token is sent. The int state passes through unchanged, and the
                        // Default fallback answers 0.
                        result = Stub.getDefaultImpl().getCallState();
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession getForegroundCall() throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getForegroundCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().getForegroundCall();
                    } else {
                        reply.readException();
                        // The reply holds a binder reference, which IMMTelSession.Stub.asInterface
                        // turns into a session object. If the serving side wrote null, the value
                        // passed in here is null.
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession getBackgroundCall() throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getBackgroundCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().getBackgroundCall();
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession getRingingCall() throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getRingingCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().getRingingCall();
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession getSessionWithId(String callId) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_getSessionWithId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().getSessionWithId(callId);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public String[] getAllIds() throws RemoteException {
                String[] ids;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getAllIds, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        ids = Stub.getDefaultImpl().getAllIds();
                    } else {
                        reply.readException();
                        // createStringArray rebuilds the array from its length prefix, yielding
                        // null when the serving side wrote a null array.
                        ids = reply.createStringArray();
                    }
                    return ids;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasBackgroundCall() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_hasBackgroundCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasBackgroundCall();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasRingingCall() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_hasRingingCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasRingingCall();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasForegroundCall() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_hasForegroundCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasForegroundCall();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getLocalCallCount() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getLocalCallCount, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getLocalCallCount();
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int canMakeCall(String uri) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(uri);
                    if (!this.mRemote.transact(TRANSACTION_canMakeCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().canMakeCall(uri);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean canUnholdCall(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_canUnholdCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().canUnholdCall(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession makeCall(String uri, String localSipUri, String subject, String dialingCommand) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(uri);
                    data.writeString(localSipUri);
                    data.writeString(subject);
                    data.writeString(dialingCommand);
                    if (!this.mRemote.transact(TRANSACTION_makeCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().makeCall(uri, localSipUri, subject, dialingCommand);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(uri);
                    data.writeString(localSipUri);
                    data.writeString(sessionIdRecipient);
                    // The fallback receives the same three strings the caller passed. Nothing read
                    // from the reply is used on this branch.
                    if (!this.mRemote.transact(TRANSACTION_makeConsultantCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().makeConsultantCall(uri, localSipUri, sessionIdRecipient);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void answerAsRegularCall() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    // The condition is the logical inverse of the value-returning pattern. The
                    // reply is read when transact succeeds or no fallback exists; otherwise the
                    // fallback runs. Either way nothing is returned.
                    if (this.mRemote.transact(TRANSACTION_answerAsRegularCall, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The fallback gets the original call, and the token and arguments already
                        // written to data are simply discarded when data is recycled.
                        Stub.getDefaultImpl().answerAsRegularCall();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession makeVideoCall(String uri, String localSipUri, String subject) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(uri);
                    data.writeString(localSipUri);
                    data.writeString(subject);
                    if (!this.mRemote.transact(TRANSACTION_makeVideoCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().makeVideoCall(uri, localSipUri, subject);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void answerCall(boolean terminateExisting, boolean answerVideoOff) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    // Both flags are written as ints in parameter order. This order is the
                    // contract onTransact reads back with two left-to-right readInt calls.
                    data.writeInt(terminateExisting ? 1 : 0);
                    data.writeInt(answerVideoOff ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_answerCall, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().answerCall(terminateExisting, answerVideoOff);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void answerCallWithVideoMode(boolean terminateExisting, int videoMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeInt(terminateExisting ? 1 : 0);
                    // videoMode is written raw, after the boolean flag, matching the two reads in
                    // onTransact.
                    data.writeInt(videoMode);
                    if (this.mRemote.transact(TRANSACTION_answerCallWithVideoMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().answerCallWithVideoMode(terminateExisting, videoMode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void rejectCall() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (this.mRemote.transact(TRANSACTION_rejectCall, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().rejectCall();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void rejectCallWithReason(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeInt(reason);
                    if (this.mRemote.transact(TRANSACTION_rejectCallWithReason, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().rejectCallWithReason(reason);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void hangUpCallWithId(String callId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (this.mRemote.transact(TRANSACTION_hangUpCallWithId, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().hangUpCallWithId(callId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean holdCallWithId(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_holdCallWithId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().holdCallWithId(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean unholdCallWithId(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_unholdCallWithId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().unholdCallWithId(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean holdVideoWithId(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_holdVideoWithId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().holdVideoWithId(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean unholdVideoWithId(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_unholdVideoWithId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().unholdVideoWithId(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isVideoOnHold(String callId, boolean isRemote) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeInt(isRemote ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_isVideoOnHold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isVideoOnHold(callId, isRemote);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isCallOnHold(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_isCallOnHold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isCallOnHold(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isRemoteCallOnHold(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_isRemoteCallOnHold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isRemoteCallOnHold(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setTelephonyServiceListener(ITelephonyServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    // A null listener is sent as a null binder; otherwise the listener's own
                    // binder crosses, so the service can call back into this process.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setTelephonyServiceListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The fallback receives the listener object itself, not its binder,
                        // because this call stays in this process.
                        Stub.getDefaultImpl().setTelephonyServiceListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setTelephonyStateListener(ITelephonyStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setTelephonyStateListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTelephonyStateListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setDialogInfoListener(IDialogInfoListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setDialogInfoListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDialogInfoListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getCallPrivacy() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getCallPrivacy, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getCallPrivacy();
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setCallPrivacy(int privacy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeInt(privacy);
                    if (this.mRemote.transact(TRANSACTION_setCallPrivacy, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCallPrivacy(privacy);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean canMergeCall(String callId, String otherCallId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeString(otherCallId);
                    if (!this.mRemote.transact(TRANSACTION_canMergeCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().canMergeCall(callId, otherCallId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession mergeCall(String callId, String otherCallId) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeString(otherCallId);
                    if (!this.mRemote.transact(TRANSACTION_mergeCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().mergeCall(callId, otherCallId);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public ConferenceParticipant[] getParticipants(String callId) throws RemoteException {
                ConferenceParticipant[] participants;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_getParticipants, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        participants = Stub.getDefaultImpl().getParticipants(callId);
                    } else {
                        reply.readException();
                        // createTypedArray rebuilds each element through
                        // ConferenceParticipant.CREATOR, so the objects are fresh copies in this
                        // process, and a null array arrives as null.
                        participants = reply.createTypedArray(ConferenceParticipant.CREATOR);
                    }
                    return participants;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean dropConfParticipant(String callId, String participant) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeString(participant);
                    if (!this.mRemote.transact(TRANSACTION_dropConfParticipant, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().dropConfParticipant(callId, participant);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isConferenceCall(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_isConferenceCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isConferenceCall(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getConferenceMaxNbrOfParticipants(String callId) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_getConferenceMaxNbrOfParticipants, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getConferenceMaxNbrOfParticipants(callId);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean forwardCall(String callId, String target, boolean isConsultative) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeString(target);
                    data.writeInt(isConsultative ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_forwardCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().forwardCall(callId, target, isConsultative);
                    } else {
                        reply.readException();
                        // Same decoding as the other boolean results, written as one expression:
                        // any non-zero int is true.
                        result = reply.readInt() != 0;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession pullCall(String uri) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(uri);
                    if (!this.mRemote.transact(TRANSACTION_pullCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().pullCall(uri);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public IMMTelSession createConfCall(String[] uris, int mode) throws RemoteException {
                IMMTelSession session;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    // The array goes in with its length prefix, before the mode int, the order
                    // createConfCall's case in onTransact reads them.
                    data.writeStringArray(uris);
                    data.writeInt(mode);
                    if (!this.mRemote.transact(TRANSACTION_createConfCall, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        session = Stub.getDefaultImpl().createConfCall(uris, mode);
                    } else {
                        reply.readException();
                        session = IMMTelSession.Stub.asInterface(reply.readStrongBinder());
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public DialogInfo[] getDialogInfos() throws RemoteException {
                DialogInfo[] dialogInfos;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getDialogInfos, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        dialogInfos = Stub.getDefaultImpl().getDialogInfos();
                    } else {
                        reply.readException();
                        // Elements are rebuilt through DialogInfo.CREATOR, and the caller gets a
                        // new array each time.
                        dialogInfos = reply.createTypedArray(DialogInfo.CREATOR);
                    }
                    return dialogInfos;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isVoiceToVideoUpgradePossible(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_isVoiceToVideoUpgradePossible, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isVoiceToVideoUpgradePossible(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isCSCallActive() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_isCSCallActive, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isCSCallActive();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasCallActive() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_hasCallActive, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasCallActive();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isIdle() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_isIdle, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isIdle();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean hasCallRinging() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_hasCallRinging, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().hasCallRinging();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setCallSessionListener(ICallSessionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setCallSessionListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCallSessionListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setVideoCallSessionListener(IVideoCallSessionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setVideoCallSessionListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setVideoCallSessionListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void setCallHandoverListener(ICallHandoverListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setCallHandoverListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCallHandoverListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean giveCodecOwnershipToStack(int codec, String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    // codec is written before callId, which is the reverse of the other methods
                    // that combine a call id with an int.
                    data.writeInt(codec);
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_giveCodecOwnershipToStack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().giveCodecOwnershipToStack(codec, callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getCodecSource(int codec) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeInt(codec);
                    if (!this.mRemote.transact(TRANSACTION_getCodecSource, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getCodecSource(codec);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean offerVideo(String callId, int videoState) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeInt(videoState);
                    if (!this.mRemote.transact(TRANSACTION_offerVideo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().offerVideo(callId, videoState);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean acceptVideoOffer(String callId, int videoState) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeInt(videoState);
                    if (!this.mRemote.transact(TRANSACTION_acceptVideoOffer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().acceptVideoOffer(callId, videoState);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean removeVideo(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_removeVideo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().removeVideo(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean cancelOutgoingOffer(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_cancelOutgoingOffer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().cancelOutgoingOffer(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean rejectVideoOffer(String callId) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_rejectVideoOffer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().rejectVideoOffer(callId);
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isInCallHandover() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_isInCallHandover, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isInCallHandover();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public boolean isVideoHandover() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_isVideoHandover, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isVideoHandover();
                    } else {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public String getUriInHandover() throws RemoteException {
                String uri;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    if (!this.mRemote.transact(TRANSACTION_getUriInHandover, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        uri = Stub.getDefaultImpl().getUriInHandover();
                    } else {
                        reply.readException();
                        // readString returns null when the serving side wrote null.
                        uri = reply.readString();
                    }
                    return uri;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getVideoMediaType(String callId) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_getVideoMediaType, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getVideoMediaType(callId);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public int getAudioMediaType(String callId) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    if (!this.mRemote.transact(TRANSACTION_getAudioMediaType, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getAudioMediaType(callId);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void startDTMF(String callId, int tone) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    data.writeInt(tone);
                    // Void pattern: if the serving side handles the code, or no fallback exists,
                    // only the marker is read from the reply.
                    if (this.mRemote.transact(TRANSACTION_startDTMF, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().startDTMF(callId, tone);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyService
            public void endDTMF(String callId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
                    data.writeString(callId);
                    // Sends only the call id; endDTMF carries no tone.
                    if (this.mRemote.transact(TRANSACTION_endDTMF, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().endDTMF(callId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Fallback whose every method does nothing and returns false, 0 or null. Registering an
     * instance through Stub.setDefaultImpl makes unhandled codes answer with these values. As a
     * member class of an interface, it is implicitly public and static.
     */
    class Default implements ITelephonyService {
        @Override
        public boolean acceptVideoOffer(String callId, int videoState) {
            // Every boolean method here answers false, whatever its arguments.
            return false;
        }

        @Override
        public void answerAsRegularCall() {}

        @Override
        public void answerCall(boolean terminateExisting, boolean answerVideoOff) {}

        @Override
        public void answerCallWithVideoMode(boolean terminateExisting, int videoMode) {}

        @Override
        public IBinder asBinder() {
            // Default is not a Binder, so asBinder gives null. It can only be called in the same
            // process, never written into a Parcel as a live object.
            return null;
        }

        @Override
        public int canMakeCall(String uri) {
            // Every int method here answers 0, including canMakeCall, whose int carries no boolean
            // meaning in this file.
            return 0;
        }

        @Override
        public boolean canMergeCall(String callId, String otherCallId) {
            return false;
        }

        @Override
        public boolean canUnholdCall(String callId) {
            return false;
        }

        @Override
        public boolean cancelOutgoingOffer(String callId) {
            return false;
        }

        @Override
        public IMMTelSession createConfCall(String[] uris, int mode) {
            return null;
        }

        @Override
        public boolean dropConfParticipant(String callId, String participant) {
            return false;
        }

        @Override
        public void endDTMF(String callId) {}

        @Override
        public boolean forwardCall(String callId, String target, boolean isConsultative) {
            return false;
        }

        @Override
        public String[] getAllIds() {
            // Answers null rather than an empty array, so a caller served by the fallback must
            // handle null where a remote answer could hold an empty array.
            return null;
        }

        @Override
        public int getAudioMediaType(String callId) {
            return 0;
        }

        @Override
        public IMMTelSession getBackgroundCall() {
            return null;
        }

        @Override
        public int getCallPrivacy() {
            return 0;
        }

        @Override
        public int getCallState() {
            // 0 is returned for the call state without consulting anything, so it is the same
            // whatever calls exist.
            return 0;
        }

        @Override
        public int getCodecSource(int codec) {
            return 0;
        }

        @Override
        public int getConferenceMaxNbrOfParticipants(String callId) {
            return 0;
        }

        @Override
        public DialogInfo[] getDialogInfos() {
            // null rather than an empty DialogInfo array, with the same null handling as
            // getAllIds.
            return null;
        }

        @Override
        public IMMTelSession getForegroundCall() {
            return null;
        }

        @Override
        public int getLocalCallCount() {
            return 0;
        }

        @Override
        public ConferenceParticipant[] getParticipants(String callId) {
            // Also null rather than an empty participant array.
            return null;
        }

        @Override
        public IMMTelSession getRingingCall() {
            return null;
        }

        @Override
        public IMMTelSession getSessionWithId(String callId) {
            return null;
        }

        @Override
        public String getUriInHandover() {
            return null;
        }

        @Override
        public int getVideoMediaType(String callId) {
            return 0;
        }

        @Override
        public boolean giveCodecOwnershipToStack(int codec, String callId) {
            return false;
        }

        @Override
        public void hangUpCallWithId(String callId) {}

        @Override
        public boolean hasBackgroundCall() {
            return false;
        }

        @Override
        public boolean hasCallActive() {
            return false;
        }

        @Override
        public boolean hasCallRinging() {
            return false;
        }

        @Override
        public boolean hasForegroundCall() {
            return false;
        }

        @Override
        public boolean hasRingingCall() {
            return false;
        }

        @Override
        public boolean hasRtt(String callId) {
            return false;
        }

        @Override
        public boolean holdCallWithId(String callId) {
            return false;
        }

        @Override
        public boolean holdVideoWithId(String callId) {
            return false;
        }

        @Override
        public boolean isCSCallActive() {
            return false;
        }

        @Override
        public boolean isCallOnHold(String callId) {
            return false;
        }

        @Override
        public boolean isConferenceCall(String callId) {
            return false;
        }

        @Override
        public boolean isIdle() {
            // False like every other boolean here. A caller served by the fallback therefore sees
            // isIdle as false even while hasCallActive and hasRingingCall are also false.
            return false;
        }

        @Override
        public boolean isInCallHandover() {
            return false;
        }

        @Override
        public boolean isRemoteCallOnHold(String callId) {
            return false;
        }

        @Override
        public boolean isVideoHandover() {
            return false;
        }

        @Override
        public boolean isVideoOnHold(String callId, boolean isRemote) {
            return false;
        }

        @Override
        public boolean isVoiceToVideoUpgradePossible(String callId) {
            return false;
        }

        @Override
        public IMMTelSession makeCall(String uri, String localSipUri, String subject, String dialingCommand) {
            // No session is created. Each session-returning method here answers null, so callers
            // must check before dereferencing.
            return null;
        }

        @Override
        public IMMTelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient) {
            return null;
        }

        @Override
        public IMMTelSession makeVideoCall(String uri, String localSipUri, String subject) {
            return null;
        }

        @Override
        public IMMTelSession mergeCall(String callId, String otherCallId) {
            return null;
        }

        @Override
        public boolean offerVideo(String callId, int videoState) {
            return false;
        }

        @Override
        public IMMTelSession pullCall(String uri) {
            return null;
        }

        /**
         * Void methods have empty bodies: no state changes, no exception.
         */
        @Override
        public void rejectCall() {}

        @Override
        public void rejectCallWithReason(int reason) {}

        @Override
        public boolean rejectVideoOffer(String callId) {
            return false;
        }

        @Override
        public boolean removeVideo(String callId) {
            return false;
        }

        @Override
        public boolean sendRttTyped(String callId, String text) {
            return false;
        }

        @Override
        public void setCallHandoverListener(ICallHandoverListener listener) {}

        /**
         * Stores nothing, so getCallPrivacy on Default still answers 0 after any setCallPrivacy.
         */
        @Override
        public void setCallPrivacy(int privacy) {}

        /**
         * Listener setters ignore their argument, so a listener registered through the fallback is
         * never called back.
         */
        @Override
        public void setCallSessionListener(ICallSessionListener listener) {}

        @Override
        public void setDialogInfoListener(IDialogInfoListener listener) {}

        @Override
        public void setTelephonyServiceListener(ITelephonyServiceListener listener) {}

        @Override
        public void setTelephonyStateListener(ITelephonyStateListener listener) {}

        @Override
        public void setVideoCallSessionListener(IVideoCallSessionListener listener) {}

        /**
         * The tone is ignored, and endDTMF is likewise empty.
         */
        @Override
        public void startDTMF(String callId, int tone) {}

        @Override
        public boolean unholdCallWithId(String callId) {
            return false;
        }

        @Override
        public boolean unholdVideoWithId(String callId) {
            return false;
        }
    }
}
