/*
 * Gives code in this process a VoicemailService backed by a remote IVoicemailService binder. Each
 * request is forwarded to the binder, and a RemoteException is logged and rethrown as an unchecked
 * RuntimeException, so callers face no checked exception but still see the failure. Events come
 * back through the two stub listeners the constructor installs on the binder. Each stub turns int
 * ordinals back into enum constants and fans the event out to the local listener lists. The lists
 * are guarded by this object's lock, and dispatch works on a copied array, so listeners may be
 * added or removed while an event is being delivered.
 */
package android.aidl.oblafen.voicemail;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.voicemail.ServerConfigKey;
import oblafen.voicemail.ServerUsageKey;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;
import oblafen.voicemail.VoicemailService;

public class IVoicemailServiceImpl
implements VoicemailService
{
    /**
     * Remote end of the connection; every VoicemailService request goes through it.
     */
    private final IVoicemailService iService;
    private static final String TAG = "IVoicemailServiceImpl";
    /**
     * Local subscribers for visual voicemail events, guarded by this object's monitor like the
     * unseen list; the capacity of 3 only presizes the backing array.
     */
    private final ArrayList<VisualVoicemailListener> visualVoicemailListeners =
        new ArrayList<VisualVoicemailListener>( 3 );

    private final ArrayList<UnseenVoicemailListener> unseenVoicemailListeners =
        new ArrayList<UnseenVoicemailListener>( 3 );

    /**
     * If either setter call throws, the constructor throws the RemoteException and no proxy is
     * created.
     */
    public IVoicemailServiceImpl( IVoicemailService iService ) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + iService);
        this.iService = iService;
        // IVoicemailServiceBinder holds only one remote listener of each kind, so a single stub
        // per kind is installed here and fans out locally to any number of listeners.
        this.iService.setVisualVoicemailListener( new IVisualVoicemailListenerImpl() );
        this.iService.setUnseenVoicemailListener( new IUnseenVoicemailListenerImpl() );
    }

    /**
     * Copies the list under the lock so dispatch can iterate without holding it. A listener
     * removed during a callback still gets the current event, and one added during dispatch waits
     * for the next event.
     */
    private synchronized UnseenVoicemailListener[] getUnseenVoicemailListeners()
    {
        return unseenVoicemailListeners.toArray( new UnseenVoicemailListener[0] );
    }

    private synchronized VisualVoicemailListener[]
                           getVisualVoicemailListeners()
    {
        return visualVoicemailListeners.toArray( new VisualVoicemailListener[0] );
    }

    public synchronized void addUnseenVoicemailListener( UnseenVoicemailListener unseenVoicemailListener )
    {
        // Removing first keeps each listener in the list at most once, and re-adding an existing
        // one moves it to the end of the delivery order. remove compares with equals, so an equal
        // but distinct listener replaces the earlier one.
        unseenVoicemailListeners.remove( unseenVoicemailListener );
        unseenVoicemailListeners.add( unseenVoicemailListener );
    }

    public synchronized void addVisualVoicemailListener( VisualVoicemailListener visualVoicemailListener )
    {
        visualVoicemailListeners.remove( visualVoicemailListener );
        visualVoicemailListeners.add( visualVoicemailListener );
    }

    /**
     * ids goes to the remote service unchanged, and the count returned is whatever the remote side
     * reports.
     */
    public int deleteMultipleVisualVoicemails( List<String> ids )
    {
        try
        {
            return iService.deleteMultipleVisualVoicemails( ids );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            // The RemoteException is kept as the cause, so a caller can still detect a
            // DeadObjectException (the remote process has died) through getCause().
            throw new RuntimeException( e );
        }
    }

    public boolean deleteVisualVoicemail( String id )
    {
        try
        {
            return iService.deleteVisualVoicemail( id );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean deleteVisualVoicemailGreeting( VoicemailGreeting greeting )
    {
        try
        {
            return iService.deleteVisualVoicemailGreeting( greeting );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public String getName()
    {
        // Fixed name; the remote service is not consulted.
        return "voicemail";
    }

    public int getState()
    {
        // Returns the same fixed value on every call, whatever the state of the binder connection.
        return 4;
    }

    public int getUnseenVoicemailCount()
    {
        try
        {
            return iService.getUnseenVoicemailCount();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public VoicemailAttachment getVisualVoicemailAttachment( String id )
    {
        try
        {
            return iService.getVisualVoicemailAttachment( id );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public byte[] getVisualVoicemailAttachmentContent( String id )
    {
        try
        {
            return iService.getVisualVoicemailAttachmentContent( id );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public int getVisualVoicemailConfig( ServerConfigKey serverConfigKey, int defaultValue )
    {
        try
        {
            // Routed to the int-specific remote method. The key crosses the process boundary as
            // its string value and is rebuilt by ServerConfigKey.create on the binder side.
            return iService.getVisualVoicemailIntConfig( serverConfigKey.getValue(), defaultValue );
        }
        catch ( RemoteException remoteException )
        {
            Log.printStackTrace( remoteException );
            throw new RuntimeException( remoteException );
        }
    }

    public String getVisualVoicemailConfig( ServerConfigKey serverConfigKey, String defaultValue )
    {
        try
        {
            // Same key conversion as the int overload, but through the String remote method.
            return iService.getVisualVoicemailConfig( serverConfigKey.getValue(), defaultValue );
        }
        catch ( RemoteException remoteException )
        {
            Log.printStackTrace( remoteException );
            throw new RuntimeException( remoteException );
        }
    }

    public List<VoicemailGreeting> getVisualVoicemailGreetings()
    {
        try
        {
            return iService.getVisualVoicemailGreetings();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public long getVisualVoicemailServerUsage( ServerUsageKey serverUsageKey )
    {
        try
        {
            // The usage key is sent as its string value, for the same reason as the config keys.
            return iService.getVisualVoicemailServerUsage( serverUsageKey.getValue() );
        }
        catch ( RemoteException remoteException )
        {
            Log.printStackTrace( remoteException );
            throw new RuntimeException( remoteException );
        }
    }

    public List<VoicemailEntry> getVisualVoicemails()
    {
        try
        {
            return iService.getVisualVoicemails();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean isFirstSyncCompleted()
    {
        try
        {
            return iService.isFirstSyncCompleted();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean isVisualVoicemailProvisioned()
    {
        try
        {
            return iService.isVisualVoicemailProvisioned();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean markVisualVoicemailSeen( String id )
    {
        try
        {
            return iService.markVisualVoicemailSeen( id );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    /**
     * The lifecycle hooks are empty, so client state changes, init, provisioning, sign-in and
     * sign-out have no effect on this proxy or on the remote service.
     */
    @Override
    public void onClientStateChanged( ClientState clientState ) { }

    @Override
    public void onInit( OblafenClient client ) { }

    @Override
    public void onProvisioned() { }

    @Override
    public void onSignIn() { }

    @Override
    public void onSignOut() { }

    /**
     * Drops only the local subscribers. The stub listeners stay installed on the remote service,
     * so events still arrive here but reach no one.
     */
    public synchronized void release()
    {
        Log.add(TAG, ": release");
        visualVoicemailListeners.clear();
        unseenVoicemailListeners.clear();
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public synchronized void removeUnseenVoicemailListener( UnseenVoicemailListener unseenVoicemailListener )
    {
        unseenVoicemailListeners.remove( unseenVoicemailListener );
    }

    public synchronized void removeVisualVoicemailListener( VisualVoicemailListener visualVoicemailListener )
    {
        visualVoicemailListeners.remove( visualVoicemailListener );
    }

    /**
     * Does nothing; no database reset is sent to the remote service.
     */
    @Override
    public void resetVisualVoicemailDatabase() { }

    public void sendVisualVoicemailStatusMessage()
    {
        try
        {
            iService.sendVisualVoicemailStatusMessage();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean setExistingVisualVoicemailGreetingActive( String greetingId )
    {
        try
        {
            return iService.setExistingVisualVoicemailGreetingActive( greetingId );
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    public boolean setNewVisualVoicemailGreetingActive( String greetingName,
                                                        Map greetingParams,
                                                        boolean value )
    {
        try
        {
            // The third argument is forwarded as the remote isCustom flag.
            return iService.setNewVisualVoicemailGreetingActive( greetingName, greetingParams, value );
        }
        catch ( RemoteException remoteException )
        {
            Log.printStackTrace( remoteException );
            throw new RuntimeException( remoteException );
        }
    }

    /**
     * Also a no-op; no request is forwarded to the remote service.
     */
    @Override
    public void subscribeToMwi() { }

    public boolean syncVisualVoicemailMessages()
    {
        try
        {
            return iService.syncVisualVoicemailMessages();
        }
        catch ( RemoteException e )
        {
            Log.printStackTrace( e );
            throw new RuntimeException( e );
        }
    }

    /**
     * Stub the remote service calls with each new unseen count. Incoming binder calls arrive on a
     * binder thread, so listeners are called on that thread too.
     */
    private class IUnseenVoicemailListenerImpl
    extends IUnseenVoicemailListener.Stub
    {
        private IUnseenVoicemailListenerImpl() { }

        public void onVoicemailUnseenCount( int count )
        {
            for ( UnseenVoicemailListener unseenVoicemailListener :
                  getUnseenVoicemailListeners() )
            {
                try
                {
                    unseenVoicemailListener.onVoicemailUnseenCount( count );
                }
                catch ( Throwable t )
                {
                    // Throwable is caught per listener, so one failing listener neither stops
                    // delivery to the rest nor propagates back across the binder to the sender.
                    Log.printStackTrace( t );
                }
            }
        }
    }

    /**
     * Stub that receives visual voicemail events and maps each int ordinal back with
     * values()[ordinal]. An out-of-range ordinal throws ArrayIndexOutOfBoundsException inside the
     * per-listener try block. It is then logged once for each listener and no listener receives
     * the event.
     */
    private class IVisualVoicemailListenerImpl
    extends IVisualVoicemailListener.Stub
    {
        private IVisualVoicemailListenerImpl() { }

        public void onVisualVoicemailAttachmentEvent( VoicemailAttachment voicemailAttachment,
                                                      int voicemailEventTypeOrdinal )
        {
            for ( VisualVoicemailListener visualVoicemailListener :
                  getVisualVoicemailListeners() )
            {
                try
                {
                    // values() returns a fresh array on each call, and the lookup is repeated for
                    // every listener. For ordinal 0, each listener receives the first
                    // VoicemailEventType constant.
                    visualVoicemailListener.
                        onVisualVoicemailAttachmentEvent( voicemailAttachment,
                                                          VoicemailEventType.values()[ voicemailEventTypeOrdinal ] );
                }
                catch ( Throwable t )
                {
                    Log.printStackTrace( t );
                }
            }
        }

        public void onVisualVoicemailEvent( VoicemailEntry voicemailEntry,
                                            int voicemailEventTypeOrdinal )
        {
            for ( VisualVoicemailListener visualVoicemailListener :
                  getVisualVoicemailListeners() )
            {
                try
                {
                    // Same per-listener conversion and error isolation as the attachment event,
                    // carrying a VoicemailEntry instead.
                    visualVoicemailListener.
                        onVisualVoicemailEvent( voicemailEntry,
                                                VoicemailEventType.values()[ voicemailEventTypeOrdinal ] );
                }
                catch ( Throwable t )
                {
                    Log.printStackTrace( t );
                }
            }
        }

        public void onVisualVoicemailGreetingEvent( VoicemailGreeting voicemailGreeting,
                                                    int voicemailEventTypeOrdinal )
        {
            for ( VisualVoicemailListener visualVoicemailListener :
                  getVisualVoicemailListeners() )
            {
                try
                {
                    // Greeting events follow the same pattern, with the VoicemailGreeting passed
                    // through unchanged.
                    visualVoicemailListener.
                        onVisualVoicemailGreetingEvent ( voicemailGreeting,
                                                         VoicemailEventType.values()[ voicemailEventTypeOrdinal ] );
                }
                catch ( Throwable t )
                {
                    Log.printStackTrace( t );
                }
            }
        }

        public void onVisualVoicemailProvisioningEvent( int voicemailProvisioningEventTypeOrdinal )
        {
            for ( VisualVoicemailListener visualVoicemailListener :
                  getVisualVoicemailListeners() )
            {
                try
                {
                    // The ordinal is mapped into VoicemailProvisioningEventType, which must match
                    // the order the binder side used for ordinal().
                    visualVoicemailListener.
                        onVisualVoicemailProvisioningEvent( VoicemailProvisioningEventType.values()[ voicemailProvisioningEventTypeOrdinal ] );
                }
                catch ( Throwable t )
                {
                    Log.printStackTrace( t );
                }
            }
        }

        public void onVisualVoicemailServerConnectionEvent( int voicemailConnectionEventTypeOrdinal )
        {
            for ( VisualVoicemailListener visualVoicemailListener :
                  getVisualVoicemailListeners() )
            {
                try
                {
                    // The ordinal is mapped into VoicemailConnectionEventType, with the same
                    // ordering requirement as the other enums.
                    visualVoicemailListener.
                        onVisualVoicemailServerConnectionEvent( VoicemailConnectionEventType.values()[ voicemailConnectionEventTypeOrdinal ] );
                }
                catch ( Throwable t )
                {
                    Log.printStackTrace( t );
                }
            }
        }
    }
}
