/*
 * Collects the contacts updated and deleted since timestamps saved in preferences and hands them
 * to a listener on the UI thread. doInBackground reads the two saved timestamps, compares each
 * with the latest matching timestamp in the contacts database, and queries only when the database
 * value is at least as new. Results land in three fields that onPostExecute passes to the
 * listener. The task reads the saved timestamps but does not change them.
 */
package com.meldevo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.PreferencesController;

public class RecentlyUpdatedDeletedContactsTask extends AsyncTask<Void, Void, Void> {

    public interface RecentlyUpdatedDeletedContactsTaskListener {
        public void onPreGetRecentlyUpdatedDeletedContacts();
        public void onGetRecentlyUpdatedDeletedContacts(List<Integer> recentlyUpdatedContactsIds, ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts, List<Integer> recentlyDeletedContactsIds);
    }

    private static final String TAG = "RecentlyUpdatedDeletedContactsTask";

    private RecentlyUpdatedDeletedContactsTaskListener listener;

    private ContactsDBFacade contactsDBFacade;
    
    private Context context;
    
    private long startTime;
    
    /**
     * These lists start empty, so when a query is skipped or throws before assigning, the listener
     * receives an empty list for that field.
     */
    List<Integer> recentlyUpdatedContactsIds = new ArrayList<Integer>();

    ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts = new ArrayList<DBContactPhoneEntry>();

    List<Integer> recentlyDeletedContactsIds = new ArrayList<Integer>();
    

    public RecentlyUpdatedDeletedContactsTask(Context context, RecentlyUpdatedDeletedContactsTaskListener listener) {
        this.contactsDBFacade = new ContactsDBFacade(context);
        this.listener = listener;
        this.context = context;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        startTime = System.currentTimeMillis();
        Log.addLog(TAG + ": doInBackground");
        
        if (contactsDBFacade != null) {
            long lastContactUpdateTimeStamp;
            long lastContactDeletedTimeStamp;
            try {
                // A missing preference yields 0, so on a first run any database timestamp of 0 or
                // more passes the checks below and everything since time 0 is fetched.
                lastContactUpdateTimeStamp = PreferencesController.getLongPreference(context, "TIME_STAMP_LAST_UPDATED_CONTACT", 0);
                lastContactDeletedTimeStamp = PreferencesController.getLongPreference(context, "TIME_STAMP_LAST_DELETED_CONTACT", 0);

                // There were recent Contact updates
                if (contactsDBFacade.getLastUpdatedContactTimeStamp() >= lastContactUpdateTimeStamp) {
                    // Fetch the recently updated contacts
                    recentlyUpdatedContactsIds = contactsDBFacade.getRecentlyUpdatedContacts(lastContactUpdateTimeStamp);
                    // Runs only after the ID query succeeds; if this call throws, the IDs stay set
                    // while the entry list stays empty, and the deleted-contact check below is
                    // skipped.
                    recentlyUpdatedContacts = contactsDBFacade.getContactPhoneEntriesFromIds(recentlyUpdatedContactsIds);
                }
                // Uses >= like the update check, so a database timestamp equal to the saved one
                // still triggers the query.
                if (contactsDBFacade.getLastDeletedContactTimeStamp() >= lastContactDeletedTimeStamp) {
                    recentlyDeletedContactsIds = contactsDBFacade.getRecentlyDeletedContacts(lastContactDeletedTimeStamp);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.addLog(TAG + ": onPostExecute: taskDuration=", (System.currentTimeMillis() - startTime), " ms");
        if (listener != null) {
            listener.onGetRecentlyUpdatedDeletedContacts(recentlyUpdatedContactsIds, recentlyUpdatedContacts, recentlyDeletedContactsIds);
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.addLog(TAG + ": onPreExecute: time=", System.currentTimeMillis());
        if (listener != null) {
            listener.onPreGetRecentlyUpdatedDeletedContacts();
        }
    }
}
