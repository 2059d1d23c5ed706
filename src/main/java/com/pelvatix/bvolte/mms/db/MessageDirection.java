/*
 * Maps message directions to the integer values 0 for incoming and 1 for outgoing.
 */
package com.pelvatix.bvolte.mms.db;

public enum MessageDirection {
    INCOMING(0), OUTGOING(1);

    private int value;

    private MessageDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks the value up by a linear scan. Any value other than 0 or 1 gives null, so callers must
     * check.
     */
    public static MessageDirection create(int mlsType) {
        for (MessageDirection d : MessageDirection.values()) {
            if (d.getValue() == mlsType) {
                return d;
            }
        }

        return null;
    }
}
