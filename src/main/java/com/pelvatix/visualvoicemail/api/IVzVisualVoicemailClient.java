package com.pelvatix.visualvoicemail.api;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientState;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingKey;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.api.enums.SynchType;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.events.ILogging;
import com.pelvatix.visualvoicemail.api.events.IProvisioning;
import com.pelvatix.visualvoicemail.api.events.IVoicemailManagement;
import com.pelvatix.visualvoicemail.api.events.IVoicemailServerConnection;
import com.pelvatix.visualvoicemail.api.events.IncomingMessageAsyncResult;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * Interface for VzVisualVoicemailClient
 */
public interface IVzVisualVoicemailClient
{
    /**
     * Get this client's type.
     * @return the client type
     */
    ClientType getClientType();

    /**
     * Get the environment type that this client was init'd with
     * @return the environment type
     */
    EnvironmentType getEnvironmentType();

    /**
     * Get the client's state
     * @return the client state
     */
    ClientState getClientState();

    /**
     * Get the conversation's provisioning state
     * @return the provisioning state
     */
    ProvisioningState getProvisioningState();

    /**
     * Register an event listener to receive non-async events
     * related to the VoicemailManagement class
     *
     * @param listener An instance of your class that implements IVoicemailManagement
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void registerVoicemailManagementEvents(IVoicemailManagement listener) throws VzVisualVoicemailException;

    /**
     * Unregister the event listener wired up in registerVoicemailManagementEvents().
     *
     * @param listener The event listener to be removed
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void unregisterVoicemailManagementEvents(IVoicemailManagement listener) throws VzVisualVoicemailException;

    /**
     * Register an event listener to receive non-async events
     * related to the Logging class
     *
     * @param listener An instance of your class that implements ILogging
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void registerLoggingEvents(ILogging listener) throws VzVisualVoicemailException;

    /**
     * Unregister the event listener wired up in registerLoggingEvents().
     * @param listener The event listener to be removed
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void unregisterLoggingEvents(ILogging listener) throws VzVisualVoicemailException;

    /**
     * Set the logging verbosity level to a new level
     * @param loggingLevel log level to set
     *
     * @exception VzVisualVoicemailException if loggingLevel is null
     */
    void setLoggingLevel(LogLevel loggingLevel) throws VzVisualVoicemailException;

    /**
     * Get the current verbosity level
     * @return the log level
     */
    LogLevel getLoggingLevel();

    /**
     * Register an event listener to receive non-async events
     * related to the Provisioning class
     *
     * @param listener An instance of your class that implements IProvisioning
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void registerProvisioningEvents(IProvisioning listener) throws VzVisualVoicemailException;

    /**
     * Unregister the event listener wired up in registerProvisioningEvents().
     * @param listener The event listener to be removed
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void unregisterProvisioningEvents(IProvisioning listener) throws VzVisualVoicemailException;

    /**
     * Ask VisualVoicemail framework to check if the users device has been provisioned or not.
     * @return true if the the call succeeded, false otherwise
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    Future<Boolean> isProvisionedAsync() throws VzVisualVoicemailException;

    /**
     * Register an event listener to receive events
     * related to the VoicemailServerConnection class
     *
     * @param listener An instance of your class that implements IVoicemailServerConnection
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void registerVoicemailServerConnectionEvents(IVoicemailServerConnection listener) throws VzVisualVoicemailException;

    /**
     * Unregister the event listener wired up in registerVoicemailServerConnectionEvents().
     * @param listener The event listener to be removed
     *
     * @exception VzVisualVoicemailException if listener is null
     */
    void unregisterVoicemailServerConnectionEvents(IVoicemailServerConnection listener) throws VzVisualVoicemailException;

    /**
     * This is the class entry point into the VisualVoicemail framework
     * to upload voicemail configuration data to it from the client - this
     * is passed a parameter containing an unencrypted(visual)- voicemail
     * encoded message received outside use of the client/framework
     * (communicated directly to the client by another source).
     *
     * @param incomingEncodedMessage The unencrypted encoded data from some outside source.
     * @return a successful completion future
     *
     * @exception VzVisualVoicemailException if incomingEncodedMessage is null/empty
     */
    Future<IncomingMessageAsyncResult> submitSetIncomingMessageAsync(String incomingEncodedMessage) throws VzVisualVoicemailException;

    /**
     * Query the VisualVoicemail framework for the local device
     * managed unseen voicemail counts
     * @return a successful completion future with count of unseen voicemail messages
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    Future<Integer> getUnseenVoicemailMessageCountAsync() throws VzVisualVoicemailException;

    /**
     * Query the VisualVoicemail framework for the local device
     * managed visual voicemail messages summary information
     * using start and end timestamps as criteria
     *
     * @param startTimestamp The start of the time period to search sinceEpoch in ms
     * @param endTimestamp The end of the time period to search sinceEpoch in ms (use 0 for up to now)
     * @param timestampType set to requested type
     * @param orderByType set to requested type
     * @return a successful completion future with an array of matching visual voicemail messages summary data
     *
     * @exception VzVisualVoicemailException if the startTimestamp and endTimestamp
     *            are inconsistent, orderByType is null
     */
    Future<ArrayList<IVzVoicemail>> getVoicemailMessagesAsync(long startTimestamp, long endTimestamp, TimestampType timestampType, OrderByType orderByType) throws VzVisualVoicemailException;

    /**
     * Query the VisualVoicemail framework for a voicemails attachment object
     *
     * @param attachmentId id of the attachment as found in a voicemail
     * @return a successful completion future with an attachment object matching the id
     *
     * @exception VzVisualVoicemailException if attachmentId is null/empty
     */
    Future<IVzAttachment> getAttachmentAsync(String attachmentId) throws VzVisualVoicemailException;

    /**
     * Query the VisualVoicemail framework for a blob of content data associated
     * with a voicemails attachment object.
     *
     * @param attachmentId id of the attachment as found in a voicemail
     * @return a successful completion future with the content associated with the attachment
     *
     * @exception VzVisualVoicemailException if attachmentId is null/empty
     */
    Future<ByteArrayOutputStream> getAttachmentContentAsync(String attachmentId) throws VzVisualVoicemailException;

    /**
     * Ask VisualVoicemail framework to submit request to
     * server/cloud to begin server synchronization with message store -
     * this can have multiple flavors, so it takes a SynchType parameter
     *
     * Use isProvisionedAsync() to query the provisioning state first.
     *
     * @param synchType The synch type requested
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the framework/network/server reports an error
     */
    Future<Boolean> submitBeginVoicemailServerSynchronizationAsync(SynchType synchType) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework to transmit a request to mark
     * a voicemail message as having been seen on the local device. This
     * directly affects the message's seen state and the decision for
     * whether it is unread or not
     *
     * @param messageId the voicemail id to change
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the messageId is null/empty
     */
    Future<Boolean> markVoicemailMessageSeenAsync(String messageId) throws VzVisualVoicemailException;

    /**
     * Ask VisualVoicemail framework to submit request to server/cloud
     * to begin an end-to-end purge of all data relative to a user.
     *
     * @return a successful completion if the request was accepted
     *
     * @exception VzVisualVoicemailException if the framework/network/server reports an error
     */
    Future<Boolean> submitResetAsync() throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework to transmit a request to mark
     * a voicemail message as having been seen on the local device. This
     * directly affects the message's seen state and the decision for
     * whether it is unread or not
     *
     * @param messageId the voicemail id to change
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the messageId is null/empty
     */
    Future<Boolean> submitMarkVoicemailMessageSeenAsync(String messageId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework to delete a single voicemail
     * message from the local server/cloud based message store and the device.
     *
     * It is allowed to delete any voicemail present in the local device
     * managed and retrievable set instead of having to query the whole message store first
     *
     * @param messageId the voicemail id to delete
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the messageId is null/empty
     */
    Future<Boolean> deleteVoicemailMessageAsync(String messageId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework to delete a single voicemail
     * message from the local server/cloud based message store.
     *
     * It is allowed to delete any voicemail present in the local device
     * managed and retrievable set instead of having to query the whole message store first
     *
     * @param messageId the voicemail id to delete
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the messageId is null/empty
     */
    Future<Boolean> submitDeleteVoicemailMessageAsync(String messageId) throws VzVisualVoicemailException;

    /**
     * Query the VisualVoicemail framework for the local device
     * managed voicemail greeting
     * @return a successful completion future with an array of voicemail greetings or null if it fails
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    Future<ArrayList<IVzGreeting>> getVoicemailGreetingsAsync() throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate and delete the
     * currently active voicemail greeting in the local server/cloud based
     * greeting store
     *
     * @param greetingId The ID of the greeting to delete
     * @return a successful completion future if called; true if succeeded
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or the greeting id is null/empty
     */
    Future<Boolean> deleteVoicemailGreetingAsync(String greetingId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate the currently active
     * voicemail greeting and activate the currently inactive voicemail
     * greeting in the local server/cloud based greeting store
     *
     * @param greetingId The ID of the greeting to activate
     * @return a successful completion future if called; true if succeeded
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or the greeting id is null/empty
     */
    Future<Boolean> setVoicemailGreetingActiveAsync(String greetingId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate and delete the
     * currently active voicemail greeting in the local server/cloud based
     * greeting store
     *
     * @param greetingId The ID of the greeting to delete
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or the greeting id is null/empty
     */
    Future<Boolean> submitDeleteVoicemailGreetingAsync(String greetingId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate the currently active
     * voicemail greeting and activate the currently inactive voicemail
     * greeting in the local server/cloud based greeting store
     *
     * @param greetingId The ID of the greeting to activate
     * @return a successful completion if called
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or the greeting id is null/empty
     */
    Future<Boolean> submitSetVoicemailGreetingActiveAsync(String greetingId) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate the currently active
     * voicemail greeting and activate the greeting passed in.
     *
     * @param type The type of the new greeting.
     * @param greeting The attributes of the new greeting.
     * @param deleteGreetingsOfSameTypeFlag whether to delete existing greetings of the same type
     * @return a successful completion future if called; true if succeeded
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or both greeting parameters are null
     */
    Future<Boolean> setVoicemailNewGreetingActiveAsync(GreetingType type, HashMap<GreetingKey, String> greeting, boolean deleteGreetingsOfSameTypeFlag) throws VzVisualVoicemailException;

    /**
     * Ask the VisualVoicemail framework deactivate the currently active
     * voicemail greeting and activate the greeting passed in.
     *
     * @param type The type of the new greeting.
     * @param greeting The attributes of the new greeting.
     * @param deleteGreetingsOfSameTypeFlag whether to delete existing greetings of the same type
     * @return a successful completion if called
     * @exception VzVisualVoicemailException if the call fails for any reason
     *            or both greeting parameters are null
     */
    Future<Boolean> submitSetVoicemailNewGreetingActiveAsync(GreetingType type, HashMap<GreetingKey, String> greeting, boolean deleteGreetingsOfSameTypeFlag) throws VzVisualVoicemailException;

    /**
     * Get the potential capabilities of the voicemail server for the currently logged in user.
     *
     * @return a successful completion future with the server config map/null on failure
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    Future<HashMap<ServerConfigKey, String>> getVoicemailServerConfigAsync()  throws VzVisualVoicemailException;

    /**
     * Get the current capabilities of the voicemail server for the currently logged in user.
     *
     * @return the server access query future; map with values, null otherwise
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    Future<HashMap<ServerUsageKey, Long>> getVoicemailServerUsageAsync() throws VzVisualVoicemailException;

    /**
     * Get the Status Query data - a set of XML data in a string key
     *
     * @return the Status Query data object; map with values if successful, null otherwise
     *
     * @exception VzVisualVoicemailException if the call fails for any reason
     */
    HashMap<StatusQueryKey, String> getVoicemailStatusQueryData() throws VzVisualVoicemailException;
}
