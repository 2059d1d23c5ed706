/*
 * Wraps a cursor and presents it through a position map, so that rows can be dropped from view
 * without copying them. The constructor builds the map once, either from rows that isHidden
 * rejects or as an identity map. Every move method then funnels into moveToPosition, which
 * translates a visible position to an underlying row and tracks it in pos.
 */
package com.pelvatix.bvolte.mms.util;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper that maps positions through an index, optionally leaving
 * out rows reported as hidden.
 */
public class ConversationFilterCursorWrapper extends CursorWrapper {
    /**
     * index maps a visible position to an underlying row. Only the first count entries are
     * meaningful when filtering.
     */
    private int[] index;
    private int count = 0;
    private int pos = 0;

    public ConversationFilterCursorWrapper(final Cursor cursor,
                                           final boolean hidden, int columnIndexId) {
        super(cursor);
        // If hiding messages from view, map out those that should not be shown
        if (hidden) {
            // count is first set to the full row count and used as the loop bound, and pos serves
            // as the write cursor. For example, with 5 rows where rows 1 and 3 are hidden, index
            // starts 0, 2, 4 and count becomes 3.
            index = new int[count = super.getCount()];
            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);
                if (!isHidden(getLong(columnIndexId))) {
                    index[pos++] = i;
                }
            }
            count = pos;
            // pos is reset to -1 before moveToFirst. With no visible rows, that move fails and pos
            // stays -1, meaning before the first row.
            pos = -1;
            moveToFirst();
        }
        // Else, use a simple index map
        else {
            index = new int[count = super.getCount()];
            for (int i = 0; i < count; i++) {
                index[i] = i;
            }
            // With no filtering, pos starts at whatever the underlying cursor reports as its
            // position.
            pos = super.getPosition();
        }
    }

    /**
     * In the shown code this always returns false, so hidden mode keeps every row unless the
     * method is overridden.
     */
    public boolean isHidden(Long elementId) {
        return false;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        // Returns the tracked visible position.
        return pos;
    }

    @Override
    public boolean move(final int offset) {
        return moveToPosition(pos + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(pos + 1);
    }

    @Override
    public boolean moveToPosition(final int pos) {
        // Out-of-range targets return false without moving, and pos is left unchanged, rather than
        // being parked at -1 or count.
        if (pos >= count || pos < 0)
            return false;
        final boolean moved = super.moveToPosition(index[pos]);
        if (moved) {
            // pos is updated only when the underlying move succeeds, which keeps it in step with
            // the wrapped cursor.
            this.pos = pos;
        }
        return moved;
    }

    @Override
    public boolean moveToPrevious() {

        return moveToPosition(pos - 1);
    }
}
