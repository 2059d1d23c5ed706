/*
 * The network provider contract: handles per NetHandleUsage, a native pointer, a pluggable adapter
 * and shutdown.
 */
package com.meldevo.ndk.verizon;

import com.meldevo.ndk.sal.Constants.NetHandleUsage;

public interface NetworkProvider
{
    long getNetworkHandle(NetHandleUsage usage);

    long getNativePointer();

    void setProvider(NetworkProviderAdapter impl);

    void quit();
}
