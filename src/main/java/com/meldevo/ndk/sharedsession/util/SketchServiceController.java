/*
 * Records the sent and received directives of one sketch session in a SketchDirectiveHistory,
 * which it creates on first use with limits chosen by session type. Both event paths go through
 * handleData. handleData stamps the time and direction onto the directive before adding it, and it
 * catches and logs any error, so a failure never reaches the caller.
 */
package com.meldevo.ndk.sharedsession.util;

import com.meldevo.ndk.Log;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

public class SketchServiceController {

    private static final String TAG = SketchServiceController.class.getSimpleName();

    private final SketchService mSketchService;
    private final SharedSessionType mType;
    /**
     * Null until first use; getSketchDirectiveHistory creates it.
     */
    private SketchDirectiveHistory mSketchDirectiveHistory;

    private static final int SKETCH_VERSION = 1;

    protected SketchServiceController(SketchService sketchService, SharedSessionType sharedSessionType) {
        Log.addLog(TAG, " <contructor>");
        mType = sharedSessionType;
        mSketchService = sketchService;
    }

    private void addNewDirective(SketchDirective directive){
        Log.addLog(TAG, " addNewDirective: sketchDirective=", directive);
        if(directive != null){
            getSketchDirectiveHistory().addDirective(directive);
        }
    }

    private SketchDirectiveHistory getSketchDirectiveHistory() {
        if(mSketchDirectiveHistory == null){
            // SKETCH_2D keeps at most 100 entries per direction. Other types get
            // Integer.MAX_VALUE, which leaves only the history's overall 500-entry bound.
            int maxInUndo = mType == SharedSessionType.SKETCH_2D ? 100 : Integer.MAX_VALUE;
            int maxOutUndo = mType == SharedSessionType.SKETCH_2D ? 100 : Integer.MAX_VALUE;
            mSketchDirectiveHistory = new SketchDirectiveHistory(mSketchService.getContext(), maxInUndo, maxOutUndo);
        }
        return mSketchDirectiveHistory;
    }

    private void handleData(SketchDirective sketchDirective, boolean outgoing){
        try {
            Log.addLog(TAG, " handleData: directive=", sketchDirective, ", isOutgoing=", outgoing);
            // Direction must be set before addNewDirective, because the history sorts entries into
            // counters and matches undos by isOutgoing.
            sketchDirective.setTimestamp(System.currentTimeMillis());
            sketchDirective.setOutgoing(outgoing);
            addNewDirective(sketchDirective);
        } catch (Throwable t){
            Log.printStackTrace(t);
        }
    }

    /**
     * Asking creates the history if needed, so a new session answers false rather than failing.
     */
    protected boolean canSketchUndo() {
        return getSketchDirectiveHistory().canOutUndo();
    }

    protected List<SketchDirective> getSketchDirectives() {
        return getSketchDirectiveHistory().getSketchDirectives();
    }

    protected void onDirectiveReceived(SketchDirective sketchDirective) {
        Log.addLog(TAG, " onDirectiveReceived: directive=", sketchDirective);
        handleData(sketchDirective, false);
    }

    protected void onDirectiveSent(SketchDirective sketchDirective) {
        Log.addLog(TAG, " onDirectiveSent: directive=", sketchDirective);
        handleData(sketchDirective, true);
    }

}
