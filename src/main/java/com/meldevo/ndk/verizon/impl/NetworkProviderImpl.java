/*
 * Answers requests for network handles through a Java NetworkProviderAdapter set by setProvider.
 * The private getNetworkHandle takes the usage as an int, maps it to a NetHandleUsage and passes
 * it to the adapter; with no adapter the answer is 0. The constructor creates the native state,
 * and in this class only quit frees it.
 */
package com.meldevo.ndk.verizon.impl;

import com.meldevo.ndk.sal.Constants;
import com.meldevo.ndk.verizon.NetworkProvider;
import com.meldevo.ndk.verizon.NetworkProviderAdapter;

public class NetworkProviderImpl implements NetworkProvider
{
    private static final String TAG = "NetworkProviderImpl";

    static
    {
        nativeInit();
    }

    private long peer;

    private NetworkProviderAdapter m_pImpl;

    NetworkProviderImpl()
    {
        nativeNew();
    }

    // called from native code
    private long getNetworkHandle(int usage)
    {
        return getNetworkHandle(Constants.NetHandleUsage.valueOf(usage));
    }

    @Override
    public long getNativePointer()
    {
        return nativeGetNativePointer();
    }

    @Override
    public long getNetworkHandle(Constants.NetHandleUsage usage)
    {
        // Returns 0 until setProvider supplies an adapter, or after the adapter is set to null.
        return m_pImpl != null ? m_pImpl.getNetworkHandle(usage) : 0;
    }

    @Override
    public void quit()
    {
        nativeDelete();
    }

    private native void nativeDelete();

    private native long nativeGetNativePointer();

    private static native boolean nativeInit();

    private native void nativeNew();

    @Override
    public void setProvider(NetworkProviderAdapter impl)
    {
        m_pImpl = impl;
    }
}
