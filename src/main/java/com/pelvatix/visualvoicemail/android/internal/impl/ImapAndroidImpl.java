/*
 * Android side of the IMAP client. Almost every public method hands its arguments unchanged to a
 * matching *Impl method inherited from ImapBaseImpl. The message-fetch variants differ only in the
 * FetchCommand they pass, which decides how much of each message is requested. Two things are
 * specific to this class: the Context kept from construction, which goes into each socket factory
 * it builds, and the SASL login, which calls the protocol object directly.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.Context;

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
import com.pelvatix.visualvoicemail.internal.impl.ImapBaseImpl;
import com.pelvatix.visualvoicemail.internal.ssl.VzVisualVoicemailSSLSocketFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *   ImapAndroidImpl
 *
 *  This class handles IMAP commands
 */
public class ImapAndroidImpl extends ImapBaseImpl implements IVzVisualVoicemailImap {


    //********** Private Attributes ***********
    private Context context = null;


    //********** Public Methods ****************

    public ImapAndroidImpl(Object contextObj) {
        // Anything that is not an Android Context leaves context null. A null context makes every
        // factory from getSocketFactory skip cellular binding, even when binding is requested.
        if (contextObj instanceof Context) {
            context = (Context) contextObj;
        }
    }

    @Override
    public Long appendServerMessage(ServerMessage serverMessage, ArrayList<ServerFlag> activeFlags,
                                    MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
        return appendServerMessageImpl(serverMessage, activeFlags, mailboxType);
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
    public String getMetaData(MailboxType mailboxType, String name) {
        return getMetaDataImpl(mailboxType, name);
    }

    @Override
    public HashMap<ServerQuota, String> getQuotaRoot(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException, ParsingException {
        return getQuotaRootImpl(mailboxType);
    }

    @Override
    public ServerMessage getServerMessage(long uid, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
        // Asks for flags, headers and body, so the returned message carries full content for this
        // single UID.
        return getServerMessageImpl(uid, FetchCommand.FLAGS_HEADERS_BODY, mailboxType);
    }

    @Override
    public ServerMessage getServerMessageHeader(long uid, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
        // Same single-UID lookup as getServerMessage, but FLAGS_HEADERS leaves the body out.
        return getServerMessageImpl(uid, FetchCommand.FLAGS_HEADERS, mailboxType);
    }

    @Override
    public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
        // Batch form of the header-only fetch: one result per requested UID, with flags and all
        // headers.
        return getServerMessagesImpl(uids,FetchCommand.FLAGS_HEADERS, mailboxType);
    }

    @Override
    public ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, ArrayList<String> headers,
                                                            MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
        // CERTAIN_HEADERS uses the extra headers list, so only the named header fields are
        // requested for each UID.
        return getServerMessagesImpl(uids,FetchCommand.CERTAIN_HEADERS, headers, mailboxType);
    }

    @Override
    public ArrayList<ServerMessage> getServerMessages(ArrayList<Long> uids, MailboxType mailboxType)
            throws BadCommandException, CommandFailedException, ConnectionException {
        // Batch form of getServerMessage, with flags, headers and body for every UID in the list.
        return getServerMessagesImpl(uids, FetchCommand.FLAGS_HEADERS_BODY, mailboxType);
    }

    @Override
    protected VzVisualVoicemailSSLSocketFactory getSocketFactory(boolean usingInitialSsl, boolean bindSocketToCellularNetwork) {
        // Each call builds a new factory. When bindSocketToCellularNetwork is true and context is
        // non-null, the factory constructor blocks while it waits for a cellular network.
        return new VzVisualVoicemailSSLSocketFactoryAndroidImpl(context, usingInitialSsl, bindSocketToCellularNetwork);
    }

    @Override
    public ArrayList<Long> getUidsSince(long uid,MailboxType mailboxType)
			throws BadCommandException, CommandFailedException, ConnectionException {
        // UIDs are chosen by the base implementation relative to the given UID in the given
        // mailbox.
        return getUidsSinceImpl(uid,mailboxType);
    }

    @Override
    public boolean login(String userName, int port, String password, String hostName) throws ProtocolException, IOException {
        return loginImpl(userName, port, password, hostName);
    }

    @Override
    public boolean logout() throws ProtocolException {
        return logoutImpl();
    }

    @Override
    public void saslloginImpl(String[] mechs, String username, String cid, String password, String cred)
			throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
        // Unlike the other overrides, this skips any *Impl helper and calls the Android SASL login
        // on the base class's imapProtocol object.
        imapProtocol.saslloginAndroid(mechs, username, cid, password, cred);
    }

    @Override
    public void setDeviceType(MessageDeviceType messageDeviceType) {
        setDeviceTypeImpl(messageDeviceType);
    }

    @Override
    public boolean updateFlag(long uid, ServerFlag flag, boolean set, MailboxType mailboxType) throws ProtocolException {
        return updateFlagImpl(uid, flag, set, mailboxType);
    }

}
