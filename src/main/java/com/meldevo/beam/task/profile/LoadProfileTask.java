/*
 * Recovers the stored profile off the main thread, then fills four text views with the user's own
 * phone number, name, company and position. doInBackground only asks the ProfileController to
 * recover the profile. onPostExecute later reads that profile back through getProfile on the UI
 * thread, along with the formatted local number from the SDK's client manager. The views are held
 * weakly, and the toEdit flag decides whether empty fields are hidden or given a placeholder, or
 * are shown empty so they can be edited.
 */
package com.meldevo.beam.task.profile;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileController;
import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class LoadProfileTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "LoadProfileTask";
    private final ProfileController profileController;
    /**
     * Each view is held weakly so that a task outliving its screen does not keep the view or its
     * context alive, and any get() on these references may return null once the view is collected.
     */
    private final WeakReference<TextView> firstLastNameTextView;
    private final WeakReference<TextView> companyTextView;
    private final WeakReference<TextView> positionTextView;
    private final WeakReference<TextView> myOwnNumberTextView;
    /**
     * When false, an empty name is replaced by the my_profile string and empty company or position
     * views are hidden. When true, empty fields stay visible and blank.
     */
    private boolean toEdit = false;

    public LoadProfileTask(ProfileController profileController,
                           TextView firstLastName,
                           TextView company,
                           TextView position,
                           TextView myOwnNumber,
                           boolean toEdit) {

        this.profileController = profileController;
        this.firstLastNameTextView = new WeakReference<>(firstLastName);
        this.companyTextView = new WeakReference<>(company);
        this.positionTextView = new WeakReference<>(position);
        this.myOwnNumberTextView = new WeakReference<>(myOwnNumber);
        this.toEdit = toEdit;
    }

    /**
     * Same as the six-argument constructor with toEdit left at its initial false.
     */
    public LoadProfileTask(ProfileController profileController,
                           TextView firstLastName,
                           TextView company,
                           TextView position,
                           TextView myOwnNumber) {

        this.profileController = profileController;
        this.firstLastNameTextView = new WeakReference<>(firstLastName);
        this.companyTextView = new WeakReference<>(company);
        this.positionTextView = new WeakReference<>(position);
        this.myOwnNumberTextView = new WeakReference<>(myOwnNumber);
    }

    @Override
    public Void doInBackground(Void... params) {

        // Logs the profile as held before recovery.
        Log.add(TAG, ": doInBackground: profileController.getProfile()=", profileController.getProfile());
        // onPostExecute reads the result through getProfile. AsyncTask runs onPostExecute only
        // after this method returns, which gives the required order.
        profileController.recoverProfile();

        return null;
    }

    @Override
    protected void onPostExecute(Void params) {

        Log.add(TAG, ": onPostExecute");
        // The own number is set even when no profile entry exists.
        String localNumberFormattedForUx = VerizonSDK.getInstance().getClientManager().getLocalFormattedPhoneNumberForUx();
        Log.add(TAG, ": onPostExecute: localNumberFormattedForUx=", localNumberFormattedForUx);
        if(myOwnNumberTextView.get() != null)
            myOwnNumberTextView.get().setText(localNumberFormattedForUx);

        ProfileEntry entry = profileController.getProfile();
        Log.add(TAG, ": onPostExecute: entry=", entry);
        // When the entry is null or the name view is gone, the name, company and position views
        // keep whatever they showed before.
        if(entry != null && firstLastNameTextView.get() != null) {
            String firstLastName = entry.getFirstLastName();
            Log.add(TAG, ": onPostExecute: firstLastName=", firstLastName);
            // Example: an empty name with toEdit false shows the my_profile string, while with
            // toEdit true the view shows an empty string ready for editing.
            if(TextUtils.isEmpty(firstLastName) && !toEdit) {
                firstLastName = firstLastNameTextView.get().getContext().getString(R.string.my_profile);
            }
            firstLastNameTextView.get().setVisibility(View.VISIBLE);
            firstLastNameTextView.get().setText(firstLastName);

            Log.add(TAG, ": onPostExecute: entry.company=", entry.company);
            if(TextUtils.isEmpty(entry.company) && !toEdit) {
                // GONE rather than INVISIBLE, so the empty row takes no space in the layout.
                companyTextView.get().setVisibility(View.GONE);
            } else {
                companyTextView.get().setVisibility(View.VISIBLE);
                companyTextView.get().setText(entry.company);
            }
            Log.add(TAG, ": onPostExecute: entry.position=", entry.position);
            if(TextUtils.isEmpty(entry.position) && !toEdit) {
                positionTextView.get().setVisibility(View.GONE);
            } else {
                positionTextView.get().setVisibility(View.VISIBLE);
                positionTextView.get().setText(entry.position);
            }
        }
    }
}
