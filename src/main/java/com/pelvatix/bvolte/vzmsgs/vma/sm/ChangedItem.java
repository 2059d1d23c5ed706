/*
 * Holds one change to a scheduled message: a conversation hash, a scheduled id and a status code,
 * with no setters. The three is-methods each compare that code against one of the constants.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

public class ChangedItem {

    public static final int ADDED = 0;
    public static final int UPDATED = 1;
    public static final int DELETED = 2;

    private String convIdHash = null;
    private String scheduledId = null;
    private int status = ADDED;

    public ChangedItem(String convIdHash, String scheduledId) {
        this.convIdHash = convIdHash;
        this.scheduledId = scheduledId;
        status = ADDED;
    }

    /**
     * Accepts any int as the status. A value other than 0, 1 or 2 makes all three is-methods
     * return false.
     */
    public ChangedItem(String convIdHash, String scheduledId, int status) {
        this.convIdHash = convIdHash;
        this.scheduledId = scheduledId;
        this.status = status;
    }

    public String getConvIdHash() {
        return convIdHash;
    }

    public String getScheduledId() {
        return scheduledId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAdded() {
        return status == ADDED;
    }

    public boolean isDeleted() {
        return status == DELETED;
    }

    public boolean isUpdated() {
        return status == UPDATED;
    }
}
