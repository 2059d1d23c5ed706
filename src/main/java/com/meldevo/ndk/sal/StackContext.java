package com.meldevo.ndk.sal;

/**
 * The stack object that the native services are created on.
 */
public interface StackContext {

    /**
     * @return pointer to the native stack object
     */
    long getNativeObject();
}
