/*
 * Collects the voicemail server's limits into a map keyed by ServerConfigKey and runs as a
 * Callable: call() runs the inherited task and then returns whatever executeTask stored in
 * serverConfig. executeTask takes the greeting length limits from the inherited statusConfig, then
 * asks the server for the greeting-types metadata entry and the INBOX quota root through the
 * inherited imapImpl connection. It turns each result into a string value. The current thread's
 * interrupt flag is checked before and between the server queries, so a timed-out run leaves the
 * map null or only partly filled.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerGreetingType;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Class for ImapServerConfigTask.
 *
 */
public class ImapServerConfigTask extends ImapServerSynchingTask implements Callable<HashMap<ServerConfigKey, String>> {

    //region Constants

    /*NON-NLS*/
    private static final String METADATA_ENTRY_GREETINGTYPESALLOWED = "/private/VVM/GreetingTypesAllowed";

    //endregion

    //region Fields

    /**
     * The serverConfig.
     */
    HashMap<ServerConfigKey, String> serverConfig = null;

    //endregion

    //region Constructors

    /**
     * ImapServerConfigTask constructor for ImapServerConfigTask
     * @param task the task
     */
    public ImapServerConfigTask(ServerTask task) {
        super(task);
    }

    //endregion

    //region Public Methods for Callable

    /**
     * Executes the call.
     * @return the return value of this call
     */
    /*NON-NLS*/
    public HashMap<ServerConfigKey, String> call() {
        Logger.getInstance().debug("ImapServerConfigTask::call:");
        run();
        // Null unless executeTask got past its interrupt and statusConfig checks; each run that
        // gets that far replaces the map with a new one.
        return serverConfig;
    }

    //endregion

    //region Public Methods Overriding ImapServerSynchingTask

    /**
     * Run the query task against the IMAP server.
     */
    public boolean executeTask() throws BadCommandException, CommandFailedException, ConnectionException,
            ParsingException {
        boolean ret = true;

        Logger.getInstance().debug("ImapServerConfigTask::executeTask: isInterrupted = " + Thread.currentThread().isInterrupted());
        if (!Thread.currentThread().isInterrupted()) {
            if (statusConfig == null) {
                Logger.getInstance().error("ImapServerConfigTask::executeTask: statusConfig null:");
            } else {

                // A fresh map is created before any server query, so an interrupt after the
                // metadata query returns this map holding at most the two length entries.
                serverConfig = new HashMap<>();

                Integer voiceSignatureLength = statusConfig.getVoiceSignatureLength();
                if (voiceSignatureLength != null) {
                    // Lengths are stored as decimal strings, e.g. 30 becomes "30"; a null length
                    // leaves the key absent.
                    serverConfig.put(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS, "" + voiceSignatureLength);
                }

                Integer greetingLength = statusConfig.getGreetingLength();
                if (greetingLength != null) {
                    serverConfig.put(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS, "" + greetingLength);
                }

                // The phone-number greeting type is always listed first. Server-supplied types are
                // appended after it, comma separated, and duplicates are not removed.
                String greetingTypesAllowed = /*NON-NLS*/GreetingType.PHONENUMBER.getValue();

                String greetingTypesAllowedStr = imapImpl.getMetaData(MailboxType.ALL, METADATA_ENTRY_GREETINGTYPESALLOWED);
                Logger.getInstance().debug("ImapServerConfigTask::executeTask: greetingTypesAllowed = " + greetingTypesAllowedStr +
                        ", isInterrupted = " + Thread.currentThread().isInterrupted());

                // A null or empty metadata value leaves only the phone-number type in the list.
                if (greetingTypesAllowedStr != null && greetingTypesAllowedStr.equals("") == false) {
                    // Entries are not trimmed before lookup, and a value made only of commas
                    // splits into an empty array, which adds nothing.
                    String[] greetingTypeStrs = greetingTypesAllowedStr.split(/*NON-NLS*/",");
                    if (greetingTypeStrs != null && greetingTypeStrs.length > 0) {
                        for (String greetingTypeStr : greetingTypeStrs) {
                            // Entries for which create returns null are skipped, e.g. server value
                            // "X,Y" with only X recognized gives the phone-number value, then ","
                            // and X's mapped value.
                            ServerGreetingType greetingType = ServerGreetingType.create(greetingTypeStr);
                            if (greetingType != null) {
                                greetingTypesAllowed += /*NON-NLS*/"," + greetingType.toGreetingType().getValue();
                            }
                        }
                    }
                }

                // Checked again after the metadata query; on interrupt, both the quota query and
                // the greeting-types entry are skipped.
                if (!Thread.currentThread().isInterrupted()) {
                    HashMap<ServerQuota, String> quotaRoot = imapImpl.getQuotaRoot(MailboxType.INBOX);

                    Logger.getInstance().debug("ImapServerConfigTask::executeTask: quotaRoot = " + VisualVoicemailUtils.getInstance().toServerQuotaConcatStr(quotaRoot));

                    if (quotaRoot != null && quotaRoot.size() > 0) {
                        Set<ServerQuota> serverQuotaSet = quotaRoot.keySet();
                        for (ServerQuota serverQuota : serverQuotaSet) {
                            String quotaStr = quotaRoot.get(serverQuota);
                            // Quota kinds with no config key are dropped; the rest are copied as
                            // the server's raw string.
                            ServerConfigKey serverConfigKey = serverQuota.toServerConfigKey();
                            if (serverConfigKey != null) {
                                serverConfig.put(serverConfigKey, quotaStr);
                            }
                        }
                    }
                    // Put after the quota entries, so it replaces any quota value that maps to the
                    // same key.
                    serverConfig.put(ServerConfigKey.GREETING_TYPES_ALLOWED, greetingTypesAllowed);
                } else {
                    Logger.getInstance().debug("ImapServerConfigTask::executeTask: timed out, so just exiting");
                    Thread.currentThread().interrupt();
                }

            }
        } else {
            Logger.getInstance().debug("ImapServerConfigTask::executeTask: timed out, so just exiting");
            Thread.currentThread().interrupt();
        }
        Logger.getInstance().debug("ImapServerConfigTask::executeTask: ret = " + ret);
        // Reports true on every path, including interrupt and a missing statusConfig, so runTask's
        // finally block treats the run as successful.
        return true;
    }

    //endregion

}
