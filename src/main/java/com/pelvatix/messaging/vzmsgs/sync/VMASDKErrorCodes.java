package com.pelvatix.messaging.vzmsgs.sync;

/**
 * Error codes of the messaging SDK, shared by the classes that implement it.
 */
public interface VMASDKErrorCodes {
}
