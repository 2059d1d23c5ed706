package com.meldevo.ndk.rcs;

/**
 * List of blocked remotes; not supported by this stack (see {@link RcsServices#getBlockList()}).
 */
public interface BlockedListService
{
}
