/*
 * Sets or clears one server flag on one message in a mailbox and mirrors the result in the local
 * database. call runs the task and turns any recorded error into an exception; otherwise it
 * returns whether the server accepted the change. After a successful change, SEEN in INBOX updates
 * the voicemail's unseen state. A change of the device type's greeting flag in GREETINGS instead
 * updates the greeting's active state, and each of these two paths fires an UPDATE event. A
 * protocol error mentioning "not found" queues a sync of the mailbox before it is rethrown.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.util.concurrent.Callable;

public class ImapUpdateFlagTask extends ImapServerSynchingTask implements Callable<Boolean> {

    private long uid;
    private ServerFlag flag;
    private boolean setIndicator;
    private MailboxType mailbox;
    
    /**
     * Result of the server update and the value call returns; it stays false when the thread was
     * interrupted before the update.
     */
    private boolean updatedOnServer;

    public ImapUpdateFlagTask(long uidX, ServerFlag flagX, boolean setIndicatorX, MailboxType mailboxX, ServerTask task) {
        super(task);
        
        uid = 0;
        flag = null;
        setIndicator = false;
        mailbox = null;
        
        updatedOnServer = false;
        
        uid = uidX;
        flag = flagX;
        setIndicator = setIndicatorX;
        mailbox = mailboxX;       
    }

    /**
     * Leaves uid at 0 and flag and mailbox null; used by ImapUpdateFlagsTask, which keeps its own
     * copies of the request.
     */
    public ImapUpdateFlagTask(ServerTask task) {
        super(task);
    }

    @Override
    public Boolean call() throws Exception {
        Logger.getInstance().debug("ImapUpdateFlagTask::call:");
        
        run();

        // Checked after run so a caller sees failure as an exception rather than false; a
        // connection error takes precedence over any other recorded error.
        if (connectErrorDescription != null) {
            throw new Exception(connectErrorDescription);
        }

        if (errorDescription != null) {
            throw new Exception(errorDescription);
        }

        return updatedOnServer;
    }

    public boolean doStartSynch() {
        return true;
    }

    public boolean doStopSynch() {
        return true;
    }

    public boolean executeTask() throws ProtocolException {
        Logger.getInstance().debug("ImapUpdateFlagTask::executeTask: isInterrupted = " + Thread.currentThread().isInterrupted());
        // An already interrupted thread skips the server entirely; the interrupt status is set
        // again so callers further up can still see it.
        if (!Thread.currentThread().isInterrupted()) {
            try {
                updatedOnServer = updateFlag(uid, flag, setIndicator, mailbox);        
            } catch (ProtocolException e) {
                Logger.getInstance().error("ImapUpdateFlagTask::executeTask: exception on updateFlag = " + e);
                
                // The exception text is matched, not its type. On "not found", a sync of the
                // mailbox is queued so the local store can catch up with the server, and the error
                // is still rethrown.
                if (e.toString().indexOf("not found") != -1) {
                    ImapConnectionManager.getInstance().submitSyncServerMessageAsync(mailbox);
                }
                
                throw e;
            }            
            Logger.getInstance().debug("ImapUpdateFlagTask::executeTask: updatedOnServer = " + updatedOnServer);
            if (updatedOnServer) {
                if (flag == ServerFlag.SEEN && mailbox == MailboxType.INBOX) {
                    updateVoicemailMessageSeen();
                } else if (flag == statusConfig.getDeviceType().getGreetingFlag()) {
                    if (mailbox == MailboxType.GREETINGS) {
                        updateVoicemailGreetingActive();
                    }
                }                
            }
        } else {
            Logger.getInstance().debug("ImapUpdateFlagTask::executeTask: timed out, so just exiting");
            Thread.currentThread().interrupt();
        }
        // Always true, whether or not the server accepted the change; the outcome travels through
        // updatedOnServer and call instead.
        boolean ret = true;
        Logger.getInstance().debug("ImapUpdateFlagTask::executeTask: ret = " + ret);
        return ret;
    }
    
    /**
     * Kept as a protected wrapper so ImapUpdateFlagsTask can apply the same server call to other
     * greetings' UIDs.
     */
    protected boolean updateFlag(long updateUid, ServerFlag updateFlag, boolean updateIndicator, MailboxType updateMailbox) throws ProtocolException {
        return imapImpl.updateFlag(updateUid, updateFlag, updateIndicator, updateMailbox);
    }
    
    protected void updateVoicemailGreetingActive() {
        VzGreeting updateG = DbUtils.getInstance().getVoicemailGreetingInternal(uid);        
        Logger.getInstance().debug("ImapUpdateFlagTask::updateVoicemailGreetingActive: updateG = " + (updateG != null ? updateG.toDebugStringInternal() : "null"));
        if (updateG != null) {
            // Local write and event happen only when the stored active state differs from the
            // requested one, so a repeated request changes nothing.
            if (updateG.getActiveFlag() != setIndicator) {
                long updateTimeMillis = System.currentTimeMillis();
                boolean updated = DbUtils.getInstance().updateVoicemailGreetingInternal(updateG.getId(), setIndicator, updateTimeMillis);
                if (updated) {
                    Logger.getInstance().debug("ImapUpdateFlagTask::updateVoicemailGreetingActive: updateG updated, uid = " + uid);
                    updateG.setActiveFlag(setIndicator);
                    updateG.setUpdateTimeMillis(updateTimeMillis);
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE, updateG);
                } else {
                    Logger.getInstance().error("ImapUpdateFlagTask::updateVoicemailGreetingActive: updateG not updated, uid = " + uid);
                }
            } else {
                Logger.getInstance().warn("ImapUpdateFlagTask::updateVoicemailGreetingActive: updateG current active already = " + setIndicator);
            }
        } else {
            Logger.getInstance().warn("ImapUpdateFlagTask::updateVoicemailGreetingActive: updateG not found for uid = " + uid);
        }        
    }
    
    protected void updateVoicemailMessageSeen() {
        VzVoicemail updateVm = DbUtils.getInstance().getVoicemailMessageInternal(uid);
        Logger.getInstance().debug("ImapUpdateFlagTask::updateVoicemailMessageSeen: updateVm = " + (updateVm != null ? updateVm.toDebugStringInternal() : "null"));
        if (updateVm != null) {
            // SEEN is the inverse of the stored unseen flag: setIndicator true yields unseenFlag
            // false, and clearing SEEN marks the voicemail unseen again.
            boolean unseenFlag = !setIndicator;
            if (updateVm.getUnseenFlag() != unseenFlag) {
                long updateTimeMillis = System.currentTimeMillis();
                boolean updated = DbUtils.getInstance().updateVoicemailMessage(updateVm.getId(), unseenFlag, updateTimeMillis);
                if (updated) {
                    Logger.getInstance().debug("ImapUpdateFlagTask::updateVoicemailMessageSeen: updateVm updated, uid = " + uid);
                    updateVm.setUnseenFlag(unseenFlag);
                    updateVm.setUpdateTimeMillis(updateTimeMillis);
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType.UPDATE, updateVm);
                } else {
                    Logger.getInstance().error("ImapUpdateFlagTask::updateVoicemailMessageSeen: updateVm not updated, uid = " + uid);                    
                }
            } else {
                Logger.getInstance().warn("ImapUpdateFlagTask::updateVoicemailMessageSeen: updateVm current seen already = " + setIndicator);
            }
        } else {
            Logger.getInstance().warn("ImapUpdateFlagTask::updateVoicemailMessageSeen: updateVm not found for uid = " + uid);
        }        
    }    
}
