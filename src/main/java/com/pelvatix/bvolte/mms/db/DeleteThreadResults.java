/*
 * Records what a thread deletion removed, and merges extra results into an existing collection
 * without repeating a thread id.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.ArrayList;
import java.util.Collection;

public class DeleteThreadResults {

    public final long threadId;
    public final ThreadType type;
    public final Collection<MessageId> deletedMsgs;
    public final String recipients;

    public DeleteThreadResults(long threadId, ThreadType type, Collection<MessageId> deletedMsgs,
            String recipients) {
        this.threadId = threadId;
        this.type = type;
        this.deletedMsgs = deletedMsgs;
        this.recipients = recipients;
    }

    /**
     * Appends each entry of extraThreads whose threadId is not already in deleteResults, and does
     * nothing if either collection is null. Matches are gathered in a separate list first, so
     * deleteResults is not changed while it is being scanned. Example: existing ids {4, 7} with
     * extras {7, 9} adds only 9. Extras that share an id with each other are all added, because
     * each is checked only against deleteResults.
     */
    public static void addAll(Collection<DeleteThreadResults> extraThreads,
            Collection<DeleteThreadResults> deleteResults) {
        if (extraThreads != null && deleteResults != null) {
            ArrayList<DeleteThreadResults> threadsToAdd = new ArrayList<DeleteThreadResults>();
            for (DeleteThreadResults dtr1 : extraThreads) {
                long id1 = dtr1.threadId;
                boolean addit = true;
                for (DeleteThreadResults dtr2 : deleteResults) {
                    if (dtr2.threadId == id1) {
                        addit = false;
                        break;
                    }
                }
                if (addit) {
                    threadsToAdd.add(dtr1);
                }
            }
            deleteResults.addAll(threadsToAdd);
        }
    }

    @Override
    public String toString() {
        return "threadId = " + type.name() + ":" + threadId + ", recipients = " + recipients + ", deletedMsgs = " + deletedMsgs;
    }
}
