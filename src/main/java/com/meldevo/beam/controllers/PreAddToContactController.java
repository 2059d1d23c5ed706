/*
 * Holds one phone number and sends it either to a new-contact editor or to the contact picker for
 * adding to an existing contact, both shown through the shared HomeFragmentsViewsController.
 */
package com.meldevo.beam.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.utils.Log;

public class PreAddToContactController {

    private static final String TAG = "PreAddToContactController";
    private Context context;
    /**
     * Set by setNumberToCreateOrAdd and null until then; both actions do nothing while it is null.
     */
    private String number;

    public PreAddToContactController(Context context) {
        this.context = context;
    }

    public void hideFragment(boolean animate){
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), animate);
    }

    public void createNewContactWithNumber(){
        //Hide Pre-Add fragment
        hideFragment(true);

        // The editor opens 400 ms after hiding starts. The number is read when the runnable runs,
        // so a setNumberToCreateOrAdd call made in between still takes effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(number != null){
                    Bundle b = ContactEditFragment.getAddNumberBundle(number, null);
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), b, true);
                }
            }
        }, 400);
    }

    public void updateContactWithNumber(){
        // Skips both null and empty numbers.
        if(!TextUtils.isEmpty(number)){
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), ContactMainFragment.getUpdateContactBundle(number), true);
        }
    }

    public void setNumberToCreateOrAdd(String number){
        Log.add(TAG, ": setNumberToCreateOrAdd: number=", number);
        this.number = number;
    }

    public String getNumberToCreateOrAdd(){
        return number;
    }

}
