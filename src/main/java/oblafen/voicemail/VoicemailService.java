/*
 * Declares what callers can do with the visual voicemail service and also makes it a client
 * listener through OblafenClientListener. Callers register listeners for voicemail changes and
 * unseen counts, read stored voicemails, greetings and attachments by id, and start syncs,
 * deletions and greeting changes. Most changing calls report success as a boolean. The lifecycle
 * methods declared at the end come from the listener interface, so an implementation is driven
 * both by callers and by the client's init, provisioning, sign-in, sign-out and release events.
 */
package oblafen.voicemail;

import com.oblafen.service.OblafenClientListener;

import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * Interface to the visual voicemail service: voicemails, greetings and their attachments, kept in
 * sync with the voicemail server.
 */
public interface VoicemailService extends OblafenClientListener {

    /** Service name, as handled by the service manager */
    String SERVICE_NAME = "voicemail";

    /** Returns an integer representing the state of the service */
    int getState();

    /**
     * Each add has a matching remove taking the same listener type.
     */
    void addVisualVoicemailListener(VisualVoicemailListener listener);

    void removeVisualVoicemailListener(VisualVoicemailListener listener);

    void addUnseenVoicemailListener(UnseenVoicemailListener listener);

    void removeUnseenVoicemailListener(UnseenVoicemailListener listener);

    /** True once the visual voicemail account is provisioned. */
    boolean isVisualVoicemailProvisioned();

    /** True once the first sync with the server has completed. */
    boolean isFirstSyncCompleted();

    /** Starts a sync of the voicemails with the server; false when it could not be started. */
    boolean syncVisualVoicemailMessages();

    /** Voicemails stored on the device. */
    List<VoicemailEntry> getVisualVoicemails();

    int getUnseenVoicemailCount();

    boolean markVisualVoicemailSeen(String id);

    /**
     * Reports a single delete as a boolean, unlike the count from deleteMultipleVisualVoicemails.
     */
    boolean deleteVisualVoicemail(String id);

    /** Deletes the voicemails with the given ids; returns how many were deleted. */
    int deleteMultipleVisualVoicemails(List<String> ids);

    /**
     * Returns the attachment's stored details, while getVisualVoicemailAttachmentContent returns
     * its raw bytes for the same kind of id.
     */
    VoicemailAttachment getVisualVoicemailAttachment(String id);

    byte[] getVisualVoicemailAttachmentContent(String id);

    List<VoicemailGreeting> getVisualVoicemailGreetings();

    boolean deleteVisualVoicemailGreeting(VoicemailGreeting greeting);

    boolean setExistingVisualVoicemailGreetingActive(String greetingId);

    /**
     * greetingParams is a raw Map, so its keys and values go unchecked at compile time.
     */
    boolean setNewVisualVoicemailGreetingActive(String greetingName, Map greetingParams, boolean value);

    /** A configuration value of the voicemail server, or the default when it has none. */
    int getVisualVoicemailConfig(ServerConfigKey serverConfigKey, int defaultValue);

    /**
     * The overload is chosen by the default's type: passing 0 selects the int version, passing ""
     * selects this one.
     */
    String getVisualVoicemailConfig(ServerConfigKey serverConfigKey, String defaultValue);

    long getVisualVoicemailServerUsage(ServerUsageKey serverUsageKey);

    void sendVisualVoicemailStatusMessage();

    void resetVisualVoicemailDatabase();

    void subscribeToMwi();

    /**
     * The overrides below are declared again from OblafenClientListener.
     */
    @Override
    String getName();

    @Override
    void onClientStateChanged(ClientState state);

    @Override
    void onInit(OblafenClient client);

    @Override
    void onProvisioned();

    @Override
    void onSignIn();

    @Override
    void onSignOut();

    @Override
    void release();
}
