/*
 * Holds the observers of a transaction and calls update() on each one when notifyObservers() runs.
 * Observers can be attached and detached from other threads, or from inside update() itself,
 * without breaking the loop.
 */
package com.pelvatix.bvolte.mms.transaction;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the observers of a transaction. The list may change while it is being notified (an
 * observer detaches itself in update()), so it is copied on write.
 */
public abstract class Observable {

    private final CopyOnWriteArrayList<Observer> mObservers = new CopyOnWriteArrayList<Observer>();

    /**
     * Attaches an observer; one attached twice is notified once.
     */
    public void attach(Observer observer) {
        mObservers.addIfAbsent(observer);
    }

    public void detach(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * Calls update() of every attached observer, in the order they were attached.
     */
    public void notifyObservers() {
        // The loop walks a snapshot taken when it starts, so an observer detached during the loop
        // is still called this round if it comes later in the snapshot.
        for (Observer observer : mObservers) {
            observer.update(this);
        }
    }

    public ArrayList<Observer> getObservers() {
        // A fresh copy, so callers changing it leave the attached set untouched.
        return new ArrayList<Observer>(mObservers);
    }
}
