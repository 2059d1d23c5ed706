/*
 * Runs an IMAP voicemail session on JavaMail's IAP protocol classes. loginImpl builds the
 * connection properties, gets a socket factory from the getSocketFactory hook, creates the
 * VzVisualVoicemailImapProtocol, upgrades with STARTTLS and calls the saslloginImpl hook. The
 * fetch, append, flag, quota, metadata and expunge methods all delegate to that protocol object,
 * so loginImpl must run first. setDeviceTypeImpl and bindSocketToCellularNetworkImpl affect only a
 * later login. When the Logger allows VERBOSE, protocol traces pass through
 * IMAPLogWrapperOutputStream, which turns them into printable lines for the Logger.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.protocol.IMAPReferralException;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.enums.FetchCommand;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;
import com.pelvatix.visualvoicemail.internal.imap.VzVisualVoicemailImapProtocol;
import com.pelvatix.visualvoicemail.internal.ssl.VzVisualVoicemailSSLSocketFactory;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.net.SocketFactory;

public class ImapBaseImpl {

  private final static String DEBUG_IN_PREFIX = "<<<<<<<";
  private final static String DEBUG_OUT_PREFIX = ">>>>>>>";
  private final static String DEBUG_PREFIX = "JavaMail DEBUG";

  /**
   * SSL is off at connect time; encryption comes from the STARTTLS upgrade in loginImpl.
   */
  private final static boolean IS_SSL = false;
  private final static boolean IS_SASL = true;

  private final static int PORT = 993;
  private final static int TIMEOUT_READ = 20000;
  private final static int TIMEOUT_CONNECT = 20000;

  private final static String PROTOCOL_NAME = "imap";
  private final static String SASL_MECHANISM = "DIGEST-MD5";
  private final static String[] ALLOWED = new String[]{SASL_MECHANISM};

  protected VzVisualVoicemailImapProtocol imapProtocol = null;
  protected Properties props = null;
  protected IMAPLogWrapperOutputStream logWriter = null;
  protected PrintStream debugPrintStream = null;
  protected boolean bindSocketToCellularNetwork = false;
  protected MessageDeviceType deviceType = null;
  protected VzVisualVoicemailSSLSocketFactory sslSocketFactory = null;

  /**
   * Buffers JavaMail debug bytes and forwards each completed line to the Logger at verbose level.
   */
  public class IMAPLogWrapperOutputStream extends OutputStream {
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();

    @Override
    public void flush() {
      // Transfer to Logger
      String msg = baos.toString();
      // Only lines starting with the JavaMail debug prefix, "IN:" or "OUT:" reach the Logger, with
      // IN: and OUT: replaced by arrow prefixes. Anything else is dropped, and the buffer is
      // replaced in every case.
      if (msg.startsWith(DEBUG_PREFIX)) {
        Logger.getInstance().verbose(msg);
      }
      else if (msg.startsWith("IN:")) {
        Logger.getInstance().verbose(DEBUG_IN_PREFIX + msg.substring(3));
      }
      else if (msg.startsWith("OUT:")) {
        Logger.getInstance().verbose(DEBUG_OUT_PREFIX + msg.substring(4));
      }
      baos = new ByteArrayOutputStream();
    }

    @Override
    public void write(int b) {
      // The mask keeps c in 0..255. CR and LF become the two characters \r and \n, and other
      // control or non-ASCII bytes become '.'. For example, "IN:A1 OK" followed by CRLF is flushed
      // as <<<<<<<A1 OK\r\n with literal backslashes.
      char c = (char) (b & 0xFF);
      if ((c < 32) || (c >= 127)) {
        if (c == '\r') {
          baos.write('\\');
          baos.write('r');
        } else if (c == '\n') {
          baos.write('\\');
          baos.write('n');
        } else {
          baos.write('.');
        }
      } else {
        baos.write(b);
      }
      // A flush happens at each newline or at 2048 buffered bytes. Each piece of a line split at
      // the limit is checked for a prefix on its own, so later pieces are dropped unless they
      // happen to start with one.
      if ((c == '\n') || (baos.size() >= 2048)) {
        flush();
      }
    }
  }

  protected Long appendServerMessageImpl(ServerMessage message, ArrayList<ServerFlag> flags, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    return imapProtocol.appendToServerNew(message, flags, mailboxType);
  }

  protected void bindSocketToCellularNetworkImpl() {
    // Only read by the next loginImpl; a session that is already open keeps its current socket.
    bindSocketToCellularNetwork = true;
  }

  protected boolean deleteImpl(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    return imapProtocol.expungeImap(mailboxType);
  }

  protected String getMetaDataImpl(MailboxType mailboxType, String META) {
    return imapProtocol.getMetaData(mailboxType, META);
  }

  protected HashMap<ServerQuota, String> getQuotaRootImpl(MailboxType mailboxType) throws
          BadCommandException,
          CommandFailedException,
          ConnectionException,
          ParsingException {
    return imapProtocol.getImapQuotaRoot(mailboxType);
  }

  /**
   * Wraps the single uid in a list for fetchUids and returns null unless exactly one message comes
   * back.
   */
  protected ServerMessage getServerMessageImpl(long uid, FetchCommand fc, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    ArrayList<Long> lst = new ArrayList<Long>(1);
    lst.add(uid);
    ArrayList<ServerMessage> arr = imapProtocol.fetchUids(lst, fc, null, mailboxType);
    if ((arr == null) || (arr.size() != 1)) { return null; }
    return arr.get(0);
  }

  protected ArrayList<ServerMessage> getServerMessagesImpl(ArrayList<Long> uids, FetchCommand fc, ArrayList<String> embeddedFetchStatements, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    return imapProtocol.fetchUids(uids, fc, embeddedFetchStatements, mailboxType);
  }

  protected ArrayList<ServerMessage> getServerMessagesImpl(ArrayList<Long> uids, FetchCommand fc, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    return getServerMessagesImpl(uids, fc, null, mailboxType);
  }

  /**
   * loginImpl passes the SSL setting and the cellular-binding decision here. It uses the result as
   * the SSL factory and, through getNonSSLSocketFactory, as the plain factory. This class returns
   * null.
   */
  protected VzVisualVoicemailSSLSocketFactory getSocketFactory(boolean isSSL, boolean bindToCellular) {
    return null;
  }

  protected ArrayList<Long> getUidsSinceImpl(long date, MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
    return imapProtocol.getUidsSince(date,mailboxType);
  }

  protected boolean loginImpl(String hostaddress, int port, String username, String password)
          throws ProtocolException, IOException {
    Logger.getInstance().debug("ImapBaseImpl::login: host = " + hostaddress + ", port = " + port + ", user = "
            + username);
    // Verbose logging decides both whether the debug stream is created and the mail.debug flags.
    boolean isLogDebug = Logger.getInstance().validLevel(LogLevel.VERBOSE);
    if (isLogDebug) {
      logWriter = new IMAPLogWrapperOutputStream();
      debugPrintStream = new PrintStream(logWriter);
    }
    props = new Properties();
    props.put("mail.store.protocol", "imap");
    props.put("mail.imap.ssl.enable", (IS_SSL));
    props.put("mail.imap.sasl.enable", (IS_SASL));
    props.put("mail.imap.sasl.realm", hostaddress);
    props.put("mail.imap.sasl.mechanisms", SASL_MECHANISM);
    props.put("mail.imaps.port", port);
    // JavaMail timeouts are in milliseconds, so read and connect waits are 20 seconds, set under
    // both the imap and imaps keys.
    props.put("mail.imaps.timeout", TIMEOUT_READ);
    props.put("mail.imaps.connectiontimeout", TIMEOUT_CONNECT);
    props.put("mail.imap.port", port);
    props.put("mail.imap.timeout", TIMEOUT_READ);
    props.put("mail.imap.connectiontimeout", TIMEOUT_CONNECT);
    props.put("socket.connectiontimeout", TIMEOUT_CONNECT);
    props.put("mail.debug", Boolean.toString(isLogDebug));
    props.put("mail.debug", isLogDebug);
    props.put("mail.debug.auth", Boolean.toString(isLogDebug));
    props.put("mail.debug.auth", isLogDebug);
    props.put("mail.debug.quote", true);
    // With fallback off, JavaMail does not create a plain java.net.Socket when the configured
    // factory fails.
    props.put("mail.imap.socketFactory.fallback", "false");
    props.put("mail.imaps.socketFactory.fallback", "false");

    Logger.getInstance().debug("ImapBaseImpl::login: about to get socketFactory");
    // local addresses are never bound to the cellular network
    sslSocketFactory = getSocketFactory(IS_SSL, !hostaddress.startsWith("192.168.27") && bindSocketToCellularNetwork);
    SocketFactory socketFactory = sslSocketFactory.getNonSSLSocketFactory();
    Logger.getInstance().debug("ImapBaseImpl::login: got socketFactory");
    props.put("mail.imap.ssl.socketFactory", sslSocketFactory);
    props.put("mail.imaps.ssl.socketFactory", sslSocketFactory);
    // The plain factory keys are set only when a factory exists; otherwise JavaMail's default is
    // used.
    if (socketFactory != null) {
      props.put("mail.imap.socketFactory", socketFactory);
      props.put("mail.imaps.socketFactory", socketFactory);
    }

    try {
      Logger.getInstance().debug("ImapBaseImpl::login: about to create protocol object");
      imapProtocol = new VzVisualVoicemailImapProtocol(PROTOCOL_NAME, hostaddress, port, isLogDebug,
              debugPrintStream, props, IS_SSL, DEBUG_PREFIX, deviceType);
      // Capabilities are read first, then STARTTLS upgrades the connection, and only after that
      // are credentials handed to the SASL hook. The host doubles as realm and the username as
      // authorization id.
      imapProtocol.capability();
      imapProtocol.startTLS();
      Logger.getInstance().debug("ImapBaseImpl::login: about to sasllogin");
      saslloginImpl(ALLOWED, hostaddress, username, username, password);
      // The result comes from the protocol's state after the hook has run.
      boolean authenticated = imapProtocol.isAuthenticated();
      imapProtocol.modifyLoggerPrefix();
      return authenticated;
    } catch (Exception e) {
      // A precise rethrow lets catch Exception rethrow while the method still declares only
      // ProtocolException and IOException.
      e.printStackTrace();
      throw e;
    }
  }

  protected boolean logoutImpl() throws ProtocolException {
    // The network binding is released before the authentication check, so it is freed even when no
    // LOGOUT is sent.
    if (sslSocketFactory != null) {
      sslSocketFactory.releaseSocketNetwork();
    }
    if (imapProtocol.isAuthenticated()) {
      imapProtocol.logoutImap();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Empty hook that loginImpl calls between STARTTLS and the authentication check, with DIGEST-MD5
   * as the only allowed mechanism.
   */
  protected void saslloginImpl(String[] allowed, String realm, String authzid, String username, String password) throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
    // no-op by default
  }

  /**
   * Passed to the protocol constructor in loginImpl, so it has to be set before login.
   */
  protected void setDeviceTypeImpl(MessageDeviceType mdt) {
    deviceType = mdt;
  }

  protected boolean updateFlagImpl(long uid, ServerFlag flag, boolean set, MailboxType mailboxType) throws ProtocolException {
    // Uses the same single-uid list wrapping as getServerMessageImpl.
    ArrayList<Long> lst = new ArrayList<Long>(1);
    lst.add(uid);
    return imapProtocol.storeFlag(lst, flag, set, mailboxType);
  }
}
