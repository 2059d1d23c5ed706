package com.meldevo.sdk.managers.voicemail;

import android.content.Context;
import android.os.Looper;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.CalledFromWrongThreadException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.voicemail.ServerConfigKey;
import oblafen.voicemail.ServerUsageKey;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailService;

/**
 * Manager that handles visual voicemails.
 */
public class VoicemailManagerAbstract {
    private static final String TAG = "VoicemailManager";

    /**
     * The {@link Context} of the application.
     */
    private final Context context;

    /**
     * Constructs the {@link VoicemailManager}.
     *
     * @param context The application context.
     */
    VoicemailManagerAbstract(final Context context) {
        // Stored but not read by any method in this class.
        this.context = context;
    }

    /**
     * Checks that the APIs are not being called from the main thread.
     */
    private void checkThread() {
        // Compares the current thread's looper to the main looper; a thread with no looper passes
        // the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Throws before the service lookup, so a main-thread call never reaches the service
            // even when it is missing.
            throw new CalledFromWrongThreadException(
                    "Only a background thread can use these methods.");
        }
    }

    /**
     * Get the visual voicemail service for voicemail related tasks.
     *
     * @return The visual voicemail service.
     */
    private VoicemailService getVoicemailService() {
        // The service is looked up on every call and may be null, so each caller must check it.
        return OblafenController.getInstance().getVoicemailService();
    }

    /**
     * Adds a listener to be notified when the unseen voicemail count changes.
     *
     * @param unseenVoicemailListener The listener to add.
     */
    void addUnseenVoicemailListener(final UnseenVoicemailListener unseenVoicemailListener) {
        // The listener is registered on the controller-wide manager, not on this instance.
        OblafenController.getInstance().getListenerManager().addListener(unseenVoicemailListener);
    }

    /**
     * Adds a listener to be notified when visual voicemails change on the server.
     *
     * @param visualVoicemailListener The listener to add.
     */
    void addVisualVoicemailListener(final VisualVoicemailListener visualVoicemailListener) {
        OblafenController.getInstance().getListenerManager().addListener(visualVoicemailListener);
    }

    /**
     * Deletes multiple voicemails from the server.
     *
     * @param ids The IDs of the voicemails to delete.
     * @return The number of voicemails that were deleted, or -1 if the voicemail service is unavailable.
     */
    public int deleteMultipleVisualVoicemails(final List<String> ids) {
        // Blocking server operations are guarded by checkThread, while cached reads such as counts
        // and config are not.
        checkThread();

        final VoicemailService voicemailService = getVoicemailService();
        // A result of -1 means there is no service, so a count of 0 still means the service was
        // reached.
        return voicemailService != null ? voicemailService.deleteMultipleVisualVoicemails(ids) : -1;
    }

    /**
     * Deletes a voicemail from the server.
     *
     * @param voicemailId The ID of the voicemail to delete.
     * @return True if the voicemail was successfully deleted, false otherwise.
     */
    boolean deleteVisualVoicemail(final String voicemailId) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        // Short-circuits, so false is returned without any call when the service is null.
        return voicemailService != null && voicemailService.deleteVisualVoicemail(voicemailId);

    }

    /**
     * Deletes a voicemail greeting.
     *
     * @param greeting The voicemail greeting to delete.
     * @return True if the greeting was successfully deleted, false otherwise.
     */
    boolean deleteVoicemailGreeting(final VoicemailGreeting greeting) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null && voicemailService.deleteVisualVoicemailGreeting(greeting);
    }

    /**
     * Gets the number of unseen voicemails.
     *
     * @return The number of unseen voicemails, or -1 if the voicemail service is unavailable.
     */
    int getUnseenVoicemailCount() {
        // There is no thread check here, unlike the server operations, so this can be used from UI
        // code.
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null ? voicemailService.getUnseenVoicemailCount() : -1;
    }

    /**
     * Gets the {@link VoicemailAttachment} for a voicemail.
     *
     * @param voicemailId The ID of the voicemail.
     * @return The {@link VoicemailAttachment} for the voicemail. Null if no attachment was found.
     */
    VoicemailAttachment getVisualVoicemailAttachment(final String voicemailId) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null ? voicemailService.getVisualVoicemailAttachment(voicemailId) : null;
    }

    /**
     * Returns the content for a voicemail attachment.
     *
     * @param voicemailId The ID of the voicemail.
     * @return The content for the voicemail attachment. Null if no attachment was found.
     */
    byte[] getVisualVoicemailAttachmentContent(final String voicemailId) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null ? voicemailService.getVisualVoicemailAttachmentContent(voicemailId) : null;
    }

    /**
     * Gets the provisioned server config value for an int.
     *
     * @param serverConfigKey The key for the config.
     * @param defaultValue    A default value to use.
     * @return The value for the config key. If no value is found, the default specified will be returned.
     */
    int getVisualVoicemailConfig(final ServerConfigKey serverConfigKey, final int defaultValue) {
        final VoicemailService voicemailService = getVoicemailService();
        // The default is passed through to the service too, so it is the fallback in both paths.
        return voicemailService != null ? voicemailService.getVisualVoicemailConfig(serverConfigKey, defaultValue) : defaultValue;
    }

    /**
     * Gets the provisioned server config value for a String.
     *
     * @param serverConfigKey The key for the config.
     * @param defaultValue    A default value to use.
     * @return The value for the config key. If no value is found, the default specified will be returned.
     */
    String getVisualVoicemailConfig(final ServerConfigKey serverConfigKey, final String defaultValue) {
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null ? voicemailService.getVisualVoicemailConfig(serverConfigKey, defaultValue) : defaultValue;
    }

    /**
     * Gets the available voicemail greetings.
     *
     * @return The available voicemail greetings.
     */
    List<VoicemailGreeting> getVisualVoicemailGreetings() {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        // A new mutable list is returned on each call when there is no service, never null.
        return voicemailService != null ? voicemailService.getVisualVoicemailGreetings() : new ArrayList<>();
    }

    /**
     * Gets the usage of the mailbox on the server.
     *
     * @param usageKey The usage key whose value to fetch.
     * @return The value requested, or -1 if the voicemail service is unavailable.
     */
    long getVisualVoicemailServerUsage(final ServerUsageKey usageKey) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        // Returns -1 as a long sentinel when there is no service.
        return voicemailService != null ? voicemailService.getVisualVoicemailServerUsage(usageKey) : -1;
    }

    /**
     * Gets the readable (seen and unseen) voicemails.
     *
     * @return The readable (seen and unseen) voicemails.
     */
    List<VoicemailEntry> getVisualVoicemails() {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        // Returns an empty list rather than null so callers can iterate without a null check.
        return voicemailService != null ? voicemailService.getVisualVoicemails() : new ArrayList<>();
    }

    /**
     * Checks to see if the first mailbox synchronization completed.
     *
     * @return True if the first mailbox sync was completed, false otherwise.
     */
    boolean isFirstSyncCompleted() {
        final VoicemailService voicemailService = getVoicemailService();
        // An unavailable service reads as "not yet synced".
        return voicemailService != null && voicemailService.isFirstSyncCompleted();
    }

    /**
     * Checks if the visual voicemail is provisioned.
     *
     * @return True if visual voicemail is provisioned on the platform.
     */
    boolean isVisualVoicemailProvisioned() {
        final VoicemailService voicemailService = getVoicemailService();
        // An unavailable service reads as "not provisioned".
        return voicemailService != null && voicemailService.isVisualVoicemailProvisioned();
    }

    /**
     * Marks a visual voicemail seen.
     *
     * @param voicemailId The ID of the visual voicemail to mark seen.
     * @return True if the voicemail was marked seen, false if errors occurred.
     */
    boolean markVisualVoicemailSeen(final String voicemailId) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null && voicemailService.markVisualVoicemailSeen(voicemailId);
    }

    /**
     * Removes a listener from being notified when the unseen voicemail count changes.
     *
     * @param unseenVoicemailListener The listener to remove.
     */
    void removeUnseenVoicemailListener(final UnseenVoicemailListener unseenVoicemailListener) {
        OblafenController.getInstance().getListenerManager().removeListener(unseenVoicemailListener);
    }

    /**
     * Removes a listener from being notified when voicemails change on the server.
     *
     * @param visualVoicemailListener The listener to remove.
     */
    void removeVisualVoicemailListener(final VisualVoicemailListener visualVoicemailListener) {
        OblafenController.getInstance().getListenerManager().removeListener(visualVoicemailListener);
    }

    /**
     * Asks the platform to send a visual voicemail status message.
     */
    void sendVisualVoicemailMessage() {
        // There is no thread check, and the call is silently dropped when the service is null.
        final VoicemailService voicemailService = getVoicemailService();
        if (voicemailService != null) {
            voicemailService.sendVisualVoicemailStatusMessage();
        }
    }

    /**
     * Sets an existing greeting active.
     *
     * @param greetingName The name of the greeting to set active.
     * @return True if the greeting was successfully set active.
     */
    boolean setExistingVisualVoicemailGreetingActive(final String greetingName) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        return voicemailService != null && voicemailService.setExistingVisualVoicemailGreetingActive(greetingName);
    }

    /**
     * Sets a new visual voicemail greeting.
     *
     * @param greetingName    The name of the new greeting.
     * @param greetingContent The content of the new greeting.
     * @param active          True to activate the greeting, false to use the current one.
     * @return True if the new greeting was successfully set.
     */
    boolean setNewVisualVoicemailGreetingActive(
            final String greetingName, final Map greetingContent, final boolean active) {
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        // Short-circuits, so the greeting content is never sent when the service is null.
        return voicemailService != null && voicemailService.setNewVisualVoicemailGreetingActive(
                greetingName, greetingContent, active);
    }

    /**
     * Performs a mailbox sync with the platform server.
     * <p>
     * This method must be run on a background thread.
     *
     * @throws CalledFromWrongThreadException When called from the Main UI Thread.
     */
    void syncVisualVoicemailMessages() {
        // The thread check comes first, so a main-thread call throws even when there is no
        // service.
        checkThread();
        final VoicemailService voicemailService = getVoicemailService();
        if (voicemailService != null) {
            voicemailService.syncVisualVoicemailMessages();
        }
    }
}
