package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A generic interface for IMAP operation handling
 *
 */
public interface IVzVisualVoicemailImap {
	/**
	 * Binds the cellular network to the current thread so all DNS resolution of temporary names is against the carrier.
	 */
	public void bindSocketToCellularNetwork();

	/**
	 * Login to the remote message store
	 * @param serverName The IMAP server name
	 * @param serverPort The IMAP server port
	 * @param authUsername The username
	 * @param authPassword The password
	 * @return True if the login attempt was successful and false otherwise.
	 * @throws ProtocolException
	 * @throws IOException 
	 */
	public boolean login(String serverName, int serverPort, String authUsername, String authPassword) throws ProtocolException, IOException;

	/**
	 * Gets the serializable quota information.
	 * 
	 * @param mailbox The mailbox in the server
	 * @return A hash map with a set of keys representing specific kinds of information from the server
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 * @throws ParsingException
	 */
	public HashMap<ServerQuota, String> getQuotaRoot(MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException, ParsingException;
	
	/**
	 * Retrieves all UIDs since a specific UID.  Typically this is used from a process that only wants to get UIDs
	 * that have been added to the mailbox since the last UID retrieved.  It will only retrieve flagged and non-deleted
	 * messages.
	 * @param beginUid The UID to start from (i.e. UIDs that are greater than the beginUid will be retrieved)
	 * @param mailbox The mailbox in the server
	 * @return An array of UIDs
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ArrayList<Long> getUidsSince(long beginUid, MailboxType mailbox) throws BadCommandException,
	CommandFailedException, ConnectionException;

	/**
	 * Returns the message body.
	 * @param uid The uid to retrieve
	 * @param mailbox The mailbox in the server
	 * @return The server message or null if there was no uid found.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ServerMessage getServerMessage(long uid, MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException;

	/**
	 * Returns the message body headers
	 * @param uid The uid to retrieve
	 * @param mailbox The mailbox in the server
	 * @return The server message or null if there was no uid found.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ServerMessage getServerMessageHeader(long uid, MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException;

	/**
	 * Note: The passed in uids should be a sub-set of range uids collected using the uid = "UID" which basically looks for X-NUM header too
	 * 
	 * Fetches several messages with the specified uids.
	 * @param uids The uids to retrieve
	 * @param mailbox The mailbox in the server
	 * @return An array of ServerMessage containing the bodies.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ArrayList<ServerMessage> getServerMessages(ArrayList<Long> uids, MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException;

	
	
	/**
	 * Fetches several messages with the specified uids.
	 * @param uids The uids to retrieve
	 * @param customHeaders the account specific header lines
	 * @param mailbox The mailbox in the server
	 * @return An array of ServerMessage containing the bodies.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids,ArrayList<String> customHeaders, MailboxType mailbox) throws BadCommandException,
	CommandFailedException, ConnectionException;

	/**
	 * Fetches several messages with the specified uids.
	 * @param uids The uids to retrieve
	 * @param mailbox The mailbox in the server
	 * @return An array of ServerMessage containing the bodies.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException ;
	
	/**
	 * Appends a message to a given mailbox.
	 * 
	 * @param message The ServerMessage object containing the desired message contents
	 * @param flags An array of ServerFlag objects
	 * @param mailbox The mailbox in the server
	 * @return The UID of the new message
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public Long appendServerMessage(ServerMessage message, ArrayList<ServerFlag> flags, MailboxType mailbox) throws BadCommandException, CommandFailedException,
	ConnectionException;

	/**
	 * Deletes messages from the given mailbox on the server
	 * @param mailbox The mailbox in the server
	 * @return True if the delete operation succeeds.
	 * @throws BadCommandException
	 * @throws CommandFailedException
	 * @throws ConnectionException
	 */
	public boolean delete(MailboxType mailbox) throws BadCommandException, CommandFailedException, ConnectionException;

	/**
	 * This is to get a specific meta data value
	 * @param mailbox The mailbox in the server
	 * @param metaDataKey The meta data key
	 * @return The value of the meta data or null if not found
	 */
	public String getMetaData(MailboxType mailbox, String metaDataKey);
	
	/**
	 * This is to update a specific flag in the imap server.  This typically a flag that is not part of the VM_
	 * set of flags.
	 * @param uid The uid to update
	 * @param flag A ServerFlag object representing the flag
	 * @param set true to set, false to reset
	 * @param mailbox The mailbox in the server
	 * @return False if the update operation fails or true otherwise.
	 * @throws ProtocolException
	 */
	public boolean updateFlag(long uid, ServerFlag flag, boolean set, MailboxType mailbox) throws ProtocolException;

	/**
	 * Sets the device type as used by the imap processing
	 * @param deviceType The device type
	 */
	public void setDeviceType(MessageDeviceType deviceType);

	/**
	 * Logs out of the server.
	 * @return False if we failed to log out or true if the logout is successful.
	 * @throws ProtocolException when the LOGOUT command fails
	 */
	public boolean logout() throws ProtocolException;
}
