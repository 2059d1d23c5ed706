/*
 * Writes a contact's favorite status to the contacts database on a background thread and reports
 * success to an optional listener on the main thread. Starring also marks the given number as the
 * contact's default number before the favorite flag is written.
 */
package com.meldevo.beam.task.contact.card;

import android.os.AsyncTask;

import com.meldevo.utils.Log;

import oblafen.contacts.db.ContactsDBFacade;

public class ContactNumberStarTask extends AsyncTask<Void,Void,Boolean>{

	private ContactsDBFacade contactsDBFacade;
	private OnContactStarChangeListener listener;
	private String TAG = "ContactNumberStarTask";
	private int contactId;
	private final String numberNotFormatted;
	private final boolean isFavorite;
	private boolean isCustomDatabase;

	public ContactNumberStarTask(int contactId, String numberNotFormatted, boolean isFavorite, boolean isCustomDatabase,
			ContactsDBFacade contactsDBFacade, OnContactStarChangeListener listener) {
		Log.add(TAG, ": numberNotFormatted=", numberNotFormatted, 
				" isFavorite=", isFavorite, " contactId=", contactId, " isCustomDatabase=", isCustomDatabase);
		this.isFavorite = isFavorite;
		this.contactsDBFacade = contactsDBFacade;
		this.listener = listener;
		this.contactId = contactId;
		this.numberNotFormatted = numberNotFormatted;
		this.isCustomDatabase = isCustomDatabase;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.add(TAG, ": doInBackground");
		// Ids of 0 or less skip every write and return false, so the listener is not called.
		if(contactId > 0){
			// Unstarring leaves the default number as it was.
			if(isFavorite){
				contactsDBFacade.updateDefaultNumberStatus(contactId, numberNotFormatted, isCustomDatabase);
			}
			contactsDBFacade.updateContactFavoriteStatus(isFavorite, this.contactId, isCustomDatabase);
			return true;
		}
		Log.add(TAG, ": doInBackground: invalid contactId=", contactId);
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.add(TAG, ": onPostExecute: result=", result, " listener=", listener);
		if(listener != null && result == true){
			listener.onContactStarred();
		}
	}

	/**
	 * Called on the main thread only after the writes for a positive contactId have run.
	 */
	public interface OnContactStarChangeListener{
		public void onContactStarred();
	}

}
