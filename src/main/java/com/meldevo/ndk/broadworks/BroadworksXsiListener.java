/*
 * Notified when the XSI services become available or authentication fails.
 */
package com.meldevo.ndk.broadworks;

public interface BroadworksXsiListener {

    void onXsiAuthenticationFailed();

    void onXsiServicesCreated();
}
