/*
 * Forwards to the impl factory, exposing only the BroadworksXsi interface and not the
 * package-private implementation.
 */
package com.meldevo.ndk.broadworks;

/**
 * Factory of XSI Services
 */
public class Factory {

    public static BroadworksXsi newXsiServices(long nativeSipClient, long nativeMMTelService) {
        return com.meldevo.ndk.broadworks.impl.Factory.newXsiServices(nativeSipClient, nativeMMTelService);
    }
}
