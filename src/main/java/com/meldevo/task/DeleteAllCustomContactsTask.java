/*
 * Deletes contacts through the contacts facade on a background thread, calling the listener before
 * and after. The work is a single deleteAllContacts call with the flag true; onPostExecute logs
 * how long it took from the start of doInBackground and then reports completion.
 */
package com.meldevo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.meldevo.utils.Log;

import oblafen.contacts.db.ContactsDBFacade;

public class DeleteAllCustomContactsTask extends AsyncTask<Void, Void, Void> {

	public interface DeleteAllCustomContactsTaskListener {
		public void onPreDeleteAllCustomContacts();
		public void onAllCustomContactsDeleted();
	}

	private static final String TAG = "DeleteAllCustomContactsTask";

	private DeleteAllCustomContactsTaskListener listener;

	private ContactsDBFacade contactsDBFacade;

	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes fields set in
	 * doInBackground visible there.
	 */
	private long startTime;

	public DeleteAllCustomContactsTask(Context context, DeleteAllCustomContactsTaskListener listener) {
		this.contactsDBFacade = new ContactsDBFacade(context);
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		startTime = System.currentTimeMillis();
		Log.addLog(TAG + ": doInBackground:");
		contactsDBFacade.deleteAllContacts(true);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.addLog(TAG + ": onPostExecute: taskDuration=", (System.currentTimeMillis() - startTime), " ms");
		if (listener != null) {
			// Runs only after the delete call has returned.
			listener.onAllCustomContactsDeleted();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreDeleteAllCustomContacts();
		}
	}
}
