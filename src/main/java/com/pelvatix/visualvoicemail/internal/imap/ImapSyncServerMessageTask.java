/*
 * Reconciles one mailbox's local message UIDs with every UID the server reports from 1 upward, and
 * sorts them into three sets. UIDs on both sides have their headers re-read. UIDs only on the
 * server are downloaded, though in GREETINGS only those whose X-CNS-Greeting-Type header maps to a
 * known ServerGreetingType. UIDs only held locally are deleted locally. Each server request goes
 * out per batch from getUidBatches. When a next mailbox is given, this task ends by queuing a new
 * sync for that mailbox with nextUids and returns false; otherwise it returns true.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerGreetingType;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ImapSyncServerMessageTask extends ImapGetServerMessageTask {
    
    /**
     * Local UIDs for mailbox; when null or empty, every server UID is treated as new and nothing
     * is updated or deleted.
     */
    private ArrayList<Long> uids;
    /**
     * Passed unchanged to the follow-up sync as its local UID list; unused unless nextMailbox is
     * set.
     */
    private ArrayList<Long> nextUids;
    private MailboxType mailbox;
    /**
     * A non-null value makes executeTask return false and queue a sync of this mailbox after the
     * current one.
     */
    private MailboxType nextMailbox;
    /**
     * Returned by doStartSynch; the follow-up task this class queues always gets false here.
     */
    private boolean startSynchFlag;
    
    ImapSyncServerMessageTask(ArrayList<Long> uids, ArrayList<Long> nextUids, MailboxType mailboxX, MailboxType nextMailboxX, ServerTask task, boolean startSynchFlag) {
        super(mailboxX, task);
        
        this.uids = null;
        this.nextUids = null;
        this.mailbox = null;
        this.nextMailbox = null;
        this.startSynchFlag = false;        
                
        this.uids = uids;
        this.nextUids = nextUids;
        this.mailbox = mailboxX;
        this.nextMailbox = nextMailboxX;
        this.startSynchFlag = startSynchFlag;
    }
    
    @Override
    public boolean doStartSynch() {
        return startSynchFlag;
    }

    @Override
    public boolean doStopSynch() {
        // Always true, for the first task and for any queued follow-up alike.
        return true;
    }

    @Override
    public boolean executeTask() throws BadCommandException, CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: mailboxX = " + mailbox + ", local uids = " + (uids != null ? Arrays.toString(uids.toArray()) : "null"));
        
        // Also the return value: true only when no further mailbox has to be synced after this
        // one.
        boolean isDone = true;
        if (nextMailbox != null) {
            isDone = false;
        }
        
        // Starting from UID 1 asks for every UID the mailbox holds, so the server list is complete
        // rather than incremental.
        long fromUid = 1;
        ArrayList<Long> serverUids = imapImpl.getUidsSince(fromUid, mailbox);
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: server uids = " + (serverUids != null ? Arrays.toString(serverUids.toArray()) : "null"));
        
        ArrayList<Long> updateUids = null;
        ArrayList<Long> deleteUids = null;
        ArrayList<Long> addUids = null;
        if ((uids == null) || (uids.size() == 0)) {
            if ((serverUids != null) && (serverUids.size() > 0)) {
                addUids = new ArrayList<Long>();
                addUids.addAll(serverUids);
            }
        } else {
            // Local entries that are null or not positive are skipped. Each remaining local UID
            // goes to update if the server has it, else to delete. Example: local [3,5,8] and
            // server [5,8,9] give update [5,8], delete [3], and the pass below gives add [9].
            for (Long uid : uids) {
                if ((uid != null) && (uid > 0)) {
                    boolean foundServerUid = false;
                    if ((serverUids != null) && (serverUids.size() > 0)) {
                        for (Long serverUid : serverUids) {
                            if ((serverUid != null) && (serverUid.equals(uid))) {
                                foundServerUid = true;
                                break;
                            }
                        }
                    }
                    if (foundServerUid) {
                        if (updateUids == null) {
                            updateUids = new ArrayList<Long>();
                        }
                        updateUids.add(uid);
                    } else {
                        if (deleteUids == null) {
                            deleteUids = new ArrayList<Long>();
                        }
                        deleteUids.add(uid);
                    }
                }
            }
            
            // Reverse pass: a positive server UID with no local match is new. Both passes are
            // nested linear scans, so the cost grows with local count times server count.
            if ((serverUids != null) && (serverUids.size() > 0)) {
                for (Long serverUid : serverUids) {
                    if ((serverUid != null) && (serverUid > 0)) {
                        boolean foundLocalUid = false;
                        if ((uids != null) && (uids.size() > 0)) {
                            for (Long uid : uids) {
                                if ((uid != null) && (uid.equals(serverUid))) {
                                    foundLocalUid = true;
                                    break;
                                }
                            }
                        }                    
                        if (!foundLocalUid) {
                            if (addUids == null) {
                                addUids = new ArrayList<Long>();
                            }
                            addUids.add(serverUid);
                        }
                    }
                }
            }
        }
        
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: updateUids = " + (updateUids != null ? Arrays.toString(updateUids.toArray()) : "null"));
        // Messages already held locally only have their headers fetched again, not their full
        // content.
        if ((updateUids != null) && (updateUids.size() > 0)) {
            ArrayList<ArrayList<Long>> batchUpdateUids = getUidBatches(updateUids);
            for (ArrayList<Long> batchUidsList : batchUpdateUids) {
                Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: batch updateUids = " + (batchUidsList != null ? Arrays.toString(batchUidsList.toArray()) : "null"));
                getServerMessageHeaders(batchUidsList, mailbox);
            }
        }
        
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: addUids = " + (addUids != null ? Arrays.toString(addUids.toArray()) : "null"));
        if ((addUids != null) && (addUids.size() > 0)) {
            ArrayList<Long> useAddUids = addUids;
            // For greetings, only the X-CNS-Greeting-Type header of the new UIDs is read first. A
            // UID is kept only if that header is present, maps to a ServerGreetingType, and the
            // UID is positive. Any other new message in GREETINGS is never downloaded.
            if (mailbox == MailboxType.GREETINGS) {
                // Reset to null so that when no greeting qualifies, the download step below is
                // skipped entirely.
                useAddUids = null;
                ArrayList<String> fields = new ArrayList<String>(1);
                fields.add("X-CNS-Greeting-Type");
                ArrayList<ArrayList<Long>> batchAddUids = getUidBatches(addUids);
                for (ArrayList<Long> batchUidsList : batchAddUids) {
                    Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: batch addUids = " + (batchUidsList != null ? Arrays.toString(batchUidsList.toArray()) : "null"));
                    ArrayList<ServerMessage> serverMessages = getServerMessageHeaders(batchUidsList, fields, mailbox);
                    if ((serverMessages != null) && (serverMessages.size() > 0)) {
                        for (ServerMessage serverMessage : serverMessages) {
                            if (serverMessage.getxCnsGreetingTypeHeader() != null) {
                                ServerGreetingType greetingType = ServerGreetingType.createFromHeaderValue(serverMessage.getxCnsGreetingTypeHeader());
                                if (greetingType != null) {
                                    if (serverMessage.getUid() > 0) {
                                        if (useAddUids == null) {
                                            useAddUids = new ArrayList<Long>();
                                        }
                                        useAddUids.add(serverMessage.getUid());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: useAddUids = " + (useAddUids != null ? Arrays.toString(useAddUids.toArray()) : "null"));
            // Full messages are downloaded only here, batch by batch, after the GREETINGS filter
            // has run.
            if ((useAddUids != null) && (useAddUids.size() > 0)) {
                ArrayList<ArrayList<Long>> batchUseAddUids = getUidBatches(useAddUids);
                for (ArrayList<Long> batchUidsList : batchUseAddUids) {
                    Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: batch useAddUids = " + (batchUidsList != null ? Arrays.toString(batchUidsList.toArray()) : "null"));
                    getServerMessages(batchUidsList, mailbox);
                }
            }
        }        
                
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: deleteUids = " + (deleteUids != null ? Arrays.toString(deleteUids.toArray()) : "null"));
        if ((deleteUids != null) && (deleteUids.size() > 0)) {
            for (Long uid : deleteUids) {
                // Only INBOX and GREETINGS have delete handling; a UID missing from the server in
                // any other mailbox type is left alone.
                if (mailbox == MailboxType.INBOX) {
                    deleteVoicemailMessageWithAttachment(uid);
                } else if (mailbox == MailboxType.GREETINGS) {
                    // Read before deleting, because the active flag of the removed greeting is
                    // needed afterwards and the record will be gone by then.
                    VzGreeting localGreeting = DbUtils.getInstance().getVoicemailGreetingInternal(uid);

                    // Delete the GREETING and its attachments
                    boolean updated = deleteVoicemailGreetingWithAttachment(uid);
                    if (updated) {
                        // If the deleted greeting was active, the PHONENUMBER greeting is made active instead
                        if (localGreeting != null && localGreeting.getActiveFlag()) {
                            IVzGreeting newActiveGreeting = DbUtils.getInstance().getVoicemailGreeting(GreetingType.PHONENUMBER);
                            if (newActiveGreeting != null) {
                                long updateTimeMillis = System.currentTimeMillis();
                                updated = DbUtils.getInstance().updateVoicemailGreetingInternal(newActiveGreeting.getId(), true, updateTimeMillis);
                                if (updated) {
                                    newActiveGreeting.setUpdateTimeMillis(updateTimeMillis);
                                    newActiveGreeting.setActiveFlag(true);
                                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE, newActiveGreeting);
                                }
                            }
                        }                        
                    }
                }
            }
        }
        
        if (!isDone) {
            // Follow-up task gets nextUids as its local list, no further mailbox (so it returns
            // true), startSynchFlag false, and the same ServerTask value.
            ImapConnectionManager.getInstance().submitSyncServerMessageAsync(nextUids, null, nextMailbox, null,  task, false);
        }
        Logger.getInstance().debug("ImapSyncServerMessageTask::executeTask: ret = " + isDone);
        return isDone;
    }
}
