/*
 * Stand-in for Glide's GlideException (com.bumptech.glide:glide, not served): why a load failed.
 */
package com.bumptech.glide.load.engine;

public class GlideException extends Exception {

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
