/*
 * A callback that supplies the network handle for a given NetHandleUsage.
 */
package com.meldevo.ndk.verizon;

import com.meldevo.ndk.sal.Constants.NetHandleUsage;

public interface NetworkProviderAdapter
{
    long getNetworkHandle(NetHandleUsage usage);
}
