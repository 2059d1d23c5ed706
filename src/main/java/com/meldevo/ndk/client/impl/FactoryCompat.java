package com.meldevo.ndk.client.impl;

import com.meldevo.ndk.client.ClientLicensing;
import com.meldevo.ndk.client.NumberFormatter;
import com.meldevo.ndk.sal.StackContext;

/** <em>Interoperability</em>.
 * <p>Interface to package-scope implementations for other packages. The implementation objects can be simple pass-through
 * methods or contain just native methods which are not exposed outside of the package.</p>
 */
public class FactoryCompat
{
    /** Create a license checker; results are delivered through {@link ClientLicensing.ClientLicensingListener}
     * @param ch the {@link com.meldevo.ndk.sal.StackContext} object
     * @return a new, unconfigured {@link ClientLicensing instance}
     */
    public static ClientLicensing newClientLicensing(StackContext ch)              { return new ClientLicensingImpl(ch); }

    /** Create a formatter that turns telephone numbers into SIP contact URIs
     * @param peer pointer to the native object
     * @return A formatter for phone numbers on this context.
     */
    public static NumberFormatter newNumberFormatter(long peer)                 { return new NumberFormatterImpl(peer); }

}
