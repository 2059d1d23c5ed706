/*
 * Callback for changes in data connectivity, given the new state and an int type code.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

/**
 * Told when the data connection comes or goes.
 */
public interface DataConnectivityListener {
    public void onDataConnectionChanged(boolean connected, int type);
}
