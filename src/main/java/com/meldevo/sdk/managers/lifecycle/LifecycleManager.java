/*
 * Tracks which activities the app has registered and the lifecycle state of each one. It also
 * tells the SDK's listener manager when the whole process moves between foreground and background.
 * The constructor subscribes to the process lifecycle, and its ON_RESUME and ON_PAUSE events
 * become foreground and background reports. Callers register each activity with
 * addActivityObserver, which seeds the activity's state and attaches a per-activity observer. That
 * observer overwrites the shared state map on every lifecycle callback, and getCurrentActivity and
 * isAppForeground read the map. An activity's entry stays in the map, even as DESTROYED, until
 * removeActivityObserver is called for it.
 */
package com.meldevo.sdk.managers.lifecycle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblafen.lifecycle.LifecycleListener;

public class LifecycleManager implements LifecycleObserver {
    private final static String TAG = "LifecycleManager";

    /**
     * Returned unchanged by getApplicationContext; nothing in this class converts it to the
     * application context.
     */
    private final Context context;

    // State of each activity must be tracked.
    //
    // State is needed to determine which activity is in focus when there are overlapping
    // lifecycle states while the application moves from one activity to another.
    //
    // This internal state is used to keep track of activities and their states, as well as
    // determine which activity is in focus.
    private HashMap<AppCompatActivity, LIFECYCLE_INTERNAL_STATE> activityStateMap;
    /**
     * Observers are keyed by the activity's simple class name, so two live instances of the same
     * class share one slot and the later registration replaces the earlier entry.
     */
    private HashMap<String, MyLifecycleObserver> observers;

    public LifecycleManager(Context context) {
        this.context = context;
        this.activityStateMap = new HashMap<>();
        this.observers = new HashMap<>();
        // Registers this object with the process-wide lifecycle, which calls onMoveToBackground
        // and onMoveToForeground through their annotations.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void logActivityStateMapSize() {
        Log.add(TAG, ": logActivityStateMapSize: activities=", activityStateMap.size());
    }

    /**
     * Fires for the process as a whole, not for each activity, and reports false (background) to
     * the listener manager.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onMoveToBackground() {
        Log.add(TAG, ": onMoveToBackground");

        OblafenController.getInstance().getListenerManager().onApplicationStateChange(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onMoveToForeground() {
        Log.add(TAG, ": onMoveToForeground");

        OblafenController.getInstance().getListenerManager().onApplicationStateChange(true);
    }

    public void addActivityObserver(final AppCompatActivity activity) {
        Log.add(TAG, ": addActivityObserver: activity=", activity);
        // Only the first registration of an instance does anything, so a repeated call cannot
        // reset that activity's state back to UNKONWN.
        if(!activityStateMap.containsKey(activity)) {
            // UNKONWN ranks below CREATED, so the activity cannot be picked as current until its
            // observer reports CREATED or a later state.
            activityStateMap.put(activity, LIFECYCLE_INTERNAL_STATE.UNKONWN);
            logActivityStateMapSize();

            String activityName = activity.getClass().getSimpleName();
            Log.add(TAG, ": addActivityObserver: activityName=", activityName);
            // Any observer stored under the same class name is removed from this activity's
            // lifecycle before a fresh observer replaces it in the map.
            MyLifecycleObserver myLifecycleObserver = observers.get(activityName);
            if(myLifecycleObserver != null) {
                activity.getLifecycle().removeObserver(myLifecycleObserver);
            }
            MyLifecycleObserver newMyLifecycleObserver = new MyLifecycleObserver(activity, activityName);
            observers.put(activityName, newMyLifecycleObserver);
            // Adding an observer makes the lifecycle replay events up to its current state, so an
            // activity registered after it resumed still gets CREATED, STARTED and RESUMED right
            // away.
            activity.getLifecycle().addObserver(newMyLifecycleObserver);
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        Log.add(TAG, ": addLifecycleListener: listener=" + listener);

        OblafenController.getInstance().getListenerManager()
                .addListener(listener);
    }

    /**
     * Matching uses isInstance, so subclasses of ac also count; an exception thrown while matching
     * is logged and reported as false.
     */
    public boolean containsActivity(Class ac) {
        try {
            ArrayList<AppCompatActivity> activities = getActivities();

            for (AppCompatActivity activity : activities) {
                if (ac.isInstance(activity)) return true;
            }

        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    public ArrayList<AppCompatActivity> getActivities() {
        // Returns a snapshot copy, so callers can iterate over it or change it without touching
        // the state map; its order follows HashMap iteration and is unspecified.
        return new ArrayList<>(activityStateMap.keySet());
    }

    /**
     * Uses the same matching as containsActivity; when several activities match, it returns
     * whichever one the HashMap yields first, and null if none match or an exception is caught.
     */
    public AppCompatActivity getActivity(Class ac) {
        try {
            ArrayList<AppCompatActivity> activities = getActivities();

            for(AppCompatActivity activity : activities) {
                if(ac.isInstance(activity))  return activity;
            }

        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    public Context getApplicationContext() {
        return context;
    }

    public AppCompatActivity getCurrentActivity() {
        logActivityStateMapSize();

        // Discover activity in focus.
        // Activity in focus is in at least state CREATED and has biggest (highest order) state.
        // In case there is a transition done (Activity A -> Activity B), there are two activities
        // with state at least CREATED.
        LIFECYCLE_INTERNAL_STATE highestState = LIFECYCLE_INTERNAL_STATE.UNKONWN;
        AppCompatActivity currentActivity = null;

        // Ranks states by enum ordinal. For example, during a move from A to B, A is PAUSED (4)
        // and B is STARTED (5), so B wins. Because highestState starts at UNKONWN (0), any state
        // of CREATED (3) or above beats it, and the strict comparison keeps the first entry in
        // HashMap order on a tie.
        for (Map.Entry<AppCompatActivity, LIFECYCLE_INTERNAL_STATE> entry : activityStateMap.entrySet()) {
            // Debugging start
            AppCompatActivity activity = entry.getKey();
            LIFECYCLE_INTERNAL_STATE state = entry.getValue();
            if (activity != null) {
                Log.add(TAG, ": getCurrentActivity: state=", state, ", name=", activity.getClass().getSimpleName(), " activity=", activity);
            }
            // Debugging end

            if (state.isAtLeast(LIFECYCLE_INTERNAL_STATE.CREATED) &&
                    (highestState == null || state.compareTo(highestState) > 0)) {
                // If highstate has not been set yet or activity has a state that has higher ordinal number.
                highestState = state;
                currentActivity = activity;
            }
        }

        if (currentActivity != null) {
            Log.add(TAG, ": getCurrentActivity: currentActivityName=", currentActivity.getClass().getSimpleName(), ", currentActivity=", currentActivity);
        }
        else {
            Log.add(TAG, ": getCurrentActivity: no current activity");
        }
        // Null when no tracked activity is at least CREATED, for example when all of them are
        // STOPPED or DESTROYED.
        return currentActivity;
    }

    /**Returns false if no activity is in focus.*/
    @SuppressWarnings("unused")
    public boolean isAppForeground() {
        // Returns false only if there is no activity in focus.
        for (Map.Entry<AppCompatActivity, LIFECYCLE_INTERNAL_STATE> entry : activityStateMap.entrySet()) {
            LIFECYCLE_INTERNAL_STATE state = entry.getValue();

            // RESUMED is the highest ordinal, so this holds only for an activity whose last
            // callback was onResume.
            if (state.isAtLeast(LIFECYCLE_INTERNAL_STATE.RESUMED)) {
                // Application is in focus if at least one activity state is at least RESUMED.
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the observer by simple class name, detaches it from this activity's lifecycle,
     * clears that name's entry and forgets the activity's state; for an unregistered activity it
     * removes nothing.
     */
    public void removeActivityObserver(AppCompatActivity activity) {
        Log.add(TAG, ": removeActivityObserver: activity=", activity);
        String activityName = activity.getClass().getSimpleName();
        Log.add(TAG, ": removeActivityObserver: activityName=", activityName);
        MyLifecycleObserver myLifecycleObserver = observers.get(activityName);
        if(myLifecycleObserver != null) {
            activity.getLifecycle().removeObserver(myLifecycleObserver);
        }
        observers.remove(activityName);
        activityStateMap.remove(activity);
        logActivityStateMapSize();
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        Log.add(TAG, ": removeLifecycleListener: listener=" + listener);

        OblafenController.getInstance().getListenerManager()
                .removeListener(listener);
    }

    /**
     * Writes the activity's latest lifecycle state into the shared activityStateMap. It holds the
     * activity weakly and skips updates once the activity has been collected, except in onDestroy,
     * which writes without checking.
     */
    public class MyLifecycleObserver implements DefaultLifecycleObserver {
        private String activityName = null;
        private WeakReference<AppCompatActivity> activity;
        public MyLifecycleObserver(AppCompatActivity activity, String activityName) {
            this.activity = new WeakReference<>(activity);
            this.activityName = activityName;
        }
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onCreate: activityName=" , activityName);
            if(activity.get() != null) {
                activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.CREATED);
            }
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onDestroy: activityName=" , activityName);
            activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.DESTROYED);
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onPause: activityName=" , activityName);
            if(activity.get() != null) {
                activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.PAUSED);
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onResume: activityName=" , activityName);
            if(activity.get() != null) {
                activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.RESUMED);
                // Besides recording RESUMED, announces this activity to the listener manager as
                // the new current one.
                OblafenController.getInstance().getListenerManager()
                        .onNewCurrentActivity(activity.get());
            }
            // Refresh the network connection state and location once the SDK is ready
            try {
                // Runs on every resume, even if the weak reference has been cleared; exceptions
                // from the refresh are logged instead of leaving the lifecycle callback.
                if (OblafenController.getInstance().isSdkBoundAndReady()) {
                    OblafenController.getInstance().getOblafenManager().refreshNetworkConnectionState(-1);
                    OblafenController.getInstance().refreshLocationManually();
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onStart: activityName=" , activityName);
            if(activity.get() != null) {
                activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.STARTED);
            }
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            Log.add(TAG, ": onStop: activityName=" , activityName);
            if(activity.get() != null) {
                activityStateMap.put(activity.get(), LIFECYCLE_INTERNAL_STATE.STOPPED);
            }
        }
    }

    /**
     * The order differs from Android's own state order: STOPPED ranks below CREATED and PAUSED
     * below STARTED. These ordinals are what getCurrentActivity and isAppForeground compare.
     */
    private enum LIFECYCLE_INTERNAL_STATE {
        UNKONWN,
        DESTROYED,
        STOPPED,
        CREATED,
        PAUSED,
        STARTED,
        RESUMED;

        public boolean isAtLeast(@NonNull LIFECYCLE_INTERNAL_STATE state) {
            // Compares ordinals. For example, PAUSED.isAtLeast(CREATED) is true because 4 >= 3,
            // while STOPPED.isAtLeast(CREATED) is false because 2 < 3.
            return this.compareTo(state) >= 0;
        }
    }
}
