/*
 * Inserts a requested number of testing contacts in the background and brackets the work with
 * listener callbacks on the UI thread. The facade is built in the constructor, the insert runs in
 * doInBackground, and onPostExecute logs the time elapsed since that work began before notifying
 * the listener.
 */
package com.meldevo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.meldevo.utils.Log;

import oblafen.contacts.db.ContactsDBFacade;

public class AddTestingContactsTask extends AsyncTask<Void, Void, Void> {

	public interface AddTestingContactsTaskListener {
		public void onPreAddTestingContacts();
		public void onTestingContactsAdded();
	}

	private static final String TAG = "AddTestingContactsTask";
	
	private int contactsCount;

	private AddTestingContactsTaskListener listener;

	private ContactsDBFacade contactsDBFacade;

	private long startTime;

	/**
	 * The listener may be null; each callback is then skipped.
	 */
	public AddTestingContactsTask(Context context, int contactsCount, AddTestingContactsTaskListener listener) {
		this.contactsDBFacade = new ContactsDBFacade(context);
		this.contactsCount = contactsCount;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Background priority keeps the insert from slowing the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		startTime = System.currentTimeMillis();
		Log.addLog(TAG + ": doInBackground: contactsCount=", contactsCount);
		contactsDBFacade.addTestingContacts(contactsCount);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.addLog(TAG + ": onPostExecute: taskDuration=", (System.currentTimeMillis() - startTime), " ms");
		if (listener != null) {
			listener.onTestingContactsAdded();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreAddTestingContacts();
		}
	}
}
