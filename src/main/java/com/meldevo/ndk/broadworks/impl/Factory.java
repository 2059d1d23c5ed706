/*
 * Each call builds a new BroadworksXsiImpl, with its own handler thread and native binding.
 */
package com.meldevo.ndk.broadworks.impl;

import com.meldevo.ndk.broadworks.BroadworksXsi;

/**
 * Factory of XSI Services
 */
public class Factory {

    public static BroadworksXsi newXsiServices(long nativeSipClient, long nativeMMTelService) {
        return new BroadworksXsiImpl(nativeSipClient, nativeMMTelService);
    }
}
