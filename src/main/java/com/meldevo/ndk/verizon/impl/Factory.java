/*
 * Builds the concrete voicemail classes; their package-private constructors make these methods the
 * way code outside the package creates them.
 */
package com.meldevo.ndk.verizon.impl;

import com.meldevo.ndk.verizon.NetworkProvider;
import com.meldevo.ndk.verizon.VoicemailManager;

public class Factory
{
    public static NetworkProvider newNetworkProvider()
    {
        return new NetworkProviderImpl();
    }

    public static VoicemailManager newVoicemailManager(long peer)
    {
        return new VoicemailManagerImpl(peer);
    }
}
