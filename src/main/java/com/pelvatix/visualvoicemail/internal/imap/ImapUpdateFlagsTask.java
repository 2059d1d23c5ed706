/*
 * Greeting variant of the flag update that also keeps the other greetings consistent. The server
 * flag is changed only when uid is non-zero; with uid 0 the server step is skipped and treated as
 * successful. For a greeting-flag change in GREETINGS, the greeting is then updated by its
 * database id, which yields a status for each affected greeting. Other NAME or CUSTOM greetings
 * whose state changed get their server flag set to match. An UPDATE event fires for each changed
 * greeting unless its server update returned false.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ImapUpdateFlagsTask extends ImapUpdateFlagTask implements Callable<Boolean> {

    /**
     * Database id of the requested greeting, used to tell it apart from the other greetings in the
     * status list.
     */
    private String voicemailGreetingId;
    /**
     * These fields are separate from the same-named private fields of ImapUpdateFlagTask, which
     * the one-argument super constructor leaves at defaults; this class's methods read only its
     * own copies.
     */
    private long uid;
    private ServerFlag flag;
    private boolean setIndicator;
    private MailboxType mailbox;

    private boolean updatedOnServer;

    public ImapUpdateFlagsTask(long uidX, String greetingIdX, ServerFlag flagX, boolean setIndicatorX, MailboxType mailboxX, ServerTask taskX) {
        super(taskX);

        uid = 0;
        voicemailGreetingId = null;
        flag = null;
        setIndicator = false;
        mailbox = null;

        updatedOnServer = false;

        uid = uidX;
        voicemailGreetingId = greetingIdX;
        flag = flagX;
        setIndicator = setIndicatorX;
        mailbox = mailboxX;
    }

    public Boolean call() throws Exception {
        Logger.getInstance().debug("ImapUpdateFlagsTask::call:");

        run();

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
        Logger.getInstance().debug("ImapUpdateFlagsTask::executeTask: isInterrupted = " + Thread.currentThread().isInterrupted());
        if (!Thread.currentThread().isInterrupted()) {
            // Starts true so that with uid 0 the database step below still runs, as though the
            // server had accepted the change.
            updatedOnServer = true;
            if (uid != 0) {
                try {
                    updatedOnServer = updateFlag(uid, flag, setIndicator, mailbox);        
                } catch (ProtocolException e) {
                    Logger.getInstance().error("ImapUpdateFlagsTask::executeTask: exception on updateFlag = " + e);
                    
                    if (e.toString().indexOf("not found") != -1) {
                        ImapConnectionManager.getInstance().submitSyncServerMessageAsync(mailbox);
                    }
                    
                    throw e;
                }                  
                Logger.getInstance().debug("ImapUpdateFlagsTask::executeTask: updatedOnServer = " + updatedOnServer);
            }
            if (updatedOnServer) {
                if (flag == statusConfig.getDeviceType().getGreetingFlag()) {
                    if (mailbox == MailboxType.GREETINGS) {
                        long updateTimeMillis = System.currentTimeMillis();
                        // Returns one DataStatus per greeting touched by the change; null means
                        // the database update failed, and then no server or event work follows.
                        ArrayList<DbUtils.DataStatus> dataStatusUpdateList = DbUtils.getInstance().updateVoicemailGreeting(voicemailGreetingId, setIndicator, updateTimeMillis);
                        if (dataStatusUpdateList != null) {
                            for (DbUtils.DataStatus dataStatusUpdate : dataStatusUpdateList) {
                                if (dataStatusUpdate.greetingUpdated) {
                                    if (dataStatusUpdate.greeting != null) {
                                        // The requested greeting's server flag was already set
                                        // above, so only the others are pushed. Only NAME and
                                        // CUSTOM greetings are pushed; other types go straight to
                                        // the event.
                                        if (!dataStatusUpdate.greeting.getId().equals(voicemailGreetingId)) {
                                            Logger.getInstance().debug("ImapUpdateFlagsTask::executeTask: need to update greeting = " + dataStatusUpdate.greeting.toDebugStringInternal());
                                            if ((dataStatusUpdate.greeting.getType() == GreetingType.NAME) || (dataStatusUpdate.greeting.getType() == GreetingType.CUSTOM)) {
                                                // Each other greeting's new active state becomes the
                                                // flag value sent. A ProtocolException here is not
                                                // caught, so it ends the loop and leaves
                                                // executeTask.
                                                boolean updatedGreetingOnServer = updateFlag(dataStatusUpdate.greeting.getUid(),  statusConfig.getDeviceType().getGreetingFlag(), dataStatusUpdate.greeting.getActiveFlag(), mailbox);
                                                Logger.getInstance().debug("ImapUpdateFlagsTask::executeTask: greeting active flag updated = " + updatedGreetingOnServer);
                                                if (!updatedGreetingOnServer) {
                                                    Logger.getInstance().error("ImapUpdateFlagsTask::executeTask: Unable to update greeting = " + dataStatusUpdate.greeting.toDebugStringInternal());
                                                    // Skips the event for this greeting, so no update is
                                                    // announced for a change the server refused.
                                                    continue;
                                                }
                                            }
                                        }

                                        VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE, dataStatusUpdate.greeting);
                                    }
                                }
                            }
                        } else {
                            Logger.getInstance().error("ImapUpdateFlagsTask::executeTask: Unable to update voicemail greeting");
                        }
                    }
                }
            }
        } else {
            Logger.getInstance().debug("ImapUpdateFlagsTask::executeTask: timed out, so just exiting");

            Thread.currentThread().interrupt();
        }
        // Always true; whether the server accepted the change is reported only through
        // updatedOnServer.
        return true;
    }
}
