/*
 * Exposes the visual voicemail IMAP interface by forwarding each call to a matching Impl method of
 * ImapBaseImpl, so the protocol work and any session state live in the base class. The message
 * fetch methods differ only in the FetchCommand they pass: FLAGS_HEADERS_BODY for whole messages,
 * FLAGS_HEADERS for header-only reads and CERTAIN_HEADERS when the caller names the headers. Only
 * SASL login and socket factory creation are done here, using the base class's imapProtocol field
 * and the project's SSL socket factory.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.protocol.IMAPReferralException;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.enums.FetchCommand;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;
import com.pelvatix.visualvoicemail.internal.imap.IVzVisualVoicemailImap;
import com.pelvatix.visualvoicemail.internal.ssl.VzVisualVoicemailSSLSocketFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImapJavaImpl extends ImapBaseImpl implements IVzVisualVoicemailImap {
	
	@Override
	public Long appendServerMessage(ServerMessage message, ArrayList<ServerFlag> serverFlagsArray, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		// The flags list and target mailbox travel unchanged to the base method, and the Long it
		// returns is handed straight back to the caller.
		return appendServerMessageImpl(message, serverFlagsArray, mailboxType);
	}
	@Override
	public void bindSocketToCellularNetwork() {
		bindSocketToCellularNetworkImpl();
	}

	@Override
	public boolean delete(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
		return deleteImpl(mailboxType);
	}

	@Override
	public String getMetaData(MailboxType mailboxType, String metaDataTagPrefix) {
		return getMetaDataImpl(mailboxType, metaDataTagPrefix);
	}

	@Override
	public HashMap<ServerQuota, String> getQuotaRoot(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException, ParsingException {
		return getQuotaRootImpl(mailboxType);
	}

	@Override
	public ServerMessage getServerMessage(long uid, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		// Fetches flags, headers and body, so this is the heaviest single-message read; the
		// header-only variant below differs only in its FetchCommand.
		return getServerMessageImpl(uid, FetchCommand.FLAGS_HEADERS_BODY, mailboxType);
	}

	@Override
	public ServerMessage getServerMessageHeader(long uid, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		return getServerMessageImpl(uid, FetchCommand.FLAGS_HEADERS, mailboxType);
	}

	@Override
	public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		// Reads headers for all the given UIDs in one base call, and the uid list is passed
		// through unchanged.
		return getServerMessagesImpl(uids, FetchCommand.FLAGS_HEADERS, mailboxType);
	}

	@Override
	public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, ArrayList<String> headerNames, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		// This is the same batch read, but CERTAIN_HEADERS limits the fetch to the names in
		// headerNames rather than all headers.
		return getServerMessagesImpl(uids, FetchCommand.CERTAIN_HEADERS, headerNames, mailboxType);
	}

	@Override
	public ArrayList<ServerMessage> getServerMessages(ArrayList<Long> uids, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
		return getServerMessagesImpl(uids, FetchCommand.FLAGS_HEADERS_BODY, mailboxType);
	}

	@Override
	protected VzVisualVoicemailSSLSocketFactory getSocketFactory(boolean blind, boolean checkServerIdentity) {
		// A new factory is built on every call and set up from the blind flag.
		return new VzVisualVoicemailSSLSocketFactory(blind);
	}

	@Override
	public ArrayList<Long> getUidsSince(long sinceUid, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
		return getUidsSinceImpl(sinceUid, mailboxType);
	}

	@Override
	public boolean login(String hostName, int port, String userName, String token) throws ProtocolException, IOException {
		return loginImpl(hostName, port, userName, token);
	}

	@Override
	public boolean logout() throws ProtocolException {
		return logoutImpl();
	}
	
	@Override
	public void saslloginImpl(String[] mechanisms, String realm, String authorizationID, String username,
			String password) throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
		// Sends SASL authentication over the base class's imapProtocol connection; protocol
		// failures come out as the declared IAP exceptions, since there is no boolean result.
		imapProtocol.sasllogin(mechanisms, realm, authorizationID, username, password);
	}

	@Override
	public void setDeviceType(MessageDeviceType deviceType) {
		setDeviceTypeImpl(deviceType);
	}

	@Override
	public boolean updateFlag(long uid, ServerFlag serverFlagUpdate, boolean setFlag, MailboxType mailboxType)
			throws ProtocolException {
		// All four arguments, including the set-or-clear choice, go to the base method unchanged.
		return updateFlagImpl(uid, serverFlagUpdate, setFlag, mailboxType);
	}

}
