/*
 * Entry point exposing the Anywhere and Calls services, lifecycle listeners and shutdown.
 */
package com.meldevo.ndk.broadworks;

public interface BroadworksXsi {

    void addListener(BroadworksXsiListener listener);

    BroadworksAnywhere getAnywhereService();

    BroadworksCalls getCallsService();

    void quit();

    void removeListener(BroadworksXsiListener listener);
}
