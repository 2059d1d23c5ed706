package com.meldevo.sdk.managers.voicemail;

import android.content.Context;

import java.util.List;
import java.util.Map;

import oblafen.voicemail.ServerConfigKey;
import oblafen.voicemail.ServerUsageKey;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;

/**
 * Manager that handles visual voicemails.
 */
public class VoicemailManager extends VoicemailManagerAbstract {

    /**
     * Constructs the {@link VoicemailManager}.
     *
     * @param context The application context.
     */
    public VoicemailManager(final Context context) {
        super(context);
    }

    /**
     * Adds a listener to be notified when the unseen voicemail count changes.
     *
     * @param unseenVoicemailListener The listener to add.
     */
    @Override
    public void addUnseenVoicemailListener(final UnseenVoicemailListener unseenVoicemailListener) {
        // Registration goes to the shared listener manager, so the listener outlives this manager
        // until removed.
        super.addUnseenVoicemailListener(unseenVoicemailListener);
    }

    /**
     * Adds a listener to be notified when visual voicemails change on the server.
     *
     * @param visualVoicemailListener The listener to add.
     */
    @Override
    public void addVisualVoicemailListener(final VisualVoicemailListener visualVoicemailListener) {
        super.addVisualVoicemailListener(visualVoicemailListener);
    }

    /**
     * Deletes multiple voicemails from the server.
     *
     * @param ids The IDs of the voicemails to delete.
     * @return The number of voicemails that were deleted, or -1 if the voicemail service is unavailable.
     */
    @Override
    public int deleteMultipleVisualVoicemails(final List<String> ids) {
        // Throws CalledFromWrongThreadException on the main thread; the -1 sentinel is only for a
        // missing service.
        return super.deleteMultipleVisualVoicemails(ids);
    }

    /**
     * Deletes a voicemail from the server.
     *
     * @param voicemailId The ID of the voicemail to delete.
     * @return True if the voicemail was successfully deleted, false otherwise.
     */
    @Override
    public boolean deleteVisualVoicemail(final String voicemailId) {
        // Throws on the main thread; false covers both a missing service and a failed delete.
        return super.deleteVisualVoicemail(voicemailId);
    }

    /**
     * Deletes a voicemail greeting.
     *
     * @param greeting The voicemail greeting to delete.
     * @return True if the greeting was successfully deleted, false otherwise.
     */
    @Override
    public boolean deleteVoicemailGreeting(final VoicemailGreeting greeting) {
        // Throws on the main thread; false also means the voicemail service was unavailable.
        return super.deleteVoicemailGreeting(greeting);
    }

    /**
     * Gets the number of unseen voicemails.
     *
     * @return The number of unseen voicemails, or -1 if the voicemail service is unavailable.
     */
    @Override
    public int getUnseenVoicemailCount() {
        // Safe to call from any thread because no thread check is made; -1 means no service, not
        // zero voicemails.
        return super.getUnseenVoicemailCount();
    }

    /**
     * Gets the {@link VoicemailAttachment} for a voicemail.
     *
     * @param voicemailId The ID of the voicemail.
     * @return The {@link VoicemailAttachment} for the voicemail. Null if no attachment was found.
     */
    @Override
    public VoicemailAttachment getVisualVoicemailAttachment(final String voicemailId) {
        // Throws on the main thread; null also results when the voicemail service is unavailable.
        return super.getVisualVoicemailAttachment(voicemailId);
    }

    /**
     * Returns the content for a voicemail attachment.
     *
     * @param voicemailId The ID of the voicemail.
     * @return The content for the voicemail attachment. Null if no attachment was found.
     */
    @Override
    public byte[] getVisualVoicemailAttachmentContent(final String voicemailId) {
        // Throws on the main thread; null also results when the voicemail service is unavailable.
        return super.getVisualVoicemailAttachmentContent(voicemailId);
    }

    /**
     * Gets the provisioned server config value for an int.
     *
     * @param serverConfigKey The key for the config.
     * @param defaultValue    A default value to use.
     * @return The value for the config key. If no value is found, the default specified will be returned.
     */
    @Override
    public int getVisualVoicemailConfig(final ServerConfigKey serverConfigKey, final int defaultValue) {
        // Callable from any thread; with no service the given default is returned unchanged.
        return super.getVisualVoicemailConfig(serverConfigKey, defaultValue);
    }

    /**
     * Gets the provisioned server config value for a String.
     *
     * @param serverConfigKey The key for the config.
     * @param defaultValue    A default value to use.
     * @return The value for the config key. If no value is found, the default specified will be returned.
     */
    @Override
    public String getVisualVoicemailConfig(final ServerConfigKey serverConfigKey, final String defaultValue) {
        // Callable from any thread; with no service the given default, possibly null, is returned.
        return super.getVisualVoicemailConfig(serverConfigKey, defaultValue);
    }

    /**
     * Gets the available voicemail greetings.
     *
     * @return The available voicemail greetings.
     */
    @Override
    public List<VoicemailGreeting> getVisualVoicemailGreetings() {
        // Throws on the main thread; an empty list is returned when the service is unavailable.
        return super.getVisualVoicemailGreetings();
    }

    /**
     * Gets the usage of the mailbox on the server.
     *
     * @param usageKey The usage key whose value to fetch.
     * @return The value requested, or -1 if the voicemail service is unavailable.
     */
    @Override
    public long getVisualVoicemailServerUsage(final ServerUsageKey usageKey) {
        // Throws on the main thread; -1 means the service is unavailable, not a real usage value.
        return super.getVisualVoicemailServerUsage(usageKey);
    }

    /**
     * Gets the readable (seen and unseen) voicemails.
     *
     * @return The readable (seen and unseen) voicemails.
     */
    @Override
    public List<VoicemailEntry> getVisualVoicemails() {
        // Throws on the main thread; an empty list is returned when the service is unavailable.
        return super.getVisualVoicemails();
    }

    /**
     * Checks to see if the first mailbox synchronization completed.
     *
     * @return True if the first mailbox sync was completed, false otherwise.
     */
    @Override
    public boolean isFirstSyncCompleted() {
        // Callable from any thread; false also when the service is unavailable.
        return super.isFirstSyncCompleted();
    }

    /**
     * Checks if the visual voicemail is provisioned.
     *
     * @return True if visual voicemail is provisioned on the platform.
     */
    @Override
    public boolean isVisualVoicemailProvisioned() {
        // Callable from any thread; false also when the service is unavailable.
        return super.isVisualVoicemailProvisioned();
    }

    /**
     * Marks a visual voicemail seen.
     *
     * @param voicemailId The ID of the visual voicemail to mark seen.
     * @return True if the voicemail was marked seen, false if errors occurred.
     */
    @Override
    public boolean markVisualVoicemailSeen(final String voicemailId) {
        // Throws on the main thread; false also when the service is unavailable.
        return super.markVisualVoicemailSeen(voicemailId);
    }

    /**
     * Removes a listener from being notified when the unseen voicemail count changes.
     *
     * @param unseenVoicemailListener The listener to remove.
     */
    @Override
    public void removeUnseenVoicemailListener(final UnseenVoicemailListener unseenVoicemailListener) {
        super.removeUnseenVoicemailListener(unseenVoicemailListener);
    }

    /**
     * Removes a listener from being notified when voicemails change on the server.
     *
     * @param visualVoicemailListener The listener to remove.
     */
    @Override
    public void removeVisualVoicemailListener(final VisualVoicemailListener visualVoicemailListener) {
        // Removal goes through the same shared listener manager used by add.
        super.removeVisualVoicemailListener(visualVoicemailListener);
    }

    /**
     * Asks the platform to send a visual voicemail status message.
     */
    @Override
    public void sendVisualVoicemailMessage() {
        // Callable from any thread; does nothing when the service is unavailable.
        super.sendVisualVoicemailMessage();
    }

    /**
     * Sets an existing greeting active.
     *
     * @param greetingName The name of the greeting to set active.
     * @return True if the greeting was successfully set active.
     */
    @Override
    public boolean setExistingVisualVoicemailGreetingActive(final String greetingName) {
        // Throws on the main thread; false also when the service is unavailable.
        return super.setExistingVisualVoicemailGreetingActive(greetingName);
    }

    /**
     * Sets a new visual voicemail greeting.
     *
     * @param greetingName    The name of the new greeting.
     * @param greetingContent The content of the new greeting.
     * @param active          True to activate the greeting, false to use the current one.
     * @return True if the new greeting was successfully set.
     */
    @Override
    public boolean setNewVisualVoicemailGreetingActive(final String greetingName, final Map greetingContent,
            final boolean active) {
        // Throws on the main thread; the map is raw-typed and passed to the service as given.
        return super.setNewVisualVoicemailGreetingActive(greetingName, greetingContent, active);
    }

    /**
     * Performs a mailbox sync with the platform server.
     * <p>
     * This method must be run on a background thread.
     *
     * @throws CalledFromWrongThreadException When called from the Main UI Thread.
     */
    @Override
    public void syncVisualVoicemailMessages() {
        // Does nothing, without error, when the service is unavailable.
        super.syncVisualVoicemailMessages();
    }
}
