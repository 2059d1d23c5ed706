/*
 * Exposes a local VoicemailService to other processes as an IVoicemailService binder: each
 * incoming call is passed straight to the service, with string config and usage keys first rebuilt
 * into ServerConfigKey and ServerUsageKey. Events flow the other way. The constructor registers
 * two inner listeners on the service, and these forward each event to whichever remote listener a
 * client last installed. Enum values are sent as their ordinals because the remote interface takes
 * ints. Only one remote listener of each kind is held: setting a new one replaces the old, and one
 * whose process has died is dropped on its next event.
 */
package android.aidl.oblafen.voicemail;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.List;
import java.util.Map;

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

public class IVoicemailServiceBinder
extends IVoicemailService.Stub
{
    /**
     * The wrapped service; every remote request is delegated to it, and it keeps the two inner
     * listeners registered in the constructor.
     */
    private final VoicemailService service;
    private static final String TAG = "IVoicemailServiceBinder";

    /**
     * Single remote client for visual voicemail events; while null, events are dropped. It is
     * replaced, not added to, by setVisualVoicemailListener, and it is cleared when a forward
     * fails with DeadObjectException.
     */
    private IVisualVoicemailListener visualVoicemailListener = null;

    /**
     * Single remote client for the unseen count, with the same replace-and-clear rules as the
     * visual listener field.
     */
    private IUnseenVoicemailListener unseenVoicemailListener = null;

    public IVoicemailServiceBinder( VoicemailService service ) {
        Log.add( TAG, ": <INIT>: service=" + service );
        this.service = service;
        // Registering here means events reach the inner listeners as soon as the binder exists,
        // but they are discarded until a remote client installs its own listener.
        this.service.addVisualVoicemailListener( new VisualVoicemailListenerImpl() );
        this.service.addUnseenVoicemailListener( new UnseenVoicemailListenerImpl() );
    }

    public int deleteMultipleVisualVoicemails(List<String> ids) {
        return this.service.deleteMultipleVisualVoicemails( ids );
    }
    public boolean deleteVisualVoicemail(String id) {
        return this.service.deleteVisualVoicemail(id);
    }
    public boolean deleteVisualVoicemailGreeting(VoicemailGreeting greeting) {
        return this.service.deleteVisualVoicemailGreeting( greeting );
    }
    public int getUnseenVoicemailCount() {
        return this.service.getUnseenVoicemailCount();
    }
    public VoicemailAttachment getVisualVoicemailAttachment(String id) {
        return this.service.getVisualVoicemailAttachment(id);
    }
    public byte[] getVisualVoicemailAttachmentContent(String id) {
        return this.service.getVisualVoicemailAttachmentContent(id);
    }

    public String getVisualVoicemailConfig(String configKey, String defaultValue) {
        // The remote side sends the key as a plain string (the client proxy passes
        // serverConfigKey.getValue()), so it is rebuilt into a ServerConfigKey before reaching the
        // service.
        return this.service.getVisualVoicemailConfig( ServerConfigKey.create( configKey ), defaultValue );
    }

    public List<VoicemailGreeting> getVisualVoicemailGreetings() {
        return this.service.getVisualVoicemailGreetings();
    }

    /**
     * The int default selects the service's int overload of getVisualVoicemailConfig, which is why
     * the remote interface needs a separately named method for it.
     */
    public int getVisualVoicemailIntConfig(String configKey, int defaultValue) {
        return this.service.getVisualVoicemailConfig( ServerConfigKey.create( configKey ), defaultValue );
    }

    public long getVisualVoicemailServerUsage(String serverUsageKeyStr) {
        // Same string-to-key rebuild as the config getters, here for a ServerUsageKey.
        return this.service.getVisualVoicemailServerUsage( ServerUsageKey.create( serverUsageKeyStr ) );
    }
    public List<VoicemailEntry> getVisualVoicemails() {
        return this.service.getVisualVoicemails();
    }

    public boolean isFirstSyncCompleted() {
        return this.service.isFirstSyncCompleted();
    }
    public boolean isVisualVoicemailProvisioned() {
        return this.service.isVisualVoicemailProvisioned();
    }
    public boolean markVisualVoicemailSeen(String id) {
        return this.service.markVisualVoicemailSeen(id);
    }
    public void sendVisualVoicemailStatusMessage() {
        this.service.sendVisualVoicemailStatusMessage();
    }
    public boolean setExistingVisualVoicemailGreetingActive(String greetingId) {
        return this.service.setExistingVisualVoicemailGreetingActive(greetingId);
    }
    public boolean setNewVisualVoicemailGreetingActive(String greetingName,
                                                       Map greetingParams,
                                                       boolean isCustom) {
        return this.service.setNewVisualVoicemailGreetingActive(greetingName, greetingParams, isCustom );
    }
    /**
     * Replaces any previous remote listener, and passing null stops forwarding. The inner listener
     * calls this with null itself when the listener's process has died.
     */
    public void setUnseenVoicemailListener(IUnseenVoicemailListener unseenVoicemailListener) {
        this.unseenVoicemailListener = unseenVoicemailListener;
    }
    public void setVisualVoicemailListener(IVisualVoicemailListener visualVoicemailListener) {
        this.visualVoicemailListener = visualVoicemailListener;
    }
    public boolean syncVisualVoicemailMessages() {
        return this.service.syncVisualVoicemailMessages();
    }

    /**
     * Adapter registered on the service; it relays each unseen count to the current remote
     * listener if one is set.
     */
    private class UnseenVoicemailListenerImpl
            implements UnseenVoicemailListener
    {
        private UnseenVoicemailListenerImpl() {}

        public void onVoicemailUnseenCount( int count )
        {
            // No client has subscribed yet, or the last one died, so the count is dropped.
            if ( unseenVoicemailListener == null )
            {
                return;
            }
            try
            {
                unseenVoicemailListener.onVoicemailUnseenCount( count );
            }
            catch ( DeadObjectException e )
            {
                // The remote listener's process is gone; stop forwarding to it.
                setUnseenVoicemailListener( null );
            }
            catch ( android.os.RemoteException e )
            {
                // Other remote failures leave the listener in place, so the next event is still
                // tried.
                Log.printStackTrace( e );
            }
        }
    }

    /**
     * Adapter that relays each visual voicemail event to the remote listener, turning every enum
     * argument into its ordinal. The receiving side maps it back with values()[ordinal], so both
     * sides must declare the enum constants in the same order.
     */
    private class VisualVoicemailListenerImpl
            implements VisualVoicemailListener
    {
        private VisualVoicemailListenerImpl() {}

        @Override
        public void onVisualVoicemailAttachmentEvent(VoicemailAttachment attachment, VoicemailEventType eventType) {
            if (visualVoicemailListener == null)
                return;
            try {
                // The first VoicemailEventType constant travels as 0, the second as 1, and so on.
                visualVoicemailListener.onVisualVoicemailAttachmentEvent(attachment, eventType.ordinal());
            } catch (DeadObjectException deadObjectException) {
                // The remote process is gone, so the listener is cleared and later events return
                // early at the null check.
                setVisualVoicemailListener(null);
            } catch (RemoteException remoteException) {
                Log.printStackTrace(remoteException);
            }
        }

        @Override
        public void onVisualVoicemailEvent(VoicemailEntry entry, VoicemailEventType eventType) {
            if (visualVoicemailListener == null)
                return;
            try {
                visualVoicemailListener.onVisualVoicemailEvent(entry, eventType.ordinal());
            } catch (DeadObjectException deadObjectException) {
                setVisualVoicemailListener(null);
            } catch (RemoteException remoteException) {
                Log.printStackTrace(remoteException);
            }
        }

        @Override
        public void onVisualVoicemailGreetingEvent(VoicemailGreeting greeting, VoicemailEventType eventType) {
            if (visualVoicemailListener == null)
                return;
            try {
                visualVoicemailListener.onVisualVoicemailGreetingEvent(greeting, eventType.ordinal());
            } catch (DeadObjectException deadObjectException) {
                setVisualVoicemailListener(null);
            } catch (RemoteException remoteException) {
                Log.printStackTrace(remoteException);
            }
        }

        public void onVisualVoicemailProvisioningEvent( VoicemailProvisioningEventType voicemailProvisioningEventType )
        {
            if ( visualVoicemailListener == null )
            {
                return;
            }
            try
            {
                // Provisioning events carry no payload, only the ordinal of the event type.
                visualVoicemailListener.
                    onVisualVoicemailProvisioningEvent( voicemailProvisioningEventType.ordinal() );
            }
            catch ( DeadObjectException e )
            {
                setVisualVoicemailListener( null );
            }
            catch ( android.os.RemoteException e )
            {
                Log.printStackTrace( e );
            }
        }

        public void onVisualVoicemailServerConnectionEvent( VoicemailConnectionEventType voicemailConnectionEventType )
        {
            if ( visualVoicemailListener == null )
            {
                return;
            }
            try
            {
                // Connection events likewise send only the ordinal of the
                // VoicemailConnectionEventType.
                visualVoicemailListener.
                    onVisualVoicemailServerConnectionEvent( voicemailConnectionEventType.ordinal() );
            }
            catch ( DeadObjectException e )
            {
                setVisualVoicemailListener( null );
            }
            catch ( RemoteException e )
            {
                Log.printStackTrace( e );
            }
        }
    }
}
