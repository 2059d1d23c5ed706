/*
 * Keeps the ordered record of sketch directives for one session, along with counts of outgoing and
 * incoming entries and a separate list of background colour and image directives. addDirective
 * appends an entry and then runs checkBalance. checkBalance applies any undo, caps each direction
 * at its limit and bounds the total length. add and remove are the only places that change the
 * counters, so the counters stay in step with the list.
 */
package com.meldevo.ndk.sharedsession.util;

import android.content.Context;

import com.meldevo.ndk.Log;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;
import com.meldevo.sharedsession.model.SketchDirectiveUndo;

import java.util.LinkedList;
import java.util.List;

public class SketchDirectiveHistory {

    private static final String TAG = SketchDirectiveHistory.class.getSimpleName();

    /**
     * Upper bound on the total entries in mHistory, whatever the per-direction limits are.
     */
    private static final int MAX_SIZE = 500;

    private final Context mContext;
    private final int mMaxInUndo;
    private final int mMaxOutUndo;
    private final LinkedList<SketchDirective> mHistory;
    private final LinkedList<SketchDirective> mBackgroundHistory;

    private int outCounter = 0;
    private int inCounter = 0;

    protected SketchDirectiveHistory(Context context, int maxInUndo, int maxOutUndo){
        mMaxInUndo = maxInUndo;
        mMaxOutUndo = maxOutUndo;
        mHistory = new LinkedList<>();
        mBackgroundHistory = new LinkedList<>();
        mContext = context;
    }

    private void add(SketchDirective sketchDirective) {
        mHistory.add(sketchDirective);
        // The counters follow isOutgoing as it is when the directive is added, so the flag must
        // already be set, and must not change, before the directive is added or removed.
        if(sketchDirective.isOutgoing()) {
            outCounter++;
        } else {
            inCounter++;
        }
        if (sketchDirective instanceof SketchDirectiveBackgroundColor || sketchDirective instanceof SketchDirectiveBackgroundImage) {
            mBackgroundHistory.add(sketchDirective);
        }
    }

    private void checkBalance() {
        // Never empty here, because addDirective always adds an entry first.
        SketchDirective lastDirective = mHistory.getLast();
        Log.addLog(TAG, ": checkBalance: lastDirective=" + lastDirective);
        if(lastDirective instanceof SketchDirectiveUndo){
            // An undo entry is not kept. It is removed and its own count is taken back, and then
            // the newest earlier entry with the same direction is removed, so an outgoing undo
            // never cancels an incoming stroke.
            SketchDirectiveUndo sketchDirectiveUndo = (SketchDirectiveUndo) mHistory.removeLast();
            if(sketchDirectiveUndo.isOutgoing()) {
                outCounter--;
            } else {
                inCounter--;
            }
            for(int i = mHistory.size()-1; i >= 0; i--){
                SketchDirective objectToUndo = mHistory.get(i);
                if(sketchDirectiveUndo.isOutgoing() == objectToUndo.isOutgoing()) {
                    objectToUndo = mHistory.get(i);
                    Log.addLog(TAG, " checkBalance: objectToUndo = ", objectToUndo);
                    if (objectToUndo != null) {
                        remove(objectToUndo);
                    }
                    if(mHistory.isEmpty()){
                        return;
                    }
                    break;
                }
            }
        }
        // Only the oldest entry is checked, and it is dropped only if its direction is the one
        // over its limit. With a limit of 100, a 101st incoming entry drops the oldest entry only
        // when that entry is incoming as well.
        if(inCounter > mMaxInUndo || outCounter > mMaxOutUndo){
            SketchDirective firstDirective = mHistory.get(0);
            if(!firstDirective.isOutgoing() && inCounter > mMaxInUndo){
                remove(firstDirective);
            }
            if(firstDirective.isOutgoing() && outCounter > mMaxOutUndo){
                remove(firstDirective);
            }
        }
        if(mHistory.isEmpty()){
            return;
        }
        if(mHistory.size() > MAX_SIZE){
            LinkedList<SketchDirective> tempList = new LinkedList<>();

            // Removes size minus MAX_SIZE entries, each taken at the fixed index j while later
            // entries shift into it. For a size of 502, j is 1, and the two passes remove the
            // entries that were first at indices 1 and 2.
            for(int i = mHistory.size() - MAX_SIZE - 1, j = i; i >= 0; i--){
                SketchDirective tempSketchObject = mHistory.get(j);
                remove(tempSketchObject);
                tempList.addFirst(tempSketchObject);
            }
        }
    }

    /**
     * Removes the sketch object if it is in get Sketch Objects list.
     * @param sketchDirective sketch object to remove
     */
    private void remove(SketchDirective sketchDirective) {
        mHistory.remove(sketchDirective);
        if(sketchDirective.isOutgoing()) {
            outCounter--;
        } else {
            inCounter--;
        }
        if (sketchDirective instanceof SketchDirectiveBackgroundColor || sketchDirective instanceof SketchDirectiveBackgroundImage){
            mBackgroundHistory.remove(sketchDirective);
        }
    }

    protected void addDirective(SketchDirective sketchDirective) {
        add(sketchDirective);
        checkBalance();
        Log.addLog(TAG, " add: inCounter = ", inCounter, ", outCounter = ", outCounter);
    }

    /**
     * Only outgoing entries count, so undo is offered just when this side has something of its own
     * in the history.
     */
    protected boolean canOutUndo() {
        return outCounter > 0;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    protected List<SketchDirective> getSketchDirectives() {
        return mHistory;
    }
}
