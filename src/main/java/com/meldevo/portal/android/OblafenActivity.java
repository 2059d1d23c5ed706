/*
 * Tracks live activities in one static list of their toString values, adding an entry in onCreate
 * and removing it in onDestroy, so getActivityStackIndex can report a position in creation order.
 * Each lifecycle override calls super first, then looks up the application through
 * getOblafenApplication and forwards the same step to it only when that lookup is not null.
 * Permission results go to PermissionHelper after super has seen them, and the key handlers only
 * pass through to super.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;

/**
 * Base activity that records every live instance in a shared list and forwards each lifecycle step
 * to the application when it implements OblafenApplication.
 */
public class OblafenActivity extends AppCompatActivity
{
    /**
     * Shared by every instance and by the static helpers; entries stay in the order onCreate added
     * them, and equal strings from different activities would appear as separate entries.
     */
    private static ArrayList<String> activitiesId = new ArrayList<>(10);

    static void addActivityId(Activity activity)
    {
        System.gc();
        String id = activity.toString();
        activitiesId.add (id);
        logActivities ();
    }

    /**
     * Returns the index of the first entry that contains the argument as a substring, or -1 when
     * none does; for entries a.Main@1f and a.Detail@2c, the argument Detail gives 1 and Settings
     * gives -1.
     */
    public static int getActivityStackIndex (String activity)
    {
        int i = 0;
        logActivities ();
        for (String s : activitiesId)
        {
            if (s.contains (activity))
                return i;
            i++;
        }
        return -1;
    }

    static void logActivities ()
    {
        Log.add ("Activities: ================== count=", activitiesId.size ());
        for (String s : activitiesId)
        {
            Log.add ("Activities: ", s);
        }
        Log.add ("Activities: ==================");
    }

    public static void removeActivityId (Activity activity)
    {
        System.gc();
        // The id is rebuilt from toString, so removal finds the entry added in onCreate only while
        // toString returns the same string; List.remove drops just the first equal entry.
        String id = activity.toString();
        activitiesId.remove (id);
        logActivities ();
    }

    @Override
    protected void finalize () throws Throwable
    {
        // finalize runs only when the collector reclaims the instance, so this line appears only
        // after the activity has become unreachable.
        Log.add ("OblafenActivity: ================ FINALIZE ============== ", this);
        super.finalize ();
    }

    /**
     * Returns null when the application context does not implement OblafenApplication, so every
     * caller must null-check the result.
     */
    public OblafenApplication getOblafenApplication ()
    {
        try
        {
            // A ClassCastException is an Exception, so an application class that does not
            // implement OblafenApplication is caught here and yields null.
            return (OblafenApplication) getApplicationContext ();
        }
        catch (Exception e)
        {
            Log.printStackTrace (e);
            return null;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        Log.add ("OblafenActivity: onCreate");
        super.onCreate (savedInstanceState);
        // Marks the launching intent so code reading its extras can tell it started a
        // OblafenActivity.
        getIntent ().putExtra ("OBLAFEN_ACTIVITY_TAG", "OBLAFEN_ACTIVITY_TAG");
        // Registered before the application's onActivityCreate runs, so the application can
        // already find this activity through getActivityStackIndex.
        OblafenActivity.addActivityId (this);
        StyleHelper.setWindowFormat(getWindow());
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityCreate (this);
    }

    @Override
    public void onDestroy ()
    {
        Log.add ("OblafenActivity: onDestroy");
        super.onDestroy ();
        // Removed before the application's onActivityDestroy runs, so a lookup made there no
        // longer includes this instance's entry.
        OblafenActivity.removeActivityId (this);
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityDestroy (this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause ()
    {
        Log.addLog ("OblafenActivity: onPause");
        super.onPause ();
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityPause (this);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.add("OblafenActivity: onRequestPermissionsResult: requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        PermissionHelper.handleOnRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume ()
    {
        Log.addLog ("OblafenActivity: onResume");
        super.onResume ();
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityResume (this);
    }

    @Override
    public void onStart ()
    {
        Log.addLog ("OblafenActivity: onStart");
        super.onStart ();
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityStart (this);
    }

    @Override
    public void onStop ()
    {
        Log.addLog ("OblafenActivity: onStop");
        super.onStop ();
        OblafenApplication oblafenApplication = getOblafenApplication ();
        if (oblafenApplication != null)
            oblafenApplication.onActivityStop (this);
    }
}
