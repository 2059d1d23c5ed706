package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ImapGetServerMessageTask is the subclass of ImapServerSynchingTask used for getting specific
 * server message from server. 
 */
public class ImapGetServerMessageTask extends ImapServerSynchingTask {
    
    // the UID of the message in the INBOX folder for voicemail message or GREETINGS folder for
    // greeting.
    private long uid = 0l;
    
    // The mailbox that includes the message, either INBOX for voicemails or GREETINGS 
    // for greetings.
    private MailboxType mailbox = null;
    
    /**
     * Constructor that takes only server task.
     * @param serverTask  server task type. 
     */
    public ImapGetServerMessageTask(ServerTask serverTask) {
        // Leaves uid at 0 and mailbox null, so executeTask does nothing unless a subclass supplies
        // its own values to the fetch methods.
        super(serverTask);
    }
    
    /**
     * Constructor that takes server task and mailbox type.
     * @param mailbox the mailbox that includes the message, either INBOX for voicemails 
     * or GREETINGS for greetings.
     * @param serverTask  server task type.
     */
    public ImapGetServerMessageTask(MailboxType mailbox, ServerTask serverTask) {
        // Leaves uid at 0, so executeTask returns without fetching; the mailbox still decides how
        // parseServerMessage stores results from the batch fetch methods.
        super(serverTask);
        this.mailbox = mailbox;
    }
    
    /**
     * Constructor that takes message UID, mailbox type and server task.
     * @param uid the UID of the message in the INBOX folder for voicemail message or GREETINGS folder 
     * for greeting.
     * @param mailbox the mailbox that includes the message, either INBOX for voicemails 
     * or GREETINGS for greetings.
     * @param serverTask  server task type.
     */
    public ImapGetServerMessageTask(long uid, MailboxType mailbox, ServerTask serverTask) {
        super(serverTask);
        this.uid = uid;
        this.mailbox = mailbox;
    }
    
    /**
     * This method implemented from the base class. For this subclass, returns true always.
     */
    @Override
    public boolean doStartSynch() {
        return true;
    }
    
    /**
     * This method implemented from the base class. For this subclass, returns true always.
     */
    @Override
    public boolean doStopSynch() {

        return true;
    }

    /**
     * This method implemented from the base class. It calls getServerMessage to sync the server
     * message for the task's UID and mailbox.
     * @return true always.
     * @throws BadCommandException thrown for generic errors in the command.
     * @throws CommandFailedException signals that an IMAP command has failed.
     * @throws ConnectionException super class for all IMAP connection (or protocol) failures.
     */
    @Override
    public boolean executeTask() throws BadCommandException, CommandFailedException,
        ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::executeTask:");
        getServerMessage(uid, mailbox);
        boolean ret = true;
        Logger.getInstance().debug("ImapGetServerMessageTask::executeTask: ret = " + ret);
        return ret;
    }
    
    /**
     * Fetches the message with the given UID from the given mailbox and stores it locally.
     * @throws ConnectionException thrown if connection is failed.
     * @throws CommandFailedException thrown if command failed.
     * @throws BadCommandException thrown if bad command.
     */
    protected void getServerMessage(long uid, MailboxType mailbox) throws BadCommandException, 
        CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessage: uid = " + uid +
                ", mailbox = " + mailbox);
        
        // UIDs of zero or below and a null mailbox make no server request, so executeTask still
        // reports true.
        if (uid <= 0 || mailbox == null) return;
        
        // get the specific message from server.
        ServerMessage sm = imapImpl.getServerMessage(uid, mailbox);
        // A null result from the server is skipped with nothing stored and no event sent.
        if (sm != null) parseServerMessage(sm);
    }
    
    /**
     * Fetches the header of the message with the given UID from the given mailbox and stores it
     * locally.
     * @throws ConnectionException thrown if connection is failed.
     * @throws CommandFailedException thrown if command failed.
     * @throws BadCommandException thrown if bad command.
     */
    protected void getServerMessageHeader(long uid, MailboxType mailbox) throws BadCommandException, 
        CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessageHeader: uid = " + uid +
                ", mailbox = " + mailbox);
        
        // The same guard as getServerMessage: a UID of zero or below, or a null mailbox, makes no
        // request.
        if (uid <= 0 || mailbox == null) return;
        
        // get the specific message from server.
        ServerMessage sm = imapImpl.getServerMessageHeader(uid, mailbox);
        if (sm != null) parseServerMessage(sm);
    }
    
    /**
     * Fetches the given headers of the messages with the given UIDs from the given mailbox.
     * @return the server messages, or null if the arguments are missing.
     * @throws ConnectionException thrown if connection is failed.
     * @throws CommandFailedException thrown if command failed.
     * @throws BadCommandException thrown if bad command.
     */
    protected ArrayList<ServerMessage> getServerMessageHeaders(ArrayList<Long> uids, 
            ArrayList<String> headers, MailboxType mailbox) throws BadCommandException, 
            CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessageHeaders: uids = " + 
                (uids != null ? Arrays.toString(uids.toArray()) : "null") + 
                ", headers = " + (headers != null ? Arrays.toString(headers.toArray()) : "null") + 
                ", mailbox = " + mailbox);
        
        ArrayList<ServerMessage> serverMessages = null;
        // Empty or null UID or header lists give null rather than an empty list, so callers must
        // check for null before iterating.
        if (uids == null || uids.size() <= 0 || mailbox == null || headers == null ||
                headers.size() <= 0) {
            return null;
        }
        
        // get the messages from server.
        serverMessages = imapImpl.getServerMessageHeaders(uids, headers, mailbox);
        return serverMessages;
    }
    
    /**
     * Fetches the headers of the messages with the given UIDs from the given mailbox and stores
     * them locally.
     * @throws ConnectionException thrown if connection is failed.
     * @throws CommandFailedException thrown if command failed.
     * @throws BadCommandException thrown if bad command.
     */
    protected void getServerMessageHeaders(ArrayList<Long> uids, MailboxType mailbox) 
            throws BadCommandException, CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessageHeaders: uids = " + 
                (uids != null ? Arrays.toString(uids.toArray()) : "null") + 
                ", mailbox = " + mailbox);
        
        ArrayList<ServerMessage> serverMessages = null;
        // Null or empty UID lists and a null mailbox return before any server call.
        if (uids == null || uids.size() <= 0 || mailbox == null) return;
        
        // get the messages from server.
        serverMessages = imapImpl.getServerMessageHeaders(uids, mailbox);
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessageHeaders: " +
                "serverMessage size = " + (serverMessages != null ? serverMessages.size() : "null"));
        
        // A null or empty result is treated the same way: nothing is parsed.
        if (serverMessages == null || serverMessages.size() <= 0) return;
        
        // parse each server message then add to database.
        for (ServerMessage sm : serverMessages) {
            // Each message is parsed on its own, so a message that fails validation is skipped and
            // the rest are still stored.
            parseServerMessage(sm);
        }
        return;
    }
    
    /**
     * Fetches the messages with the given UIDs from the given mailbox and stores them locally.
     * @throws ConnectionException thrown if connection is failed.
     * @throws CommandFailedException thrown if command failed.
     * @throws BadCommandException thrown if bad command.
     */
    protected void getServerMessages(ArrayList<Long> uids, MailboxType mailbox) throws BadCommandException, 
        CommandFailedException, ConnectionException {
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessages: uids = " + 
                (uids != null ? Arrays.toString(uids.toArray()) : "null") + 
                ", mailbox = " + mailbox);
        
        ArrayList<ServerMessage> serverMessages = null;
        // Same guard as the header variant: no server call for null or empty UIDs or a null
        // mailbox.
        if (uids == null || uids.size() <= 0 || mailbox == null) return;
        
        // get the messages from server.
        serverMessages = imapImpl.getServerMessages(uids, mailbox);
        Logger.getInstance().debug("ImapGetServerMessageTask::getServerMessages: " +
                "serverMessage size = " + (serverMessages != null ? serverMessages.size() : "null"));
        
        // Nothing is stored when the server returns null or no messages.
        if (serverMessages == null || serverMessages.size() <= 0) return;
        
        // parse each server message then add to database.
        for (ServerMessage sm : serverMessages) {
            parseServerMessage(sm);
        }
        return;
    }
    
    /**
     * This method handles the server message. If the server message is for the message in INBOX and 
     * the message UID is not in our message list, then, it adds it to database; otherwise it
     * updates the stored message. Greetings are handled the same way.
     * @param serverMessage the server message sent from server.
     */
    private void parseServerMessage(ServerMessage serverMessage) {
        // Storage is decided by the task's mailbox field, not by anything in the message, so this
        // must match the folder the message came from. A mailbox other than INBOX or GREETINGS
        // stores nothing.
        Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: serverMessage = " +
                serverMessage);

        long smUid = serverMessage.getUid();
        long smOriginalUid = serverMessage.getOriginalUid();
        Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: smUid = " +
                smUid + ", mailbox = " + mailbox);
        
        if (mailbox == MailboxType.INBOX) {
            // check if this message is already in the list.
            VzVoicemail vm = DbUtils.getInstance().getVoicemailMessageInternal(smUid);
            if (vm != null) { 
                VzVoicemail updatedVm = serverMessage.toVzVoicemail();
                
                Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                        "updatedVm = " + (updatedVm != null ? updatedVm.toDebugStringInternal() : 
                            "null"));
                
                // An invalid server copy leaves the stored message untouched and sends no event.
                if (!updatedVm.isValid()){
                    Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                            "updatedVm is not valid");
                    return;
                }
                
                // get the current time stamp to check whether there is update should be made.
                long currentTime = System.currentTimeMillis();
                
                // update unseen flag if it is changed.
                boolean flagChanged = !(updatedVm.getUnseenFlag() == vm.getUnseenFlag()) ? true : 
                        false;
                boolean flagUpdated = false;
                // The in-memory copy is changed only after the database write succeeds, so the
                // event below never reports a value that was not stored.
                if (flagChanged) {
                    flagUpdated = DbUtils.getInstance().updateVoicemailMessage(vm.getId(), 
                            updatedVm.getUnseenFlag(), currentTime);
                    if (flagUpdated) {
                        vm.setUnseenFlag(updatedVm.getUnseenFlag());
                        vm.setUpdateTimeMillis(currentTime);
                    } else {
                        Logger.getInstance().error("ImapGetServerMessageTask::parseServerMessage: " +
                                "updatedVm not updated for unseenFlag");
                    }
                } else {
                    Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                            "updatedVm unseen flag is not updated");
                }
                
                // update transcription data if any of them is changed.
                boolean transcriptDataSame = 
                            ((updatedVm.getTranscriptionState() == vm.getTranscriptionState()) && 
                            (updatedVm.getTranscriptionResult() == vm.getTranscriptionResult()) && 
                            updatedVm.getTranscriptionText().equals(vm.getTranscriptionText()));
                boolean transcriptDataUpdated = false;
                        
                // Any difference in state, result or text rewrites all three fields together,
                // along with both UIDs.
                if (!transcriptDataSame) {
                    transcriptDataUpdated = DbUtils.getInstance().updateVoicemailMessage(vm.getId(), 
                            updatedVm.getTranscriptionState(), updatedVm.getTranscriptionResult(), 
                            updatedVm.getTranscriptionText(), updatedVm.getUid(), 
                            updatedVm.getOriginalUid(), currentTime);
                    
                    if (transcriptDataUpdated) {
                        vm.setTranscriptionState(updatedVm.getTranscriptionState());
                        vm.setTranscriptionResult(updatedVm.getTranscriptionResult());
                        vm.setTranscriptionText(updatedVm.getTranscriptionText());
                        vm.setUpdateTimeMillis(currentTime);
                    } else {
                        Logger.getInstance().error("ImapGetServerMessageTask::parseServerMessage: " +
                                "updatedVm not updated for transcription data");
                    }
                } else {
                    Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                            "updatedVm transcription data is not updated");
                }
                
                // send the updated message info event if anything is changed.
                if (transcriptDataUpdated || flagUpdated) {
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageEvent(
                            VoicemailMessageManagementType.UPDATE, vm);
                }
                
                // message is updated for the given uid, so just return here.
                return;
            }
            
            // when we get here, there is no message with that uid.
            // if the server message has an original UID that matches a stored message, update
            // that message instead of adding a whole new one.
            if (smOriginalUid > 0) {
                // see if we can update one existing item in database based on the original ID.
                VzVoicemail existingOrigVm = DbUtils.getInstance().getVoicemailMessageInternal(
                        smOriginalUid);
                
                // The UID check makes sure the lookup returned the exact row and not a loose
                // match.
                if (existingOrigVm != null && existingOrigVm.getUid() == smOriginalUid) {
                    // original voicemail is presented, so let's update it.
                    // get the current time stamp to check whether there is update should be made.
                    long currentTime = System.currentTimeMillis();
                    
                    // only UID, original UID, update time, transcription data, unseen flag and
                    // attachment are updated here.
                    VzVoicemail updatedVm = serverMessage.toVzVoicemail();
                    VzAttachment updatedAtt = serverMessage.toVzAttachment();
                    
                    // update Uid and original Uid.
                    existingOrigVm.setOriginalUid(smOriginalUid);
                    existingOrigVm.setUid(smUid);
                    existingOrigVm.setUpdateTimeMillis(currentTime);
                    
                    // Initialize the transcription data to existing voicemail values
                    TranscriptionState transcriptionState = existingOrigVm.getTranscriptionState();
                    TranscriptionResult transcriptionResult = existingOrigVm.getTranscriptionResult();
                    String transcriptionText = existingOrigVm.getTranscriptionText();
                    
                    // check what data from updated voicemail is available
                    TranscriptionState updatedTranscriptionState = updatedVm.getTranscriptionState();
                    TranscriptionResult updatedTranscriptionResult = updatedVm.getTranscriptionResult();
                    String updatedTranscriptionText = updatedVm.getTranscriptionText();
                    
                    // Override transcription data with valid data from updated voicemail
                    if (updatedTranscriptionState != TranscriptionState.UNKNOWN && 
                            updatedTranscriptionState != transcriptionState) {
                        transcriptionState = updatedTranscriptionState;
                    }
                    if (updatedTranscriptionResult != TranscriptionResult.UNKNOWN &&
                            updatedTranscriptionResult != transcriptionResult) {
                        transcriptionResult = updatedTranscriptionResult;
                    }
                    if (!updatedTranscriptionText.equals("") && 
                            !updatedTranscriptionText.equals(transcriptionText)) {
                        transcriptionText = updatedTranscriptionText;
                    }

                    // This write always runs, even when no transcription field changed, because it
                    // is also what saves the new UID and original UID.
                    boolean transcriptionDataUpdated = 
                            DbUtils.getInstance().updateVoicemailMessage(existingOrigVm.getId(), 
                                    transcriptionState, transcriptionResult, transcriptionText,
                                    existingOrigVm.getUid(), existingOrigVm.getOriginalUid(), 
                                    currentTime);
                    if (transcriptionDataUpdated) {
                        existingOrigVm.setTranscriptionState(transcriptionState); 
                        existingOrigVm.setTranscriptionResult(transcriptionResult); 
                        existingOrigVm.setTranscriptionText(transcriptionText); 
                        existingOrigVm.setUpdateTimeMillis(currentTime);
                    } else {
                        Logger.getInstance().error("ImapGetServerMessageTask::parseServerMessage: " +
                                "existingOrigVm not updated for transcription data");
                    }
                    
                    // update the VM unseen flag.
                    boolean flagUpdated = false;
                    // The unseen flag is copied as it stands, including a change back to unseen.
                    if (existingOrigVm.getUnseenFlag() != updatedVm.getUnseenFlag()) {
                        boolean updated = DbUtils.getInstance().updateVoicemailMessage(
                                existingOrigVm.getId(), updatedVm.getUnseenFlag(), currentTime);
                        if (updated) {
                            flagUpdated = true;
                            existingOrigVm.setUnseenFlag(updatedVm.getUnseenFlag());
                            existingOrigVm.setUpdateTimeMillis(currentTime);
                        } else {
                            Logger.getInstance().error("ImapGetServerMessageTask::parseServerMessage: " +
                                        "existingOrigVm not updated for unseenFlag");
                        }
                    }

                    // add attachment if the updated message has attachment data.
                    boolean attUpdated = false;
                    // An attachment is added only when the stored message has none. An existing
                    // attachment is never replaced, even if the server sends a new one.
                    if (existingOrigVm.getAttachmentId().equals("") && updatedAtt != null) {
                        String attDir = VzVisualVoicemailClient.getInstance().getAttachmentDirectory();
                        String fileExtension = VisualVoicemailUtils.getInstance().getFileExtension(
                                updatedAtt.getContentType());
                        String filename = updatedAtt.getId() + fileExtension;
                        updatedAtt.setFilename(filename);
                        updatedAtt.setPath(attDir);
                        
                        // Each record holds the other's id: the attachment id is set on the
                        // message, and the message id is set on the attachment as its content id.
                        // The message's row gets the attachment id once the attachment is added.
                        existingOrigVm.setAttachmentId(updatedAtt.getId());
                        updatedAtt.setContentId(existingOrigVm.getId());
                        
                        // Only an attachment whose saved size is above zero is recorded; a save of
                        // zero bytes leaves the file unrecorded.
                        long attSize = serverMessage.saveAttPart(attDir, filename);
                        if (attSize > 0) {
                            // set att size and insert attachment data into DB.
                            updatedAtt.setSize(attSize);
                            Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                                    "updatedAtt = " + (updatedAtt != null ? updatedAtt.toDebugString() : 
                                        "null"));
                            // this is a new attachment, so it should be added.
                            attUpdated = DbUtils.getInstance().addAttachment(updatedAtt.getId(),
                                    updatedAtt.getPath(), updatedAtt.getFilename(), 
                                    updatedAtt.getContentType(), updatedAtt.getSize(), 
                                    updatedAtt.getContentId()) &&
                                    DbUtils.getInstance().updateVoicemailMessage(
                                    existingOrigVm.getId(), updatedAtt.getId(), currentTime);
                            if (!attUpdated) {
                                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                        "updatedAtt not added");
                            }
                        }
                    }
                    
                    // send the updated message info event if anything is changed.
                    if (transcriptionDataUpdated || flagUpdated || attUpdated) {
                        VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageEvent(
                                VoicemailMessageManagementType.UPDATE, existingOrigVm);
                    }
                    
                    // If there is a change in attachment, then trigger VoicemailManagement event for 
                    // attachment add event.
                    if (attUpdated) {
                        VzVisualVoicemailClient.getInstance().triggerVoicemailManagementAttachmentEvent(
                                VoicemailMessageManagementType.ADD, updatedAtt);
                    }
                    
                    // original voicemail is updated for the given original UID, so just return here.
                    return;
                }
                // if there is no stored voicemail with the original UID, continue on next step
                // to add a whole new message.
            } 

            // no stored message matches, so add this new message to our database.
            VzVoicemail newVm = serverMessage.toVzVoicemail();
            VzAttachment newAtt = serverMessage.toVzAttachment();
            // Each record gets the other's id before the insert, so the stored message points at
            // its attachment even if saving the file fails later.
            if (newVm != null && newAtt != null) {
                newVm.setAttachmentId(newAtt.getId());
                newAtt.setContentId(newVm.getId());
            }
            Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                    "newVm = " + (newVm != null ? newVm.toDebugStringInternal() : 
                        "null"));

            // newVm is dereferenced here, so toVzVoicemail must not return null for this path.
            if (!newVm.isValid()) {
                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                        "newVm is not valid");
                return;
            }
            boolean newVmAdded = DbUtils.getInstance().addVoicemailMessage(
                    newVm.getId(), newVm.getFromEndpoint(), newVm.getToEndpoint(), 
                    newVm.getInitialTimeMillis(), newVm.getUpdateTimeMillis(), 
                    newVm.getDurationSecs(), newVm.getPriority(), newVm.getSensitivity(), 
                    newVm.getUnseenFlag(), newVm.getAttachmentId(), newVm.getTranscriptionState(), 
                    newVm.getTranscriptionResult(), newVm.getTranscriptionText(), newVm.getUid(), 
                    newVm.getOriginalUid());
            // The attachment file and row are written only after the message row is inserted, so a
            // failed insert leaves no orphan file.
            if (newVmAdded) {
                boolean newAttAdded = false;
                if (newAtt != null) {
                    // determine attachment directory and file name.
                    String attDir = VzVisualVoicemailClient.getInstance().getAttachmentDirectory();
                    String fileExtension = VisualVoicemailUtils.getInstance().getFileExtension(
                            newAtt.getContentType());
                    String filename = newAtt.getId() + fileExtension;
                    newAtt.setFilename(filename);
                    newAtt.setPath(attDir);
                    
                    // save attachment in local directory.
                    long attSize = serverMessage.saveAttPart(attDir, filename);
                    if (attSize > 0) {
                        newAtt.setSize(attSize);
                        Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                                "newAtt = " + (newAtt != null ? newAtt.toDebugString() : 
                                    "null"));
                        newAttAdded = DbUtils.getInstance().addAttachment(newAtt.getId(), 
                                newAtt.getPath(), newAtt.getFilename(), newAtt.getContentType(), 
                                newAtt.getSize(), newAtt.getContentId());
                        if (!newAttAdded) {
                            Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                    "newAtt not added");
                        }
                    }
                }
                
                // send event indicating a new message added to database.
                // if attachment added, it should trigger attachment add too. 
                if (newAttAdded) {
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageAttachmentEvent(
                            VoicemailMessageManagementType.ADD, newVm, 
                            VoicemailMessageManagementType.ADD, newAtt);
                } else {
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementMessageEvent(
                            VoicemailMessageManagementType.ADD, newVm);
                }
            } else {
                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                        "newVm not added");
            }
        } else if (mailbox == MailboxType.GREETINGS) {
            // Despite its name, this is the stored greeting found by the server UID, and the
            // server copy is newG.
            VzGreeting updatedGreeting = DbUtils.getInstance().getVoicemailGreetingInternal(smUid);
            if (updatedGreeting != null) { 
                VzGreeting newG = serverMessage.toVzGreeting();
                Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                        "updatedG = " + (newG != null ? newG.toDebugStringInternal() : 
                            "null"));

                if (!newG.isValid()){
                    Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                            "updatedG is not valid");
                    return;
                }
                
                // only the active flag is updated for an existing greeting.
                boolean flagUpdated = !(newG.getActiveFlag() == updatedGreeting.getActiveFlag()) ? 
                        true : false;
                if (flagUpdated) {
                    ArrayList<VzGreeting> toDeactivate = null;
                    VzGreeting toActivate = null;
                    // At most one greeting is meant to be active: turning one on collects every
                    // other active greeting so it can be turned off.
                    if (newG.getActiveFlag()) {
                        // only one greeting should be activated, so all other active greetings need
                        // to be deactivated.
                        ArrayList<VzGreeting> greetings = DbUtils.getInstance().
                                getAllVoicemailGreetingsInternal();
                        if (greetings != null && greetings.size() > 0) {
                            for (VzGreeting g : greetings) {
                                if (!g.getId().equals(updatedGreeting.getId()) && g.getActiveFlag()) {
                                    if (toDeactivate == null) 
                                        toDeactivate = new ArrayList<VzGreeting>();
                                    
                                    toDeactivate.add(g);
                                }
                            }
                        }
                    } else {
                        // if no other greeting stays active, the phone number greeting is
                        // activated.
                        boolean hasActiveG = false;
                        VzGreeting defaultG = null;
                        ArrayList<VzGreeting> greetings = DbUtils.getInstance().
                                getAllVoicemailGreetingsInternal();
                        if (greetings != null && greetings.size() > 0) {
                            for (VzGreeting g : greetings) {
                                if (!g.getId().equals(updatedGreeting.getId()) && g.getActiveFlag()) {
                                    hasActiveG = true;
                                }
                                if (g.getType() == GreetingType.PHONENUMBER) {
                                    defaultG = g;
                                }
                            }
                        }
                        
                        if (!hasActiveG && defaultG != null) {
                            // default greeting should be activated.
                            toActivate = defaultG;
                        }
                    }
                    
                    // get the current time stamp to check whether there is update should be made.
                    long currentTime = System.currentTimeMillis();
                    
                    // update the active flag.
                    boolean updated = DbUtils.getInstance().updateVoicemailGreetingInternal(
                            updatedGreeting.getId(), newG.getActiveFlag(), currentTime);
                    // The other greetings are changed only after this greeting's flag is stored.
                    // If that write fails, nothing else is touched and no event is sent.
                    if (updated) {
                        if (toDeactivate != null) {
                            for (VzGreeting g : toDeactivate) {
                                // The in-memory greeting is changed before its database write, so
                                // on failure the object and the row disagree and no event is sent
                                // for it.
                                g.setUpdateTimeMillis(currentTime);
                                g.setActiveFlag(false);
                                updated = DbUtils.getInstance().updateVoicemailGreetingInternal(
                                        g.getId(), false, currentTime);
                                if (updated) {
                                    VzVisualVoicemailClient.getInstance().
                                        triggerVoicemailManagementGreetingEvent(
                                                VoicemailMessageManagementType.UPDATE, g);
                                } else {
                                    Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                            "nag not updated");
                                }
                            }
                        }
                        
                        updatedGreeting.setActiveFlag(newG.getActiveFlag());
                        updatedGreeting.setUpdateTimeMillis(currentTime);
                        
                        // send the updated greeting info event after the flag is updated.
                        VzVisualVoicemailClient.getInstance().
                            triggerVoicemailManagementGreetingEvent(
                                    VoicemailMessageManagementType.UPDATE, updatedGreeting);
                        
                        // The fallback is turned on after this greeting's UPDATE event is sent, so
                        // listeners briefly see no active greeting.
                        if (toActivate != null)  {
                            toActivate.setUpdateTimeMillis(currentTime);
                            toActivate.setActiveFlag(true);
                            updated = DbUtils.getInstance().updateVoicemailGreetingInternal(
                                    toActivate.getId(), true, currentTime);
                            if (updated) {
                                VzVisualVoicemailClient.getInstance().
                                    triggerVoicemailManagementGreetingEvent(
                                            VoicemailMessageManagementType.UPDATE, toActivate);
                            } else {
                                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                        "ag not updated");
                            }
                        }
                    } else {
                        Logger.getInstance().error("ImapGetServerMessageTask::parseServerMessage: " +
                                "updatedG not updated for active flag");
                    }
                } else {
                    Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                            "updatedG active flag is not updated");
                }
                
                // greeting is updated for the given uid, so just return here.
                return;
            }
            
            // add new greeting to local DB.
            VzGreeting newG = serverMessage.toVzGreeting();
            VzAttachment newGAtt = serverMessage.toVzAttachment();
            if (newG != null && newGAtt != null) {
                newG.setAttachmentId(newGAtt.getId());
                newGAtt.setContentId(newG.getId());
            }
            Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                    "newG = " + (newG != null ? newG.toDebugStringInternal() : 
                        "null"));

            if (!newG.isValid()) {
                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                        "newG is not valid");
                return;
            }
            
            // if the new greeting is active, all other active greetings need to be deactivated.
            ArrayList<VzGreeting> toDeactivate = null;
            if (newG.getActiveFlag()) {
                ArrayList<VzGreeting> greetings = DbUtils.getInstance().
                        getAllVoicemailGreetingsInternal();
                if (greetings != null && greetings.size() > 0) {
                    for (VzGreeting g : greetings) {
                        if (g.getActiveFlag()) {
                            if (toDeactivate == null) 
                                toDeactivate = new ArrayList<VzGreeting>();
                            
                            toDeactivate.add(g);
                        }
                    }
                }
            }
            
            // The new greeting is inserted before others are turned off, so for a short time two
            // greetings may be active. If the insert fails, the others stay as they were.
            boolean newGAdded = DbUtils.getInstance().addVoicemailGreetingInternal(
                    newG.getId(), newG.getType(), newG.getInitialTimeMillis(), 
                    newG.getUpdateTimeMillis(), newG.getDurationSecs(), newG.getActiveFlag(), 
                    newG.getAttachmentId(), newG.getUid());
            if (newGAdded) {
                long currentTime = System.currentTimeMillis();
                
                boolean newGAttAdded = false;
                if (newGAtt != null) {
                    // determine attachment directory and file name.
                    String attDir = VzVisualVoicemailClient.getInstance().getAttachmentDirectory();
                    String fileExtension = VisualVoicemailUtils.getInstance().getFileExtension(
                            newGAtt.getContentType());
                    String filename = newGAtt.getId() + fileExtension;
                    newGAtt.setFilename(filename);
                    newGAtt.setPath(attDir);
                    
                    // save attachment in local directory.
                    long attSize = serverMessage.saveAttPart(attDir, filename);
                    if (attSize > 0) {
                        newGAtt.setSize(attSize);
                        Logger.getInstance().debug("ImapGetServerMessageTask::parseServerMessage: " +
                                "newAtt = " + (newGAtt != null ? newGAtt.toDebugString() : 
                                    "null"));
                        newGAttAdded = DbUtils.getInstance().addAttachment(newGAtt.getId(), 
                                newGAtt.getPath(), newGAtt.getFilename(), newGAtt.getContentType(), 
                                newGAtt.getSize(), newGAtt.getContentId());
                        if (!newGAttAdded) {
                            Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                    "newAtt not added");
                        }
                    }
                }
                
                // send event indicating a new message added to database.
                // if attachment added, it should trigger attachment add too. 
                if (newGAttAdded) {
                    // Turning off the others happens in both branches. Their UPDATE events come
                    // before the ADD event for the new greeting.
                    if (toDeactivate != null) {
                        for (VzGreeting g : toDeactivate) {
                            g.setUpdateTimeMillis(currentTime);
                            g.setActiveFlag(false);
                            boolean updated = DbUtils.getInstance().updateVoicemailGreetingInternal(
                                    g.getId(), false, currentTime);
                            if (updated) {
                                VzVisualVoicemailClient.getInstance().
                                    triggerVoicemailManagementGreetingEvent(
                                            VoicemailMessageManagementType.UPDATE, g);
                            } else {
                                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                        "ug not updated");
                            }
                        }
                    }
                    
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingAttachmentEvent(
                            VoicemailMessageManagementType.ADD, newG, 
                            VoicemailMessageManagementType.ADD, newGAtt);
                } else {
                    if (toDeactivate != null) {
                        for (VzGreeting g : toDeactivate) {
                            g.setUpdateTimeMillis(currentTime);
                            g.setActiveFlag(false);
                            boolean updated = DbUtils.getInstance().updateVoicemailGreetingInternal(
                                    g.getId(), false, currentTime);
                            if (updated) {
                                VzVisualVoicemailClient.getInstance().
                                    triggerVoicemailManagementGreetingEvent(
                                            VoicemailMessageManagementType.UPDATE, g);
                            } else {
                                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                                        "ug not updated");
                            }
                        }
                    }
                    
                    VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(
                            VoicemailMessageManagementType.ADD, newG);
                }
            } else {
                Logger.getInstance().warn("ImapGetServerMessageTask::parseServerMessage: " +
                        "newG not added");
            }
        }
    }

    /**
     * Upper bound on UIDs per batch.
     */
    private static final int MAX_BATCH_UIDS = 5; 

    /**
     * Splits UIDs into runs of at most MAX_BATCH_UIDS, keeping their order. For example, 12 UIDs
     * gives 12/5 = 2 batches plus 1 for the remainder of 2, so 3 batches: [0..4], [5..9],
     * [10..11]. Null or empty input gives null, not an empty list.
     */
    protected ArrayList<ArrayList<Long>> getUidBatches (ArrayList<Long> messageUids) {
        ArrayList<ArrayList<Long>> batches = null;
        if (messageUids != null && messageUids.size() > 0) {
            int uidCounts = messageUids.size();
            if (uidCounts <= MAX_BATCH_UIDS) {
                batches = new ArrayList<ArrayList<Long>>(1);
                // With five or fewer UIDs, the caller's own list is returned as the single batch,
                // not a copy, so changes to either list show in the other.
                batches.add(messageUids);
            } else {
                int batchCounts = uidCounts/MAX_BATCH_UIDS;
                if (uidCounts%MAX_BATCH_UIDS > 0) batchCounts++;
                
                for (int i = 0; i < batchCounts; i++) {
                    int begin = i*MAX_BATCH_UIDS;
                    int end = begin + MAX_BATCH_UIDS;
                    // Cuts the last batch short to the remaining UIDs.
                    if (end > uidCounts) end = uidCounts;
                    
                    ArrayList<Long> uids = new ArrayList<Long>(end - begin);
                    for (int j = begin; j < end; j++) {
                        uids.add(messageUids.get(j));
                    }
                    
                    if (batches == null) batches = new ArrayList<ArrayList<Long>>(batchCounts);
                    batches.add(uids);
                }
            }
        }
        
        return batches;
    }
}
