/*
 * Base class for IMAP tasks that log in, do one unit of work and log out. runTask checks the
 * connection values and makes up to three login attempts through the inherited imapImpl. It can
 * mark the task as synching with ImapConnectionManager, then calls the overridable executeTask,
 * and on any failure fires an ERROR connection event on VzVisualVoicemailClient with the best
 * error text available. Subclasses supply the work by overriding executeTask and turn on the synch
 * calls through doStartSynch and doStopSynch, which default to false. The protected delete helpers
 * remove messages, greetings and their attachments from the local database and file store, firing
 * a DELETE management event for each removed record.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Class for ImapServerSynchingTask.
 *
 */
public class ImapServerSynchingTask extends ImapTask {

    //region Constants

    /**
     * The max number of connect tries
     */
    private static int MAX_CONNECT_TRIES = 3;

    /**
     * The SynchTimeoutMillis.
     */
    protected static final long SynchTimeoutMillis = 5500L;

    //endregion

    //region Fields

    /**
     * The connectNumber.
     */
    private int connectNumber;

    /**
     * The connectErrorDescription.
     */
    protected String connectErrorDescription;

    /**
     * The errorDescription.
     */
    protected String errorDescription;

    //endregion

    //region Constructors

    /**
     * ImapServerSynchingTask constructor for ImapServerSynchingTask impl.
     *
     * @param task the ServerTask to execute
     */
    public ImapServerSynchingTask(ServerTask task) {
        super(task);
        // Attempt counter for the login loop in runTask; it starts at 1 here, and runTask does not
        // reset it.
        this.connectNumber = 1;
        this.connectErrorDescription = null;
        this.errorDescription = null;
    }

    //endregion

    //region Protected Methods

    /**
     * Deletes the attachment.
     *
     * @param attachmentId the attachmentId
     * @return true - success; false - failure
     */
    protected boolean deleteAttachment(String attachmentId) {
        boolean ret = false;
        // The record is read first because its path, filename and object are still needed for the
        // event and the file removal after the row is gone.
        IVzAttachment deleteAtt = DbUtils.getInstance().getAttachment(attachmentId);
        if (deleteAtt != null) {
            // ret reflects only the database deletion; a failure to remove the file is logged and
            // does not change it.
            ret = DbUtils.getInstance().deleteAttachmentInternal(attachmentId);
            if (ret) {
                Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: attachment deleted, attachmentId = " + attachmentId);
                // The DELETE event fires before the attachment file is removed.
                VzVisualVoicemailClient.getInstance().triggerVoicemailManagementAttachmentEvent(VoicemailMessageManagementType.DELETE, deleteAtt);

                try {
                    // Encrypted files carry an extra ".enc" suffix, e.g. path "/vm" and filename
                    // "a.amr" with crypto on give "/vm/a.amr.enc" where the separator is "/".
                    String cryptoExt = FileUtils.getInstance().isCryptoEnabled() ? /*NON-NLS*/".enc" : /*NON-NLS*/"";

                    String filePath = /*NON-NLS*/deleteAtt.getPath() + File.separator + deleteAtt.getFilename() + cryptoExt;
                    boolean isFileDeleted = FileUtils.getInstance().deleteFile(filePath);

                    if (isFileDeleted) {
                        Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: attachment file deleted, file = " + filePath);
                    } else {
                        Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: attachment file not deleted, file = " + filePath);
                    }
                } catch (VzVisualVoicemailException e) {
                    Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: Exception cuaght during deleting attachment file: " + e.getMessage(), e);
                }
            } else {
                Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: attachment not deleted, attachmentId = " + attachmentId);
            }

        } else {
            // An unknown id returns false without touching the file store or firing an event.
            Logger.getInstance().warn( /*NON-NLS*/"ImapServerSynchingTask::deleteAttachment: deleteAtt not found for attachmentId = " + attachmentId);
        }
        return ret;
    }

    /**
     * Deletes the VoicemailGreeting.
     *
     * @param deleteG the deleteG to delete
     * @return true - success; false - failure
     */
    protected boolean deleteVoicemailGreeting(VzGreeting deleteG) {
        boolean ret = false;

        // deleteG must be non-null; its uid is the database key used for removal.
        long deleteUid = deleteG.getUid();
        ret = DbUtils.getInstance().deleteVoicemailGreetingInternal(deleteUid);
        if (ret) {
            Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailGreeting: deleteG deleted, deleteUid = " + deleteUid);
            // Stamped with the deletion time before the event so listeners see when it was
            // removed; this happens only when the row was actually deleted.
            deleteG.setUpdateTimeMillis(System.currentTimeMillis());
            VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.DELETE, deleteG);
        } else {
            Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailGreeting: deleteG not deleted, deleteUid = " + deleteUid);
        }
        return ret;
    }

    /**
     * Deletes the VoicemailGreeting with Attachment.
     *
     * @param deleteUid the deleteUid of the deleteG to delete
     * @return true - success; false - failure
     */
    protected boolean deleteVoicemailGreetingWithAttachment(long deleteUid) {
        boolean ret = false;
        VzGreeting deleteG = DbUtils.getInstance().getVoicemailGreetingInternal(deleteUid);

        Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailGreetingWithAttachment: deleteG = " +
                ((deleteG != null) ? deleteG.toDebugStringInternal() : /*NON-NLS*/"null"));

        if (deleteG != null) {
            String deleteAttId = deleteG.getAttachmentId();
            if (deleteAttId != null && deleteAttId.equals("") == false) {
                // The attachment is removed first and its result is ignored; the returned value
                // reflects only the greeting row.
                deleteAttachment(deleteAttId);
            }
            ret = deleteVoicemailGreeting(deleteG);
        } else {
            Logger.getInstance().warn( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailGreetingWithAttachment: deleteG not found for uid = " + deleteUid);
        }
        Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailGreetingWithAttachment: ret = " + ret);
        return ret;
    }

    /**
     * Deletes the VoicemailMessage.
     *
     * @param deleteVm the deleteVm to delete
     * @return true - success; false - failure
     */
    protected boolean deleteVoicemailMessage(VzVoicemail deleteVm) {
        boolean ret = false;

        // deleteVm must be non-null; its uid is the database key used for removal.
        long deleteUid = deleteVm.getUid();
        ret = DbUtils.getInstance().deleteVoicemailMessageInternal(deleteUid);
        if (ret) {
            Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessage: deleteVm deleted, deleteUid = " + deleteUid);
            deleteVm.setUpdateTimeMillis(System.currentTimeMillis());
            VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType.DELETE, deleteVm);
        } else {
            Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessage: deleteVm not deleted, deleteUid = " + deleteUid);
        }
        return ret;
    }

    /**
     * Deletes the VoicemailMessage with Attachment.
     *
     * @param deleteUid the deleteUid of the deleteVm to delete
     * @return true - success; false - failure
     */
    protected boolean deleteVoicemailMessageWithAttachment(long deleteUid) {
        boolean ret = false;
        VzVoicemail deleteVm = DbUtils.getInstance().getVoicemailMessageInternal(deleteUid);

        Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessageWithAttachment: deleteVm = " +
                ((deleteVm != null) ? deleteVm.toDebugStringInternal() : /*NON-NLS*/"null"));

        if (deleteVm != null) {
            long retrUid = deleteVm.getUid();
            // The lookup can return a record whose own uid differs from the requested one; such a
            // record and its attachment are left in place and false is returned.
            if (retrUid == deleteUid) {
                String deleteAttId = deleteVm.getAttachmentId();
                if (deleteAttId != null && deleteAttId.equals("") == false) {
                    // The attachment result is ignored; ret reflects only the message row
                    // deletion.
                    deleteAttachment(deleteAttId);
                }
                ret = deleteVoicemailMessage(deleteVm);
            } else {
                Logger.getInstance().warn( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessageWithAttachment: deleteVm found with originalUid, " +
                        /*NON-NLS*/"so not deleting = " + deleteUid);
            }
        } else {
            Logger.getInstance().warn( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessageWithAttachment: deleteVm not found for uid = " + deleteUid);
        }
        Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::deleteVoicemailMessageWithAttachment: ret = " + ret);
        return ret;
    }

    /**
     * Returns if the task should do the startSynch.
     * @return true if the task should do the startSynch; else false
     */
    public boolean doStartSynch() {
        // Default false, so runTask makes no startSynching call; a subclass returns true to have
        // the task registered before executeTask runs.
        return false;
    }

    /**
     * Returns if the task should do the stopSynch.
     * @return true if the task should do the stopSynch; else false
     */
    public boolean doStopSynch() {
        // Default false; when true, runTask calls stopSynching after a connected run, unless
        // executeTask returned false.
        return false;
    }

    /**
     * Executes the task.
     * @return true if the task executes, false otherwise.
     * @throws ProtocolException If a protocol error occurs.
     */
    public boolean executeTask() throws ProtocolException {
        // Default does no server work and reports success; subclasses override it with their own
        // queries.
        return true;
    }

    /**
     * Logsout the imap source.
     * @return true if the logout succeeds, false otherwise.
     */
    protected boolean logout() {
        boolean ret = false;
        try {
            // Any ProtocolException from logout is swallowed and reported as false, so it cannot
            // escape runTask's finally block.
            ret = imapImpl.logout();
        } catch (ProtocolException pe) {
        }
        return ret;
    }

    //endregion

    //region Public Methods

    /**
     * Run the query task against the IMAP server.
     *
     * @param imapServer The IMAP server.
     * @param imapUser The IMAP username.
     * @param imapPassword The IMAP password.
     * @param imapPort The IMAP port.
     */
    /*NON-NLS*/
    public void runTask(String imapServer, String imapUser, String imapPassword, Integer imapPort) {
        // Only whether a password is present is logged, masked as ****.
        Logger.getInstance().debug("ImapServerSynchingTask::runTask: imapServer = " + imapServer +
                ", imapUser = " + imapUser + ", imapPassword = " + (imapPassword != null ? "****" : null) + ", imapPort = " + imapPort);
        // All four connection values are required; if any is null, nothing happens and no event
        // fires.
        if (imapServer != null && imapUser != null && imapPassword != null && imapPort != null) {
            boolean connected = false;
            // stays true unless executeTask reports failure, so stopSynch also runs after errors
            boolean retExecuteTask = true;
            try {
                // Cleared so that text from an earlier run does not carry into this one.
                connectErrorDescription = null;
                // Each login that returns false or throws counts as one attempt: with
                // connectNumber at 1, a failure moves it to 2, then 3, and a failure at 3 ends the
                // loop after three attempts. An interrupt also ends the loop between attempts.
                while (!connected && !Thread.currentThread().isInterrupted()) {
                    try {
                        Logger.getInstance().debug("ImapServerSynchingTask::runTask: attemtpting to connect number = " +
                                connectNumber);
                        connected = imapImpl.login(imapServer, imapPort, imapUser, imapPassword);
                        Logger.getInstance().debug("ImapServerSynchingTask::runTask: connected = " + connected);
                        if (connected) {
                            break;
                        } else {
                            if (connectNumber < MAX_CONNECT_TRIES) {
                                connectNumber++;
                            } else {
                                Logger.getInstance().error("ImapServerSynchingTask::runTask: unable to connect");
                                break;
                            }
                        }
                    } catch (ProtocolException pe) {
                        pe.printStackTrace();
                        // Keeps the latest thrown error, preferring its cause's message. A later
                        // attempt that merely returns false leaves it unchanged, so a timeout
                        // thrown on attempt one followed by two false returns still reports the
                        // timeout text.
                        connectErrorDescription = pe.getMessage();
                        Throwable cause = pe.getCause();
                        if (cause != null && cause.getMessage() != null) {
                            connectErrorDescription = cause.getMessage();
                        }
                        if (connectNumber < MAX_CONNECT_TRIES) {
                            connectNumber++;
                        } else {
                            Logger.getInstance().error("ImapServerSynchingTask::runTask: unable to connect", pe);
                            break;
                        }
                    }
                }

                // When interrupted, neither executeTask nor the connection error event runs; the
                // finally block still logs out if a login succeeded.
                if (Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().interrupt();
                } else {
                    if (connected) {
                        // Cleared after a successful login so text from earlier failed attempts is
                        // not kept.
                        connectErrorDescription = null;
                        if (doStartSynch()) {
                            // Registration happens before executeTask so the task is marked as
                            // synching while it works.
                            ImapConnectionManager.getInstance().startSynching(task);
                        }
                        retExecuteTask = executeTask();
                    } else {
                        // Reached only after every attempt failed; the description is the last
                        // thrown error text, or null if every attempt returned false.
                        VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.ERROR,
                                task, "Unable to connect", connectErrorDescription);
                    }
                }
            } catch (ProtocolException | IOException re) {
                re.printStackTrace();
                Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::runTask: caught exception", re);
                // IMAP and I/O errors from executeTask end up here; as with login errors, the
                // cause's message is preferred when it has one.
                errorDescription = re.getMessage();
                Throwable cause = re.getCause();
                if (cause != null && cause.getMessage() != null) {
                    errorDescription = cause.getMessage();
                }
                VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.ERROR,
                        task, /*NON-NLS*/"Error during processing", errorDescription);
            } catch (RuntimeException re) {
                // Runtime failures get the same logging and ERROR event, so none escapes runTask.
                re.printStackTrace();
                Logger.getInstance().error( /*NON-NLS*/"ImapServerSynchingTask::runTask: caught exception", re);
                errorDescription = re.getMessage();
                Throwable cause = re.getCause();
                if (cause != null && cause.getMessage() != null) {
                    errorDescription = cause.getMessage();
                }
                VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.ERROR,
                        task, /*NON-NLS*/"Error during processing", errorDescription);
            } finally {
                // Whether to stop synching is decided by doStopSynch alone, and only for a
                // connected run whose executeTask did not return false.
                if (connected && retExecuteTask) {
                    if (doStopSynch()) {
                        ImapConnectionManager.getInstance().stopSynching(task);
                    }
                }
                if (connected) {
                    // Logout runs after every successful login, including after exceptions and
                    // interrupts.
                    boolean loggedOut = logout();
                    Logger.getInstance().debug( /*NON-NLS*/"ImapServerSynchingTask::runTask: loggedOut = " + loggedOut);
                }
            }
        }
    }

    //endregion
}
