/*
 * Runs a feedback prompt whose next button either opens the app's store page for a rating or opens
 * an email draft, depending on a flag the fragment sets through setCurrentActionPositive. The
 * subject line ends with a device name built from the build manufacturer and model. When a launch
 * succeeds, neverShowAgain is set. finalizeActions then stores a fixed popup count if that flag is
 * set, and always zeroes the call and merge-call counters in preferences. nextButtonClick runs
 * finalizeActions and then hideFragment, which runs it again before hiding the view. The activity
 * is held weakly, and both launch methods do nothing once it has been collected.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.FeedbackVerizonFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.settings.PreferencesController;

public class FeedbackVerizonController {

    private static final String TAG = "FeedbackVerizonController";

    private final WeakReference<Activity> activity;
    private final WeakReference<FeedbackVerizonFragment> frag;

    // identify the action that the user would like to perform
    private boolean currentActionPositive = false;
    /**
     * Set to true only after a store or email activity starts without ActivityNotFoundException.
     * finalizeActions reads it to decide whether to write the popup count.
     */
    private boolean neverShowAgain = false;

    public boolean isNeverShowAgain() {
        return neverShowAgain;
    }

    public void setNeverShowAgain(boolean neverShowAgain) {
        this.neverShowAgain = neverShowAgain;
    }

    public FeedbackVerizonController(Activity act, FeedbackVerizonFragment fragment)
    {
        this.activity = new WeakReference<>(act);
        this.frag = new WeakReference<>(fragment);
    }

    /**
     * Return the camel case formatted phone string received as input.
     *
     * @param str the phone model string
     * @return the camel case formatted string
     */
    private String capitalize(String str) {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        // Uppercases the first letter at the start and after each whitespace, and leaves every
        // other character as it is. For example, "1plus one" becomes "1Plus One": '1' is not a
        // letter, so the flag stays set until 'p'.
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "acme" with model "acme x1" gives "Acme X1".
        // With model "X1 pro" it gives "Acme X1 pro", because only the manufacturer part goes
        // through capitalize.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Stores the popup count when the popup should not be shown again, then resets the call counters.
     */
    public void finalizeActions() {
        Log.add(TAG, ": finalizeActions: neverShowAgain=", neverShowAgain);
        // Writes the count 3 only when a launch succeeded. The counter reset below runs in every
        // case.
        if (isNeverShowAgain()) {
            PreferencesController.setPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_POPUP_COUNT", 3);
        }

        Log.add(TAG, ": finalizeActions: resetting counters");
        PreferencesController.setPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_CALL_COUNT", 0);
        PreferencesController.setPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);
        Log.add(TAG, ": finalizeActions: resetting counters: DONE");
    }

    public void hideFragment(boolean anim) {
        Log.add(TAG, ": hideFragment: isAnim=", anim);
        // Every dismissal through this method resets the counters before the view is hidden.
        finalizeActions();
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(), anim);
    }

    public boolean isCurrentActionPositive() {
        return currentActionPositive;
    }

    public void nextButtonClick() {
        Log.add(TAG, ": nextButtonClick: currentActionPositive=", currentActionPositive);
        // After the chosen launch, finalizeActions runs here and again inside hideFragment, so the
        // same preference values are written twice.
        if (currentActionPositive) {
            openRatePlayStore();
        } else {
            openEmail();
        }
        finalizeActions();
        hideFragment(true);
    }

    public void openEmail() {
        Log.add(TAG, ": openEmail");
        if (activity.get() != null) {
            final String to = activity.get().getString(R.string.feedback_verizon_to);
            final String subject = activity.get().getString(R.string.feedback_verizon_subject) + " " + getDeviceName();
            Log.add(TAG, ": openEmail: to=", to, " subject=", subject);

            try {
                Intent intent = new Intent();
                // ACTION_SENDTO with a mailto: URI restricts the chooser to mail handlers. The
                // recipient is also repeated in EXTRA_EMAIL.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:" + to));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                activity.get().startActivity(intent);
                // Reached only if startActivity did not throw.
                neverShowAgain = true;
            } catch (ActivityNotFoundException e) {
                // Without a mail app only a toast is shown, and neverShowAgain keeps its previous
                // value.
                Log.add(TAG, ": openEmail: ActivityNotFound, show toast");
                Toast.makeText(activity.get().getApplicationContext(),
                        activity.get().getString(R.string.feedback_verizon_no_email_app),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void openRatePlayStore() {
        Log.add(TAG, ": openRatePlayStore");
        if (activity.get() != null) {
            final String appPackageName = activity.get().getPackageName();
            Log.add(TAG, ": openRatePlayStore: appPackageName=", appPackageName);
            try {
                // Tries the market: scheme first so a store app handles the request.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                activity.get().startActivity(intent);
                neverShowAgain = true;
            } catch (ActivityNotFoundException anfe) {
                Log.add(TAG, ": openRatePlayStore: ActivityNotFound, open browser");
                // The web fallback does not set neverShowAgain, and this startActivity is not
                // inside a try.
                activity.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Set the action that the current next button can do
     */
    public void setCurrentActionPositive(boolean value) {
        // Read by nextButtonClick: true opens the store page, false opens email.
        currentActionPositive = value;
    }
}
