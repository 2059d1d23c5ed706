/*
 * Base runnable for IMAP work. The constructor records the task kind and takes the IMAP
 * implementation from ImapUtils. run loads the status configuration from the database and passes
 * its device type to the implementation. It then hands server, user, password and port to runTask,
 * which does nothing here and is meant for subclasses. Without a stored configuration, run only
 * logs an error.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.ImapUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

public class ImapTask implements Runnable {
    
    protected ServerTask task;
    
    protected IVzVisualVoicemailImap imapImpl;
    protected StatusConfig statusConfig;

    public ImapTask(ServerTask serverTask) {
        task = ServerTask.UNKNOWN;
        imapImpl = null;
        statusConfig = null;
        
        task = serverTask;
        imapImpl = ImapUtils.GetImapImpl();
    }

    @Override
    public void run() {        
        // Read on every run rather than in the constructor, so a queued task uses whatever
        // configuration is stored when it actually runs.
        statusConfig = DbUtils.getInstance().getStatusConfig();
        if (statusConfig != null) {
            imapImpl.setDeviceType(statusConfig.getDeviceType());
            runTask(statusConfig.getTranslatedServer(), statusConfig.getImapUser(), statusConfig.getImapPassword(), statusConfig.getImapPort());
        } else {
            Logger.getInstance().error("ImapTask::run: statusConfig null:");
        }
    }

    public void runTask(final String imapServer, final String imapUser, final String imapPassword, final Integer imapPort) {
    }
}
