package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerGreetingType;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * IMAP thread task to append a server message to the remote message store.
 *
 */
public class ImapAppendTask extends ImapDeleteTask implements Callable<Boolean> {

	private String attachmentId = null;
	private HashMap<String, String> headerMap = null;
	private String contentPath = null;
	private String contentFilename = null;
	private HashMap<String, String> contentHeaderMap = null;
	private boolean deleteGreetingsOfSameTypeFlag = false;
	private ArrayList<ServerFlag> serverFlags = null;
	private MailboxType mailbox = null;
	private Long uidFromServer = null;

	/**
	 * Basic constructor
	 * 
	 * @param attachmentId The attachment id to use for the attachment
	 * @param headerMap The parameters for the headers that you want to parse into the ServerMessage
	 * @param contentPath The content path to use for a content attachment
	 * @param contentFileName The content filename to use for a content attachment
	 * @param contentHeaderMap - The parameters for the content headers that you want to parse into the ServerMessage image
	 * @param deleteGreetingsOfSameTypeFlag - Set to true if you would like to delete current greetings of the same type
	 * @param serverFlags - Any server flags to be set
	 * @param mailbox Mailbox to append the msg in
	 * @param serverTask - The server task passed on to the base task
	 */
	public ImapAppendTask(String attachmentId, HashMap<String, String>  headerMap, String contentPath, String contentFileName, HashMap<String, String>  contentHeaderMap,
			boolean deleteGreetingsOfSameTypeFlag, ArrayList<ServerFlag> serverFlags,
			MailboxType mailbox, ServerTask serverTask) {
		super(serverTask);
		this.attachmentId = attachmentId;
		this.headerMap = headerMap;
		this.contentPath = contentPath;
		this.contentFilename = contentFileName;
		this.contentHeaderMap = contentHeaderMap;
		this.deleteGreetingsOfSameTypeFlag = deleteGreetingsOfSameTypeFlag;
		this.serverFlags = serverFlags;
		this.mailbox = mailbox;
	}

	/**
	 * Callable method for the taskExecutor to execute this class as a thread.
	 */
	@Override
	public Boolean call() throws Exception {
		Logger.getInstance().debug("ImapAppendTask::call:");
		run();
		// Connection errors are checked before task errors, so when both are set the caller sees
		// the connection error.
		if(connectErrorDescription != null)
			throw new Exception(connectErrorDescription);
		if(errorDescription != null)
			throw new Exception(errorDescription);
		// call() reports success only when the server returned a UID; executeTask always returns
		// true, so a failed append or a skipped non-greeting mailbox is seen here through
		// uidFromServer alone.
		return uidFromServer != null;
	}

	/**
	 * This does nothing in this class because there is no synchronization occurring.
	 */
	@Override
	public boolean doStartSynch() {
		return true;
	}

	/**
	 * This does nothing in this class because there is no synchronization occurring.
	 */
	@Override
	public boolean doStopSynch() {
		return true;
	}

	/**
	 * This appends the message as both a new greeting and attachment to the message store.
	 */
	@Override
	public boolean executeTask() throws ProtocolException {
		VzGreeting newGreeting = null;
		VzAttachment newAttachment = null;
		boolean success = false;
		// if we timed out, then just exit
		Logger.getInstance().debug("ImapAppendTask::executeTask: isInterrupted = " + Thread.currentThread().isInterrupted());
		// An interrupted thread means the task timed out, so nothing is appended and the interrupt
		// flag is restored on the way out.
		if(!Thread.currentThread().isInterrupted()) {
			ServerMessage appendMessage = new ServerMessage(this.mailbox, this.statusConfig.getDeviceType());
			if((headerMap != null) && (headerMap.size() > 0))
				appendMessage.parseHeaders(headerMap);
			if((contentHeaderMap != null) && (contentHeaderMap.size() > 0))
				appendMessage.parseContentHeaders(contentHeaderMap);
			if((serverFlags != null) && (serverFlags.size() > 0)) {
				for(ServerFlag headerFlag : serverFlags) {
					appendMessage.addFlag(headerFlag);
				}
			}
			// size of the attachment file; a value of zero or less means it could not be parsed
			long attachmentSize = appendMessage.parseAttFile(contentPath, contentFilename);
			// The message is appended only when the attachment file parsed to a positive size; a
			// missing or empty file stops the task before any server call.
			if(attachmentSize > 0L) {
				uidFromServer = imapImpl.appendServerMessage(appendMessage, this.serverFlags,  this.mailbox);
				if(uidFromServer != null) {
					Logger.getInstance().debug("ImapAppendTask::executeTask: appendServerMessage uid = " + uidFromServer);
					long timestamp = System.currentTimeMillis();
					// Local greeting and attachment records are created only for the GREETINGS
					// mailbox; for any other mailbox the append happens on the server but nothing
					// is written to the database.
					if(this.mailbox == MailboxType.GREETINGS) {
						// determine the greeting id from the timestamp
						String newGreetingId = VisualVoicemailUtils.getInstance().generateUniqueGreetingId(timestamp);
						
						newAttachment = DbUtils.getInstance().createVoicemailAttachment(this.attachmentId, this.contentPath, this.contentFilename, appendMessage.getAttContentTypeHeader(), attachmentSize, newGreetingId);
						Logger.getInstance().debug("ImapAppendTask::executeTask: appendServerMessage newAttachment " + newAttachment.toDebugString());
						
						GreetingType greetingType = ServerGreetingType.createFromHeaderValue(appendMessage.getxCnsGreetingTypeHeader()).toGreetingType();
						// A missing or unparsable duration header falls back to one second.
						Integer duration = VisualVoicemailUtils.getInstance().convertToInteger(appendMessage.getContentDurationHeader(), 1); // in seconds
						// The new greeting is active when the device type's greeting flag was
						// among the flags added to the message.
						boolean activeFlag = appendMessage.hasFlag(this.statusConfig.getDeviceType().getGreetingFlag());
						newGreeting = DbUtils.getInstance().createVoicemailGreeting(newGreetingId, greetingType, timestamp, timestamp, duration, activeFlag, this.attachmentId);
						newGreeting.setUid(this.uidFromServer);
						Logger.getInstance().debug("ImapAppendTask::executeTask: appendServerMessage newGreeting " + newGreeting.toDebugStringInternal());
						// Database work is skipped when either record is invalid, even though the
						// message already exists on the server under uidFromServer.
						if(newGreeting.isValid() && newAttachment.isValid()) {
							// add the greeting to the database
							boolean addGreeting = false;
							// The status list can report other greetings that were updated or
							// deleted as a side effect of adding this one, such as when
							// deleteGreetingsOfSameTypeFlag removes older greetings of the same
							// type.
							ArrayList<DbUtils.DataStatus> statusArray = DbUtils.getInstance().addVoicemailGreeting(newGreetingId, newGreeting.getType(), newGreeting.getUpdateTimeMillis(), newGreeting.getUpdateTimeMillis(), newGreeting.getDurationSecs(), newGreeting.getActiveFlag(), newGreeting.getAttachmentId(), newGreeting.getUid(), deleteGreetingsOfSameTypeFlag);
							if(statusArray != null) {
								// encrypted attachment files carry an .enc suffix on disk
								String suffix = (FileUtils.getInstance().isCryptoEnabled() ? ".enc" : "");
								for(DbUtils.DataStatus itemStatus : statusArray) {
									// Only one branch is taken per status item, in the order
									// added, updated, deleted greeting, then deleted attachment.
									if(itemStatus.greetingAdded && (itemStatus.greeting != null))
										addGreeting = true;
									else if(itemStatus.greetingUpdated && (itemStatus.greeting != null)) {
										Logger.getInstance().debug("ImapAppendTask::executeTask: need to update greeting = " + itemStatus.greeting.toDebugStringInternal());
										// Only NAME and CUSTOM greetings carry the active flag on
										// the server; other types just raise the update event.
										if((itemStatus.greeting.getType() == GreetingType.NAME) || (itemStatus.greeting.getType() == GreetingType.CUSTOM)) {
											// set the server greeting active flag
											boolean seenFlagUpdated = this.updateFlag(itemStatus.greeting.getUid(), this.statusConfig.getDeviceType().getGreetingFlag(), itemStatus.greeting.getActiveFlag(), this.mailbox);
											Logger.getInstance().debug("ImapAppendTask::executeTask: greeting active flag updated = " + seenFlagUpdated);
											if(seenFlagUpdated) {
												// trigger an update event
												VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE, itemStatus.greeting);
											} else {
												Logger.getInstance().error("ImapAppendTask::executeTask: Unable to update greeting = " + itemStatus.greeting.toDebugStringInternal());
											}
										} else {
											// trigger an update event
											VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE, itemStatus.greeting);
										}
									} else if(itemStatus.greetingDeleted && (itemStatus.greeting != null)) {
										Logger.getInstance().debug("ImapAppendTask::executeTask: need to delete greeting = " + itemStatus.greeting.toDebugStringInternal());
										// NAME and CUSTOM greetings are removed from the server by
										// UID before the delete event fires; other types only
										// raise the event.
										if((itemStatus.greeting.getType() == GreetingType.NAME) || (itemStatus.greeting.getType() == GreetingType.CUSTOM)) {
											boolean seenFlagUpdated = this.delete(itemStatus.greeting.getUid(), mailbox);
											Logger.getInstance().debug("ImapAppendTask::executeTask: greeting deleted = " + seenFlagUpdated);
											if(seenFlagUpdated) {
												// trigger a delete event
												VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.DELETE, itemStatus.greeting);
											} else {
												Logger.getInstance().error("ImapAppendTask::executeTask: Unable to delete greeting = " + itemStatus.greeting.toDebugStringInternal());
											}
										} else {
											// trigger a delete event
											VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.DELETE, itemStatus.greeting);
										}
									} else if(itemStatus.attachmentDeleted && (itemStatus.attachment != null)) {
										Logger.getInstance().debug("ImapAppendTask::executeTask: need to delete attachment = " + itemStatus.attachment.toDebugString());
										// need to delete the old attachment file if it exists
										try {
											// A failed file delete is only logged; the attachment
											// delete event still fires below.
											boolean deleted = FileUtils.getInstance().deleteFile(itemStatus.attachment.getPath() + File.separator + itemStatus.attachment.getFilename() + suffix);
											if(!deleted)
												Logger.getInstance().error("ImapAppendTask::executeTask: Unable to delete attachment file");
										} catch (VzVisualVoicemailException e) {
											Logger.getInstance().error("ImapAppendTask::executeTask: Unable to delete attachment file", e);
										}
										// trigger a delete event
										VzVisualVoicemailClient.getInstance().triggerVoicemailManagementAttachmentEvent(VoicemailMessageManagementType.DELETE, itemStatus.attachment);
									}
								}
	
							} else {
								Logger.getInstance().error("ImapAppendTask::executeTask: Unable to add voicemail greeting");
							}
							// The attachment row is added whether or not the greeting was added,
							// so each can succeed on its own.
							boolean addAttachment = DbUtils.getInstance().addAttachment(newAttachment.getId(), newAttachment.getPath(), newAttachment.getFilename(), newAttachment.getContentType(), newAttachment.getSize(), newAttachment.getContentId());
							if(!addAttachment)
								Logger.getInstance().error("ImapAppendTask::executeTask: Unable to add voicemail greeting attachment");
							// success needs both rows, and decides which event below fires: one
							// combined add event, or a single add event for whichever row was
							// stored.
							success = (addGreeting && addAttachment);
	
							if(success) {
								// the greeting and attachment were added successfully
								// now trigger the add greeting and attachment event
								VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingAttachmentEvent(VoicemailMessageManagementType.ADD, newGreeting, VoicemailMessageManagementType.ADD, newAttachment);
							} else if(addGreeting) {
								// now trigger the add greeting event
								VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.ADD, newGreeting);
							} else if(addAttachment) {
								// now trigger the add attachment event
								VzVisualVoicemailClient.getInstance().triggerVoicemailManagementAttachmentEvent(VoicemailMessageManagementType.ADD, newAttachment);
							}
						} else {
							Logger.getInstance().error("ImapAppendTask::executeTask: appendServerMessage newGreeting and/or newAttachment is not valid");
						}
					}
				} else {
					Logger.getInstance().error("ImapAppendTask::executeTask: appendServerMessage uidFromServer returned as null");
				}
			} else {
				Logger.getInstance().error("ImapAppendTask::executeTask: unable to parse contentPath = " + contentPath + ", contentFilename = " + contentFilename);
			}
		} else {
			Logger.getInstance().debug("ImapAppendTask::executeTask: timed out, so just exiting");
			// Preserve interrupt status 
			Thread.currentThread().interrupt(); 
		}
		Logger.getInstance().debug("ImapAppendTask::executeTask: ret = " + true);
		return true;
	}
}
