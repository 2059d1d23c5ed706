/*
 * Defines a binder interface for querying and controlling one call session across processes:
 * codecs, media types, remote and local identities, state, participants, mute and a pausable
 * dialing command. A caller gets an implementation from Stub.asInterface. In the same process this
 * is the Stub subclass itself; otherwise it is a Proxy that writes each call into a Parcel, sends
 * it with a transaction code and reads the reply. On the receiving side, Stub.onTransact matches
 * the code, checks the interface token, calls the abstract method and writes the result back in
 * the layout the Proxy expects. Booleans travel as ints 1/0, and the nullable CallProperties is
 * preceded by a presence int. When the remote side reports a call as unhandled, each Proxy method
 * falls back to a static default implementation shared by all proxies, if one was registered.
 */
package android.aidl.oblafen.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import oblafen.mmtel.CallProperties;
import oblafen.telephony.ConferenceParticipant;

/**
 * Every method declares RemoteException because a Proxy carries each call through
 * IBinder.transact. A local Stub subclass is called directly, so for it the exception only passes
 * through.
 */
public interface IMMTelSession extends IInterface {
  long getActiveTimestamp() throws RemoteException;

  /**
   * The flag is sent as an int, 1 for true and 0 for false, and the receiving side treats any
   * nonzero int as true.
   */
  String getAudioCodec(boolean isLocal) throws RemoteException;

  int getAudioMediaType() throws RemoteException;

  int getCallHealth() throws RemoteException;

  int getCallPrivacy() throws RemoteException;

  /**
   * May return null. The reply writes a 0 marker in place of the object, and the Proxy turns that
   * marker back into null.
   */
  CallProperties getCallProperties() throws RemoteException;

  String getDebugStats() throws RemoteException;

  String getDialingCommand() throws RemoteException;

  String getDtmfString() throws RemoteException;

  long getDuration() throws RemoteException;

  int getEndReason() throws RemoteException;

  String getLocalURI() throws RemoteException;

  String getOblafenClientId() throws RemoteException;

  /**
   * The boolean is written before the string, and onTransact reads them in that same order.
   * Swapping the order on only one side would misread both values.
   */
  String[] getOfferedCodecs(boolean isLocal, String mediaType) throws RemoteException;

  /**
   * The array is written as a typed array, so a null result survives the round trip as null rather
   * than an empty array.
   */
  ConferenceParticipant[] getParticipants() throws RemoteException;

  String getRemoteDisplayName() throws RemoteException;

  String getRemoteDisplayNameHistoryInfo() throws RemoteException;

  String getRemoteURI() throws RemoteException;

  String getRemoteUriHistoryInfo() throws RemoteException;

  String getResponseReason() throws RemoteException;

  int getResponseStatusCode() throws RemoteException;

  String getSessionId() throws RemoteException;

  int getState() throws RemoteException;

  String getSubject() throws RemoteException;

  String getVideoCodec(boolean isLocal) throws RemoteException;

  int getVideoMediaType() throws RemoteException;

  boolean hasBeenActive() throws RemoteException;

  boolean isConsultantCall() throws RemoteException;

  boolean isDialingCommandWaiting() throws RemoteException;

  boolean isEmergencyCall() throws RemoteException;

  boolean isIncoming() throws RemoteException;

  boolean isInitiatedAsVideoCall() throws RemoteException;

  boolean isMergeableCall() throws RemoteException;

  boolean isMuteEnabled() throws RemoteException;

  boolean isPotentialSpam() throws RemoteException;

  boolean isRecipientCall() throws RemoteException;

  boolean isVideoActive() throws RemoteException;

  /**
   * The three void methods send no payload back. The reply still carries the exception header, so
   * a failure on the remote side is raised in the caller.
   */
  void resumeDialingCommand() throws RemoteException;

  void setMuteEnabled(boolean enabled) throws RemoteException;

  void stopDialingCommand() throws RemoteException;

  /**
   * The receiving half: a concrete subclass supplies the session methods, and Binder routes
   * incoming transactions to onTransact on this object.
   */
  abstract class Stub extends Binder implements IMMTelSession {
    /**
     * The same descriptor text is repeated as a literal in the constructor, asInterface, every
     * enforceInterface and every writeInterfaceToken. The token check compares these copies, so
     * all of them must stay identical.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IMMTelSession";

    /**
     * These constants are the wire codes. onTransact and the Proxy both use them, so a change here
     * changes what goes over the binder.
     */
    static final int TRANSACTION_getActiveTimestamp = 18;

    /**
     * Each method has its own code from 1 to 40, and onTransact switches on these values. Two
     * methods sharing a value would not compile, because the switch would then hold duplicate case
     * labels.
     */
    static final int TRANSACTION_getAudioCodec = 22;

    static final int TRANSACTION_getAudioMediaType = 16;

    static final int TRANSACTION_getCallHealth = 9;

    static final int TRANSACTION_getCallPrivacy = 23;

    static final int TRANSACTION_getCallProperties = 17;

    static final int TRANSACTION_getDebugStats = 27;

    static final int TRANSACTION_getDialingCommand = 37;

    static final int TRANSACTION_getDtmfString = 36;

    static final int TRANSACTION_getDuration = 10;

    static final int TRANSACTION_getEndReason = 7;

    static final int TRANSACTION_getLocalURI = 12;

    static final int TRANSACTION_getOblafenClientId = 3;

    static final int TRANSACTION_getOfferedCodecs = 26;

    static final int TRANSACTION_getParticipants = 35;

    static final int TRANSACTION_getRemoteDisplayName = 13;

    static final int TRANSACTION_getRemoteDisplayNameHistoryInfo = 34;

    static final int TRANSACTION_getRemoteURI = 11;

    static final int TRANSACTION_getRemoteUriHistoryInfo = 33;

    static final int TRANSACTION_getResponseReason = 6;

    static final int TRANSACTION_getResponseStatusCode = 5;

    static final int TRANSACTION_getSessionId = 2;

    /**
     * Code 1 is handled after the switch rather than inside it. See the break in its case.
     */
    static final int TRANSACTION_getState = 1;

    static final int TRANSACTION_getSubject = 8;

    static final int TRANSACTION_getVideoCodec = 21;

    static final int TRANSACTION_getVideoMediaType = 15;

    static final int TRANSACTION_hasBeenActive = 25;

    static final int TRANSACTION_isConsultantCall = 28;

    static final int TRANSACTION_isDialingCommandWaiting = 38;

    static final int TRANSACTION_isEmergencyCall = 32;

    static final int TRANSACTION_isIncoming = 4;

    static final int TRANSACTION_isInitiatedAsVideoCall = 24;

    static final int TRANSACTION_isMergeableCall = 30;

    static final int TRANSACTION_isMuteEnabled = 20;

    static final int TRANSACTION_isPotentialSpam = 31;

    static final int TRANSACTION_isRecipientCall = 29;

    static final int TRANSACTION_isVideoActive = 14;

    static final int TRANSACTION_resumeDialingCommand = 39;

    static final int TRANSACTION_setMuteEnabled = 19;

    /**
     * This is the highest code in use. A new method needs an unused value on both the Stub and the
     * Proxy side, which share these constants.
     */
    static final int TRANSACTION_stopDialingCommand = 40;

    /**
     * attachInterface records this object under the descriptor. queryLocalInterface in asInterface
     * can then hand back the object itself instead of building a Proxy.
     */
    public Stub() {
      attachInterface(this, "android.aidl.oblafen.mmtel.IMMTelSession");
    }

    /**
     * A null binder gives null. A binder from the same process that carries this interface gives
     * the object directly, with no parceling. Any other binder is wrapped in a new Proxy that
     * marshals every call.
     */
    public static IMMTelSession asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface iInterface = binder.queryLocalInterface("android.aidl.oblafen.mmtel.IMMTelSession");
      // The instanceof test also fails for null, so a missing local interface and a local
      // interface of another type both lead to the Proxy path.
      if (iInterface != null && iInterface instanceof IMMTelSession)
        return (IMMTelSession)iInterface;
      return new IMMTelSession.Stub.Proxy(binder);
    }

    /**
     * Reads the static field held in Proxy. It stays null until setDefaultImpl succeeds.
     */
    public static IMMTelSession getDefaultImpl() {
      return IMMTelSession.Stub.Proxy.sDefaultImpl;
    }

    /**
     * Succeeds only once: the first non-null impl is stored and true is returned. Later calls, and
     * any call passing null, return false and leave the stored impl unchanged.
     */
    public static boolean setDefaultImpl(IMMTelSession impl) {
      if (IMMTelSession.Stub.Proxy.sDefaultImpl == null && impl != null) {
        IMMTelSession.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    /**
     * The Stub is its own binder, so handing this to another process exposes the subclass's
     * methods through onTransact.
     */
    public IBinder asBinder() {
      return this;
    }

    /**
     * Returns true for every code this interface knows. Unknown codes go to Binder's own handling,
     * and its result becomes the return value of the caller's transact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result;
      // INTERFACE_TRANSACTION is the interface descriptor query
      if (code != IBinder.INTERFACE_TRANSACTION) {
        // falseFlag is only used to reset flag to false before an incoming int is tested, so each
        // boolean argument starts from false.
        boolean falseFlag = false;
        boolean flag = false;
        int value;
        long time;
        String text;
        String[] codecs;
        CallProperties callProperties;
        ConferenceParticipant[] participants;
        // Locals are declared once and reused across cases. Each case assigns the one it needs
        // before writing it, so no value carries over from an earlier case.
        switch (code) {
          default:
            // For an unrecognized code Binder.onTransact returns false. The Proxy then sees an
            // unhandled transaction and tries the registered default implementation.
            return super.onTransact(code, data, reply, flags);
          case TRANSACTION_stopDialingCommand:
            // enforceInterface consumes the token the Proxy wrote with writeInterfaceToken and
            // throws if the descriptor differs. It must run before any argument is read, because
            // the token sits first in the parcel.
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            stopDialingCommand();
            // The exception header has to come before the result. The Proxy calls readException
            // first and only then reads the value, so reversing the order on either side corrupts
            // the read.
            reply.writeNoException();
            return true;
          case TRANSACTION_resumeDialingCommand:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            resumeDialingCommand();
            reply.writeNoException();
            return true;
          case TRANSACTION_isDialingCommandWaiting:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isDialingCommandWaiting();
            reply.writeNoException();
            // Booleans go out as int 1 or 0. The Proxy maps any nonzero int back to true.
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_getDialingCommand:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getDialingCommand();
            reply.writeNoException();
            // writeString accepts null, and readString on the Proxy side returns null for it, so a
            // null string is preserved.
            reply.writeString(text);
            return true;
          case TRANSACTION_getDtmfString:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getDtmfString();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getParticipants:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            participants = getParticipants();
            reply.writeNoException();
            // writeTypedArray writes a length followed by each element, with a negative length for
            // a null array. The Proxy's createTypedArray rebuilds the array from
            // ConferenceParticipant.CREATOR.
            reply.writeTypedArray(participants, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
          case TRANSACTION_getRemoteDisplayNameHistoryInfo:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getRemoteDisplayNameHistoryInfo();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getRemoteUriHistoryInfo:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getRemoteUriHistoryInfo();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_isEmergencyCall:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isEmergencyCall();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_isPotentialSpam:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isPotentialSpam();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_isMergeableCall:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isMergeableCall();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_isRecipientCall:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isRecipientCall();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_isConsultantCall:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isConsultantCall();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_getDebugStats:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getDebugStats();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getOfferedCodecs:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            // Arguments are read in the order the Proxy wrote them: first the int flag, then the
            // media type string. For example, an incoming 1 followed by a string gives flag true
            // and that string.
            value = data.readInt();
            // Resetting flag is needed because the variable is shared by every case. Only a
            // nonzero int sets it, so 0 gives false and any other value, such as 1 or 5, gives
            // true.
            flag = falseFlag;
            if (value != 0)
              flag = true; 
            text = data.readString();
            codecs = getOfferedCodecs(flag, text);
            reply.writeNoException();
            // A null array is written with a negative length, and createStringArray on the Proxy
            // returns null for it.
            reply.writeStringArray(codecs);
            return true;
          case TRANSACTION_hasBeenActive:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = hasBeenActive();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_isInitiatedAsVideoCall:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isInitiatedAsVideoCall();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_getCallPrivacy:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getCallPrivacy();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_getAudioCodec:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            // The single argument is the local/remote flag, encoded as in getOfferedCodecs, with
            // nonzero meaning true.
            value = data.readInt();
            flag = falseFlag;
            if (value != 0)
              flag = true; 
            text = getAudioCodec(flag);
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getVideoCodec:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = data.readInt();
            flag = falseFlag;
            if (value != 0)
              flag = true; 
            // Same decoding as the audio case. Only the method called differs.
            text = getVideoCodec(flag);
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_isMuteEnabled:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isMuteEnabled();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_setMuteEnabled:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            flag = falseFlag;
            // The int is tested directly without being stored. Nothing is returned after the
            // exception header, and the Proxy reads nothing more.
            if (data.readInt() != 0)
              flag = true; 
            setMuteEnabled(flag);
            reply.writeNoException();
            return true;
          case TRANSACTION_getActiveTimestamp:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            time = getActiveTimestamp();
            reply.writeNoException();
            // Longs are written as 64-bit values and read back with readLong on the Proxy side, so
            // the full range is preserved.
            reply.writeLong(time);
            return true;
          case TRANSACTION_getCallProperties:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            callProperties = getCallProperties();
            reply.writeNoException();
            // The presence marker comes first: 1 followed by the object's own fields, or 0 alone
            // for null. The Proxy reads the marker before deciding whether to call CREATOR.
            if (callProperties != null) {
              reply.writeInt(1);
              // The return-value flag is passed so the object knows it is being written as a
              // result rather than an argument.
              callProperties.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
              reply.writeInt(0);
            } 
            return true;
          case TRANSACTION_getAudioMediaType:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getAudioMediaType();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_getVideoMediaType:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getVideoMediaType();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_isVideoActive:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isVideoActive();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_getRemoteDisplayName:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getRemoteDisplayName();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getLocalURI:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getLocalURI();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getRemoteURI:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getRemoteURI();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getDuration:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            time = getDuration();
            reply.writeNoException();
            reply.writeLong(time);
            return true;
          case TRANSACTION_getCallHealth:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getCallHealth();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_getSubject:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getSubject();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getEndReason:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getEndReason();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_getResponseReason:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getResponseReason();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getResponseStatusCode:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            value = getResponseStatusCode();
            reply.writeNoException();
            reply.writeInt(value);
            return true;
          case TRANSACTION_isIncoming:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            result = isIncoming();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          case TRANSACTION_getOblafenClientId:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getOblafenClientId();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case TRANSACTION_getSessionId:
            data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
            text = getSessionId();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // The break leaves the switch, and the shared code below runs. That code handles only
          // this case, because every other case returns first.
          case TRANSACTION_getState:
            break;
        } 
        // This is the code 1 path: token check, then the state int after the exception header, in
        // the same layout as the other int getters.
        data.enforceInterface("android.aidl.oblafen.mmtel.IMMTelSession");
        value = getState();
        reply.writeNoException();
        reply.writeInt(value);
        return true;
      } 
      // The reply to the descriptor query is the descriptor string itself. No token check is made
      // for this code.
      reply.writeString("android.aidl.oblafen.mmtel.IMMTelSession");
      return true;
    }

    /**
     * The calling half: it holds a remote binder and turns each method call into a transaction.
     * Each call obtains a data and a reply parcel and writes the token and arguments. After a
     * synchronous transact, it reads the exception header and then the result.
     */
    private static class Proxy implements IMMTelSession {
      /**
       * Static, so one default serves every Proxy instance in the process. It is public so that
       * Stub's setter and getter can reach it, and it is written only through setDefaultImpl.
       */
      public static IMMTelSession sDefaultImpl;

      /**
       * The binder of the remote Stub. It is set once in the constructor, and every call goes
       * through it.
       */
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      /**
       * Returning the remote binder rather than this lets the object be passed on or sent again as
       * the same remote session.
       */
      public IBinder asBinder() {
        return this.mRemote;
      }

      /**
       * Every non-void Proxy method follows this layout. Both parcels are recycled in the finally
       * block, which also covers the early return through the default impl and any exception from
       * transact or readException.
       */
      public long getActiveTimestamp() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          // Flags 0 makes this a two-way call, so transact blocks until the remote onTransact has
          // filled the reply. A false result means the remote side did not handle the code.
          boolean handled = this.mRemote.transact(TRANSACTION_getActiveTimestamp, data, reply, 0);
          // The default impl is used only when the transaction was not handled. A handled call
          // that raised an exception on the remote side still goes to readException instead.
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getActiveTimestamp(); 
          // readException checks the header written by writeNoException and throws if the remote
          // side reported an exception. The timestamp is read only after the header shows no
          // exception.
          reply.readException();
          return reply.readLong();
        } finally {
          // The reply parcel is released before the data parcel. Neither may be used after
          // recycle, which is why the result is read before the finally runs.
          reply.recycle();
          data.recycle();
        } 
      }

      public String getAudioCodec(boolean isLocal) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          // The flag is encoded as 1 or 0 after the token, matching the readInt in onTransact's
          // getAudioCodec case.
          data.writeInt(isLocal ? 1 : 0);
          boolean handled = this.mRemote.transact(TRANSACTION_getAudioCodec, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getAudioCodec(isLocal); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getAudioMediaType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getAudioMediaType, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getAudioMediaType(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getCallHealth() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getCallHealth, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getCallHealth(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getCallPrivacy() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getCallPrivacy, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getCallPrivacy(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public CallProperties getCallProperties() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // Declared before the transaction so both branches below can assign it before the single
          // return.
          CallProperties callProperties;
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getCallProperties, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getCallProperties(); 
          reply.readException();
          // This marker is the presence int written by onTransact: 0 gives null, and any other
          // value means the object's fields follow and CREATOR rebuilds them.
          if (reply.readInt() != 0) {
            callProperties = CallProperties.CREATOR.createFromParcel(reply);
          } else {
            callProperties = null;
          } 
          return callProperties;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getDebugStats() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getDebugStats, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getDebugStats(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getDialingCommand() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getDialingCommand, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getDialingCommand(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getDtmfString() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getDtmfString, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getDtmfString(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public long getDuration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getDuration, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getDuration(); 
          reply.readException();
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getEndReason() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getEndReason, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getEndReason(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Not part of the interface. It returns the same descriptor text that the Stub compares in
       * enforceInterface.
       */
      public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.mmtel.IMMTelSession";
      }

      public String getLocalURI() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getLocalURI, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getLocalURI(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getOblafenClientId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getOblafenClientId, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getOblafenClientId(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String[] getOfferedCodecs(boolean isLocal, String mediaType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          // The write order, int flag then string, is the contract with onTransact's
          // getOfferedCodecs case. A null mediaType is written as a null string and arrives as
          // null.
          data.writeInt(isLocal ? 1 : 0);
          data.writeString(mediaType);
          boolean handled = this.mRemote.transact(TRANSACTION_getOfferedCodecs, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getOfferedCodecs(isLocal, mediaType); 
          reply.readException();
          // createStringArray builds a fresh array from the reply, or returns null when a null
          // array was written.
          return reply.createStringArray();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public ConferenceParticipant[] getParticipants() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getParticipants, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getParticipants(); 
          reply.readException();
          // CREATOR rebuilds each ConferenceParticipant from the reply. A null array written by
          // the Stub comes back as null.
          return reply.createTypedArray(ConferenceParticipant.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getRemoteDisplayName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getRemoteDisplayName, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getRemoteDisplayName(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getRemoteDisplayNameHistoryInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getRemoteDisplayNameHistoryInfo, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getRemoteDisplayNameHistoryInfo(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getRemoteURI() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getRemoteURI, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getRemoteURI(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getRemoteUriHistoryInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getRemoteUriHistoryInfo, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getRemoteUriHistoryInfo(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getResponseReason() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getResponseReason, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getResponseReason(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getResponseStatusCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getResponseStatusCode, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getResponseStatusCode(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getSessionId, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getSessionId(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Sends code 1, which onTransact handles after its switch rather than inside a case.
       */
      public int getState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getState(); 
          reply.readException();
          // The state int follows the exception header in the same layout as the other int
          // getters.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getSubject() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getSubject, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getSubject(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public String getVideoCodec(boolean isLocal) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          data.writeInt(isLocal ? 1 : 0);
          boolean handled = this.mRemote.transact(TRANSACTION_getVideoCodec, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getVideoCodec(isLocal); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      public int getVideoMediaType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_getVideoMediaType, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().getVideoMediaType(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * The boolean getters reuse result twice: first for transact's handled flag, then for the
       * decoded reply. The second use only happens after the fallback check has already looked at
       * the first.
       */
      public boolean hasBeenActive() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          // Here result means "handled by the remote side", not the method's answer.
          result = remote.transact(TRANSACTION_hasBeenActive, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().hasBeenActive(); 
          reply.readException();
          int value = reply.readInt();
          // result is reset to false before the reply int is tested. A reply of 1 therefore gives
          // true, and 0 keeps false.
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same layout as hasBeenActive, with code 28.
       */
      public boolean isConsultantCall() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isConsultantCall, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isConsultantCall(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 38. This is the flag paired with the resume and stop
       * dialing commands further down.
       */
      public boolean isDialingCommandWaiting() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isDialingCommandWaiting, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isDialingCommandWaiting(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 32. Any nonzero reply int decodes to true.
       */
      public boolean isEmergencyCall() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isEmergencyCall, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isEmergencyCall(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 4.
       */
      public boolean isIncoming() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isIncoming, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isIncoming(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 24.
       */
      public boolean isInitiatedAsVideoCall() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isInitiatedAsVideoCall, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isInitiatedAsVideoCall(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 30.
       */
      public boolean isMergeableCall() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isMergeableCall, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isMergeableCall(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Reads the value that setMuteEnabled stores on the remote side, using code 20. The setter
       * uses code 19.
       */
      public boolean isMuteEnabled() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isMuteEnabled, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isMuteEnabled(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 31.
       */
      public boolean isPotentialSpam() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isPotentialSpam, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isPotentialSpam(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 29.
       */
      public boolean isRecipientCall() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isRecipientCall, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isRecipientCall(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same boolean layout, with code 14.
       */
      public boolean isVideoActive() throws RemoteException {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          IBinder remote = this.mRemote;
          boolean falseFlag = false;
          result = remote.transact(TRANSACTION_isVideoActive, data, reply, 0);
          if (!result && IMMTelSession.Stub.getDefaultImpl() != null)
            return IMMTelSession.Stub.getDefaultImpl().isVideoActive(); 
          reply.readException();
          int value = reply.readInt();
          result = falseFlag;
          if (value != 0)
            result = true; 
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * No result is read, but readException still runs, so an exception raised by the remote
       * implementation reaches the caller.
       */
      public void resumeDialingCommand() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_resumeDialingCommand, data, reply, 0);
          // On fallback the default impl runs and the method returns at once. The finally block
          // still recycles both parcels.
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null) {
            IMMTelSession.Stub.getDefaultImpl().resumeDialingCommand();
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * The enabled flag is the only argument. The remote side decodes it with any nonzero int
       * meaning true, and the reply carries only the exception header.
       */
      public void setMuteEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          data.writeInt(enabled ? 1 : 0);
          boolean handled = this.mRemote.transact(TRANSACTION_setMuteEnabled, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null) {
            IMMTelSession.Stub.getDefaultImpl().setMuteEnabled(enabled);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }

      /**
       * Same shape as resumeDialingCommand, with code 40 and no argument.
       */
      public void stopDialingCommand() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
          boolean handled = this.mRemote.transact(TRANSACTION_stopDialingCommand, data, reply, 0);
          if (!handled && IMMTelSession.Stub.getDefaultImpl() != null) {
            IMMTelSession.Stub.getDefaultImpl().stopDialingCommand();
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }

  /**
   * An implementation that does nothing and returns the zero value of each type: 0, 0L, false or
   * null. An instance can be passed to setDefaultImpl, and unhandled proxy calls then return these
   * values.
   */
  class Default implements IMMTelSession {
    public IBinder asBinder() {
      // There is no binder behind this object, so it cannot be sent across processes or wrapped by
      // asInterface.
      return null;
    }

    /**
     * Every long getter here gives 0L, whatever the session state.
     */
    public long getActiveTimestamp() {
      return 0L;
    }

    public String getAudioCodec(boolean isLocal) {
      return null;
    }

    public int getAudioMediaType() {
      return 0;
    }

    public int getCallHealth() {
      return 0;
    }

    public int getCallPrivacy() {
      return 0;
    }

    /**
     * Null is the same value a remote call yields when the presence marker is 0, so callers
     * already need to handle it.
     */
    public CallProperties getCallProperties() {
      return null;
    }

    public String getDebugStats() {
      return null;
    }

    public String getDialingCommand() {
      return null;
    }

    public String getDtmfString() {
      return null;
    }

    public long getDuration() {
      return 0L;
    }

    public int getEndReason() {
      return 0;
    }

    public String getLocalURI() {
      return null;
    }

    public String getOblafenClientId() {
      return null;
    }

    /**
     * Returns null rather than an empty array. Callers treating it as a fallback must allow for
     * null.
     */
    public String[] getOfferedCodecs(boolean isLocal, String mediaType) {
      return null;
    }

    public ConferenceParticipant[] getParticipants() {
      return null;
    }

    public String getRemoteDisplayName() {
      return null;
    }

    public String getRemoteDisplayNameHistoryInfo() {
      return null;
    }

    public String getRemoteURI() {
      return null;
    }

    public String getRemoteUriHistoryInfo() {
      return null;
    }

    public String getResponseReason() {
      return null;
    }

    public int getResponseStatusCode() {
      return 0;
    }

    public String getSessionId() {
      return null;
    }

    /**
     * State 0 is returned without any session. The meaning of 0 depends on the implementation that
     * normally answers getState.
     */
    public int getState() {
      return 0;
    }

    public String getSubject() {
      return null;
    }

    public String getVideoCodec(boolean isLocal) {
      return null;
    }

    public int getVideoMediaType() {
      return 0;
    }

    /**
     * Each boolean query here returns false.
     */
    public boolean hasBeenActive() {
      return false;
    }

    public boolean isConsultantCall() {
      return false;
    }

    public boolean isDialingCommandWaiting() {
      return false;
    }

    public boolean isEmergencyCall() {
      return false;
    }

    public boolean isIncoming() {
      return false;
    }

    public boolean isInitiatedAsVideoCall() {
      return false;
    }

    public boolean isMergeableCall() {
      return false;
    }

    public boolean isMuteEnabled() {
      return false;
    }

    public boolean isPotentialSpam() {
      return false;
    }

    public boolean isRecipientCall() {
      return false;
    }

    public boolean isVideoActive() {
      return false;
    }

    /**
     * These three commands have no effect in this implementation, and no exception is raised.
     */
    public void resumeDialingCommand() {}

    public void setMuteEnabled(boolean enabled) {}

    public void stopDialingCommand() {}
  }
}
