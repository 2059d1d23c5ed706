/*
 * Wraps a query cursor so that it can hide one extra row and receive change notifications by
 * thread. Each instance joins a static registry when constructed and leaves it in close.
 * notifyObservers walks a copy of that registry and signals the observers that were added through
 * registerContentObserver.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collection;

public class MessageDbCursor extends CursorWrapper {

    /**
     * Adding, removing and copying are synchronized on the list itself. A cursor stays referenced
     * here until close runs.
     */
    private static final ArrayList<MessageDbCursor> cursors = new ArrayList<MessageDbCursor>();

    private final long threadId;
    private final boolean oldestFirst;
    private final boolean partial;
    private final ContentObservable observable;

    public MessageDbCursor(final Cursor wrapped, final long threadId, final boolean oldestFirst, final boolean partial) {
        super(wrapped);
        this.threadId = threadId;
        this.oldestFirst = oldestFirst;
        this.partial = partial;
        synchronized (cursors) {
            cursors.add(this);
        }
        observable = new ContentObservable();
        Log2.d(MessageDbCursor.class, "ctor: cursor = " + this + ", cursors = " + cursors.clone());
    }

    private long getThreadId() {
        return threadId;
    }

    static boolean notifyObservers(final Collection<Long> touchedThreads) {
        Log2.d(MessageDbCursor.class, "notifyObservers: cursors = " + cursors.clone() + ", updatedThreads = " + touchedThreads);
        // An empty collection means nothing changed, so no cursor is signalled. Null means every
        // thread counts as touched.
        if (touchedThreads != null && touchedThreads.size() == 0) {
            return false;
        }
        boolean ret = false;
        /*
         * clone the array in case it throws ConcurrentModificationException
         */
        ArrayList<MessageDbCursor> copy;
        synchronized (cursors) {
            copy = (ArrayList<MessageDbCursor>) cursors.clone();
        }
        // Negative thread ids are never notified and 0 is always notified. A positive id is
        // notified only when touchedThreads is null or contains it. The method returns true if at
        // least one cursor was signalled.
        for (MessageDbCursor cursor: copy) {
            final long threadId = cursor.getThreadId();
            if (threadId < 0) {
                continue;
            } else if (threadId > 0) {
                if (touchedThreads != null && !touchedThreads.contains(threadId)) {
                    continue;
                }
            }
            cursor.observable.notifyChange(false);
            ret = true;
        }
        return ret;
    }

    @Override
    public void close() {
        super.close();
        synchronized (cursors) {
            cursors.remove(this);
        }
    }

    @Override
    public int getCount() {
        final int count = super.getCount();
        // A partial cursor holds one row beyond what it exposes; for example, 21 underlying rows
        // report a count of 20. An empty cursor stays at 0.
        return partial && count > 0 ? count - 1 : count;
    }

    @Override
    public int getPosition() {
        final int pos = super.getPosition();
        // With oldestFirst the hidden row is the first one, so positions shift down by one.
        // Otherwise the hidden row is last and positions pass through unchanged.
        return partial && oldestFirst && pos > 0 ? pos - 1 : pos;
    }

    @Override
    public boolean moveToPosition(final int pos) {
        // Example: with oldestFirst, position 0 moves the underlying cursor to row 1. -1 is passed
        // through unchanged, so before-first still works.
        return super.moveToPosition(partial && oldestFirst && pos >= 0 ? pos + 1 : pos);
    }

    @Override
    public void registerContentObserver(final ContentObserver observer) {
        super.registerContentObserver(observer);
        // Registering with the local observable as well is what lets notifyObservers reach this
        // observer.
        observable.registerObserver(observer);
        Log2.d(MessageDbCursor.class, "registerContentObserver: observer = " + observer);
    }

    @Override
    public String toString() {
        return super.toString() + ": threadId = " + threadId + ", partial = " + partial;
    }

    @Override
    public void unregisterContentObserver(final ContentObserver observer) {
        super.unregisterContentObserver(observer);
        observable.unregisterObserver(observer);
        Log2.d(MessageDbCursor.class, "unregisterContentObserver: observer = " + observer);
    }
}
