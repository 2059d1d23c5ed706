/*
 * Defines a Binder remote interface for a visual voicemail service and its two ends, Stub and
 * Proxy. A client gets an IVoicemailService from an IBinder through Stub.asInterface. Each Proxy
 * method writes the interface token and its arguments into a Parcel and sends them with transact
 * under a fixed code. The service's Stub.onTransact switches on that code, reads the arguments in
 * the same order, calls its own implementation, and writes a no-exception header followed by the
 * result. A single static fallback implementation, set once through setDefaultImpl, handles a call
 * when transact returns false.
 */
package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;

/**
 * Every method is declared to throw RemoteException because a call may cross a process boundary
 * through Proxy, where the remote side can die or the transaction can fail.
 */
public interface IVoicemailService extends IInterface
{
    /**
     * The int result travels back as a raw Parcel int, and the interface does not define what it
     * counts; the Default implementation returns 0.
     */
    int deleteMultipleVisualVoicemails(final List<String> ids) throws RemoteException;
    
    boolean deleteVisualVoicemail(final String id) throws RemoteException;
    
    boolean deleteVisualVoicemailGreeting(final VoicemailGreeting greeting) throws RemoteException;
    
    int getUnseenVoicemailCount() throws RemoteException;
    
    VoicemailAttachment getVisualVoicemailAttachment(final String id) throws RemoteException;
    
    byte[] getVisualVoicemailAttachmentContent(final String id) throws RemoteException;
    
    /**
     * The default value goes to the remote side with the key, so the service, not the caller,
     * chooses when to use it.
     */
    String getVisualVoicemailConfig(final String configKey, final String defaultValue) throws RemoteException;
    
    List<VoicemailGreeting> getVisualVoicemailGreetings() throws RemoteException;
    
    int getVisualVoicemailIntConfig(final String configKey, final int defaultValue) throws RemoteException;
    
    long getVisualVoicemailServerUsage(final String serverUsageKey) throws RemoteException;
    
    List<VoicemailEntry> getVisualVoicemails() throws RemoteException;
    
    boolean isFirstSyncCompleted() throws RemoteException;
    
    boolean isVisualVoicemailProvisioned() throws RemoteException;
    
    boolean markVisualVoicemailSeen(final String id) throws RemoteException;
    
    void sendVisualVoicemailStatusMessage() throws RemoteException;
    
    boolean setExistingVisualVoicemailGreetingActive(final String greetingId) throws RemoteException;
    
    /**
     * The map is sent with Parcel.writeMap, so its keys and values must be types a Parcel can
     * write. The receiver rebuilds it as a HashMap, so the implementation never sees the caller's
     * own Map object or type.
     */
    boolean setNewVisualVoicemailGreetingActive(final String greetingName, final Map greetingParams, final boolean deleteGreetingsOfSameType) throws RemoteException;
    
    /**
     * The listener crosses the process boundary as a strong binder, and the service gets back an
     * interface built from that binder, not the caller's object.
     */
    void setUnseenVoicemailListener(final IUnseenVoicemailListener unseenVoicemailListener) throws RemoteException;
    
    void setVisualVoicemailListener(final IVisualVoicemailListener visualVoicemailListener) throws RemoteException;
    
    boolean syncVisualVoicemailMessages() throws RemoteException;
    
    /**
     * Service side of the interface: a concrete service extends Stub, implements the methods, and
     * returns the Stub as its IBinder; incoming transactions reach the methods through onTransact.
     */
    public abstract static class Stub extends Binder implements IVoicemailService
    {
        /**
         * Codes 1 to 20 identify each method on the wire; Proxy and onTransact share these
         * constants, so a peer built with a different numbering would dispatch a call to the wrong
         * method.
         */
        static final int TRANSACTION_deleteMultipleVisualVoicemails = 11;
        static final int TRANSACTION_deleteVisualVoicemail = 10;
        static final int TRANSACTION_deleteVisualVoicemailGreeting = 5;
        static final int TRANSACTION_getUnseenVoicemailCount = 8;
        static final int TRANSACTION_getVisualVoicemailAttachment = 6;
        static final int TRANSACTION_getVisualVoicemailAttachmentContent = 7;
        static final int TRANSACTION_getVisualVoicemailConfig = 14;
        static final int TRANSACTION_getVisualVoicemailGreetings = 2;
        static final int TRANSACTION_getVisualVoicemailIntConfig = 15;
        static final int TRANSACTION_getVisualVoicemailServerUsage = 16;
        static final int TRANSACTION_getVisualVoicemails = 1;
        static final int TRANSACTION_isFirstSyncCompleted = 13;
        static final int TRANSACTION_isVisualVoicemailProvisioned = 9;
        static final int TRANSACTION_markVisualVoicemailSeen = 12;
        static final int TRANSACTION_sendVisualVoicemailStatusMessage = 19;
        static final int TRANSACTION_setExistingVisualVoicemailGreetingActive = 4;
        static final int TRANSACTION_setNewVisualVoicemailGreetingActive = 3;
        static final int TRANSACTION_setUnseenVoicemailListener = 18;
        static final int TRANSACTION_setVisualVoicemailListener = 17;
        static final int TRANSACTION_syncVisualVoicemailMessages = 20;
        
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly when the caller lives in the same process.
            this.attachInterface((IInterface)this, "android.aidl.oblafen.voicemail.IVoicemailService");
        }
        
        /**
         * Returns null for a null binder, the local object itself when the binder belongs to this
         * process and implements the interface, and otherwise a new Proxy that sends every call
         * through the binder.
         */
        public static IVoicemailService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("android.aidl.oblafen.voicemail.IVoicemailService");
            // The instanceof test keeps an object registered under the same descriptor but of
            // another type from being cast and returned.
            if (queryLocalInterface != null && queryLocalInterface instanceof IVoicemailService) {
                return (IVoicemailService)queryLocalInterface;
            }
            return (IVoicemailService)new IVoicemailService.Stub.Proxy(binder);
        }
        
        /**
         * Reads the single static fallback that every Proxy consults when transact returns false;
         * it stays null until setDefaultImpl succeeds.
         */
        public static IVoicemailService getDefaultImpl() {
            return IVoicemailService.Stub.Proxy.sDefaultImpl;
        }
        
        /**
         * Only the first non-null implementation is kept: a null argument, or any call after one
         * has been stored, returns false and changes nothing.
         */
        public static boolean setDefaultImpl(final IVoicemailService sDefaultImpl) {
            if (IVoicemailService.Stub.Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                IVoicemailService.Stub.Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }
        
        /**
         * The Stub is itself the Binder, so the object handed to clients as an IBinder is this
         * instance.
         */
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        /**
         * Each case reads arguments in exactly the order the matching Proxy method writes them,
         * calls the implementation, then writes the no-exception header before the result.
         * Returning true tells Binder the code was handled.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Binder sends IBinder.INTERFACE_TRANSACTION to ask for the interface descriptor, so
            // it is answered before the switch and never reaches an interface method.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    default: {
                        // Codes outside 1 to 20 go to Binder's own handling, which deals with
                        // system codes and reports any other code as not handled.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_syncVisualVoicemailMessages: {
                        // Checks that the caller wrote this interface's token first; a mismatch
                        // throws SecurityException before any argument is read.
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean syncVisualVoicemailMessages = this.syncVisualVoicemailMessages();
                        // The Proxy calls readException before reading the result, so this header
                        // must come first in the reply or the result would be read from the wrong
                        // position.
                        reply.writeNoException();
                        // Booleans are sent as int 1 or 0, and the Proxy reads any non-zero value
                        // as true.
                        reply.writeInt(syncVisualVoicemailMessages ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_sendVisualVoicemailStatusMessage: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        this.sendVisualVoicemailStatusMessage();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setUnseenVoicemailListener: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        // The listener arrives as a raw binder and is wrapped by the listener
                        // interface's own Stub.asInterface before the implementation sees it.
                        this.setUnseenVoicemailListener(IUnseenVoicemailListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setVisualVoicemailListener: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        this.setVisualVoicemailListener(IVisualVoicemailListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailServerUsage: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        // The single string argument is read from the Parcel right after the
                        // interface token.
                        final long visualVoicemailServerUsage = this.getVisualVoicemailServerUsage(data.readString());
                        reply.writeNoException();
                        reply.writeLong(visualVoicemailServerUsage);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailIntConfig: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        // Key first, then default value, matching the write order in the Proxy;
                        // swapping these reads would misinterpret the Parcel.
                        final int visualVoicemailIntConfig = this.getVisualVoicemailIntConfig(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(visualVoicemailIntConfig);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailConfig: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        // Both strings are read in call order, key then default value, and the
                        // returned string is written back with writeString, which also carries
                        // null.
                        final String visualVoicemailConfig = this.getVisualVoicemailConfig(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(visualVoicemailConfig);
                        return true;
                    }
                    case TRANSACTION_isFirstSyncCompleted: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean firstSyncCompleted = this.isFirstSyncCompleted();
                        reply.writeNoException();
                        reply.writeInt(firstSyncCompleted ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_markVisualVoicemailSeen: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean markVisualVoicemailSeen = this.markVisualVoicemailSeen(data.readString());
                        reply.writeNoException();
                        reply.writeInt(markVisualVoicemailSeen ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_deleteMultipleVisualVoicemails: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        // Rebuilds the id list written by writeStringList as a new ArrayList of
                        // strings.
                        final int deleteMultipleVisualVoicemails = this.deleteMultipleVisualVoicemails(data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(deleteMultipleVisualVoicemails);
                        return true;
                    }
                    case TRANSACTION_deleteVisualVoicemail: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean deleteVisualVoicemail = this.deleteVisualVoicemail(data.readString());
                        reply.writeNoException();
                        reply.writeInt(deleteVisualVoicemail ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_isVisualVoicemailProvisioned: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean visualVoicemailProvisioned = this.isVisualVoicemailProvisioned();
                        reply.writeNoException();
                        reply.writeInt(visualVoicemailProvisioned ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_getUnseenVoicemailCount: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final int unseenVoicemailCount = this.getUnseenVoicemailCount();
                        reply.writeNoException();
                        reply.writeInt(unseenVoicemailCount);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailAttachmentContent: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final byte[] visualVoicemailAttachmentContent = this.getVisualVoicemailAttachmentContent(data.readString());
                        reply.writeNoException();
                        // writeByteArray carries null as well as a real array, and the Proxy's
                        // createByteArray turns it back into null.
                        reply.writeByteArray(visualVoicemailAttachmentContent);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailAttachment: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final VoicemailAttachment visualVoicemailAttachment = this.getVisualVoicemailAttachment(data.readString());
                        reply.writeNoException();
                        // A leading 1 or 0 marks whether an attachment follows, so a null result
                        // can be sent; the Proxy reads this flag before calling the CREATOR.
                        if (visualVoicemailAttachment != null) {
                            reply.writeInt(1);
                            // The return-value flag tells the attachment it is being written as a
                            // method result.
                            visualVoicemailAttachment.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            return true;
                        }
                        reply.writeInt(0);
                        return true;
                    }
                    case TRANSACTION_deleteVisualVoicemailGreeting: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        VoicemailGreeting voicemailGreeting;
                        // Reads the presence flag that the Proxy writes before the greeting; 0
                        // means the caller passed null and no greeting data follows.
                        if (data.readInt() != 0) {
                            voicemailGreeting = VoicemailGreeting.CREATOR.createFromParcel(data);
                        }
                        else {
                            voicemailGreeting = null;
                        }
                        final boolean deleteVisualVoicemailGreeting = this.deleteVisualVoicemailGreeting(voicemailGreeting);
                        reply.writeNoException();
                        reply.writeInt(deleteVisualVoicemailGreeting ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_setExistingVisualVoicemailGreetingActive: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final boolean existingVisualVoicemailGreetingActive = this.setExistingVisualVoicemailGreetingActive(data.readString());
                        reply.writeNoException();
                        reply.writeInt(existingVisualVoicemailGreetingActive ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_setNewVisualVoicemailGreetingActive: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final String greetingName = data.readString();
                        // Values in the map are rebuilt with this Stub's class loader, so any
                        // custom Parcelable values must be loadable by it.
                        final HashMap greetingParams = data.readHashMap(this.getClass().getClassLoader());
                        // The third argument arrives as an int, and any non-zero value becomes
                        // true.
                        final boolean deleteGreetingsOfSameType = data.readInt() != 0;
                        final boolean newVisualVoicemailGreetingActive = this.setNewVisualVoicemailGreetingActive(greetingName, (Map)greetingParams, deleteGreetingsOfSameType);
                        reply.writeNoException();
                        reply.writeInt(newVisualVoicemailGreetingActive ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemailGreetings: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final List<VoicemailGreeting> visualVoicemailGreetings = this.getVisualVoicemailGreetings();
                        reply.writeNoException();
                        // The list goes out as a count followed by each greeting, matching
                        // createTypedArrayList with the greeting CREATOR on the Proxy side.
                        reply.writeTypedList((List)visualVoicemailGreetings);
                        return true;
                    }
                    case TRANSACTION_getVisualVoicemails: {
                        data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                        final List<VoicemailEntry> visualVoicemails = this.getVisualVoicemails();
                        reply.writeNoException();
                        // Same typed-list encoding as the greeting list, read back with the entry
                        // CREATOR on the Proxy side.
                        reply.writeTypedList((List)visualVoicemails);
                        return true;
                    }
                }
            }
            else {
                // Answers the descriptor query with the same string used by attachInterface,
                // writeInterfaceToken and enforceInterface.
                reply.writeString("android.aidl.oblafen.voicemail.IVoicemailService");
                return true;
            }
        }
        
        /**
         * Client side used when the service lives in another process: each method marshals its
         * arguments, calls transact on the remote binder, and unmarshals the reply.
         */
        private static class Proxy implements IVoicemailService
        {
            /**
             * One fallback shared by all proxies of this interface, set only through
             * Stub.setDefaultImpl.
             */
            public static IVoicemailService sDefaultImpl;
            /**
             * The binder of the remote Stub; every call goes through its transact, and asBinder
             * returns it.
             */
            private IBinder mRemote;
            
            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            @Override
            public int deleteMultipleVisualVoicemails(final List<String> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                // The loop never repeats, because each path through the body returns or throws on
                // the first pass.
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        data.writeStringList((List)list);
                        // The reply is read when transact reports success, or when it fails but no
                        // fallback is set; only a failed transact with a fallback set goes to the
                        // fallback.
                        if (this.mRemote.transact(TRANSACTION_deleteMultipleVisualVoicemails, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        // The fallback receives the original arguments directly, without
                        // marshaling, and its result is returned as is.
                        return Stub.getDefaultImpl().deleteMultipleVisualVoicemails(list);
                    }
                    finally {
                        // Both Parcels go back to the pool on every exit, including the fallback
                        // return and thrown exceptions, so they must not be used after the method
                        // returns.
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public boolean deleteVisualVoicemail(final String id) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            data.writeString(id);
                            // Inverted form of the check in deleteMultipleVisualVoicemails: only a
                            // failed transact with a fallback set skips reading the reply.
                            if (!this.mRemote.transact(TRANSACTION_deleteVisualVoicemail, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().deleteVisualVoicemail(id);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                // Leaving the block runs the finally, so the Parcels are recycled
                                // before true is returned.
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        // Reached when the reply int is 0, so result is still false.
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public boolean deleteVisualVoicemailGreeting(final VoicemailGreeting voicemailGreeting) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            // Writes 1 then the greeting, or only 0 for null, matching the flag
                            // read in onTransact.
                            if (voicemailGreeting != null) {
                                data.writeInt(1);
                                // Flag 0 is the ordinary write of an argument, not of a return
                                // value.
                                voicemailGreeting.writeToParcel(data, 0);
                            }
                            else {
                                data.writeInt(0);
                            }
                            if (!this.mRemote.transact(TRANSACTION_deleteVisualVoicemailGreeting, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().deleteVisualVoicemailGreeting(voicemailGreeting);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            /**
             * Returns the same descriptor string the Stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return "android.aidl.oblafen.voicemail.IVoicemailService";
            }
            
            @Override
            public int getUnseenVoicemailCount() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        if (this.mRemote.transact(TRANSACTION_getUnseenVoicemailCount, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return Stub.getDefaultImpl().getUnseenVoicemailCount();
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public VoicemailAttachment getVisualVoicemailAttachment(final String id) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    // Stays null unless the reply's presence flag is non-zero, so a null result
                    // from the service reaches the caller as null.
                    VoicemailAttachment voicemailAttachment = null;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            data.writeString(id);
                            if (!this.mRemote.transact(TRANSACTION_getVisualVoicemailAttachment, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().getVisualVoicemailAttachment(id);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                // The attachment is built from the reply before the finally block
                                // recycles the Parcel, so it must not be read later. For example,
                                // a reply of int 1 followed by the attachment's fields yields a
                                // new object, while int 0 leaves it null.
                                voicemailAttachment = VoicemailAttachment.CREATOR.createFromParcel(reply);
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return voicemailAttachment;
                    }
                    return voicemailAttachment;
                }
            }
            
            @Override
            public byte[] getVisualVoicemailAttachmentContent(final String id) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        data.writeString(id);
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemailAttachmentContent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            // createByteArray returns null when the service sent a null array, so
                            // callers must handle a null result.
                            return reply.createByteArray();
                        }
                        return Stub.getDefaultImpl().getVisualVoicemailAttachmentContent(id);
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public String getVisualVoicemailConfig(final String configKey, final String defaultValue) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        data.writeString(configKey);
                        // Both strings are written in call order, key then default value, which is
                        // the order onTransact reads them.
                        data.writeString(defaultValue);
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemailConfig, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readString();
                        }
                        return Stub.getDefaultImpl().getVisualVoicemailConfig(configKey, defaultValue);
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public List<VoicemailGreeting> getVisualVoicemailGreetings() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemailGreetings, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            // Builds a new ArrayList from the count and the elements written by
                            // writeTypedList on the service side.
                            return reply.createTypedArrayList(VoicemailGreeting.CREATOR);
                        }
                        return Stub.getDefaultImpl().getVisualVoicemailGreetings();
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public int getVisualVoicemailIntConfig(final String configKey, final int defaultValue) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        data.writeString(configKey);
                        // The caller's default travels with the key, so the value returned is
                        // whatever the service chose.
                        data.writeInt(defaultValue);
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemailIntConfig, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return Stub.getDefaultImpl().getVisualVoicemailIntConfig(configKey, defaultValue);
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public long getVisualVoicemailServerUsage(final String serverUsageKey) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        data.writeString(serverUsageKey);
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemailServerUsage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            // The result is read as a 64-bit long, matching writeLong in
                            // onTransact.
                            return reply.readLong();
                        }
                        return Stub.getDefaultImpl().getVisualVoicemailServerUsage(serverUsageKey);
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public List<VoicemailEntry> getVisualVoicemails() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        if (this.mRemote.transact(TRANSACTION_getVisualVoicemails, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            // Same typed-list decoding as for greetings, with the entry CREATOR.
                            return reply.createTypedArrayList(VoicemailEntry.CREATOR);
                        }
                        return Stub.getDefaultImpl().getVisualVoicemails();
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public boolean isFirstSyncCompleted() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            // No arguments follow the token; the reply int is turned into a
                            // boolean by the same labeled-block pattern as deleteVisualVoicemail.
                            if (!this.mRemote.transact(TRANSACTION_isFirstSyncCompleted, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().isFirstSyncCompleted();
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public boolean isVisualVoicemailProvisioned() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            // Same flow as isFirstSyncCompleted, differing only in the transaction
                            // code.
                            if (!this.mRemote.transact(TRANSACTION_isVisualVoicemailProvisioned, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().isVisualVoicemailProvisioned();
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public boolean markVisualVoicemailSeen(final String id) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            data.writeString(id);
                            // The id is the only argument; a non-zero reply int returns true, and
                            // 0 returns false.
                            if (!this.mRemote.transact(TRANSACTION_markVisualVoicemailSeen, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().markVisualVoicemailSeen(id);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public void sendVisualVoicemailStatusMessage() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        if (this.mRemote.transact(TRANSACTION_sendVisualVoicemailStatusMessage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            // A void call still reads the header, so an exception raised in the
                            // service is thrown here in the caller.
                            reply.readException();
                            return;
                        }
                        Stub.getDefaultImpl().sendVisualVoicemailStatusMessage();
                        return;
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public boolean setExistingVisualVoicemailGreetingActive(final String greetingId) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            data.writeString(greetingId);
                            // The greeting id is the only argument; any non-zero reply int becomes
                            // true.
                            if (!this.mRemote.transact(TRANSACTION_setExistingVisualVoicemailGreetingActive, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().setExistingVisualVoicemailGreetingActive(greetingId);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public boolean setNewVisualVoicemailGreetingActive(final String greetingName, final Map greetingParams, final boolean deleteGreetingsOfSameType) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            data.writeString(greetingName);
                            // The map is written after the name and before the flag, which is the
                            // order onTransact reads them back.
                            data.writeMap(greetingParams);
                            // The boolean is sent as int 1 or 0.
                            data.writeInt(deleteGreetingsOfSameType ? 1 : 0);
                            if (!this.mRemote.transact(TRANSACTION_setNewVisualVoicemailGreetingActive, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().setNewVisualVoicemailGreetingActive(greetingName, greetingParams, deleteGreetingsOfSameType);
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
            
            @Override
            public void setUnseenVoicemailListener(final IUnseenVoicemailListener unseenVoicemailListener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        IBinder binder;
                        // A null listener sends a null binder instead of failing, so the service
                        // receives the null through its own asInterface call.
                        if (unseenVoicemailListener != null) {
                            binder = unseenVoicemailListener.asBinder();
                        }
                        else {
                            binder = null;
                        }
                        // A strong binder keeps the listener object alive across processes while
                        // the service holds it.
                        data.writeStrongBinder(binder);
                        if (this.mRemote.transact(TRANSACTION_setUnseenVoicemailListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return;
                        }
                        Stub.getDefaultImpl().setUnseenVoicemailListener(unseenVoicemailListener);
                        return;
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public void setVisualVoicemailListener(final IVisualVoicemailListener visualVoicemailListener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    try {
                        data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                        IBinder binder;
                        if (visualVoicemailListener != null) {
                            binder = visualVoicemailListener.asBinder();
                        }
                        else {
                            binder = null;
                        }
                        // Same null handling as for the unseen listener: null is passed through as
                        // a null binder.
                        data.writeStrongBinder(binder);
                        if (this.mRemote.transact(TRANSACTION_setVisualVoicemailListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return;
                        }
                        Stub.getDefaultImpl().setVisualVoicemailListener(visualVoicemailListener);
                        return;
                    }
                    finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            
            @Override
            public boolean syncVisualVoicemailMessages() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                while (true) {
                    boolean result = false;
                    received: {
                        try {
                            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
                            // A non-zero reply int returns true and 0 returns false; a thrown
                            // service exception comes out of readException first.
                            if (!this.mRemote.transact(TRANSACTION_syncVisualVoicemailMessages, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                return Stub.getDefaultImpl().syncVisualVoicemailMessages();
                            }
                            reply.readException();
                            if (reply.readInt() != 0) {
                                result = true;
                                break received;
                            }
                        }
                        finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return result;
                    }
                    return true;
                }
            }
        }
    }
    
    /**
     * Fallback implementation that makes no remote call: numeric methods return 0, boolean methods
     * false, object methods null, and void methods do nothing. An instance can be passed to
     * Stub.setDefaultImpl.
     */
    class Default implements IVoicemailService
    {
        /**
         * Has no binder, so it is not a remote object and cannot be sent through a Parcel.
         */
        public IBinder asBinder() {
            return null;
        }
        
        @Override
        public int deleteMultipleVisualVoicemails(final List<String> list) {
            // Reports zero whatever list is passed.
            return 0;
        }
        
        @Override
        public boolean deleteVisualVoicemail(final String id) {
            return false;
        }
        
        @Override
        public boolean deleteVisualVoicemailGreeting(final VoicemailGreeting voicemailGreeting) {
            return false;
        }
        
        @Override
        public int getUnseenVoicemailCount() {
            return 0;
        }
        
        @Override
        public VoicemailAttachment getVisualVoicemailAttachment(final String id) {
            // A null attachment here matches the absent case the Proxy reports when the presence
            // flag is 0.
            return null;
        }
        
        @Override
        public byte[] getVisualVoicemailAttachmentContent(final String id) {
            return null;
        }
        
        @Override
        public String getVisualVoicemailConfig(final String configKey, final String defaultValue) {
            // Returns null regardless of the key or the default value given.
            return null;
        }
        
        @Override
        public List<VoicemailGreeting> getVisualVoicemailGreetings() {
            return null;
        }
        
        @Override
        public int getVisualVoicemailIntConfig(final String configKey, final int defaultValue) {
            // Returns 0 regardless of the key or the default value given.
            return 0;
        }
        
        @Override
        public long getVisualVoicemailServerUsage(final String serverUsageKey) {
            // Returns 0 for every key.
            return 0L;
        }
        
        @Override
        public List<VoicemailEntry> getVisualVoicemails() {
            // Returns null, not an empty list, so callers must check for null.
            return null;
        }
        
        @Override
        public boolean isFirstSyncCompleted() {
            return false;
        }
        
        @Override
        public boolean isVisualVoicemailProvisioned() {
            return false;
        }
        
        @Override
        public boolean markVisualVoicemailSeen(final String id) {
            return false;
        }
        
        @Override
        public void sendVisualVoicemailStatusMessage() {
        }
        
        @Override
        public boolean setExistingVisualVoicemailGreetingActive(final String greetingId) {
            return false;
        }
        
        @Override
        public boolean setNewVisualVoicemailGreetingActive(final String greetingName, final Map greetingParams, final boolean deleteGreetingsOfSameType) {
            return false;
        }
        
        @Override
        public void setUnseenVoicemailListener(final IUnseenVoicemailListener unseenVoicemailListener) {
        }
        
        @Override
        public void setVisualVoicemailListener(final IVisualVoicemailListener visualVoicemailListener) {
        }
        
        @Override
        public boolean syncVisualVoicemailMessages() {
            // Returns false without starting anything.
            return false;
        }
    }
}
