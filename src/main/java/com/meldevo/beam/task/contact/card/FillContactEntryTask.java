/*
 * Reloads the contact card entry from the database on a background thread and stores it in the
 * controller. On the main thread it refills the card's field list and starts discovery polling.
 * Unlike ContactCardRefreshTask, it leaves the name, avatar and favorite icon untouched. The
 * controller and adapter are held weakly, and nothing happens once the controller has been
 * collected.
 */
package com.meldevo.beam.task.contact.card;

import android.os.AsyncTask;
import android.widget.TextView;

import com.meldevo.beam.adapters.ContactCardAdapter;
import com.meldevo.beam.controllers.ContactCardController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactCardEntry;

public class FillContactEntryTask extends AsyncTask<Void,Void,Void>{

	private WeakReference<ContactCardController> contactCardController;
	private static final String TAG = "FillContactEntryTask";
	private final WeakReference<ContactCardAdapter> contactCardAdapter;
	private final WeakReference<TextView> nameTextView;

	public FillContactEntryTask(ContactCardController contactCardController,
			ContactCardAdapter contactCardAdapter, TextView nameTextView) {
		this.contactCardController = new WeakReference<ContactCardController>(contactCardController);
		this.contactCardAdapter = new WeakReference<ContactCardAdapter>(contactCardAdapter);
		this.nameTextView = new WeakReference<TextView>(nameTextView);
	}

	@Override
	public Void doInBackground(Void... params) {
		Log.add(TAG, ": doInBackground");
		if(contactCardController != null && 
				contactCardController.get() != null ){
			ContactCardEntry contactCardEntry = contactCardController.get().getContactCardEntry();
			// A contactId of 0 skips the query, and the fields are then filled from the
			// controller's current entry.
			if(contactCardEntry.getRootEntry().contactId != 0){
				contactCardEntry = contactCardController.get().getContactsDBFacade().
						getContactCardEntry(contactCardEntry.getRootEntry().contactId, 
								contactCardEntry.getRootEntry().isCustomContactEntry);
				contactCardController.get().setContactCardEntry(contactCardEntry);
				Log.add(TAG, contactCardEntry.toString());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.add(TAG, ": onPostExecute");
		if(contactCardController != null && 
				contactCardController.get() != null ){
			if(contactCardAdapter.get()!=null){
				contactCardController.get().setFieldEntries(contactCardController.get().getContactCardItems(), 
						contactCardAdapter.get());
			}
			// Polling starts even when the adapter is gone and no fields were filled.
			contactCardController.get().startDiscoveryPolling();
		}
	}


}
