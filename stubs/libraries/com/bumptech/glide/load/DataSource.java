/*
 * Stand-in for Glide's DataSource (com.bumptech.glide:glide, not served): where a picture came from.
 */
package com.bumptech.glide.load;

/**
 * Glide's enum also names its cache sources.
 */
public enum DataSource {
    LOCAL,
    REMOTE
}
