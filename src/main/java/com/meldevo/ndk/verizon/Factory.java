/*
 * Forwards to the impl Factory, so callers get NetworkProvider and VoicemailManager only through
 * their interfaces.
 */
package com.meldevo.ndk.verizon;

public class Factory
{
    public static NetworkProvider newNetworkProvider()
    {
        return com.meldevo.ndk.verizon.impl.Factory.newNetworkProvider();
    }

    public static VoicemailManager newVoicemailManager(long peer)
    {
        return com.meldevo.ndk.verizon.impl.Factory.newVoicemailManager(peer);
    }
}
