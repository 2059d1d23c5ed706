/*
 * Fetches messages the server holds beyond the highest UID known locally. The start UID is the
 * last entry of the given list plus one. The task asks imapImpl for the UIDs from there, splits
 * them with getUidBatches and fetches each batch through getServerMessages. Both synch hooks are
 * overridden to return true.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ImapGetServerMessagesSinceTask extends ImapGetServerMessageTask {
	private ArrayList<Long> uids = null;
	private MailboxType mailbox = null;

	public ImapGetServerMessagesSinceTask(ArrayList<Long> uids, MailboxType mailbox, ServerTask serverTask) {
		super(mailbox, serverTask);
		this.uids = uids;
		this.mailbox = mailbox;
	}

	@Override
	public boolean doStartSynch() {
		return true;
	}

	@Override
	public boolean doStopSynch() {
		return true;
	}

	@Override
	public boolean executeTask() throws BadCommandException, CommandFailedException, ConnectionException {
		Logger.getInstance().debug("ImapGetServerMessagesSinceTask::executeTask:");

		// check what's on the server that is not in the database already
		long startingUid = uids.get(uids.size()-1) + 1;
		ArrayList<Long> uidsSince = imapImpl.getUidsSince(startingUid, mailbox);
		Logger.getInstance().debug("ImapGetServerMessagesSinceTask::executeTask: uidsSince = " + ((uidsSince != null) ? Arrays.toString(uidsSince.toArray()) : "null"));
		// A null or empty result skips fetching, and the task still returns true.
		if ((uidsSince != null) && (uidsSince.size() > 0)) {
			ArrayList<ArrayList<Long>> uidBatches = getUidBatches(uidsSince);
			// Batches are fetched one after another in list order on this task's thread.
			for (ArrayList<Long> uidBatch : uidBatches) {
				Logger.getInstance().debug("ImapGetServerMessagesSinceTask::executeTask: batch uidsSince = " +
						((uidBatch != null) ? Arrays.toString(uidBatch.toArray()) : "null"));
				// get the next batch that exists on the server but not in the database's list
				getServerMessages(uidBatch, mailbox);
			}
		}

		boolean ret = true;
		Logger.getInstance().debug("ImapGetServerMessagesSinceTask::executeTask: ret = " + ret);

		return ret;
	}


}
