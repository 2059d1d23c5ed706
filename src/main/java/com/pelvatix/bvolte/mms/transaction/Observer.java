package com.pelvatix.bvolte.mms.transaction;

/**
 * Gets told by an {@link Observable} (a transaction) once it has finished its work.
 */
public interface Observer {

    /**
     * Called by the observable when it notifies its observers.
     *
     * @param observable the transaction whose state was just set
     */
    void update(Observable observable);
}
