package oblafen.voicemail;

/**
 * Tab visual voicemail-related broadcast events to interested listeners
 */
public interface VisualVoicemailListener
{
    /**
     * Server connection events such as synch begin/end and errors
     */
    void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType eventType);
    
    /**
     * Provisioning events
     */
    void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType eventType);
    
    /**
     * Notifies of voicemail entry add/update/delete events
     * @param vmEntry
     * @param eventType
     */
    void onVisualVoicemailEvent(VoicemailEntry vmEntry, VoicemailEventType eventType);
    
    /**
     * Notifies of voicemail attachment add/update/delete events
     * @param attachment
     * @param eventType
     */
    void onVisualVoicemailAttachmentEvent(VoicemailAttachment attachment, VoicemailEventType eventType);
    
    /**
     * greeting add/update/delete events
     */
    void onVisualVoicemailGreetingEvent(VoicemailGreeting greeting, VoicemailEventType eventType);
}
