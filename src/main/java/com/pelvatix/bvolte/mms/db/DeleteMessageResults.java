/*
 * Holds the outcome of a message deletion: the ids removed and the thread ids they touched, kept
 * as the caller's own collections.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Collection;
import java.util.Set;

public class DeleteMessageResults {

    public final Collection<MessageId> deletedMsgs;
    public final Set<Long> affectedThreads;

    public DeleteMessageResults(Collection<MessageId> deletedMsgs, Set<Long> affectedThreads) {
        this.deletedMsgs = deletedMsgs;
        this.affectedThreads = affectedThreads;
    }

    @Override
    public String toString() {
        return "deletedMsgs = " + deletedMsgs + ", affectedThreads = " + affectedThreads;
    }
}
