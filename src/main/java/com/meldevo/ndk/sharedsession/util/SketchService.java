/*
 * Keeps one history controller per sketch session and sends directive events to it by session id.
 * addSession makes a controller for SKETCH_2D and MAP sessions only. Later calls look that
 * controller up in an LRU cache of five, and any call for an unknown or evicted id does nothing or
 * returns a default. When the last controller is removed at session end, the shared Layer cache is
 * cleared.
 */
package com.meldevo.ndk.sharedsession.util;

import android.content.Context;

import androidx.collection.LruCache;

import com.meldevo.ndk.Log;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.utils.Layer;

import java.util.ArrayList;
import java.util.List;

public class SketchService {

    private static final String TAG = "SketchService";
    /**
     * Holds at most five sessions. Adding a sixth evicts the least recently used controller, along
     * with its whole history.
     */
    private final LruCache<String, SketchServiceController> mServiceControllerCache = new LruCache <>(5);
    private final Context mContext;

    public SketchService(Context context) {
       mContext = context;
    }

    public void addSession(String session, SharedSessionType sharedSessionType) {
        Log.addLog(TAG, " addSession: sessionId = ", session);
        if(sharedSessionType == SharedSessionType.SKETCH_2D || sharedSessionType == SharedSessionType.MAP){
            // Removing before put means that adding a known session again starts it with an empty
            // history.
            mServiceControllerCache.remove(session);
            SketchServiceController sketchServiceController = new SketchServiceController(this, sharedSessionType);
            mServiceControllerCache.put(session, sketchServiceController);
        } else {
            Log.addLog(TAG, " CreateSession: return session is not a sketch session ", session);
        }
    }

    public boolean canSketchUndo(String sessionId) {
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        boolean result = false;
        if (sketchServiceController != null){
            result = sketchServiceController.canSketchUndo();
        }
        Log.addLog(TAG, " canSketchUndo: result = ", result, ", sketchServiceController = ", sketchServiceController);
        return result;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A known session gets its live history list. An unknown one gets a new empty list, so callers
     * never receive null.
     */
    public List<SketchDirective> getSketchDirectives(String sessionId) {
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if(sketchServiceController != null) {
            return sketchServiceController.getSketchDirectives();
        }
        return new ArrayList<>();
    }

    public void onDirectiveSent(String sessionId, SketchDirective sketchDirective) {
        Log.addLog(TAG, " onDirectiveSent: sessionId = ", sessionId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if(sketchServiceController != null) {
            sketchServiceController.onDirectiveSent(sketchDirective);
        }
    }

    public void onSessionDirectiveReceived(String sessionId, SketchDirective sketchDirective) {
        Log.addLog(TAG, " onSessionDirectiveReceived: sessionId = ", sessionId);
        SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if(sketchServiceController != null) {
            sketchServiceController.onDirectiveReceived(sketchDirective);
        }
    }

    public void onSessionEnded(String sessionId) {
        Log.addLog(TAG, " onSessionStateChanged: sessionId = ", sessionId);
        mServiceControllerCache.remove(sessionId);
        // The Layer cache is cleared only when no sketch session is left, not when any one session
        // ends.
        if(mServiceControllerCache.size() == 0) {
            Layer.clearTheCache(getContext());
        }
    }

    /**
     * Drops every controller but, unlike onSessionEnded, does not clear the Layer cache.
     */
    public void release() {
        Log.addLog(TAG, " release:");
        mServiceControllerCache.evictAll();
    }

}
