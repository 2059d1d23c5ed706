/*
 * Deletes one voicemail or greeting on the server in two steps: it sets the DELETED flag through
 * the inherited updateFlag, then calls imapImpl.delete on the mailbox. After a server delete it
 * also removes the local copy. call() runs the task and rethrows any stored connection or error
 * description. Otherwise it returns whether the server delete happened. Interrupt checks let a
 * cancelled task back out, and the interrupt status is restored afterwards.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.util.concurrent.Callable;

public class ImapDeleteTask extends ImapUpdateFlagTask implements Callable<Boolean> {

	/**
	 * Default 0 and null stay in place when the serverTask-only constructor is used.
	 */
	private long uid = 0;
	private MailboxType mailbox = null;
	private boolean deletedOnServer = false;


	public ImapDeleteTask(long uid, MailboxType mailbox, ServerTask serverTask) {
		super(serverTask);
		this.uid = uid;
		this.mailbox = mailbox;
	}

	public ImapDeleteTask(ServerTask serverTask) {
		super(serverTask);
	}

	@Override
	public Boolean call() throws Exception {
		Logger.getInstance().debug("ImapDeleteTask::call:");

		run();

		// A connection error takes priority over a general error when both are set.
		if (connectErrorDescription != null) {
			throw new Exception(connectErrorDescription);
		} else if (errorDescription != null) {
			throw new Exception(errorDescription);
		}

		return deletedOnServer;
	}

	/**
	 * If the thread is interrupted after the flag is set, the flag is cleared again and false is
	 * returned. The mailbox-wide delete removes every flagged message, so a leftover flag would
	 * let a later delete remove this message too.
	 */
	protected boolean delete(long uid, MailboxType mailbox) throws ProtocolException {
		Logger.getInstance().debug("ImapDeleteTask::delete: updating delete flag for uid = " + uid + ", for mailbox = " + mailbox);

		boolean ret = updateFlag(uid, ServerFlag.DELETED, true, mailbox);

		Logger.getInstance().debug("ImapDeleteTask::delete: delete flag updated = " + ret + ", isInterrupted = " + Thread.currentThread().isInterrupted());
		if (ret) {
			if (!Thread.currentThread().isInterrupted()) {
				// then delete the messages with the delete flag set (could be any number of messages)
				ret = imapImpl.delete(mailbox);

			} else {
				Logger.getInstance().debug("ImapDeleteTask::delete: timed out, need to clear the delete flag");

				ret = false;

				boolean flagCleared = updateFlag(uid, ServerFlag.DELETED, false, mailbox);
				Logger.getInstance().debug("ImapDeleteTask::delete: delete flag cleared = " + flagCleared);

				// reset the interrupt flag
				Thread.currentThread().interrupt();
			}
		}
		return ret;
	}

	@Override
	public boolean executeTask() throws ProtocolException {
		Logger.getInstance().debug("ImapDeleteTask::executeTask: uid = " + uid + ", isInterrupted = " + Thread.currentThread().isInterrupted());
		if (!Thread.currentThread().isInterrupted()) {
			try {
				deletedOnServer = delete(uid, mailbox);
			} catch (ProtocolException e) {
				Logger.getInstance().error("ImapDeleteTask::executeTask: exception on delete = " + e);
				// A "not found" error means the local list no longer matches the server. A full
				// resync of that mailbox is queued on syncPool, and the error is still rethrown.
				if (e.toString().indexOf("not found") != -1) {
					ImapConnectionManager.getInstance().submitSyncServerMessageAsync(mailbox);
				}
				throw e;
			}
			Logger.getInstance().debug("ImapDeleteTask::executeTask: deletedOnServer = " + deletedOnServer);
			if (deletedOnServer) {
				if (mailbox == MailboxType.INBOX) {
					deleteVoicemailMessageWithAttachment(uid);
				} else if (mailbox == MailboxType.GREETINGS) {
					// Read before the local delete so the greeting's active flag is still
					// available afterwards.
					VzGreeting greeting = DbUtils.getInstance().getVoicemailGreetingInternal(uid);
					boolean deleted = deleteVoicemailGreetingWithAttachment(uid);
					// Deleting the active greeting leaves none active, so the stored phone-number
					// greeting is marked active locally, timestamped, and reported as an UPDATE
					// event.
					if (deleted && (greeting != null) && greeting.getActiveFlag()) {
						IVzGreeting phoneNumberGreeting = DbUtils.getInstance().getVoicemailGreeting(GreetingType.PHONENUMBER);
						if (phoneNumberGreeting != null) {
							// then set it active
							long updateTimeMillis = System.currentTimeMillis();
							if (DbUtils.getInstance().updateVoicemailGreetingInternal(phoneNumberGreeting.getId(), true, updateTimeMillis)) {
								phoneNumberGreeting.setUpdateTimeMillis(updateTimeMillis);
								phoneNumberGreeting.setActiveFlag(true);
								VzVisualVoicemailClient.getInstance().triggerVoicemailManagementGreetingEvent(
										VoicemailMessageManagementType.UPDATE, phoneNumberGreeting);
							}
						}
					}
				}
			}
		} else {
			Logger.getInstance().debug("ImapDeleteTask::executeTask: timed out, so just exiting");
			// reset the interrupt flag
			Thread.currentThread().interrupt();
		}

		// Returned on every normal exit; whether anything was deleted is carried by
		// deletedOnServer and reported by call().
		boolean ret = true;
		Logger.getInstance().debug("ImapDeleteTask::executeTask: ret = " + ret);

		return ret;
	}

}
