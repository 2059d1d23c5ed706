/*
 * Reads the INBOX quota from the server and returns it as numbers keyed by ServerUsageKey, running
 * as a Callable whose call() runs the inherited task and then returns the map that executeTask
 * filled. executeTask needs the thread not to be interrupted and the inherited statusConfig to be
 * set, though it reads only the quota root through imapImpl. Each quota kind that maps to a usage
 * key is parsed from the server's string into a Long, and entries that fail to parse are logged
 * and left out.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Class for ImapServerUsageTask.
 *
 */
public class ImapServerUsageTask extends ImapServerSynchingTask implements Callable<HashMap<ServerUsageKey, Long>> {

    //region Fields

    /**
     * The serverUsage.
     */
    private HashMap<ServerUsageKey, Long> serverUsage = null;

    //endregion

    //region Constructors

    /**
     * ImapServerUsageTask constructor for ImapServerUsageTask
     * @param task the task
     */
    public ImapServerUsageTask(ServerTask task) {
        super(task);
    }

    //endregion

    //region Public Methods for Callable

    /**
     * Executes the call.
     * @return the return value of this call
     */
    /*NON-NLS*/
    public HashMap<ServerUsageKey, Long> call() {
        Logger.getInstance().debug("ImapServerUsageTask::call:");
        run();
        // Null unless executeTask passed its interrupt and statusConfig checks; an empty map means
        // no quota entry both mapped and parsed.
        return serverUsage;
    }

    //endregion

    //region Public Methods Overriding ImapServerSynchingTask

    /**
     * Run the query task against the IMAP server.
     */
    public boolean executeTask() throws BadCommandException, CommandFailedException, ConnectionException,
            ParsingException {
        boolean ret = true;

        Logger.getInstance().debug( /*NON-NLS*/"ImapServerUsageTask::executeTask: isInterrupted = " + Thread.currentThread().isInterrupted());

        if (Thread.currentThread().isInterrupted() == false) {
            if (statusConfig == null) {
                Logger.getInstance().error( /*NON-NLS*/"ImapServerUsageTask::executeTask: statusConfig null:");
            } else {
                // A new map per run, so call() never returns entries left from an earlier run.
                serverUsage = new HashMap<>();

                HashMap<ServerQuota, String> quotaRoot = imapImpl.getQuotaRoot(MailboxType.INBOX);

                Logger.getInstance().debug( /*NON-NLS*/"ImapServerUsageTask::call: quotaRoot = " + VisualVoicemailUtils.getInstance().toServerQuotaConcatStr(quotaRoot));

                if (quotaRoot != null && quotaRoot.size() > 0) {
                    Set<ServerQuota> serverQuotaSet = quotaRoot.keySet();
                    for (ServerQuota serverQuota : serverQuotaSet) {
                        String quotaStr = quotaRoot.get(serverQuota);
                        // Quota kinds without a usage key are skipped.
                        ServerUsageKey serverUsageKey = serverQuota.toServerUsageKey();
                        if (serverUsageKey != null) {
                            try {
                                // Parsed as a whole decimal number, e.g. "2048" becomes 2048L;
                                // "12.5", an empty string or null throws NumberFormatException,
                                // and that entry is left out while the loop goes on.
                                Long quotaLong = Long.valueOf(quotaStr);
                                serverUsage.put(serverUsageKey, quotaLong);
                            } catch (NumberFormatException nfe) {
                                Logger.getInstance().error( /*NON-NLS*/"ImapServerUsageTask::executeTask: cannot convert quota value to long = " + quotaStr, nfe);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.getInstance().debug( /*NON-NLS*/"ImapServerUsageTask::executeTask: timed out, so just exiting");
            // On interrupt no quota query is made and serverUsage keeps its previous value.
            Thread.currentThread().interrupt();
        }
        Logger.getInstance().debug( /*NON-NLS*/"ImapServerUsageTask::executeTask: ret = " + ret);
        // Reports true on every path, so runTask treats the run as successful even when nothing
        // was read.
        return true;
    }

    //endregion

}
