package com.meldevo.ndk.rcs;

/**
 * End user confirmation requests; not supported by this stack (see {@link RcsServices#getEucr()}).
 */
public interface EndUserConfirmationManager
{
}
