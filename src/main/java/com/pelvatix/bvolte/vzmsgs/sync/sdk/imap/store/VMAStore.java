package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;
import com.sun.mail.iap.ProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

/**
 * The IMAP message store of the account: login, fetch by uid, conversations, flags, changes since a
 * modification sequence, XIDLE and the upload of sent messages.
 */
public interface VMAStore {

    VmaSelectResponse login() throws ProtocolException, IOException;

    void signout();

    boolean isConnected();

    void capability() throws ProtocolException, IOException;

    int getStatusCode(String responseText);

    List<VMAMessage> getUids(long[] uids) throws ProtocolException, IOException, MessagingException;

    List<VMAMessage> getUidsHeaders(long[] uids) throws ProtocolException, IOException, MessagingException;

    List<VMAMessage> getUidsNoThumbnail(long[] uids) throws ProtocolException, IOException, MessagingException;

    Map<Long, List<VMAAttachment>> getAttachments(long[] uids) throws ProtocolException, MessagingException;

    List<VMAXconvListResponse> getConversationLists(long lastUid, int count) throws ProtocolException;

    List<VMAXconvFetchResponse> getConversation(String conversationId, long leastUid, int count)
            throws ProtocolException;

    List<ChangedSinceMCR> getChangedSinceMCR(long primaryMCR, long secondaryMCR) throws ProtocolException;

    Object markMessageRead(List<Long> uids) throws IOException;

    Object markMessageDeleted(List<Long> uids) throws IOException;

    String sendSMS(VMAMessage sms) throws ProtocolException, IOException;

    String sendMMS(VMAMessage mms) throws ProtocolException, IOException;

    void sendTypingEvent(ArrayList<String> recipients, boolean typingOff) throws ProtocolException, IOException;

    XIdle startXIDLE(long primaryMCR, long secondaryMCR, boolean ignoreOurs, XIdle.XIDLEStatusListener listener)
            throws ProtocolException;

    boolean isIdling();

    void abortIdle();

    long getIdleTimeout();
}
